/*
 * Single-thread scheduled executor shared through a holder class; tasks it rejects, such as after
 * shutdown, are silently dropped.
 */
package kr.co.torsafen.foto.scheduler;

import java.util.concurrent.ScheduledThreadPoolExecutor;

final class SchedulerExecutor extends ScheduledThreadPoolExecutor {

    SchedulerExecutor() {
        super(1, new DiscardPolicy());
    }

    static SchedulerExecutor getInstance() {
        return SchedulerHolder.executor;
    }
    
}
