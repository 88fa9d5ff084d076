// Stand-in for the buy-channel (install attribution) SDK's missing internals (not available here).
package source;

/** Where a source came from; ORGANIC for installs with no campaign. */
public enum SourceCategory {
    FB_AUTO, FB_NOT_AUTO, ADWORDS_AUTO, ADWORDS_NOT_AUTO, WITH_COUNT_NOT_ORGANIC, ORGANIC
}
