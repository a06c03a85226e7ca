package pellerex.routethink.models;

import pellerex.routethink.domain.AffectsScheduledItinerary;

/**
 * Implemented by models that convert to a domain object affecting the scheduled itinerary.
 */
public interface ToAffectsScheduledItineraryDomainMessageModel<T extends AffectsScheduledItinerary> {
    T toDomain();
}
