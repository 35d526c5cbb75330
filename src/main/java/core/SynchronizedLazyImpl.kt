/*
 * Computes a value once, on first read, and caches it. A lock-free read of the volatile
 * storedValue comes first, then a second check inside synchronized(lock), so a thread that lost
 * the race returns the stored value.
 */
package core

import java.io.Serializable

internal class SynchronizedLazyImpl<out T>(
    initializer: () -> T,
    lock: Any? = null
) : Lazy<T>, Serializable {
    private var initializer: (() -> T)? = initializer

    @Volatile private var storedValue: Any? = Uninitialized
    private val lock: Any = lock ?: this

    override val value: T
        get() {
            val tempValue = storedValue
            if (tempValue !== Uninitialized) {
                return tempValue as T
            }

            return synchronized(lock) {
                val tempValue2 = storedValue
                if (tempValue2 !== Uninitialized) {
                    return tempValue2 as T
                }
                // If the initializer throws, storedValue stays Uninitialized and the initializer
                // is kept, so the next read retries. On success the initializer is dropped to free
                // what it captured.
                initializer!!().also {
                    storedValue = it
                    initializer = null
                }
            }
        }

    fun isInitialized(): Boolean = storedValue !== Uninitialized

    override fun toString(): String = if (isInitialized()) value.toString() else "Lazy value not initialized yet."

}
