// Stand-in for the ad network's banner SDK (com.facebook.ads): no ad is ever available; see README, "Stand-ins".
package com.facebook.ads;

/**
 * A stand-in for the Facebook Audience Network ad listener (obfuscated name j), which is not
 * served here: error, loaded and clicked.
 */
public interface j {
    void a(b ad, i error);

    void a(b ad);

    void b(b ad);
}
