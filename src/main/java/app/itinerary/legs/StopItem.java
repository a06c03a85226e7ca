/*
 * Keeps one stop's waypoint together with the line colour, which is parsed once from the leg. The
 * leg itself is not retained after construction. visitStop maps the item to the intermediate-stop
 * view type.
 */
package app.itinerary.legs;

import android.graphics.Color;

import androidx.annotation.NonNull;
import androidx.annotation.ColorInt;

import itinerary.detail.factory.ViewHolderFactory;

import java.util.Date;

import pellerex.transportapi.domain.StopWaypoint;
import pellerex.transportapi.domain.TransitLeg;

/**
 * A stop entry which is part of a bigger transit leg.
 */
public final class StopItem implements ItineraryItem {

    @NonNull public final StopWaypoint stopWaypoint;
    @ColorInt public final int color;

    /**
     * Nothing checks that stopWaypoint belongs to leg. An unreadable colour string throws
     * IllegalArgumentException here, at construction.
     */
    public StopItem(@NonNull TransitLeg leg, @NonNull StopWaypoint stopWaypoint) {
        this.stopWaypoint = stopWaypoint;
        this.color = Color.parseColor(leg.getLine().getColour().getHexString());
    }

    @NonNull
    public Date getArrivalDate() {
        // Only the arrival time is exposed; the item offers no departure time.
        return new Date(stopWaypoint.getArrivalTime().getMillis());
    }

    @ColorInt
    public int getColor() {
        return color;
    }

    @NonNull
    public String getStopName() {
        return stopWaypoint.getStop().getName();
    }

    @Override
    public @ViewHolderFactory.ViewType int accept(ViewHolderFactory viewHolderFactory) {
        return viewHolderFactory.visitStop(this);
    }
}
