package pellerex.transportapi.domain;

import b.b.h0;

import com.google.common.collect.ImmutableList;

import java.io.Serializable;

import org.joda.time.Instant;

/**
 * Groups the itinerary options for one journey. No equals override, so equality is by reference.
 */
public class Journey implements Serializable {
    @h0 public final JourneyId id;
    @h0 public final String href;
    @h0 public final Instant time;

    @h0 public final ImmutableList<Itinerary> itineraries;

    public Journey(@h0 final JourneyId id,
                   @h0 final String href,
                   @h0 final Instant time,
                   @h0 final ImmutableList<Itinerary> itineraries) {
        this.id = id;
        this.href = href;
        this.time = time;
        this.itineraries = itineraries;
    }

    public @h0 String getHref() {
        return href;
    }

    public @h0 JourneyId getId() {
        return id;
    }

    public @h0 ImmutableList<Itinerary> getItineraries() {
        return itineraries;
    }

    public @h0 Instant getTime() {
        return time;
    }
}
