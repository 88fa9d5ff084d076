// Stand-in for the buy-channel (install attribution) SDK's missing internals (not available here).
package upload;

import android.content.Context;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import util.Logger;

/**
 * The "protocol 45" upload of the install source. There is no server here: each upload is kept in
 * memory (for a test to read) and logged.
 */
public final class BuyTracker {
    public static final List<String[]> uploads = Collections.synchronizedList(new ArrayList<>());
    public static void initTracker(Context context) {
        Logger.debug("source_track", "[BuyTracker::initTracker] " + context.getPackageName());
    }

    public static void trackBuy(Context context, int funId, String campaign, String adSet, String adName,
                                String keyword, String sourceType, String referrerChannel) {
        uploads.add(new String[]{String.valueOf(funId), campaign, adSet, adName, keyword, sourceType, referrerChannel});
        Logger.info("source_track", "[BuyTracker::trackBuy] fun_id:" + funId + " campaign:" + campaign);
    }
}
