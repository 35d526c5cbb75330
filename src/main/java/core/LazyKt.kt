/*
 * Builds a lazy value whose initializer runs under a lock, via SynchronizedLazyImpl.
 */
package core

fun <T> lazy(initializer: () -> T): Lazy<T> =
    SynchronizedLazyImpl(initializer)
