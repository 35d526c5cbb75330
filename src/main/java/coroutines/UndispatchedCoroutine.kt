/*
 * Starts a coroutine on the caller's thread with no dispatch step and reports an immediate result
 * or exception to its completion.
 */
@file:Suppress("INVISIBLE_MEMBER", "INVISIBLE_REFERENCE")

package coroutines

import kotlin.coroutines.Continuation
import kotlin.coroutines.intrinsics.COROUTINE_SUSPENDED
import kotlin.coroutines.jvm.internal.probeCoroutineCreated
import kotlinx.coroutines.internal.b0_2

object UndispatchedCoroutine {
    /**
     * Runs [block] in the calling thread with the completion's context installed and
     * resumes the completion directly when the block does not suspend.
     */
    fun <R, T> startCoroutineUndispatched(block: suspend R.() -> T, receiver: R, completion: Continuation<T>) {
        val actualCompletion = probeCoroutineCreated(completion)

        // A synchronous throw from the block is delivered to the completion as a failure, not
        // rethrown.
        val result = try {
            val context = completion.context
            val oldValue = b0_2.c(context, null)
            try {
                @Suppress("UNCHECKED_CAST")
                (block as Function2<R, Continuation<T>, Any?>)(receiver, actualCompletion)
            } finally {
                // Runs in finally so the value saved from b0_2.c is handed back even when the
                // block throws.
                b0_2.a(context, oldValue)
            }
        } catch (e: Throwable) {
            actualCompletion.resumeWith(Result.failure(e))
            return
        }

        // A suspended coroutine resumes its completion itself later, so only an immediate result
        // is passed on here.
        if (result !== COROUTINE_SUSPENDED) {
            @Suppress("UNCHECKED_CAST")
            actualCompletion.resumeWith(Result.success(result as T))
        }
    }
}
