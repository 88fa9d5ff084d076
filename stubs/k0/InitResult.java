// Stand-in for the AOA device-report SDK's obfuscated part (not available here): compile-only, no server is ever called.
package k0;

public final class InitResult {
    public int debugLog;
    public long sessionTimeout;
}
