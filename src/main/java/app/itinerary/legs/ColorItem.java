/*
 * Holds a transit leg's line colour as an Android colour int, parsed once when the item is built,
 * and gets its view type from the factory's visitColor, which the default factory maps to COLOR.
 */
package app.itinerary.legs;

import android.graphics.Color;

import androidx.annotation.NonNull;
import androidx.annotation.ColorInt;

import itinerary.detail.factory.ViewHolderFactory;

import pellerex.transportapi.domain.TransitLeg;

public final class ColorItem implements ItineraryItem {

    @ColorInt public final int color;

    public ColorItem(@NonNull TransitLeg leg) {
        // Color.parseColor throws IllegalArgumentException for a string it cannot read, so a bad
        // line colour fails while this item is being built, not later when it is shown.
        this.color = Color.parseColor(leg.getLine().getColour().getHexString());
    }

    @ColorInt
    public int getColor() {
        return color;
    }

    @Override
    public @ViewHolderFactory.ViewType int accept(ViewHolderFactory viewHolderFactory) {
        return viewHolderFactory.visitColor(this);
    }
}
