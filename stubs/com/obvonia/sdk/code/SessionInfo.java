// Stand-in for the AOA device-report SDK's missing classes (not available here): compile-only.
package com.obvonia.sdk.code;

import java.util.UUID;

public final class SessionInfo {
    public String sessionId = UUID.randomUUID().toString();
    /** Milliseconds; 30 minutes until the server says otherwise. */
    public long sessionTimeout = 30 * 60 * 1000L;

    public static final class SessionHolder {
        public static final SessionInfo instance = new SessionInfo();
    }
}
