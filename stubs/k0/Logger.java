// Stand-in for the AOA device-report SDK's obfuscated part (not available here): compile-only, no server is ever called.
package k0;

import android.util.Log;

public final class Logger {
    private static final String TAG = "AOA";

    public static boolean enabled;

    public static void debug(String msg) {
        if (enabled) Log.d(TAG, String.valueOf(msg));
    }

    public static void warn(String msg) {
        if (enabled) Log.w(TAG, String.valueOf(msg));
    }

    public static void warnTrace(Throwable t) {
        if (enabled) Log.w(TAG, Log.getStackTraceString(t));
    }

    public static void error(String msg) {
        Log.e(TAG, String.valueOf(msg));
    }

    public static void errorTrace(Throwable t) {
        Log.e(TAG, Log.getStackTraceString(t));
    }
}
