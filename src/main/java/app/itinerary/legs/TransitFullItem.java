/*
 * Describes a complete transit leg in one row. It gives agency, departure and arrival times, the
 * first stop as an object and as a name, the last stop name, colour, waypoint count, distance in
 * metres and duration in seconds. Data comes from the leg on each call. The only changing state is
 * the expanded flag: it starts false and is toggled with setExpanded, while showDetails is fixed
 * by the constructor. accept uses visitTransitFull, which the default factory maps to
 * TRANSIT_FORMAL_FULL.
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

public final class TransitFullItem implements ItineraryItem {

    public final boolean showDetails;
    /**
     * Public and mutable, so a row's expand state can be set either through setExpanded or by
     * writing the field directly.
     */
    public boolean expanded;
    @NonNull public final TransitLeg leg;

    public TransitFullItem(@NonNull TransitLeg leg) {
        // showDetails defaults to false; expanded is set in the other constructor.
        this(leg, false);
    }

    public TransitFullItem(@NonNull TransitLeg leg, boolean showDetails) {
        // Every new item starts collapsed.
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
        // Arrival is read from the last waypoint and departure from the first; both casts throw
        // ClassCastException if that end is not a TransitWaypoint.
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
        // Returns the Stop object, or null when the first waypoint is not a StopWaypoint.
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

    /**
     * @return Name of the last stop if the last waypoint is a stop waypoint, null otherwise.
     */
    @Nullable
    public String getLastStopName() {
        // Null whenever the leg ends at a non-stop waypoint, such as a hailing point.
        final Waypoint lastWaypoint = leg.getLastWaypoint();
        if (lastWaypoint instanceof StopWaypoint) {
            return ((StopWaypoint) lastWaypoint).getStop().getName();
        }
        return null;
    }

    public @NonNull TransitLeg getLeg() {
        return leg;
    }

    @ColorInt
    public int getColor() {
        // Re-parsed on each call; an unreadable colour string throws IllegalArgumentException.
        return Color.parseColor(leg.getLine().getColour().getHexString());
    }

    public int getWaypointCount() {
        // The size of the leg's whole waypoint list; nothing is filtered out.
        return leg.getWaypoints().size();
    }

    public int getRequiredUnit() throws TapiHelper.RequiredUnitNotFoundException {
        // Distance in metres from TapiHelper; the checked RequiredUnitNotFoundException is not
        // caught here.
        return TapiHelper.getDistanceMetres(leg);
    }

    public long getDurationSeconds() {
        // The leg's duration converted to whole seconds.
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
        return viewHolderFactory.visitTransitFull(this);
    }

    public void setExpanded(boolean expanded) {
        this.expanded = expanded;
    }
}
