// Stand-in for the buy-channel (install attribution) SDK's missing internals (not available here).
package source;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The install source as the SDK decided it. A record made with no arguments is blank: not a buy
 * user, no channel.
 */
public final class SourceRecord {
    private String channelName;
    private String channelSource;
    private SourceType type;
    private SourceCategory category;
    private String keyWord;
    private String campaign;
    private String adSet;
    private String adId;
    private boolean isNew;
    private boolean timeout;

    public SourceRecord() {
    }

    public SourceRecord(String channelName, String channelSource, SourceType type, SourceCategory category,
                        String keyWord, String campaign, String adSet, String adId, boolean isNew, boolean timeout) {
        this.channelName = channelName;
        this.channelSource = channelSource;
        this.type = type;
        this.category = category;
        this.keyWord = keyWord;
        this.campaign = campaign;
        this.adSet = adSet;
        this.adId = adId;
        this.isNew = isNew;
        this.timeout = timeout;
    }

    public String getChannelName() {
        return channelName;
    }

    /** Bought installs: campaign users and APK campaigns. */
    public boolean isBuyUser() {
        return type == SourceType.USER_BUY || type == SourceType.APK_BUY;
    }

    /**
     * The channel number: 2/3 Facebook (auto/not auto), 4/6 AdWords (auto/not auto), 5 other
     * campaign traffic, 1 organic, 0 unknown.
     */
    public int channel() {
        if (category == null) return 0;
        switch (category) {
            case FB_AUTO: return 2;
            case FB_NOT_AUTO: return 3;
            case ADWORDS_AUTO: return 4;
            case ADWORDS_NOT_AUTO: return 6;
            case WITH_COUNT_NOT_ORGANIC: return 5;
            default: return 1;
        }
    }

    public int sourceCode() {
        return channel();
    }

    public String sourceType() {
        return type == null ? null : type.toString();
    }

    public String siteId() {
        return adId;
    }

    public String utmChannel() {
        return channelName;
    }

    public String utmCampaign() {
        return campaign;
    }

    public boolean isTimeout() {
        return timeout;
    }

    /** A timed-out guess is not an active source. */
    public boolean isActive() {
        return type != null && !timeout;
    }

    public String toJson() {
        JSONObject json = new JSONObject();
        try {
            json.put("channelName", channelName);
            json.put("channelSource", channelSource);
            json.put("type", type == null ? null : type.name());
            json.put("category", category == null ? null : category.name());
            json.put("keyWord", keyWord);
            json.put("campaign", campaign);
            json.put("adSet", adSet);
            json.put("adId", adId);
            json.put("isNew", isNew);
            json.put("timeout", timeout);
        } catch (JSONException ignored) {
        }
        return json.toString();
    }

    public static SourceRecord fromJson(String text) {
        try {
            JSONObject json = new JSONObject(text);
            String type = json.optString("type", null);
            String category = json.optString("category", null);
            return new SourceRecord(json.optString("channelName", null), json.optString("channelSource", null),
                    type == null ? null : SourceType.valueOf(type),
                    category == null ? null : SourceCategory.valueOf(category),
                    json.optString("keyWord", null), json.optString("campaign", null),
                    json.optString("adSet", null), json.optString("adId", null),
                    json.optBoolean("isNew"), json.optBoolean("timeout"));
        } catch (JSONException | IllegalArgumentException e) {
            return null;
        }
    }

    @Override
    public String toString() {
        return "SourceRecord" + toJson();
    }
}
