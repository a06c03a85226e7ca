/*
 * Forms the request body for planning a journey: the points to route between, plus optional
 * limits, time settings, a profile, fare products and only/omit filters. All fields are final and
 * set once.
 */
package pellerex.transportapi.models;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.RestrictTo;

import java.io.Serializable;
import java.util.List;

@RestrictTo(RestrictTo.Scope.LIBRARY)
public class JourneyInputModel implements Serializable {
    public final MultiPointModel geometry;
    public final Integer maxItineraries;
    public final String time;
    public final String timeType;
    public final List<String> fareProducts;
    public final String profile;
    public final OnlyModel only;
    public final OmitModel omit;

    /**
     * Only geometry is required; every other argument may be null. Argument order differs from
     * field order, since fareProducts comes last after only and omit, so check positions when
     * changing calls.
     */
    public JourneyInputModel(@NonNull MultiPointModel geometry,
                             @Nullable Integer maxItineraries,
                             @Nullable String time,
                             @Nullable String timeType,
                             @Nullable String profile,
                             @Nullable OnlyModel only,
                             @Nullable OmitModel omit,
                             @Nullable List<String> fareProducts) {
        this.geometry = geometry;
        this.time = time;
        this.timeType = timeType;
        this.maxItineraries = maxItineraries;
        this.profile = profile;
        this.fareProducts = fareProducts;
        this.only = only;
        this.omit = omit;
    }
}
