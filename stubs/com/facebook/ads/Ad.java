// Stand-in for Meta Audience Network (com.facebook.android:audience-network-sdk), which is not served here: only the members the app calls.
package com.facebook.ads;

/** An ad object: the banner, interstitial, native or rewarded video. */
public interface Ad {
}
