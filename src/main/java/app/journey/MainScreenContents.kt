/*
 * Value object for the main screen. The constructor splits an optional list of stops into at most
 * one home stop and one work stop, and keeps the unread count and three feature flags as given.
 * equals and hashCode use all six resulting fields, so a repeated snapshot equals the previous
 * one.
 */
package app.journey

import app.location.Stop2
import com.google.common.base.Optional
import com.google.common.collect.ImmutableList
import java.util.Objects

class MainScreenContents(
    homeAndWork: Optional<ImmutableList<Stop2>>,
    val numUnreadDaldeZo: Optional<Int>,
    val daldeZoEnabled: Boolean,
    val timetablesEnabled: Boolean,
    val journeyPlanningEnabled: Boolean) {

    val homeLocation: Optional<Stop2>
    val workLocation: Optional<Stop2>

    init {

        var homeLocationTemp: Stop2? = null
        var workLocationTemp: Stop2? = null

        // An absent list leaves both locations absent, and an empty list does too.
        if (homeAndWork.isPresent) {
            val homeAndWorkList = homeAndWork.get()
            for (stop in homeAndWorkList) {
                // Each stop must be home or work, and each type may appear only once. For example,
                // [home, work] fills both fields, while [home, home] or any other type throws
                // IllegalArgumentException from the constructor.
                when (stop.type) {
                    // Home location.
                    Stop2.TYPE_HOME ->
                        if (homeLocationTemp == null) {
                            homeLocationTemp = stop
                        } else {
                            throw IllegalArgumentException(
                                "Multiple instances of same Described Location detected!")
                        }
                    // Work location.
                    Stop2.TYPE_WORK ->
                        if (workLocationTemp == null) {
                            workLocationTemp = stop
                        } else {
                            throw IllegalArgumentException(
                                "Multiple instances of same Described Location detected!")
                        }
                    else -> throw IllegalArgumentException(
                        "Encountered invalid DescribedLocation.")
                }
            }
        }

        // Optional.fromNullable turns a type that never appeared into absent, so a list holding
        // only a work stop gives an absent home.
        homeLocation = Optional.fromNullable(homeLocationTemp)
        workLocation = Optional.fromNullable(workLocationTemp)
    }

    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other?.javaClass != javaClass) return false

        other as MainScreenContents

        return this.numUnreadDaldeZo == other.numUnreadDaldeZo &&
            this.daldeZoEnabled == other.daldeZoEnabled &&
            this.timetablesEnabled == other.timetablesEnabled &&
            this.homeLocation == other.homeLocation &&
            this.workLocation == other.workLocation &&
            this.journeyPlanningEnabled == other.journeyPlanningEnabled
    }

    /**
     * Hashes the same six fields that equals compares, only in another order, so equal objects
     * still get equal hashes.
     */
    override fun hashCode(): Int {
        return Objects.hash(
            this.numUnreadDaldeZo,
            this.daldeZoEnabled,
            this.homeLocation,
            this.workLocation,
            this.timetablesEnabled,
            this.journeyPlanningEnabled)
    }
}
