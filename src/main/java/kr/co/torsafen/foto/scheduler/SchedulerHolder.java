/*
 * Holds the one shared executor, built once during this class's initialization, which the JVM runs
 * on first access to the field.
 */
package kr.co.torsafen.foto.scheduler;

final class SchedulerHolder {

    static final SchedulerExecutor executor = new SchedulerExecutor();

    private SchedulerHolder() {
    }

}
