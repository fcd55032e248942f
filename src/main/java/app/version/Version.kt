/*
 * An immutable major.minor.patch version. Each part is packed into one integer code, and equality,
 * hashing and ordering all use that code. Each part must be in 0..255, or construction throws
 * IllegalArgumentException.
 */
package app.version

class Version(private val major: Int, private val minor: Int, private val patch: Int) : Comparable<Version> {

    private val code: Int = encode(major, minor, patch)

    companion object {
        @JvmField
        val CURRENT = defaultVersion()
    }

    override fun compareTo(other: Version): Int {
        return code - other.code
    }

    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is Version) return false
        return code == other.code
    }

    override fun hashCode(): Int {
        return code
    }

    override fun toString(): String {
        return "$major.$minor.$patch"
    }

    private fun encode(major: Int, minor: Int, patch: Int): Int {
        // Each part gets 8 bits, so values of 256 or more would spill into the next part's bits.
        require(!(major < 0 || major >= 1 shl 8 || minor < 0 || minor >= 1 shl 8 || patch < 0 || patch >= 1 shl 8)) {
            "Version components are out of range: $major.$minor.$patch"
        }

        // For example, 1.6.0 gives 65536 + 1536 + 0 = 67072, so comparing codes orders by major,
        // then minor, then patch.
        return (major shl 16) + (minor shl 8) + patch
    }
}
