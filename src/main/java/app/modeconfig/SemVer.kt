package app.modeconfig

import android.text.TextUtils
import androidx.core.util.Preconditions.checkArgument

/**
 * Simplistic class to encapsulate semantic versioning for the mobile app.
 * <h3>Usage Notes</h3>
 *  - There are parsing and comparisons methods available
 *  - Not a full implementation - do not expect to be able to order pre-releases
 * <h3>Limitations</h3> Currently does not support build metadata or pre-release identifiers. Comparisons only apply to
 * major, minor and patch numbers.
 */
class SemVer(val major: Int, val minor: Int, val patch: Int) : Comparable<SemVer> {

    init {
        checkArgument(major >= 0)
        checkArgument(minor >= 0)
        checkArgument(patch >= 0)
    }

    fun isHigherThan(than: SemVer) : Boolean {
        return this.compareTo(than) > 0
    }

    fun isLowerThan(than: SemVer) : Boolean {
        return this.compareTo(than) < 0
    }

    fun isSameAs(version: SemVer) : Boolean {
        return this.compareTo(version) == 0
    }

    override fun compareTo(other: SemVer): Int {
        var diff = 0
        // Subtraction cannot overflow because init keeps every part non-negative; e.g. 1.10.0
        // against 1.9.5 returns 1 from the minor step.
        diff = this.major - other.major
        if (diff != 0) return diff
        diff = this.minor - other.minor
        if (diff != 0) return diff
        diff = this.patch - other.patch

        return diff
    }

    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (javaClass != other?.javaClass) return false

        other as SemVer

        if (major != other.major) return false
        if (minor != other.minor) return false
        if (patch != other.patch) return false

        return true
    }

    /**
     * Hashes the same three fields equals compares, so equal versions always share a hash code.
     */
    override fun hashCode(): Int {
        var result = major
        result = 31 * result + minor
        result = 31 * result + patch
        return result
    }

    override fun toString(): String {
        return "$major.$minor.$patch"
    }

    companion object VersionParser {
        @JvmStatic
        @Throws(NumberFormatException::class)
        fun parse(versionString: String) : SemVer {
            checkArgument(!TextUtils.isEmpty(versionString))

            var version = versionString
            // Strip any build metadata
            var i = version.indexOf("+");
            if (i != -1) {
                version = version.substring(0, i)
            }
            // Strip any pre-release identifiers
            i = version.indexOf("-")
            if (i != -1) {
                version = version.substring(0, i)
            }
            // Split into major.minor.patch
            val parts = version.trim().split(".")
            checkArgument(parts.size == 3, IllegalArgumentException("Expected exactly three arguments: major.minor.patch"))

            val major = Integer.parseInt(parts[0])
            val minor = Integer.parseInt(parts[1])
            val patch = Integer.parseInt(parts[2])

            return SemVer(major, minor, patch)
        }
    }
}
