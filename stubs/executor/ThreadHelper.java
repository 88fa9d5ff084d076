// Stand-in for the buy-channel (install attribution) SDK's missing internals (not available here).
package executor;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/** The SDK's one worker thread. */
public final class ThreadHelper {
    private static final ThreadHelper INSTANCE = new ThreadHelper();

    private final ExecutorService worker = Executors.newSingleThreadExecutor(r -> {
        Thread t = new Thread(r, "buy_channel_worker");
        t.setDaemon(true);
        return t;
    });

    public static ThreadHelper instance() {
        return INSTANCE;
    }

    public void post(Runnable task) {
        worker.execute(task);
    }
}
