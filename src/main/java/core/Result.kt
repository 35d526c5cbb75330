package core

import java.io.Serializable

/**
 * Holds either a successful value or a [Failure] wrapping the thrown exception.
 */
@JvmInline
value class Result<out T>(val value: Any?) : Serializable {

    /** Returns true if this instance represents successful outcome.
     * In this case [isFailure] returns false. */
    fun isSuccess(): Boolean = value !is Failure
    /** Returns true if this instance represents failed outcome.
     * In this case [isSuccess] returns false. */
    fun isFailure(): Boolean = value is Failure

    /**
     * Returns null for any success, even when the success value is itself a Throwable.
     */
    fun exceptionOrNull(): Throwable? =
        when (value) {
            is Failure -> value.exception
            else -> null
        }

    companion object

    /**
     * Equality and hash follow the exception, so two Failures with equal exceptions compare equal.
     */
    internal class Failure(
        @JvmField
        val exception: Throwable
    ) : Serializable {
        override fun equals(other: Any?): Boolean = other is Failure && exception == other.exception
        override fun hashCode(): Int = exception.hashCode()
        override fun toString(): String = "Failure($exception)"
    }
}
