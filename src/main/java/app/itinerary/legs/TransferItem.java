/*
 * Describes the arriving end of a transit leg for a transfer row: agency, arrival time, last stop
 * name, line colour, and whether the leg ends at a hailing point or a stop. Every value is read
 * from the leg when requested. accept goes through visitTransfer, which the default factory maps
 * to TRANSFER; that view type's holder is built without an analytics tracker.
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

public final class TransferItem implements ItineraryItem {

    @NonNull public final TransitLeg leg;

    public TransferItem(@NonNull TransitLeg leg) {
        this.leg = leg;
    }

    public @NonNull TransitLeg getLeg() {
        return leg;
    }

    @NonNull
    public String getAgencyName() {
        return leg.getLine().getAgency().getName();
    }

    @NonNull
    public Date getArrivalDate() {
        // Needs a TransitWaypoint at the end of the leg, otherwise the cast throws
        // ClassCastException.
        return new Date(((TransitWaypoint) leg.getLastWaypoint()).getArrivalTime().getMillis());
    }

    /**
     * @return Name of the last stop if the last waypoint is a stop waypoint, null otherwise.
     */
    @Nullable
    public String getLastStopName() {
        // Null for a hailing or other non-stop end; the two boolean checks below tell the view
        // which kind of end it has.
        final Waypoint lastWaypoint = leg.getLastWaypoint();
        if (lastWaypoint instanceof StopWaypoint) {
            return ((StopWaypoint) lastWaypoint).getStop().getName();
        }
        return null;
    }

    public boolean isLastWaypointHailing() {
        return leg.getLastWaypoint() instanceof HailingWaypoint;
    }

    public boolean isLastWaypointStop() {
        return leg.getLastWaypoint() instanceof StopWaypoint;
    }

    @ColorInt
    public int getColor() {
        // Parsed on every call, so an unknown colour string throws IllegalArgumentException here.
        return Color.parseColor(leg.getLine().getColour().getHexString());
    }

    @Override
    public @ViewHolderFactory.ViewType int accept(ViewHolderFactory viewHolderFactory) {
        return viewHolderFactory.visitTransfer(this);
    }
}
