package coroutines

import core.Result
import core.Unit
import kotlin.coroutines.Continuation
import kotlin.coroutines.intrinsics.createCoroutineUnintercepted
import kotlin.coroutines.intrinsics.intercepted
import kotlinx.coroutines.internal.f_2

object CoroutineStarter {
    /**
     * Creates a coroutine from [block] with [receiver], intercepts it and resumes it cancellably.
     * A failure while doing so is reported to [completion] and rethrown.
     */
    fun <R, T> startCoroutineWithHandler(block: suspend R.() -> T, receiver: R, completion: Continuation<T>, onCancellation: ((cause: Throwable) -> Unit)? = null) {
        // The failure reaches completion first, so whoever waits on it still finishes, and is then
        // rethrown to the starting caller as well.
        try {
            // Created unintercepted first, so intercepted() can wrap it with the interceptor from
            // the completion's context.
            val continuation = block.createCoroutineUnintercepted(receiver, completion).intercepted()
            f_2.b(continuation, Result(Unit), onCancellation)
        } catch (e: Throwable) {  resumeWithException(completion, e) }
    }

    /**
     * Intercepts [completion] and resumes it cancellably.
     * A failure while doing so is reported to [failureContinuation] and rethrown.
     */
    fun startCoroutineCancellable(completion: Continuation<Unit>, failureContinuation: Continuation<*>) {
        try {
            val continuation = completion.intercepted()
            f_2.c(continuation, Result(Unit), null, 2, null)
        } catch (e: Throwable) { resumeWithException(failureContinuation, e) }
    }

    /**
     * Both paths see the same exception object: completion through resumeWith, the caller through
     * the throw.
     */
    private fun resumeWithException(continuation: Continuation<*>, exception: Throwable) {
        continuation.resumeWith(kotlin.Result.failure(exception))
        throw exception // We also throw it immediately
    }
}
