// Stand-in for the buy-channel (install attribution) SDK's missing internals (not available here).
package core;

public interface InitCallback {
    void onComplete();
}
