// Stand-in for the Mintegral SDK (com.mbridge.msdk), which is not served here: only the members the app calls.
package com.mbridge.msdk.out;

import android.app.Application;

import java.util.HashMap;
import java.util.Map;

public class MBridgeSDK {
    MBridgeSDK() {
    }

    public Map<String, String> getMBConfigurationMap(String appId, String appKey) {
        Map<String, String> map = new HashMap<>();
        map.put("appId", appId);
        map.put("appKey", appKey);
        return map;
    }

    /** There is nothing to start. */
    public void init(Map<String, String> configuration, Application application) {
    }
}
