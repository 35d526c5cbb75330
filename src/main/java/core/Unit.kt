/*
 * Single shared instance whose text form matches Kotlin's own Unit.
 */
package core

object Unit {
    override fun toString() = "kotlin.Unit"
}
