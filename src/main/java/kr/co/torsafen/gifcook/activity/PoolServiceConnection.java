/*
 * Gives the presenter the pool service once the binding connects and clears it again on
 * disconnect, so the presenter's field follows the connection.
 */
package kr.co.torsafen.gifcook.activity;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

import kr.co.torsafen.gifcook.app.TPoolBinder;

class PoolServiceConnection implements ServiceConnection {
    final GifTrimPresenter presenter;

    PoolServiceConnection(GifTrimPresenter presenter) {
        // The presenter is held for as long as this connection object exists.
        this.presenter = presenter;
    }

    @Override
    public void onServiceConnected(ComponentName componentName, IBinder binder) {
        // The binder must be a TPoolBinder; any other type throws ClassCastException.
        presenter.poolService = ((TPoolBinder) binder).getService();
    }

    @Override
    public void onServiceDisconnected(ComponentName componentName) {
        // After a disconnect, startGifSave no longer submits saves.
        presenter.poolService = null;
    }
}
