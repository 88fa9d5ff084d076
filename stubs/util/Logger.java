// Stand-in for the buy-channel (install attribution) SDK's missing internals (not available here).
package util;

import android.util.Log;

/** The SDK's logger: info always, debug only in debug mode. */
public final class Logger {
    private static volatile boolean debug;

    public static void setDebug(boolean on) {
        debug = on;
    }

    public static boolean isDebug() {
        return debug;
    }

    public static void debug(String tag, String msg) {
        if (debug) Log.d(tag, String.valueOf(msg));
    }

    public static void info(String tag, String msg) {
        Log.i(tag, String.valueOf(msg));
    }
}
