// Stand-in for the AOA device-report SDK's missing classes (not available here): compile-only.
package com.obvonia.sdk.code;

public final class InitFailureHandler {
    public static void onInitFailed(InitCallbacks.InitCallback cb) {
        if (cb != null) cb.onInitFailed();
    }
}
