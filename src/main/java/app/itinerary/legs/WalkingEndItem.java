/*
 * Combines the end of a transit leg with the walking leg that follows it, so a single row can show
 * both the transit arrival and the walk to the destination. Transit values come from leg, and
 * walking arrival, duration and distance come from walkingLeg. The destination's type, label and
 * place choose the text shown for the end point. When those give nothing usable, both address
 * methods fall back to the walking leg's last waypoint, which they cast to UserSpecifiedWaypoint.
 * accept uses visitWalkingEnd, which maps to WALKING_END.
 */
package app.itinerary.legs;

import android.graphics.Color;
import android.text.TextUtils;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.ColorInt;

import com.pellerex.algoa.R;
import com.pellerex.kobold.KoboldApp;
import com.pellerex.kobold.helpers.TapiHelper;

import app.location.Stop2;

import itinerary.detail.factory.ViewHolderFactory;

import java.util.Date;

import pellerex.transportapi.domain.HailingWaypoint;
import pellerex.transportapi.domain.StopWaypoint;
import pellerex.transportapi.domain.TransitLeg;
import pellerex.transportapi.domain.TransitWaypoint;
import pellerex.transportapi.domain.UserSpecifiedWaypoint;
import pellerex.transportapi.domain.WalkingLeg;
import pellerex.transportapi.domain.Waypoint;

public final class WalkingEndItem implements ItineraryItem {

    /**
     * Combines the end of a transit leg with the walking leg that follows it. destination drives
     * the destination text.
     */
    @NonNull public final TransitLeg leg;
    @NonNull public final WalkingLeg walkingLeg;
    @NonNull public final Stop2 destination;

    public WalkingEndItem(@NonNull TransitLeg leg,
                          @NonNull WalkingLeg walkingLeg,
                          @NonNull Stop2 destination) {
        this.leg = leg;
        this.walkingLeg = walkingLeg;
        this.destination = destination;
    }

    public @NonNull TransitLeg getLeg() {
        return leg;
    }

    @NonNull
    public WalkingLeg getWalkingLeg() {
        return walkingLeg;
    }

    @NonNull
    public String getAgencyName() {
        return leg.getLine().getAgency().getName();
    }

    @NonNull
    public Date getArrivalDate() {
        // Transit arrival time; the last waypoint of leg must be a TransitWaypoint, or the cast
        // throws ClassCastException.
        return new Date(((TransitWaypoint) leg.getLastWaypoint()).getArrivalTime().getMillis());
    }

    @NonNull
    public Date getWalkingArrivalDate() {
        // Reads the walking leg's last waypoint without a cast, so this is the time the walk ends,
        // not the time the transit leg ends.
        return new Date(walkingLeg.getLastWaypoint().getArrivalTime().getMillis());
    }

    public boolean isLastWaypointHailing() {
        // The hailing and stop checks test the transit leg's last waypoint, not the walking leg's.
        return leg.getLastWaypoint() instanceof HailingWaypoint;
    }

    public boolean isLastWaypointStop() {
        return leg.getLastWaypoint() instanceof StopWaypoint;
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
        // Parsed on every call; an unreadable colour string throws IllegalArgumentException.
        return Color.parseColor(leg.getLine().getColour().getHexString());
    }

    public long getWalkingDurationSeconds() {
        return walkingLeg.getDuration().getStandardSeconds();
    }

    public int getWalkingRequiredUnit() throws TapiHelper.RequiredUnitNotFoundException {
        // Distance of the walking leg only, in metres; the checked exception from TapiHelper
        // reaches the caller.
        return TapiHelper.getDistanceMetres(walkingLeg);
    }

    @Nullable
    public String getCustomLocationName() {
        // The place's address is used only when it is present and non-empty, since
        // TextUtils.isEmpty treats null and "" the same.
        if (destination.getPlace().isPresent()) {
            String address = destination.getPlace().get().getAddress().orNull();
            if (!TextUtils.isEmpty(address)) {
                return address;
            }
        }
        // Fallback: the walking leg's last waypoint must be a UserSpecifiedWaypoint, or the cast
        // throws ClassCastException; an absent address makes the result null.
        final UserSpecifiedWaypoint userSpecifiedWaypoint = (UserSpecifiedWaypoint) walkingLeg.getLastWaypoint();
        return userSpecifiedWaypoint.getLocation().getAddress().orNull();
    }

    // Location types 3, 1 and 0 prefer the label; type 4 shows the current-location placeholder.
    public String getDisplayAddress() {
        // The checks run in order. A bookmark, work or home destination with a label returns the
        // label. If such a destination has no label, the current-location test fails for it, so it
        // moves on to the place check, and then to the waypoint fallback if the place's display
        // name is empty.
        if ((destination.getType() == Stop2.TYPE_BOOKMARK
                || destination.getType() == Stop2.TYPE_WORK
                || destination.getType() == Stop2.TYPE_HOME)
                && destination.getLabel().isPresent()) {
            return destination.getLabel().get();
        } else if (destination.getType() == Stop2.TYPE_CURRENT_LOCATION) {
            // Resolves the placeholder text through the application context's resources, so this
            // path needs that context to be available.
            return KoboldApp.getContext().getResources().getString(R.string.addressPlaceholder_yourLocation);
        } else if (destination.getPlace().isPresent()) {
            String address = destination.getPlace().get().getDisplayName();
            if (!TextUtils.isEmpty(address)) {
                return address;
            }
        }
        // Reached when no earlier branch returned, including when the place's display name is null
        // or empty; the cast and null result work as in getCustomLocationName.
        final UserSpecifiedWaypoint userSpecifiedWaypoint = (UserSpecifiedWaypoint) walkingLeg.getLastWaypoint();
        return userSpecifiedWaypoint.getLocation().getAddress().orNull();
    }

    @Override
    public @ViewHolderFactory.ViewType int accept(ViewHolderFactory viewHolderFactory) {
        return viewHolderFactory.visitWalkingEnd(this);
    }
}
