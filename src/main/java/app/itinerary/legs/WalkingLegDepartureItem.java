/*
 * Describes a walking leg that starts at a user-chosen place given as a Stop2. The start date
 * comes from the departure time of the leg's first waypoint. The name methods try the Stop2 data
 * first and fall back to the address of the first waypoint, which is cast to
 * UserSpecifiedWaypoint. accept hands the item to the factory's visitWalkingStart and returns its
 * result.
 */
package app.itinerary.legs;

import android.text.TextUtils;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.pellerex.algoa.R;
import com.pellerex.kobold.KoboldApp;
import com.pellerex.kobold.helpers.TapiHelper;

import java.util.Date;

import itinerary.detail.factory.ViewHolderFactory;
import app.location.Stop2;
import pellerex.transportapi.domain.UserSpecifiedWaypoint;
import pellerex.transportapi.domain.WalkingLeg;

/**
 * A {@link WalkingLeg} that starts at a user-specified place.
 */
public final class WalkingLegDepartureItem implements ItineraryItem
{
    @NonNull public final WalkingLeg walkingLeg;
    @NonNull public final Stop2 place;

    public WalkingLegDepartureItem(@NonNull WalkingLeg walkingLeg, @NonNull Stop2 place)
    {
        this.walkingLeg = walkingLeg;
        this.place = place;
    }

    @NonNull
    public Date getStartDate()
    {
        // The departure time, not the arrival time, of the first waypoint marks the start.
        return new Date(walkingLeg.getFirstWaypoint().getDepartureTime().getMillis());
    }

    @Nullable
    public String getStartName()
    {
        // The place's address wins only when it is neither null nor empty.
        if (place.getPlace().isPresent())
        {
            String address = place.getPlace().get().getAddress().orNull();
            if (!TextUtils.isEmpty(address))
                return address;
        }

        // The cast throws a ClassCastException when the first waypoint is not user-specified; a
        // missing address yields null.
        return ((UserSpecifiedWaypoint)walkingLeg.getFirstWaypoint()).getLocation().getAddress().orNull();

    }

    public String getDisplayName()
    {
        // The name is chosen in order: the label of a home, work or bookmark place if present, the
        // "your location" text for the current location, the place's display name, and otherwise
        // the first waypoint's address.
        int type = place.getType();
        String addressDisplay = "";
        // Place types 3, 1 and 0 show their label when one is set.
        if (type == Stop2.TYPE_BOOKMARK || type == Stop2.TYPE_WORK || type == Stop2.TYPE_HOME)
        {
            if(place.getLabel().isPresent())
            {
                addressDisplay = place.getLabel().get();
                return addressDisplay;
            }
        }
        // Place type 4 shows the "your location" placeholder.
        if (place.getType() == Stop2.TYPE_CURRENT_LOCATION)
        {
            // The string comes through the application context held by KoboldApp, as this item has
            // no view.
            addressDisplay = KoboldApp.getContext().getResources().getString(R.string.addressPlaceholder_yourLocation);
            return addressDisplay;
        }
        if (place.getPlace().isPresent())
        {
            // Once the place is present, its display name is returned as it is, even if empty,
            // with no fallback to the waypoint address.
            addressDisplay = place.getPlace().get().getDisplayName();
            return addressDisplay;
        }
        return ((UserSpecifiedWaypoint)walkingLeg.getFirstWaypoint()).getLocation().getAddress().orNull();
    }

    public int getUnitType() throws TapiHelper.RequiredUnitNotFoundException
    {
        // Returns the walking distance in metres; a missing required unit surfaces as the checked
        // exception.
        return TapiHelper.getDistanceMetres(walkingLeg);
    }

    public long getDurationSeconds()
    {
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
        return factory.visitWalkingStart(this);
    }
}
