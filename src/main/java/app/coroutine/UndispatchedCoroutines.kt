/*
 * Coroutine starters that run a suspend block at once on the caller's thread instead of
 * dispatching it, built on kotlinx.coroutines internals. startCoroutineUndispatched sets the
 * completion's thread context for the first run and delivers any result or exception to the
 * completion. undispatchedResult does the same inside a ScopeCoroutine but returns the final state
 * to its caller.
 */
@file:Suppress("INVISIBLE_MEMBER", "INVISIBLE_REFERENCE")

package app.coroutine

import kotlin.coroutines.Continuation
import kotlin.coroutines.intrinsics.COROUTINE_SUSPENDED
import kotlin.coroutines.intrinsics.startCoroutineUninterceptedOrReturn
import kotlin.coroutines.jvm.internal.probeCoroutineCreated
import kotlinx.coroutines.COMPLETING_RETRY
import kotlinx.coroutines.CompletedExceptionally
import kotlinx.coroutines.internal.ScopeCoroutine
import kotlinx.coroutines.internal.recoverStackTrace
import kotlinx.coroutines.internal.restoreThreadContext
import kotlinx.coroutines.internal.updateThreadContext
import kotlinx.coroutines.unboxState

/**
 * Starts a coroutine with the given `receiver` UNDISPATCHED.
 */
public fun <R, T> (suspend R.() -> T).startCoroutineUndispatched(
    receiver: R, completion: Continuation<T>
) {
    val probedCompletion = probeCoroutineCreated(completion)
    val result = try {
        val context = completion.context
        val oldValue = updateThreadContext(context, null)
        try {
            startCoroutineUninterceptedOrReturn(receiver, probedCompletion)
        } finally {
            restoreThreadContext(context, oldValue)
        }
    } catch (e: Throwable) {
        probedCompletion.resumeWith(Result.failure(e))
        return
    }
    // A suspended block resumes the completion itself later, so only a direct return is delivered
    // here.
    if (result !== COROUTINE_SUSPENDED) probedCompletion.resumeWith(Result.success(result as T))
}

/**
 * Runs [block] undispatched in this scope and returns its final state or COROUTINE_SUSPENDED.
 */
internal fun <T, R> ScopeCoroutine<T>.undispatchedResult(
    receiver: R,
    block: suspend R.() -> T
): Any? {
    val result = try {
        block.startCoroutineUninterceptedOrReturn(receiver, this)
    } catch (e: Throwable) {
        CompletedExceptionally(e)
    }
    return if (result === COROUTINE_SUSPENDED) {
        COROUTINE_SUSPENDED
    } else {
        val state = makeCompletingOnce(result)
        // A COMPLETING_RETRY state is reported as COROUTINE_SUSPENDED, so the caller treats the
        // scope as not yet finished.
        if (state === COMPLETING_RETRY) COROUTINE_SUSPENDED
        else {
            if (state is CompletedExceptionally) {
                val exception = state.cause
                // A failed result is thrown here rather than returned, with its stack trace
                // recovered against uCont.
                throw recoverStackTrace(exception, uCont)
            }
            state.unboxState()
        }
    }
}
