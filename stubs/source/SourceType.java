// Stand-in for the buy-channel (install attribution) SDK's missing internals (not available here).
package source;

public enum SourceType {
    USER_BUY, WITH_COUNT, ORGANIC, APK_BUY
}
