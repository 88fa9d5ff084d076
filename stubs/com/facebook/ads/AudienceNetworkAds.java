// Stand-in for Meta Audience Network (com.facebook.android:audience-network-sdk), which is not served here: only the members the app calls.
// The app only checks that this class is present.
package com.facebook.ads;

public class AudienceNetworkAds {
    private AudienceNetworkAds() {
    }
}
