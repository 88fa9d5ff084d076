// Stand-in for the buy-channel (install attribution) SDK's missing internals (not available here).
package listener;

import org.json.JSONObject;

/** Where the SDK sends its own analytics events (the app forwards them to ThinkingData). */
public interface EventCallback {
    void trackEvent(String eventName, JSONObject properties);
}
