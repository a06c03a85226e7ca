package com.pellerex.kobold.helpers;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;

import androidx.annotation.DrawableRes;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.util.Preconditions;

import app.map.DrawableUtils;
import app.location.Coordinate;
import app.location.GeoUtils;

import com.crashlytics.android.Crashlytics;
import com.google.common.base.Optional;
import com.google.common.collect.ImmutableList;
import com.pellerex.kobold.R;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import pellerex.transportapi.domain.Cost;
import pellerex.transportapi.domain.Distance;
import pellerex.transportapi.domain.Fare;
import pellerex.transportapi.domain.Itinerary;
import pellerex.transportapi.domain.Leg;
import pellerex.transportapi.domain.Line;
import pellerex.transportapi.domain.LineString;
import pellerex.transportapi.domain.Mode;
import pellerex.transportapi.domain.Point;
import pellerex.transportapi.domain.TransitLeg;
import pellerex.transportapi.domain.Vehicle;

/**
 * Various helper methods for Transport API domain objects.
 */
public final class TapiHelper {

    public static final String METRES_UNIT = "m";

    /**
     * Provides a formatted string for a cost.</br>Eg. "ZAR 24.50"
     * <ol style="list-style-type: decimal">
     *     <li>Currency ISO code</li>
     *     <li>Amount</li>
     * </ol>
     */
    public static final String FARE_FORMAT = "%s %.2f";

    /**
     * Converts a {@link LineString} to list of {@link Coordinate}s.
     * @param lineString The string of coordinates to convert.
     * @return List of objects which represent the line string.
     */
    public static List<Coordinate> toLatLngs(@NonNull LineString lineString) {
        // Returns a new list in the same order as the line string's points.
        List<Coordinate> result = new ArrayList<>();
        for (Point point : lineString.getCoordinates()) {
            result.add(GeoUtils.fromTransportPoint(point));
        }
        return result;
    }

    /**
     * Finds the total combined Fare for an Itinerary.</br>
     * <p>
     * The Itinerary must contain ONLY fares with a single currency, otherwsie no fare will be provided.
     * @param itinerary The Itinerary whose fare needs to be found.
     * @return The combined Fare of the itinerary, if available and only a single Fare type.
     */
    @NonNull
    public static Optional<String> formatTotalFare(@NonNull Itinerary itinerary, @NonNull Locale locale) {
        String currency = null;
        float totalAmount = 0.0f;
        String lastAgencyName = null;
        // A leg counts as free when its agency matches the agency of the last leg that had a cost.
        // Such a leg may lack a cost or use another currency without aborting. Example: agency A
        // at ZAR 10, then agency A with no cost gives "ZAR 10.00". The first leg is never free,
        // because equalsIgnoreCase(null) returns false.
        for (int index = 0; index < itinerary.getLegs().size(); index++) {
            Leg leg = itinerary.getLegs().get(index);
            if (leg instanceof TransitLeg) {
                TransitLeg transitLeg = (TransitLeg) leg;
                if (!transitLeg.getFare().isPresent()) {
                    return Optional.absent();
                }

                Fare fare = transitLeg.getFare().get();

                boolean isFreeFare = transitLeg.getLine().getAgency().getName().equalsIgnoreCase(lastAgencyName);

                if (!fare.getCost().isPresent()) {
                    if (!isFreeFare) {
                        return Optional.absent();
                    }
                } else {
                    Cost cost = fare.getCost().get();

                    if (TextUtils.isEmpty(currency)) {
                        currency = cost.getCurrencyCode();
                    } else if (!currency.equalsIgnoreCase(cost.getCurrencyCode())) {
                        if (!isFreeFare) {
                            return Optional.absent();
                        }
                        continue;
                    }
                    totalAmount += cost.getAmount();
                    // Only updated by legs that carry a cost, so a free leg does not move the
                    // agency reference.
                    lastAgencyName = transitLeg.getLine().getAgency().getName();
                }
            }
        }

        // Reached with no currency when the itinerary has no transit legs, or none with a cost.
        if (TextUtils.isEmpty(currency)) {
            return Optional.absent();
        }

        // The decimal separator follows the locale. For example, 24.5 gives "ZAR 24.50" under
        // Locale.US.
        return Optional.of(String.format(locale, FARE_FORMAT, currency, totalAmount));
    }

