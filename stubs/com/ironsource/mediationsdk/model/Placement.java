// Stand-in for the ironSource SDK (com.ironsource.sdk:mediationsdk), which is not served here: only the members the app calls.
package com.ironsource.mediationsdk.model;

public class Placement {
    /**
     * Keeps nothing, unlike the SDK's Placement, which carries its name and reward.
     */
    public Placement(String placementName) {
    }
}
