/*
 * Holds one transport mode's enabled, checked and user-accessible flags and derives from them
 * whether the mode counts as checked. Equality and hashing cover all four fields, so two
 * preferences with the same flags compare equal.
 */
package app.preferences.modes

import androidx.core.util.Preconditions
import pellerex.transportapi.domain.Mode

class LineModePreference(val mode: Mode,
                         val isEnabled: Boolean,
                         val isChecked: Boolean,
                         val isAccessible: Boolean) {

    // An enabled mode counts as checked when the user may not change it, or when the user checked it.
    val isEffectivelyChecked: Boolean
        get() {
            // Examples: enabled, not accessible, unchecked gives true; enabled, accessible,
            // unchecked gives false. A disabled mode gives false whatever the other flags are.
            return (isChecked && isEnabled && isAccessible ||
                    isEnabled && !isAccessible)
        }

    init {
        Preconditions.checkNotNull(mode)
    }

    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other == null || javaClass != other.javaClass) return false

        val that = other as LineModePreference

        // The mode is compared by identity, not with equals.
        if (mode !== that.mode) return false
        if (isEnabled != that.isEnabled) return false
        if (isChecked != that.isChecked) return false
        return isAccessible == that.isAccessible
    }

    /**
     * This is built from the same four fields that equals compares.
     */
    override fun hashCode(): Int {
        var result = mode.hashCode()
        result = 31 * result + isEnabled.hashCode()
        result = 31 * result + isChecked.hashCode()
        result = 31 * result + isAccessible.hashCode()
        return result
    }
}
