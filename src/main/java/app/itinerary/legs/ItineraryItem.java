/*
 * Common type for itinerary list rows; it adds nothing to accept from ViewTypeProvider.
 */
package app.itinerary.legs;

import itinerary.detail.factory.ViewTypeProvider;

public interface ItineraryItem extends ViewTypeProvider {
}
