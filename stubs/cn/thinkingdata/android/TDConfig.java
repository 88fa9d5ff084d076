// Stand-in for the ThinkingData analytics SDK's TDConfig (cn.thinkingdata.android, not served here).
package cn.thinkingdata.android;

import android.content.Context;

public class TDConfig {
    public enum ModeEnum { NORMAL }

    private final String appId;

    private TDConfig(String appId) {
        this.appId = appId;
    }

    /**
     * Ignores serverUrl, where the real SDK reports events.
     */
    public static TDConfig getInstance(Context context, String appId, String serverUrl) {
        return new TDConfig(appId);
    }

    public void setMode(ModeEnum mode) {
    }

    public String getAppId() {
        return appId;
    }
}
