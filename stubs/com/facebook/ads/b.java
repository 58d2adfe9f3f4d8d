// Stand-in for the ad network's banner SDK (com.facebook.ads): no ad is ever available; see README, "Stand-ins".
package com.facebook.ads;

/**
 * A stand-in for the Facebook Audience Network ad type (obfuscated name b), which is not served
 * here. Only the type is used.
 */
public interface b {
}
