// Stand-in for Meta Audience Network (com.facebook.android:audience-network-sdk), which is not served here: only the members the app calls.
package com.facebook.ads;

public interface RewardedVideoAdListener extends AdListener {
    void onRewardedVideoCompleted();

    void onRewardedVideoClosed();
}
