/*
 * Exposes the opening row of a transit leg: agency, departure and arrival times, the first stop as
 * an object and as a name, colour, waypoint count, distance and duration. showDetails is fixed at
 * construction. expanded starts false and is changed through setExpanded, so the expand state
 * lives on the item for as long as the item exists. accept goes through visitTransitFormalStart,
 * which the default factory maps to TRANSIT_FORMAL_START.
 */
package app.itinerary.legs;

import android.graphics.Color;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.ColorInt;

import com.pellerex.kobold.helpers.TapiHelper;

import itinerary.detail.factory.ViewHolderFactory;

import java.util.Date;

import pellerex.transportapi.domain.Stop;
import pellerex.transportapi.domain.StopWaypoint;
import pellerex.transportapi.domain.TransitLeg;
import pellerex.transportapi.domain.TransitWaypoint;
import pellerex.transportapi.domain.Waypoint;

public final class TransitFormalStartItem implements ItineraryItem {

    public final boolean showDetails;
    /**
     * The only field that can change after construction; it is public, so it can also be written
     * directly without setExpanded.
     */
    public boolean expanded;
    @NonNull public final TransitLeg leg;

    public TransitFormalStartItem(@NonNull TransitLeg leg) {
        this(leg, false);
    }

    public TransitFormalStartItem(@NonNull TransitLeg leg, boolean showDetails) {
        // Every new item starts collapsed, whichever constructor is used.
        expanded = false;
        this.leg = leg;
        this.showDetails = showDetails;
    }

    @NonNull
    public String getAgencyName() {
        return leg.getLine().getAgency().getName();
    }

    @NonNull
    public Date getArrivalDate() {
        // Both date getters cast an end waypoint to TransitWaypoint, so a non-transit first or
        // last waypoint throws ClassCastException.
        return new Date(((TransitWaypoint) leg.getLastWaypoint()).getArrivalTime().getMillis());
    }

    @NonNull
    public Date getDepartureDate() {
        return new Date(((TransitWaypoint) leg.getFirstWaypoint()).getDepartureTime().getMillis());
    }

    /**
     * @return First Stop of the transit leg if its first waypoint is a stop waypoint, null
     * otherwise.
     */
    @Nullable
    public Stop getFirstStop() {
        // Uses the same instanceof test as getFirstStopName but returns the whole Stop; both
        // return null when the first waypoint is not a StopWaypoint.
        final Waypoint firstWaypoint = leg.getFirstWaypoint();
        if (firstWaypoint instanceof StopWaypoint) {
            return ((StopWaypoint) firstWaypoint).getStop();
        }
        return null;
    }

    /**
     * @return Name of the first stop if the first waypoint is a stop waypoint, null otherwise.
     */
    @Nullable
    public String getFirstStopName() {
        final Waypoint firstWaypoint = leg.getFirstWaypoint();
        if (firstWaypoint instanceof StopWaypoint) {
            return ((StopWaypoint) firstWaypoint).getStop().getName();
        }
        return null;
    }

    public @NonNull TransitLeg getLeg() {
        return leg;
    }

    @ColorInt
    public int getColor() {
        return Color.parseColor(leg.getLine().getColour().getHexString());
    }

    public int getWaypointCount() {
        return leg.getWaypoints().size();
    }

    public int getRequiredUnit() throws TapiHelper.RequiredUnitNotFoundException {
        // Returns the leg's distance in metres from TapiHelper.getDistanceMetres; its checked
        // RequiredUnitNotFoundException passes on to the caller, who must catch or declare it.
        return TapiHelper.getDistanceMetres(leg);
    }

    public long getDurationSeconds() {
        // Whole seconds of the leg's duration, returned as a long.
        return leg.getDuration().getStandardSeconds();
    }

    public boolean isShowDetails() {
        return showDetails;
    }

    public boolean isExpanded() {
        return expanded;
    }

    @Override
    public @ViewHolderFactory.ViewType int accept(ViewHolderFactory viewHolderFactory) {
        // visitTransitFormalStart maps the item to TRANSIT_FORMAL_START in the default factory.
        return viewHolderFactory.visitTransitFormalStart(this);
    }

    public void setExpanded(boolean expanded) {
        this.expanded = expanded;
    }
}
