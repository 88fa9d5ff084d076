// Stand-in for the buy-channel (install attribution) SDK's missing internals (not available here).
package core;

/** Hands out the SDK's one session. */
public final class ServiceLocator {
    public static final ServiceLocator holder = new ServiceLocator();

    private final SourceSession session = new SourceSession();

    private ServiceLocator() {
    }

    public SourceSession session() {
        return session;
    }

    public static SourceSession get() {
        return holder.session;
    }
}
