/*
 * Builds maps from pairs and shrinks read-only maps: size 0 gives the shared EmptyMapHolder
 * instance, size 1 goes to toSingletonMap or toSingleEntryMap, and larger inputs fill a
 * LinkedHashMap presized through MapsSupport.mapCapacity. Pairs are put in order, so a repeated
 * key keeps its last value.
 */
package app.collections

fun <K, V> emptyMap(): Map<K, V> = EmptyMapHolder.instance as Map<K, V>

/**
 * Returns a mutable HashMap, so unlike toMap the iteration order is not the order of the pairs.
 */
fun <K, V> mapOf(vararg pairs: Pair<K, V>): HashMap<K, V> = HashMap<K, V>(MapsSupport.mapCapacity(pairs.size)).apply { putAllPairs(pairs) }

fun <K, V> Map<K, V>.optimizeReadOnlyMap(): Map<K, V> {
	return when (size) {
		0 -> emptyMap()
		1 -> toSingletonMap()
		else -> this
	}
}

fun <K, V> MutableMap<in K, in V>.putAll(pairs: Iterable<Pair<K, V>>) {
	pairs.forEach { put(it.first, it.second) }
}

fun <K, V> MutableMap<in K, in V>.putAllPairs(pairs: Array<out Pair<K, V>>) {
	pairs.forEach { put(it.first, it.second) }
}

/**
 * Collections are sized up front. Other iterables are copied first, then shrunk by
 * optimizeReadOnlyMap, so two pairs with the same key still end up as one entry.
 */
fun <K, V> Iterable<Pair<K, V>>.toMap(): Map<K, V> =
		if (this is Collection<Pair<K, V>>) {
			when (size) {
				0 -> emptyMap()
				1 -> if (this is List<Pair<K, V>>) this[0].toSingleEntryMap() else iterator().next().toSingleEntryMap()
				else -> toMapTo(LinkedHashMap<K, V>(MapsSupport.mapCapacity(size)))
			}
		}
		else toMapTo(LinkedHashMap<K, V>()).optimizeReadOnlyMap()
fun <K, V, M : MutableMap<in K, in V>> Iterable<Pair<K, V>>.toMapTo(destination: M): M {
	destination.putAll(this)
	return destination
}

fun <K, V> Map<K, V>.toMapCopy(): Map<K, V> =
		when (size) {
			0 -> emptyMap()
			1 -> toSingletonMap()
			else -> toMutableMap()
 }

fun <K, V> Map<out K, V>.toMutableMap(): MutableMap<K, V> = LinkedHashMap<K, V>(this)
