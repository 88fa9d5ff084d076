// Stand-in for the buy-channel (install attribution) SDK's missing internals (not available here).
package upload;

import android.content.Context;

import util.Logger;

/**
 * The "protocol 45" upload of the install source. There is no server here: each upload is logged.
 */
public final class BuyTracker {
    public static void initTracker(Context context) {
        Logger.debug("source_track", "[BuyTracker::initTracker] " + context.getPackageName());
    }

    public static void trackBuy(Context context, int funId, String campaign, String adSet, String adName,
                                String keyword, String sourceType, String referrerChannel) {
        Logger.info("source_track", "[BuyTracker::trackBuy] fun_id:" + funId + " campaign:" + campaign);
    }
}
