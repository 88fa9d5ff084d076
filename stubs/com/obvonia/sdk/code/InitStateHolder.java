// Stand-in for the AOA device-report SDK's missing classes (not available here): compile-only.
package com.obvonia.sdk.code;

public final class InitStateHolder implements InitCallbacks.InitCallback {
    /** 3 = initialised; 4 = failed. */
    public static final class State {
        public volatile int state;
    }

    public final State manager = new State();

    @Override
    public void onInitFailed() {
        manager.state = 4;
    }
}
