/*
 * Describes a walking leg that ends at a user-chosen place given as a Stop2. Start and end dates
 * come from the arrival times of the leg's first and last waypoints. The name methods try the
 * Stop2 data first and fall back to the address of the leg's last waypoint, which is cast to
 * UserSpecifiedWaypoint. accept hands the item to the factory's visitWalkingOnly and returns its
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
 * A {@link WalkingLeg} that ends at a user-specified place.
 */
public final class WalkingLegArrivalItem implements ItineraryItem
{
    @NonNull public final WalkingLeg walkingLeg;
    @NonNull public final Stop2 place;

    public WalkingLegArrivalItem(@NonNull WalkingLeg walkingLeg, @NonNull Stop2 place)
    {
        this.walkingLeg = walkingLeg;
        this.place = place;
    }

    @NonNull
    public Date getStartDate()
    {
        // The start date uses the first waypoint's arrival time.
        return new Date(walkingLeg.getFirstWaypoint().getArrivalTime().getMillis());
    }

    @NonNull
    public Date getEndDate()
    {
        return new Date(walkingLeg.getLastWaypoint().getArrivalTime().getMillis());
    }

    @Nullable
    public String getPlaceName()
    {
        // The place's address is used only when it is neither null nor empty, since
        // TextUtils.isEmpty treats both as empty.
        if (place.getPlace().isPresent())
        {
            String address = place.getPlace().get().getAddress().orNull();
            if (!TextUtils.isEmpty(address))
                return address;
        }

        // The fallback casts the last waypoint to UserSpecifiedWaypoint, so another waypoint type
        // throws a ClassCastException; a missing address yields null.
        return ((UserSpecifiedWaypoint)walkingLeg.getLastWaypoint()).getLocation().getAddress().orNull();
    }

    public String getDisplayAddress()
    {
        // The name is chosen in order: the label of a home, work or bookmark place if present, the
        // "your location" text for the current location, the place's display name if not empty,
        // and finally the last waypoint's address. A home place without a label falls through to
        // its display name.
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
            // The string is read through the application context held by KoboldApp, since this
            // item has no view to take a context from.
            addressDisplay = KoboldApp.getContext().getResources().getString(R.string.addressPlaceholder_yourLocation);
            return addressDisplay;
        }
        if (place.getPlace().isPresent())
        {
            addressDisplay = place.getPlace().get().getDisplayName();
            if (!TextUtils.isEmpty(addressDisplay))
                return addressDisplay;
        }
        return ((UserSpecifiedWaypoint)walkingLeg.getLastWaypoint()).getLocation().getAddress().orNull();
    }

    @Nullable
    public String getStartAddress() {
        // The first waypoint is cast to UserSpecifiedWaypoint, so any other type throws a
        // ClassCastException; a missing address yields null.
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
        // Returned as whole seconds of the leg's duration.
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
        return factory.visitWalkingOnly(this);
    }
}
