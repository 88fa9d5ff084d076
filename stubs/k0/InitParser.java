// Stand-in for the AOA device-report SDK's obfuscated part (not available here): compile-only, no server is ever called.
package k0;

import org.json.JSONException;
import org.json.JSONObject;

public final class InitParser {
    /** Reads the two fields the SDK uses; null when the text is not a JSON object. */
    public static InitResult parse(String text) {
        try {
            JSONObject json = new JSONObject(text);
            InitResult result = new InitResult();
            result.debugLog = json.optInt("debugLog");
            result.sessionTimeout = json.optLong("sessionTimeout");
            return result;
        } catch (JSONException e) {
            return null;
        }
    }
}
