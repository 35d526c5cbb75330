/*
 * Version packed into one Int, which drives ordering, equality and hashing.
 */
package core

class Version(private val major: Int, private val minor: Int, private val patch: Int) : Comparable<Version> {
    private val code: Int

    init {
        code = this.encode(major, minor, patch)
    }

    private fun encode(major: Int, minor: Int, patch: Int): Int {
        require(major in 0..255 && minor in 0..255 && patch in 0..255) { "Version components are out of range: $major.$minor.$patch" }
        // Each part takes 8 bits: 2.3.4 gives (2 shl 16) + (3 shl 8) + 4 = 131844. Comparing codes
        // therefore orders by major, then minor, then patch.
        return (major shl 16) + (minor shl 8) + patch
    }

    override fun compareTo(other: Version): Int {
        // Codes are at most 0xFFFFFF, so the difference cannot overflow.
        return this.code - other.code
    }

    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is Version) return false
        return this.code == other.code
    }

    override fun hashCode(): Int {
        return this.code
    }

    override fun toString(): String {
        return "$major.$minor.$patch"
    }

    companion object {
        @JvmField
        val current: Version = VersionFactory.createVersion()
    }
}
