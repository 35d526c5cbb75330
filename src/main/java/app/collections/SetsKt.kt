/*
 * Shrinks read-only sets: an empty set becomes the shared empty set, and a one-element set becomes
 * a singleton.
 */
package app.collections

fun <T> emptySet(): Set<T> = EmptySetHolder.instance

fun <T> Set<T>.optimizeReadOnlySet(): Set<T> {
	return when (size) {
		0 -> emptySet()
		1 -> SetsBase.singletonSet(this.iterator().next())
		else -> this
	}
}
