/*
 * Combines five LiveData sources into one optional MainScreenContents. Each source's observer
 * stores that source's latest value in a field and then rebuilds the whole snapshot from all the
 * fields. The value starts absent and becomes present once any source emits. Sources that have not
 * emitted yet contribute false or absent.
 */
package app.journey

import androidx.lifecycle.LiveData
import androidx.lifecycle.Observer
import app.location.Stop2
import com.google.common.base.Optional
import com.google.common.collect.ImmutableList

class MainScreenContentsLiveData(

        homeAndWorkLiveData: LiveData<Optional<List<Stop2>>>,
        numUnreadDaldeZoLiveData: LiveData<Optional<Int>>,
        daldeZoEnabledLiveData: LiveData<Boolean>,
        timetablesEnabledLiveData: LiveData<Boolean>,
        journeyPlanningEnabledLiveData: LiveData<Boolean>)
    : DistinctMediatorLiveData<Optional<MainScreenContents>>() {

    // Latest value of each source.

    private var daldeZoEnabled = false
    private var timetablesEnabled = false
    private var journeyPlanningEnabled = false

    // Value types (may be absent if invalid).
    private var homeAndWork: Optional<ImmutableList<Stop2>> = Optional.absent()
    private var numUnreadDaldeZo: Optional<Int> = Optional.absent()

    /**
     * Source observers run only while this mediator has an active observer, so the fields keep
     * their defaults until then.
     */
    init {
        // Make sure our starting state is "not valid".
        setValue(Optional.absent())

        addSource(
            homeAndWorkLiveData,
            Observer {
                homeAndWork = if (it.isPresent) {
                    // Copies the list into an ImmutableList, which MainScreenContents requires and
                    // whose element-wise equality lets equal snapshots compare equal.
                    Optional.of(ImmutableList.copyOf(it.get()))
                } else {
                    Optional.absent()
                }
                checkAndSetValue()
            }
        )

        addSource(
            numUnreadDaldeZoLiveData,
            Observer {
                numUnreadDaldeZo = it
                checkAndSetValue()
            }
        )

        addSource(
            daldeZoEnabledLiveData,
            Observer {
                daldeZoEnabled = it
                checkAndSetValue()
            }
        )

        addSource(
            timetablesEnabledLiveData,
            Observer {
                timetablesEnabled = it
                checkAndSetValue()
            }
        )

        addSource(journeyPlanningEnabledLiveData, Observer {
            journeyPlanningEnabled = it
            checkAndSetValue()
        })

    }

    /**
     * Builds a new snapshot on every source change. A home/work list with duplicate or other stop
     * types makes the MainScreenContents constructor throw inside the observer.
     */
    fun checkAndSetValue() {
        setValue(
            Optional.of(
                MainScreenContents(
                    homeAndWork,
                    numUnreadDaldeZo,
                    daldeZoEnabled,
                    timetablesEnabled,
                    journeyPlanningEnabled
                )
            )
        )
    }
}
