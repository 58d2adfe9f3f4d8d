/*
 * Reloads the StorageDirManager whenever a broadcast arrives. A null manager is skipped, and any
 * Throwable from getting or reloading it is swallowed, so the receiver never fails.
 */
package kr.co.torsafen.gifcook.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import daydream.core.data.StorageDirManager;

/**
 * USB 등등의 재 장착 현황을 받는다.
 */
public class MountReceiver extends BroadcastReceiver {

  @Override
  public void onReceive(Context context, Intent intent) {
    try {
      StorageDirManager sdm = StorageDirManager.getInstance(context);
      if (null != sdm) {
        sdm.reload(context);
      }
    } catch (Throwable t) {
      // 갱신 실패는 무시한다.
    }
  }
}
