/*
 * Wraps a whole transit leg whose ends may be hailing points or stops, and gives a full row its
 * agency, departure and arrival times, both end stop names, colour and the kind of each end
 * waypoint. Every value is read from the leg on each call. Unlike most items here, accept returns
 * TRANSIT_INFORMAL_FULL itself and does not call back into the factory. As a result,
 * visitHailingFull is never reached from this item, and overriding that method in a factory does
 * not change this item's view type.
 */
package app.itinerary.legs;

import android.graphics.Color;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.ColorInt;

import itinerary.detail.factory.ViewHolderFactory;

import java.util.Date;

import pellerex.transportapi.domain.HailingWaypoint;
import pellerex.transportapi.domain.StopWaypoint;
import pellerex.transportapi.domain.TransitLeg;
import pellerex.transportapi.domain.TransitWaypoint;
import pellerex.transportapi.domain.Waypoint;

public final class HailingFullItem implements ItineraryItem {

    public final boolean showDetails;
    @NonNull public final TransitLeg leg;

    public HailingFullItem(@NonNull TransitLeg leg) {
        // showDetails defaults to false.
        this(leg, false);
    }

    public HailingFullItem(@NonNull TransitLeg leg, boolean showDetails) {
        this.leg = leg;
        this.showDetails = showDetails;
    }

    @NonNull
    public String getAgencyName() {
        return leg.getLine().getAgency().getName();
    }

    @NonNull
    public Date getArrivalDate() {
        // Arrival comes from the last waypoint and departure from the first. Both casts need
        // TransitWaypoint ends, or they throw ClassCastException.
        return new Date(((TransitWaypoint) leg.getLastWaypoint()).getArrivalTime().getMillis());
    }

    @NonNull
    public Date getDepartureDate() {
        return new Date(((TransitWaypoint) leg.getFirstWaypoint()).getDepartureTime().getMillis());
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
        // Returns null for a hailing end or any other non-stop end; isLastWaypointHailing tells
        // the caller which of these cases applies.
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
        // Parsed on every call; an unknown colour string throws IllegalArgumentException.
        return Color.parseColor(leg.getLine().getColour().getHexString());
    }

    public boolean isShowDetails() {
        return showDetails;
    }

    public boolean isFirstWaypointHailing() {
        return leg.getFirstWaypoint() instanceof HailingWaypoint;
    }

    public boolean isFirstWaypointStop() {
        return leg.getFirstWaypoint() instanceof StopWaypoint;
    }

    /**
     * The first-end and last-end checks are independent, so a leg may start at a stop and end at a
     * hailing point; an end of any other waypoint type makes both checks for that end false.
     */
    public boolean isLastWaypointHailing() {
        return leg.getLastWaypoint() instanceof HailingWaypoint;
    }

    public boolean isLastWaypointStop() {
        return leg.getLastWaypoint() instanceof StopWaypoint;
    }

    @Override
    public @ViewHolderFactory.ViewType int accept(ViewHolderFactory viewHolderFactory) {
        // The argument is never used; the constant is returned directly.
        return ViewHolderFactory.TRANSIT_INFORMAL_FULL;
    }
}
