/*
 * Builds the service-alert request. It can be narrowed to one journey and itinerary pair or left
 * to cover all itineraries. toCall sends either both ids or both nulls. validate places no
 * constraint, so every state is accepted.
 */
package pellerex.transportapi.queries;

import androidx.annotation.NonNull;
import androidx.annotation.RestrictTo;

import com.google.common.base.Optional;

import io.reactivex.Single;

import java.util.List;

import pellerex.transportapi.FunctionalExtensions;
import pellerex.transportapi.RouteThinkRetrofitClient;
import pellerex.transportapi.domain.ItineraryId;
import pellerex.transportapi.domain.JourneyId;
import pellerex.transportapi.models.ServiceAlertModel;

/**
 * Query object for Service Alerts.
 */
public final class ServiceAlertQuery extends Query<ServiceAlertQuery, ServiceAlertModel> {

    /**
     * The journey and itinerary are stored as a single pair, so they are always set or cleared
     * together.
     */
    @NonNull
    public Optional<FunctionalExtensions.Tuple<JourneyId, ItineraryId>> journeyAndItinerary;

    /**
     * There is nothing to check: any pair, or no pair, is a valid request.
     */
    @Override
    public void validate() {
    }

    public ServiceAlertQuery() {
        journeyAndItinerary = Optional.absent();
    }

    public ServiceAlertQuery(@NonNull Optional<FunctionalExtensions.Tuple<JourneyId, ItineraryId>> journeyAndItinerary) {
        this.journeyAndItinerary = journeyAndItinerary;
    }

    @NonNull
    @RestrictTo(RestrictTo.Scope.LIBRARY)
    public Single<List<ServiceAlertModel>> toCall(@NonNull RouteThinkRetrofitClient retrofitClient) {
        // When the pair is absent, both arguments are null; otherwise x supplies the journey id
        // and y the itinerary id, in the client's parameter order.
        return retrofitClient
                .getServiceAlerts(
                        journeyAndItinerary.isPresent() ? journeyAndItinerary.get().x.getUnderlyingValue() : null,
                        journeyAndItinerary.isPresent() ? journeyAndItinerary.get().y.getUnderlyingValue() : null);
    }

    @Override
    @NonNull
    public ServiceAlertQuery copy() {
        // The new instance holds the same Optional reference.
        return new ServiceAlertQuery(journeyAndItinerary);
    }

    @NonNull
    public ServiceAlertQuery whichAffectItinerary(
            @NonNull JourneyId forJourney,
            @NonNull ItineraryId forItinerary) {
        // Replaces any previous pair with one built from both ids.
        return (ServiceAlertQuery)this.immutableUpdate(alerts ->
            alerts.journeyAndItinerary = Optional.of(new FunctionalExtensions.Tuple<>(forJourney, forItinerary)));
    }

    @NonNull
    public ServiceAlertQuery whichAffectsAnyItinerary() {
        return (ServiceAlertQuery)this.immutableUpdate(alerts ->
                alerts.journeyAndItinerary = Optional.absent());
    }
}
