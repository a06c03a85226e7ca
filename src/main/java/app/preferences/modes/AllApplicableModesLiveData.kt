/*
 * Merges any number of per-mode preference sources into one set of the modes that are effectively
 * checked. Each time a source emits, that mode is added to the set or removed from it, and the
 * updated set is published.
 */
package app.preferences.modes

import androidx.lifecycle.LiveData
import androidx.lifecycle.Observer
import app.journey.DistinctMediatorLiveData as IdempotentMediatorLiveData
import pellerex.transportapi.domain.Mode

class AllApplicableModesLiveData(vararg modeLiveData: LiveData<LineModePreference>)
    : IdempotentMediatorLiveData<Set<Mode>>() {

    private val applicableModesSet = HashSet<Mode>()

    init {
        for (data in modeLiveData)
            addSource(data, object : Observer<LineModePreference> {
                override fun onChanged(preference: LineModePreference) {
                    // Working on a copy keeps the published set separate from applicableModesSet.
                    // Later clear and addAll calls on the internal set therefore never change a
                    // set that observers already hold.
                    val set = HashSet<Mode>(applicableModesSet)
                    if (preference.isEffectivelyChecked) set.add(preference.mode)
                    else set.remove(preference.mode)
                    applicableModesSet.clear()
                    applicableModesSet.addAll(set)
                    value = set
                }
            })
    }
}
