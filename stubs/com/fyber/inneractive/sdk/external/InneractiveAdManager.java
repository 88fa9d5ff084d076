// Stand-in for the Fyber Marketplace SDK (com.fyber:marketplace-sdk), which is not served here: only the member the app calls.
package com.fyber.inneractive.sdk.external;

public class InneractiveAdManager {
    private InneractiveAdManager() {
    }

    /**
     * Empty here; the Fyber SDK records this consent.
     */
    public static void setGdprConsent(boolean consent) {
    }

}