    /**
     * Provides a drawable representing a set of provided {@link Mode}s.
     * @param context The context to use when creating the drawable
     * @param modes The Modes which need an icon representation
     * @return A Drawable representing the Mode(s).
     */
    @Nullable
    public static Drawable getModesIcon(@NonNull Context context, @NonNull ImmutableList<Mode> modes) {
        // An empty list makes modes.get(0) throw. Several modes share the generic commute icon,
        // which is also the fallback for unlisted single modes.
        if (modes.size() > 1) {
            return DrawableUtils.getDrawable(context, R.drawable.ic_baseline_commute_24px);
        } else {
            return DrawableUtils.getDrawable(context, getModeIconRes(modes.get(0)));
        }
    }

    /**
     * Provides a drawable representing a Mode.
     * @param context The Context to use to create the drawable.
     * @param mode The Mode
     * @return A Drawable representing the mode.
     */
    @Nullable
    public static Drawable getModeIcon(@NonNull Context context, @NonNull Mode mode) {
        return DrawableUtils.getDrawable(context, getModeIconRes(mode));
    }

    /**
     * Determines the appropriate resource to represent a Mode.
     * @param mode The Mode
     * @return The resource id of the drawable to represent the mode.
     */
    @DrawableRes
    public static int getModeIconRes(@NonNull Mode mode) {
        int modeIcon;
        switch (mode) {
            case Bus:
                modeIcon = R.drawable.ic_baseline_directions_bus_24px;
                break;
            // Coach has no icon of its own and shares the bus icon.
            case Coach:
                modeIcon = R.drawable.ic_baseline_directions_bus_24px;
                break;
            case Ferry:
                modeIcon = R.drawable.ic_baseline_directions_boat_24px;
                break;
            case Rail:
                modeIcon = R.drawable.ic_baseline_train_24px;
                break;
            case Subway:
                modeIcon = R.drawable.ic_baseline_subway_24px;
                break;
            case LightRail:
                modeIcon = R.drawable.ic_baseline_tram_24px;
                break;
            case ShareTaxi:
                modeIcon = R.drawable.ic_baseline_airport_shuttle_24px;
                break;
            default:
                modeIcon = R.drawable.ic_baseline_commute_24px;
        }
        return modeIcon;
    }

    /**
     * Gets the distance in metres, if available.
     * @param leg The Leg to get the distance from.
     * @return The distance in metres
     * @throws RequiredUnitNotFoundException If distance is unavailable, or in the wrong unit.
     */
    public static int getDistanceMetres(@NonNull Leg<?, ?> leg) throws RequiredUnitNotFoundException {
        if (leg.getDistance().isPresent()) {
            Distance distance = leg.getDistance().get();
            // The unit is matched case-insensitively, so "M" passes. A distance in any other unit
            // throws and is not converted.
            if (METRES_UNIT.equalsIgnoreCase(distance.getUnit())) {
                return distance.getValue();
            }
        }
        throw new RequiredUnitNotFoundException("No distance measurement available in metres for the provided Leg!");
    }

    @NonNull
    public static Optional<String> getVehicleOrLineName(@NonNull Optional<Vehicle> vehicle, @NonNull Line line) {
        Preconditions.checkNotNull(line);
        Preconditions.checkNotNull(vehicle);

        if (vehicle.isPresent()) {
            Optional<String> vehicleHeadsign = vehicle.get().getHeadsign();
            // An absent or empty headsign falls through to the line name.
            if (vehicleHeadsign.isPresent() && !TextUtils.isEmpty(vehicleHeadsign.get())) {
                return vehicleHeadsign;
            }
        }

        return getLineName(line);
    }

    /**
     * Prefers the short name over the full name, treating empty strings as absent. When both are
     * missing, a non-fatal exception is reported to Crashlytics and absent is returned.
     */
    public static Optional<String> getLineName(@NonNull Line line) {
        Optional<String> shortName = line.getShortName();
        if (shortName.isPresent() && !TextUtils.isEmpty(shortName.get())) {
            return shortName;
        }

        Optional<String> name = line.getName();
        if (name.isPresent() && !TextUtils.isEmpty(name.get())) {
            return name;
        }

        Crashlytics.logException(new Exception("Could not determine Line name! LineID: " + line.getId()));
        return Optional.absent();
    }

    /**
     * Thrown when a value is not available in the required unit.
     */
    public static class RequiredUnitNotFoundException extends Exception {
        public RequiredUnitNotFoundException(String message) {
            super(message);
        }
    }
}
