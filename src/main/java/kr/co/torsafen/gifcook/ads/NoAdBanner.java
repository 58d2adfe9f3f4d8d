/*
 * Banner that shows nothing: every lifecycle call is empty, and load adds no view and only reports
 * whether a container was given.
 */
package kr.co.torsafen.gifcook.ads;

import android.app.Activity;
import android.view.ViewGroup;

public class NoAdBanner extends AdBanner {
    public NoAdBanner(ViewGroup container) {
        super(container);
    }

    @Override
    public void onPause() {
    }

    @Override
    public void onResume() {
    }

    @Override
    public void destroy() {
    }

    @Override
    public boolean load(Activity activity, int slot) {
        return this.container != null;
    }
}
