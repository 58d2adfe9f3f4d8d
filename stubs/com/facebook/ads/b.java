package com.facebook.ads;

/**
 * A stand-in for the Facebook Audience Network ad type (obfuscated name b), which is not served
 * here. Only the type is used.
 */
public interface b {
}
