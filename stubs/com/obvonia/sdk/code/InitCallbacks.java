// Stand-in for the AOA device-report SDK's missing classes (not available here): compile-only.
package com.obvonia.sdk.code;

public final class InitCallbacks {
    public interface InitCallback {
        void onInitFailed();
    }
}
