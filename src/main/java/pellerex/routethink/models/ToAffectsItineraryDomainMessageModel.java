package pellerex.routethink.models;

import pellerex.routethink.domain.AffectsItinerary;

/**
 * Implemented by models that convert to a domain object affecting the itinerary.
 */
public interface ToAffectsItineraryDomainMessageModel<T extends AffectsItinerary> {
    T toDomain();
}
