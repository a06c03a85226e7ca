/*
 * Selector for the "trip_updates" feature that lists the trip keys a subscription covers. The
 * feature name is declared through its FeatureName annotation.
 */
package pellerex.routethink.models;

import androidx.annotation.NonNull;

import com.google.common.collect.ImmutableList;

@FeatureName(name = "trip_updates")
public class TripUpdatesFeatureSelectorMessage implements FeatureSelectorMessage {
    @NonNull
    public final ImmutableList<TripKeyMessageModel> trips;

    public TripUpdatesFeatureSelectorMessage(@NonNull ImmutableList<TripKeyMessageModel> trips) {
        this.trips = trips;
    }
}
