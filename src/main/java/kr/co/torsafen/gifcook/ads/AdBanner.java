/*
 * Base for banner ads placed in a container view: subclasses implement load and destroy, while
 * pause and resume do nothing by default.
 */
package kr.co.torsafen.gifcook.ads;

import android.app.Activity;
import android.view.ViewGroup;

public abstract class AdBanner {
    protected ViewGroup container;

    public AdBanner(ViewGroup container) {
        this.container = container;
    }

    public abstract void destroy();

    public abstract boolean load(Activity activity, int slot);

    public void onPause() {
    }

    public void onResume() {
    }
}
