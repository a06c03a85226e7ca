/*
 * Pairs a transit leg with the walking leg that goes with it and exposes display values from both.
 * Arrival values such as time, stop name and kind of arrival come from the transit leg's last
 * waypoint; the agency and line colour come from its line; distance and duration come from the
 * walking leg. accept hands the item to the factory's visitWalkingIntermediate and returns its
 * result.
 */
package app.itinerary.legs;

import android.graphics.Color;

import androidx.annotation.ColorInt;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.pellerex.kobold.helpers.TapiHelper;

import java.util.Date;

import itinerary.detail.factory.ViewHolderFactory;
import pellerex.transportapi.domain.HailingWaypoint;
import pellerex.transportapi.domain.StopWaypoint;
import pellerex.transportapi.domain.TransitLeg;
import pellerex.transportapi.domain.TransitWaypoint;
import pellerex.transportapi.domain.WalkingLeg;
import pellerex.transportapi.domain.Waypoint;

/**
 * Pairs a {@link TransitLeg} with a {@link WalkingLeg}.
 */
public final class TransitLegItem implements ItineraryItem
{
    @NonNull public final TransitLeg transitLeg;
    @NonNull public final WalkingLeg walkingLeg;

    public TransitLegItem(@NonNull TransitLeg transitLeg, @NonNull WalkingLeg walkingLeg)
    {
        this.transitLeg = transitLeg;
        this.walkingLeg = walkingLeg;
    }

    public boolean isHailingArrival()
    {
        // This and isStopArrival are independent type tests on the last waypoint; both are false
        // when it is of any other kind.
        return transitLeg.getLastWaypoint() instanceof HailingWaypoint;
    }

    public boolean isStopArrival()
    {
        return transitLeg.getLastWaypoint() instanceof StopWaypoint;
    }

    @NonNull
    public String getAgencyName()
    {
        return transitLeg.getLine().getAgency().getName();
    }

    @NonNull
    public Date getArrivalDate()
    {
        // The last waypoint is cast to TransitWaypoint, so a leg ending in another waypoint type
        // throws a ClassCastException here.
        return new Date(((TransitWaypoint)transitLeg.getLastWaypoint()).getArrivalTime().getMillis());
    }

    @Nullable
    public String getStopName()
    {
        Waypoint waypoint = transitLeg.getLastWaypoint();
        // Only a stop waypoint has a stop name; for any other kind, such as a hailing arrival,
        // null is returned.
        if (waypoint instanceof StopWaypoint)
            return ((StopWaypoint)waypoint).getStop().getName();
        else
            return null;
    }

    @ColorInt
    public int getLineColour()
    {
        String hex = transitLeg.getLine().getColour().getHexString();
        // Color.parseColor accepts #RRGGBB or #AARRGGBB strings and throws
        // IllegalArgumentException for anything else.
        @ColorInt int colour = Color.parseColor(hex);
        return colour;
    }

    @NonNull
    public TransitLeg getTransitLeg()
    {
        return transitLeg;
    }

    public int getWalkingUnitType() throws TapiHelper.RequiredUnitNotFoundException
    {
        // Returns the walking distance in metres from TapiHelper; when the required unit is
        // missing the checked exception reaches the caller.
        return TapiHelper.getDistanceMetres(walkingLeg);
    }

    public long getWalkingDurationSeconds()
    {
        // The duration is returned as whole seconds.
        return walkingLeg.getDuration().getStandardSeconds();
    }

    @NonNull
    public WalkingLeg getWalkingLeg()
    {
        return walkingLeg;
    }

    @Override
    public int accept(ViewHolderFactory factory)
    {
        return factory.visitWalkingIntermediate(this);
    }
}
