/*
 * Combines three sources of flags into a single LineModePreference for a fixed mode. Each source's
 * observer stores its latest value in a field and then rebuilds the preference from all three
 * fields. The fields start as false, so the first emission from any one source already publishes a
 * preference, with the flags not yet received still false.
 */
package app.preferences.modes

import androidx.lifecycle.LiveData
import androidx.lifecycle.Observer
import app.journey.DistinctMediatorLiveData as IdempotentMediatorLiveData
import com.google.common.base.Optional
import pellerex.transportapi.domain.Mode

class LineModePreferenceLiveData(
        val mode: Mode,
        modeCheckedLiveData: LiveData<Boolean>,
        modeEnabledLiveData: LiveData<Boolean>,
        modePreferencesAccessibleToUserLiveData: LiveData<Optional<Boolean>>
) : IdempotentMediatorLiveData<LineModePreference>() {

    private var modeChecked: Boolean = false
    private var modeEnabled: Boolean = false
    private var modePreferencesAccessible: Boolean = false

    init {
        addSource(modeEnabledLiveData, object : Observer<Boolean> {
            override fun onChanged(aBoolean: Boolean?) {
                modeEnabled = aBoolean!!
                checkAndSetValue()
            }
        })
        addSource(modeCheckedLiveData, object : Observer<Boolean> {
            override fun onChanged(aBoolean: Boolean?) {
                modeChecked = aBoolean!!
                checkAndSetValue()
            }
        })
        addSource(modePreferencesAccessibleToUserLiveData, object : Observer<Optional<Boolean>> {
            override fun onChanged(optionalBoolean: Optional<Boolean>) {
                // An absent Optional counts as not accessible. For example, absent gives false,
                // Optional.of(false) gives false, and Optional.of(true) gives true.
                modePreferencesAccessible = optionalBoolean.isPresent && optionalBoolean.get()
                checkAndSetValue()
            }
        })
    }

    private fun checkAndSetValue() {
        // Arguments follow the constructor's order of enabled, checked, then accessible, so
        // swapping two fields here would silently change isEffectivelyChecked.
        value = LineModePreference(mode, modeEnabled, modeChecked, modePreferencesAccessible)
    }
}
