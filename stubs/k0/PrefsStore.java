// Stand-in for the AOA device-report SDK's obfuscated part (not available here): compile-only, no server is ever called.
package k0;

import android.content.Context;
import android.content.SharedPreferences;

public final class PrefsStore {
    public final SharedPreferences prefs;

    private PrefsStore(Context context) {
        prefs = context.getSharedPreferences("aoa_sdk", Context.MODE_PRIVATE);
    }

    public void saveFirstOpenTime(long time) {
        prefs.edit().putLong("FirstOpenTime", time).apply();
    }

    public void saveUuid(String uuid) {
        prefs.edit().putString("UUID", uuid).apply();
    }

    public static final class PrefsHolder {
        public static final PrefsStore instance = new PrefsStore(AppContext.get());
    }
}
