// Stand-in for the ad network's banner SDK (com.facebook.ads): no ad is ever available; see README, "Stand-ins".
package com.facebook.ads;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.widget.RelativeLayout;

/**
 * A stand-in for the Facebook Audience Network banner view (obfuscated name m), which is not
 * served here. Loading never finds an ad: a() reports the error to the listener from the main
 * looper, so the app shows its own banner.
 */
public class m extends RelativeLayout implements b {
    private final Handler handler = new Handler(Looper.getMainLooper());
    private j listener;

    private final Runnable noFill = new Runnable() {
        @Override
        public void run() {
            if (listener != null) {
                listener.a(m.this, new i());
            }
        }
    };

    public m(Context context, String placementId, l size) {
        super(context);
    }

    public void setAdListener(j listener) {
        this.listener = listener;
    }

    /** Loads the ad. */
    public void a() {
        // Unlike Audience Network's AdView loadAd, which requests a banner for the placement, this
        // always posts an error.
        handler.post(noFill);
    }

    /** Destroys the view; a pending report is dropped. */
    public void b() {
        handler.removeCallbacks(noFill);
    }
}
