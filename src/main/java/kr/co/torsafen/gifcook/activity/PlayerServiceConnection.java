package kr.co.torsafen.gifcook.activity;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

import kr.co.torsafen.gifcook.app.TPoolBinder;

class PlayerServiceConnection implements ServiceConnection {
    final GifTrimPresenter presenter;

    PlayerServiceConnection(GifTrimPresenter presenter) {
        this.presenter = presenter;
    }

    @Override
    public void onServiceConnected(ComponentName componentName, IBinder binder) {
        // The binder must be a TPoolBinder; any other type throws ClassCastException.
        TPoolBinder localBinder = (TPoolBinder)binder;
        presenter.poolService = localBinder.getService();
    }

    @Override
    public void onServiceDisconnected(ComponentName componentName) {
        // After a disconnect, startGifSave no longer submits saves.
        presenter.poolService = null;
    }
}
