// Stand-in for the AOA device-report SDK's obfuscated part (not available here): compile-only, no server is ever called.
package k0;

import java.util.Map;

public final class HttpClient {
    /** No network client in this build: answers null, which the SDK treats as a failed request. */
    public static HttpResponse post(String url, Map<String, String> headers, byte[] body) {
        Logger.warn("no http client here, not posting to " + url);
        return null;
    }
}
