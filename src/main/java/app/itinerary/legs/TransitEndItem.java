/*
 * Supplies the closing row of a transit leg: agency, arrival time at the last waypoint, the first
 * Stop object, the last stop's name and the line colour, all read from the leg on each call.
 * accept reads the TRANSIT_FORMAL_END constant through the factory reference and does not call
 * visitTransitEnd. The factory's visit method therefore has no effect on this item's view type.
 */
package app.itinerary.legs;

import android.graphics.Color;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.ColorInt;

import itinerary.detail.factory.ViewHolderFactory;

import java.util.Date;

import pellerex.transportapi.domain.Stop;
import pellerex.transportapi.domain.StopWaypoint;
import pellerex.transportapi.domain.TransitLeg;
import pellerex.transportapi.domain.TransitWaypoint;
import pellerex.transportapi.domain.Waypoint;

public final class TransitEndItem implements ItineraryItem {

    @NonNull public final TransitLeg leg;

    public TransitEndItem(@NonNull TransitLeg leg) {
        this.leg = leg;
    }

    @NonNull
    public String getAgencyName() {
        return leg.getLine().getAgency().getName();
    }

    @NonNull
    public Date getArrivalDate() {
        // The cast needs a TransitWaypoint at the end of the leg; any other waypoint type throws
        // ClassCastException.
        return new Date(((TransitWaypoint) leg.getLastWaypoint()).getArrivalTime().getMillis());
    }

    /**
     * @return First Stop of the transit leg if its first waypoint is a stop waypoint, null
     * otherwise.
     */
    @Nullable
    public Stop getFirstStop() {
        // Returns the Stop itself rather than its name, so the caller can read any Stop property.
        // The result is null when the leg starts at a non-stop waypoint.
        final Waypoint firstWaypoint = leg.getFirstWaypoint();
        if (firstWaypoint instanceof StopWaypoint) {
            return ((StopWaypoint) firstWaypoint).getStop();
        }
        return null;
    }

    /**
     * @return Name of the last stop if the last waypoint is a stop waypoint, null otherwise.
     */
    @Nullable
    public String getLastStopName() {
        final Waypoint lastWaypoint = leg.getLastWaypoint();
        if (lastWaypoint instanceof StopWaypoint) {
            return ((StopWaypoint) lastWaypoint).getStop().getName();
        }
        return null;
    }

    @ColorInt
    public int getColor() {
        // Parsed on every call; an unreadable colour string throws IllegalArgumentException here.
        return Color.parseColor(leg.getLine().getColour().getHexString());
    }

    @Override
    public @ViewHolderFactory.ViewType int accept(ViewHolderFactory viewHolderFactory) {
        // This is a static interface constant reached through the parameter. Java evaluates the
        // reference but does not dereference it, so even a null factory yields TRANSIT_FORMAL_END.
        return viewHolderFactory.TRANSIT_FORMAL_END;
    }
}
