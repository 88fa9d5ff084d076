// Stand-in for the AOA device-report SDK's obfuscated part (not available here): compile-only, no server is ever called.
package k0;

import android.content.Context;

public final class AppContext {
    /** Nothing starts the AOA SDK here, so no context is ever handed to it. */
    public static Context get() {
        return null;
    }
}
