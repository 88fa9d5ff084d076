/*
 * Attaches one throwable to another as suppressed, using the platform call when the SDK level
 * allows and the parent's fallback otherwise.
 */
package app.compat

import throwable.ThrowableSuppressor

open class ThrowableSuppressionCompat : ThrowableSuppressor() {
    override fun suppressQuietly(cause: Throwable, exception: Throwable) {
        if (isSdkAtLeast(19)) {
            cause.addSuppressed(exception)
        } else {
            super.suppressQuietly(cause, exception)
        }
    }

    // An unknown SDK version counts as new enough
    fun isSdkAtLeast(sdk: Int): Boolean {
        return SDK_INT.sdkInt == null || SDK_INT.sdkInt >= sdk
    }

    object SDK_INT {
        /**
         * Read by reflection once, on first access; a missing class, a non-Int value or a value of
         * 0 all become null.
         */
        val sdkInt = try {
            Class.forName("android.os.Build\$VERSION")
                .getField("SDK_INT")
                .get(null)
                .let { if (it is Int) it else null }
        } catch (e: Throwable) {
            null
        }?.takeIf { it > 0 }
    }
}
