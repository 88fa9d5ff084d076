// Stand-in for the AOA device-report SDK's obfuscated part (not available here): compile-only, no server is ever called.
package j0;

public final class DebugFlags {
    private static volatile boolean debugLog;

    public static void setDebugLog(boolean on) {
        debugLog = on;
    }

    public static boolean isDebugLog() {
        return debugLog;
    }
}
