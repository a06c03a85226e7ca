/*
 * Wraps a transit leg and gives a departure row what it needs: agency name, departure time, first
 * stop name, line colour and the kind of waypoint the leg starts at. Every getter reads the leg
 * when called, so nothing is cached and each value follows the leg object held here. accept passes
 * the item to the factory's visitDeparture, which the default factory maps to
 * TRANSIT_INFORMAL_START.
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

public final class DepartureItem implements ItineraryItem {

    public final boolean showDetails;
    @NonNull public final TransitLeg leg;

    public DepartureItem(@NonNull TransitLeg leg) {
        // showDetails defaults to false.
        this(leg, false);
    }

    public DepartureItem(@NonNull TransitLeg leg, boolean showDetails) {
        this.leg = leg;
        this.showDetails = showDetails;
    }

    @NonNull
    public String getAgencyName() {
        return leg.getLine().getAgency().getName();
    }

    @NonNull
    public Date getDepartureDate() {
        // The first waypoint is cast to TransitWaypoint, so a leg that starts at any other
        // waypoint type throws ClassCastException; the millisecond value is wrapped in a new
        // java.util.Date on each call.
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

    public @NonNull TransitLeg getLeg() {
        return leg;
    }

    @ColorInt
    public int getColor() {
        // The colour string is parsed again on every call, so an unreadable one throws
        // IllegalArgumentException here rather than at construction.
        return Color.parseColor(leg.getLine().getColour().getHexString());
    }

    public boolean isShowDetails() {
        return showDetails;
    }

    public boolean isFirstWaypointHailing() {
        // This and isFirstWaypointStop test the same waypoint; a first waypoint of neither type
        // makes both false.
        return leg.getFirstWaypoint() instanceof HailingWaypoint;
    }

    public boolean isFirstWaypointStop() {
        return leg.getFirstWaypoint() instanceof StopWaypoint;
    }

    @Override
    public @ViewHolderFactory.ViewType int accept(ViewHolderFactory viewHolderFactory) {
        return viewHolderFactory.visitDeparture(this);
    }
}
