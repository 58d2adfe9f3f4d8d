// Stand-in for com.b.a, an image-loader library that is not served here; see README, "Stand-ins".
package com.b.a;

import android.content.Context;

/**
 * A stand-in for the factory of com.b.a, an unidentified third-party image-loading library that is
 * not served here. GifCookApplication only keeps what a(Context) returns.
 */
public class a_2 {
    public static b a(Context context) {
        return new b();
    }
}
