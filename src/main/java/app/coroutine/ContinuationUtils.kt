@file:OptIn(InternalCoroutinesApi::class)

package app.coroutine

import kotlin.coroutines.Continuation
import kotlin.coroutines.intrinsics.createCoroutineUnintercepted
import kotlin.coroutines.intrinsics.intercepted
import kotlinx.coroutines.InternalCoroutinesApi
import kotlinx.coroutines.internal.resumeCancellableWith

fun resumeWithFailure(continuation: Continuation<*>, e: Throwable) {
    resumeWithFailureUnchecked(continuation, e)
}

/**
 * Resumes the continuation with the failure and then rethrows it, so this never returns normally
 * and the caller sees the same exception the continuation got.
 */
fun resumeWithFailureUnchecked(continuation: Continuation<*>, e: Throwable) {
    continuation.resumeWith(Result.failure(e))
    // Rethrow exception to the caller thread
    throw e
}

/**
 * Starts block as a cancellable coroutine with a given [completion] continuation.
 */
public fun <R, T> (suspend R.() -> T).startCoroutineCancellableWith(
    receiver: R,
    completion: Continuation<T>,
    onCancellation: ((cause: Throwable) -> Unit)? = null
): Unit = runSafely(completion) {
    // The block is created without interception and then intercepted, so its first step runs
    // through the dispatcher in completion's context. onCancellation is called if that start is
    // cancelled.
    createCoroutineUnintercepted(receiver, completion).intercepted()
        .resumeCancellableWith(Result.success(Unit), onCancellation)
}

/**
 * Resumes this continuation as a cancellable coroutine; a failure is reported to [fatalCompletion].
 */
fun Continuation<Unit>.startCoroutineCancellable(fatalCompletion: Continuation<*>): Unit = runSafely(fatalCompletion) {
    // Resumes through the context's dispatcher instead of running the body on the calling thread.
    intercepted().resumeCancellableWith(Result.success(Unit))
}

/**
 * Runs given block; if it throws, completes completion with the exception and rethrows it.
 */
internal inline fun <R> runSafely(completion: Continuation<*>, block: () -> R) {
    // A throw inside block reaches completion as a failure and is then rethrown to the caller by
    // resumeWithFailure.
    try {
        block()
    } catch (e: Throwable) {
        resumeWithFailure(completion, e)
    }
}
