/*
 * Wraps one element in an immutable one-element set from java.util.Collections.
 */
package app.collections

import java.util.Collections

internal object SetsBase {
	fun <T> singletonSet(element: T): Set<T> = Collections.singleton(element)
}
