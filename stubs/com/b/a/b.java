// Stand-in for com.b.a, an image-loader library that is not served here; see README, "Stand-ins".
package com.b.a;

/**
 * A stand-in for the loader type of com.b.a, an unidentified third-party image-loading library
 * that is not served here. Nothing calls its members.
 */
public class b {
}
