/*
 * Adds every element of an iterable and returns true when at least one add changed the target.
 */
package app.collections

fun <T> MutableCollection<in T>.addAll(elements: Iterable<T>): Boolean {
	if (elements is Collection) return this.addAll(elements as Collection<T>)
	var result = false
	for (item in elements)
		if (this.add(item))
			result = true
	return result
}
