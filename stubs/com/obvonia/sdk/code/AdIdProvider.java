// Stand-in for the AOA device-report SDK's missing classes (not available here): compile-only.
package com.obvonia.sdk.code;

public final class AdIdProvider {
    public static final class AdInfo {
        public String id;
    }

    /** No advertising-id service here: stays null. */
    public static AdInfo adInfo;
}
