// Stand-in for the buy-channel (install attribution) SDK's missing internals (not available here).
package core;

import android.content.Context;
import android.net.Uri;

import com.cs.bd.buychannel.SdkInitParams;
import com.cs.bd.buychannel.Setting;

import org.json.JSONException;
import org.json.JSONObject;

import listener.EventCallback;
import source.SourceCategory;
import source.SourceType;
import util.Logger;

/**
 * Decides the install source. Inputs: AppsFlyer conversion data (none in this build: there is no
 * AppsFlyer session) and the install referrer the SDK stored under "referrer" (utm query form).
 * With neither, the install is organic and not timed out. The result goes through
 * Setting.setBuyChannel, which keeps or replaces the stored source by its rules.
 */
public final class SessionInfo {
    public static final class Manager {
        private final SessionInfo info = new SessionInfo();

        public SessionInfo get() {
            return info;
        }
    }

    public static final Manager manager = new Manager();

    private EventCallback eventCallback;

    public void preInit(boolean isAdActive, String afId, EventCallback callback) {
        this.eventCallback = callback;
    }

    public void setAccountId(String accountId) {
    }

    public void start(Context context, SdkInitParams params) {
        SourceSession session = ServiceLocator.holder.session();
        boolean isNew = session.sourceRecord() == null;
        String referrer = session.prefs().getString("referrer", null);
        Uri utm = Uri.parse("?" + (referrer == null ? "" : referrer));
        String utmSource = utm.getQueryParameter("utm_source");
        String campaign = utm.getQueryParameter("utm_campaign");
        String adSet = utm.getQueryParameter("utm_content");
        String keyword = utm.getQueryParameter("utm_term");

        SourceType type;
        SourceCategory category;
        Setting.ChannelSource channel = referrer == null ? Setting.ChannelSource.UNKNOWN : Setting.ChannelSource.FROM_GA;
        String source = utmSource == null ? "" : utmSource.toLowerCase();
        if (source.isEmpty() || source.equals("google-play") || "organic".equals(utm.getQueryParameter("utm_medium"))) {
            type = SourceType.ORGANIC;
            category = SourceCategory.ORGANIC;
        } else if (source.contains("facebook") || source.equals("fb")) {
            type = SourceType.USER_BUY;
            category = SourceCategory.FB_NOT_AUTO;
        } else if (utm.getQueryParameter("gclid") != null || source.contains("adwords") || source.equals("google")) {
            type = SourceType.USER_BUY;
            category = SourceCategory.ADWORDS_NOT_AUTO;
        } else {
            type = SourceType.WITH_COUNT;
            category = SourceCategory.WITH_COUNT_NOT_ORGANIC;
        }

        Setting.BuyParams buyParams = new Setting.BuyParams();
        buyParams.setCampaignName(campaign);
        buyParams.setAdSetName(adSet);
        buyParams.setKeyword(keyword);
        buyParams.setReferrerChannel(utmSource);
        Logger.info("source_track", "[SessionInfo::start] fun_id:" + params.getFunId() + " type:" + type);
        Setting.Companion.getGet().setBuyChannel(utmSource, channel, type, category, campaign, adSet, null,
                keyword, isNew, buyParams, () -> report(type, category));
    }

    private void report(SourceType type, SourceCategory category) {
        if (eventCallback == null) return;
        JSONObject properties = new JSONObject();
        try {
            properties.put("source_type", type.name());
            properties.put("source_category", category.name());
        } catch (JSONException ignored) {
        }
        eventCallback.trackEvent("buy_channel_source", properties);
    }
}
