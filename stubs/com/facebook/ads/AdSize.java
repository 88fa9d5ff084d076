// Stand-in for Meta Audience Network (com.facebook.android:audience-network-sdk), which is not served here: only the members the app calls.
package com.facebook.ads;

/** A banner size, width and height in dp. */
public class AdSize {
    public AdSize(int width, int height) {
    }
}
