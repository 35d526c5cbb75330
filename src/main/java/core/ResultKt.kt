/*
 * Wraps throwables as Result failures and rethrows them; any other value passes through.
 */
package core

fun createFailure(exception: Throwable): Any = Result.Failure(exception)

fun throwOnFailure(value: Any?) {
    if (value is Result.Failure) throw value.exception
}
