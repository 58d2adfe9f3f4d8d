// Stand-in for the ad network's banner SDK (com.facebook.ads): no ad is ever available; see README, "Stand-ins".
package com.facebook.ads;

/**
 * A stand-in for the Facebook Audience Network ad error (obfuscated name i), which is not served
 * here. Only the type is used.
 */
public class i {
}
