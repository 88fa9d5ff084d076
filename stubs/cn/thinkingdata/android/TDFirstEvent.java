// Stand-in for the ThinkingData analytics SDK's first-time event (cn.thinkingdata.android, not served here).
package cn.thinkingdata.android;

import org.json.JSONObject;

public class TDFirstEvent {
    public final String eventName;
    public final JSONObject properties;

    public TDFirstEvent(String eventName, JSONObject properties) {
        this.eventName = eventName;
        this.properties = properties;
    }
}
