// Stand-in for the ThinkingData analytics SDK (cn.thinkingdata.android, not served here). No server:
// it keeps what it is sent in memory (events, user properties, distinct id) for a test to read.
package cn.thinkingdata.android;

import android.util.Log;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.UUID;

public class ThinkingAnalyticsSDK {
    public enum AutoTrackEventType { APP_INSTALL, APP_START, APP_END }

    /** One tracked event as it would have been sent. */
    public static final class Event {
        public final String name;
        public final JSONObject properties;
        public final String distinctId;
        public final boolean first;

        Event(String name, JSONObject properties, String distinctId, boolean first) {
            this.name = name;
            this.properties = properties;
            this.distinctId = distinctId;
            this.first = first;
        }
    }

    private static final Map<String, ThinkingAnalyticsSDK> INSTANCES = new HashMap<>();
    private static boolean trackLog;

    private String distinctId = UUID.randomUUID().toString();
    public final List<Event> events = Collections.synchronizedList(new ArrayList<>());
    public final JSONObject userProperties = new JSONObject();

    private ThinkingAnalyticsSDK() {
    }

    public static void enableTrackLog(boolean enable) {
        trackLog = enable;
    }

    /** One instance per app id. */
    public static synchronized ThinkingAnalyticsSDK sharedInstance(TDConfig config) {
        ThinkingAnalyticsSDK sdk = INSTANCES.get(config.getAppId());
        if (sdk == null) {
            sdk = new ThinkingAnalyticsSDK();
            INSTANCES.put(config.getAppId(), sdk);
        }
        return sdk;
    }

    /**
     * Empty in this stub, whereas the SDK would then record install, start and end events by
     * itself, so none of these reach events.
     */
    public void enableAutoTrack(List<AutoTrackEventType> types) {
    }

    public void identify(String id) {
        if (id != null && !id.isEmpty()) distinctId = id;
    }

    public String getDistinctId() {
        return distinctId;
    }

    public void track(TDFirstEvent event) {
        add(new Event(event.eventName, copy(event.properties), distinctId, true));
    }

    public void track(String eventName, JSONObject properties) {
        add(new Event(eventName, copy(properties), distinctId, false));
    }

    /**
     * Merged into userProperties in memory only, whereas the SDK sends user properties to its
     * server.
     */
    public void user_set(JSONObject properties) {
        setUser(properties, false);
    }

    public void user_setOnce(JSONObject properties) {
        setUser(properties, true);
    }

    /** The events tracked under this name, oldest first. */
    public List<Event> eventsNamed(String name) {
        List<Event> out = new ArrayList<>();
        synchronized (events) {
            for (Event e : events) if (e.name.equals(name)) out.add(e);
        }
        return out;
    }

    /**
     * Keeps the event in memory instead of uploading it as the SDK does; tests read it back
     * through eventsNamed.
     */
    private void add(Event event) {
        events.add(event);
        if (trackLog) Log.d("ThinkingAnalytics", "track " + event.name + " " + event.properties);
    }

    private synchronized void setUser(JSONObject properties, boolean once) {
        if (properties == null) return;
        Iterator<String> keys = properties.keys();
        while (keys.hasNext()) {
            String key = keys.next();
            if (once && userProperties.has(key)) continue;
            try {
                userProperties.put(key, properties.opt(key));
            } catch (JSONException ignored) {
            }
        }
    }

    private static JSONObject copy(JSONObject properties) {
        if (properties == null) return null;
        try {
            return new JSONObject(properties.toString());
        } catch (JSONException e) {
            return properties;
        }
    }
}
