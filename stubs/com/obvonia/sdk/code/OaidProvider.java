// Stand-in for the AOA device-report SDK's missing classes (not available here): compile-only.
package com.obvonia.sdk.code;

public final class OaidProvider {
    /** No OAID service here: empty. */
    public static String oaid = "";
}
