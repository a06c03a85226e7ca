package journey.list;

import app.itinerary.legs.ItineraryItem;

/**
 * A wrapper for {@link ItineraryItem}s.
 */
public final class Row<T extends ItineraryItem> {

    /**
     * Generic so the concrete item type is kept. The adapter stores rows as Row<? extends
     * ItineraryItem>.
     */
    public final T item;

    /**
     * Constructs a Row object.
     *
     * @param item the ItineraryItem
     */
    public Row(final T item) {
        this.item = item;
    }

    /**
     * Gets the ItineraryItem.
     *
     * @return the ItineraryItem
     */
    public T getItem() {
        return item;
    }
}
