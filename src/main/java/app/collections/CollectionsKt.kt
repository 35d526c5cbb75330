/*
 * Turns arrays into Array<Any?> and wraps a single value in a one-element list.
 */
package app.collections

import java.util.Arrays
import java.util.Collections

fun <T> Array<out T>.copyToArrayOfAny(isVarargs: Boolean): Array<Any?> =
		if (isVarargs && this.javaClass == Array<Any?>::class.java)
			this as Array<Any?>
		else
			Arrays.copyOf(this, this.size, Array<Any?>::class.java)

fun <T> T.singletonList(): List<T> = Collections.singletonList<T>(this)
