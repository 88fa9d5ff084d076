// Stand-in for the buy-channel (install attribution) SDK's missing internals (not available here).
package core;

import util.Logger;

/** The SDK's background task; with no server there is nothing for it to send, it only logs. */
public final class SdkTask {
    public static final SdkTask instance = new SdkTask();

    private SdkTask() {
    }

    public void start() {
        Logger.debug("source_track", "[SdkTask::start]");
    }
}
