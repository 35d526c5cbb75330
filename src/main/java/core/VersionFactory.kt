/*
 * Supplies the fixed version that Version.current is built from.
 */
package core

internal object VersionFactory {
    @JvmStatic
    fun createVersion() = Version(1, 7, 10)
}
