package com.facebook.ads;

/**
 * A stand-in for the Facebook Audience Network ad error (obfuscated name i), which is not served
 * here. Only the type is used.
 */
public class i {
}
