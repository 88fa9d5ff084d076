// Stand-in for the buy-channel (install attribution) SDK's missing internals (not available here).
package core;

public final class InitFailureHandler {
    /**
     * The SDK hides some of its own strings; this build decodes none of them: the text is handed
     * back as given.
     */
    public static final class Decoder {
        public String decode(String text) {
            return text;
        }
    }

    public static final Decoder decoder = new Decoder();
}
