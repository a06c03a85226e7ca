/*
 * Carries a mutable integer index and gets the INDEX view type through visitIndex, which the
 * default factory turns into a placeholder holder.
 */
package app.itinerary.legs;

import itinerary.detail.factory.ViewHolderFactory;

public final class IndexItem implements ItineraryItem {

    /**
     * The 0 initialiser is always overwritten by the only constructor; setIndex can change the
     * value afterwards.
     */
    public int index = 0;

    public IndexItem(int index) {
        this.index = index;
    }

    public int getIndex() {
        return index;
    }

    public void setIndex(int index) {
        this.index = index;
    }

    @Override
    public @ViewHolderFactory.ViewType int accept(ViewHolderFactory viewHolderFactory) {
        return viewHolderFactory.visitIndex(this);
    }
}
