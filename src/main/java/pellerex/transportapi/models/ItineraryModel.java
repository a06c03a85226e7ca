/*
 * Carries one itinerary from a response. JourneyModel converts it, passing the id of the enclosing
 * journey, since the itinerary has no journey field of its own.
 */
package pellerex.transportapi.models;

import androidx.annotation.NonNull;
import androidx.annotation.RestrictTo;

import com.google.common.collect.ImmutableList;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.joda.time.Duration;
import org.joda.time.Instant;

import app.client.response.ResponseModelConverter;

import pellerex.transportapi.domain.Itinerary;
import pellerex.transportapi.domain.ItineraryId;
import pellerex.transportapi.domain.JourneyId;
import pellerex.transportapi.domain.Leg;

@RestrictTo(RestrictTo.Scope.LIBRARY)
public class ItineraryModel implements Serializable {

    public List<LegModel> legs = new ArrayList<>();
    public String id;
    public String href;
    public String departureTime;
    public String arrivalTime;

    public DistanceModel distance;
    public int duration;

    @NonNull
    public Itinerary toDomain(@NonNull JourneyId journeyId) {

        // Both times must be ISO-8601 text that Instant.parse accepts; malformed text throws
        // IllegalArgumentException.
        Instant departureTime = Instant.parse(this.departureTime);
        Instant arrivalTime = Instant.parse(this.arrivalTime);

        ImmutableList.Builder<Leg> legListBuilder = ImmutableList.builder();
        // Each leg receives its zero-based position in the list, so the third leg is converted
        // with 2.
        for (int i = 0; i < legs.size(); i++) {
            LegModel leg = legs.get(i);
            legListBuilder.add(leg.toDomain(i));
        }

        ImmutableList<Leg> legList = legListBuilder.build();
        // The duration is read as whole seconds: 1500 becomes 25 minutes.
        Duration duration = Duration.standardSeconds(this.duration);

        return new Itinerary(journeyId,
                new ItineraryId(this.id),
                this.href,
                departureTime,
                arrivalTime,
                duration,
                ResponseModelConverter.toDomainOptional(this.distance),
                legList);
    }
}
