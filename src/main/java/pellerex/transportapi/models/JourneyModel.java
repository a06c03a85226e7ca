package pellerex.transportapi.models;

import androidx.annotation.NonNull;
import androidx.annotation.RestrictTo;

import com.google.common.collect.ImmutableList;

import java.util.ArrayList;
import java.util.List;

import org.joda.time.Instant;

import pellerex.transportapi.domain.Itinerary;
import pellerex.transportapi.domain.Journey;
import pellerex.transportapi.domain.JourneyId;

@RestrictTo(RestrictTo.Scope.LIBRARY)
public class JourneyModel implements ResponseModel<Journey> {
    public MultiPointModel geometry;
    public List<String> fareProducts = new ArrayList<>();
    public OnlyModel only;
    public OmitModel omit;
    public List<ItineraryModel> itineraries = new ArrayList<>();
    public String id;
    public String href;
    public String time;
    public String timeType;
    public int maxItineraries;
    public String profile;

    @Override
    public @NonNull
    Journey toDomain() {

        JourneyId journeyId = new JourneyId(this.id);
        ImmutableList.Builder<Itinerary> itineraryListBuilder = ImmutableList.builder();
        for (ItineraryModel itineraryModel : this.itineraries) {
            itineraryListBuilder.add(itineraryModel.toDomain(journeyId));
        }

        // time must be ISO-8601 text that Instant.parse accepts. The itineraries keep the order
        // they had in the response.
        return new Journey(journeyId, this.href, Instant.parse(this.time), itineraryListBuilder.build());
    }
}
