// Stand-in for Firebase Remote Config (com.google.firebase:firebase-config), not served here.
// There is no Firebase server: every value comes from the in-app defaults map below (the values the
// app expects), which a test may change through setDefaultsAsync. Tasks complete asynchronously on
// the main looper.
package com.google.firebase.remoteconfig;

import com.google.android.gms.tasks.Task;

import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeSet;

public class FirebaseRemoteConfig {
    private static final List<String> TRUE_VALUES = Arrays.asList("1", "true", "t", "yes", "y", "on");

    private static FirebaseRemoteConfig instance;

    /** In-app defaults, keyed by the remote key names (the values of the app's key string resources). */
    private final Map<String, String> defaults = new HashMap<>();
    private boolean activated;

    private FirebaseRemoteConfig() {
        // Firebase starts with no in-app defaults until the app sets them; this stub starts with
        // the map below already in place.
        Map<String, Object> map = new HashMap<>();
        // ad placement switches
        map.put("ad_firststart_open", true);
        map.put("ad_nofirststart_open", true);
        map.put("ad_hotstart_open", true);
        map.put("ad_hotstart_coin_native", true);
        map.put("ad_coinaccept_native", true);
        map.put("ad_signin_native", true);
        map.put("ad_mine_native", true);
        map.put("ad_home_native", true);
        // ad placements: each waterfall lists its networks in index order (ad_source: 2 AppLovin, 1 AdMob;
        // ad_type: 1 interstitial, 2 rewarded, 3 native, 5 splash)
        map.put("ad_watchad_reward", waterfall(2, "watchad_reward"));
        map.put("ad_received_native", waterfall(3, "received_native"));
        map.put("ad_other_native", waterfall(3, "other_native"));
        map.put("ad_buyvolume_start_open", waterfall(5, "buyvolume_start_open"));
        map.put("ad_nature_start_inter", waterfall(1, "nature_start_inter"));
        map.put("okspin_config", "{\"okspin_plan\":0,\"ab_test\":\"plan_0\"}");
        // timings and games
        map.put("nofirststart_popup_withdraw_timegap", 60L);
        map.put("hotstart_popup_coinreward_timegap", 60L);
        map.put("game_round_number", 1L);
        map.put("game_secondround_chance", true);
        // coin economy
        map.put("coin1_exchange_steps", 5L);
        map.put("dollar1_exchange_coins", 60000L);
        map.put("amazon35_exchange_coins", 2000000L);
        map.put("amazon50_exchange_coins", 3000000L);
        map.put("amazon85_exchange_coins", 5000000L);
        map.put("amazon135_exchange_coins", 8000000L);
        map.put("day_steps_exchange_coins_limits", 200000L);
        map.put("newuser_coinreward_number", 60000L);
        map.put("signin_coinreward_number", 5000L);
        map.put("watchad_coinreward_number", 100L);
        map.put("firstday_coinreward_total", 450000L);
        map.put("laterdate_coinreward_total_scale", 0.8);
        map.put("drinkwater_coinreward_number", 3000L);
        map.put("share_coinreward_number", 3000L);
        // LTV thresholds (dollars per day)
        map.put("taichi_event", "{\"top10_ltv_daily\":0.5,\"top20_ltv_daily\":0.3,\"top30_ltv_daily\":0.2,"
                + "\"top40_ltv_daily\":0.15,\"top50_ltv_daily\":0.1}");
        putAll(defaults, map);
    }

    public static synchronized FirebaseRemoteConfig getInstance() {
        if (instance == null) instance = new FirebaseRemoteConfig();
        return instance;
    }

    private static void putAll(Map<String, String> into, Map<String, Object> from) {
        for (Map.Entry<String, Object> e : from.entrySet()) {
            into.put(e.getKey(), String.valueOf(e.getValue()));
        }
    }

    /** Adds to or replaces the in-app defaults (a test changes the values the app reads here). */
    public synchronized Task<Void> setDefaultsAsync(Map<String, Object> values) {
        // Merges into the current defaults, so keys missing from the map keep their old values,
        // unlike Firebase, where each call replaces the whole defaults set.
        putAll(defaults, values);
        Task<Void> task = new Task<>();
        task.setResult(null);
        return task;
    }

    /**
     * The settings are ignored; Firebase applies them, such as the minimum fetch interval, to
     * later fetches.
     */
    public synchronized Task<Void> setConfigSettingsAsync(FirebaseRemoteConfigSettings configSettings) {
        Task<Void> task = new Task<>();
        task.setResult(null);
        return task;
    }

    /**
     * With no server, there are no fetched values: every key answers from the defaults map. The
     * result says whether this was the first activation.
     */
    public synchronized Task<Boolean> fetchAndActivate() {
        Task<Boolean> task = new Task<>();
        boolean changed = !activated;
        activated = true;
        task.setResult(changed);
        return task;
    }

    private synchronized String raw(String key) {
        return defaults.get(key);
    }

    public String getString(String key) {
        String v = raw(key);
        return v == null ? "" : v;
    }

    public long getLong(String key) {
        String v = raw(key);
        if (v == null) return 0L;
        try {
            return Long.parseLong(v.trim());
        } catch (NumberFormatException e) {
            // A value that is not a whole number is truncated through getDouble, so "2.9" gives 2
            // and "0.8" gives 0; Firebase's getLong does not truncate and answers 0 for "2.9".
            return (long) getDouble(key);
        }
    }

    public double getDouble(String key) {
        String v = raw(key);
        if (v == null) return 0.0;
        try {
            return Double.parseDouble(v.trim());
        } catch (NumberFormatException e) {
            return 0.0;
        }
    }

    public boolean getBoolean(String key) {
        String v = raw(key);
        return v != null && TRUE_VALUES.contains(v.trim().toLowerCase());
    }

    public synchronized Set<String> getKeysByPrefix(String prefix) {
        Set<String> keys = new TreeSet<>();
        for (String k : defaults.keySet()) {
            if (prefix == null || k.startsWith(prefix)) keys.add(k);
        }
        return keys;
    }

    public synchronized Map<String, FirebaseRemoteConfigValue> getAll() {
        Map<String, FirebaseRemoteConfigValue> all = new HashMap<>();
        for (String k : getKeysByPrefix("")) {
            all.put(k, new FirebaseRemoteConfigValue(raw(k)));
        }
        return all;
    }

    private static String waterfall(int adType, String unit) {
        return "{\"online\":1,\"ad_configs\":["
                + "{\"online\":1,\"index\":0,\"ad_source\":2,\"ad_type\":" + adType + ",\"ad_id\":\"max_" + unit + "\"},"
                + "{\"online\":1,\"index\":1,\"ad_source\":1,\"ad_type\":" + adType + ",\"ad_id\":\"admob_" + unit + "\"}]}";
    }
}
