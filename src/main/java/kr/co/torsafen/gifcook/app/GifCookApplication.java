/*
 * Creates one image loader in onCreate and returns it from getImageLoader for any Context in the
 * app. Before onCreate has run, getImageLoader returns null.
 */
package kr.co.torsafen.gifcook.app;

import android.content.Context;

import com.b.a.a_2;

import daydream.core.cache.CacheApp;

public class GifCookApplication extends CacheApp {
	public static com.b.a.b getImageLoader(Context context) {
		// The cast works only while this class is the app's registered Application; otherwise it
		// throws ClassCastException.
		GifCookApplication app = (GifCookApplication) context.getApplicationContext();
		return app.imageLoader;
	}

	@Override
	public void onCreate() {
		super.onCreate();
		imageLoader = a_2.a(this);
	}

	private com.b.a.b imageLoader;
}
