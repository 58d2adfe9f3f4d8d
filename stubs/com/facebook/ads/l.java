// Stand-in for the ad network's banner SDK (com.facebook.ads): no ad is ever available; see README, "Stand-ins".
package com.facebook.ads;

/**
 * A stand-in for the Facebook Audience Network ad size (obfuscated name l), which is not served
 * here.
 */
public class l {
    /**
     * Carries no width or height, unlike Audience Network's AdSize.
     */
    public static final l BANNER_320_50 = new l();
}
