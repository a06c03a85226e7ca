package pellerex.transportapi.domain;

import androidx.annotation.NonNull;

import com.google.common.collect.ImmutableList;

import java.io.Serializable;

import org.joda.time.Instant;

/**
 * Holds a journey's id, link, time and candidate itineraries in final fields that only the
 * constructor sets. The getters return those same references, so callers share the list rather
 * than a copy, and ImmutableList keeps it from being changed through them.
 */
public class Journey implements Serializable {
    @NonNull public final JourneyId id;
    @NonNull public final String href;
    @NonNull public final Instant time;

    @NonNull public final ImmutableList<Itinerary> itineraries;

    public Journey(@NonNull final JourneyId id,
                   @NonNull final String href,
                   @NonNull final Instant time,
                   @NonNull final ImmutableList<Itinerary> itineraries) {
        this.id = id;
        this.href = href;
        this.time = time;
        this.itineraries = itineraries;
    }

    public @NonNull String getHref() {
        return href;
    }

    public @NonNull JourneyId getId() {
        return id;
    }

    public @NonNull ImmutableList<Itinerary> getItineraries() {
        return itineraries;
    }

    public @NonNull Instant getTime() {
        return time;
    }
}
