// Stand-in for the buy-channel (install attribution) SDK's missing internals (not available here).
package core;

import source.SourceRecord;

/** Told the install source once it is known (also when it was known before registering). */
public interface SourceListener {
    void onSourceError(String errorMessage);

    void onSourceBean(SourceRecord bean);
}
