// Stand-in for the AOA device-report SDK's obfuscated part (not available here): compile-only, no server is ever called.
package k0;

public final class Config {
    /** The report host; nothing sets it here, so the SDK's init and events stop at their host checks. */
    public static String host;
}
