/*
 * Array helpers: a list view through ArraysUtil.asList, and a copy of the range startIndex until
 * endIndex into another array.
 */
package app.collections

fun <T> Array<out T>.asList(): List<T> = ArraysUtil.asList(this)

fun <T> Array<out T>.copyInto(destination: Array<T>, destinationOffset: Int = 0, startIndex: Int = 0, endIndex: Int = this.size): Array<T> {
	java.lang.System.arraycopy(this, startIndex, destination, destinationOffset, endIndex - startIndex)
	return destination
}
