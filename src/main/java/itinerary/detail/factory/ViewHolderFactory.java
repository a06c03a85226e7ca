/*
 * Defines the view-type constants and the visitor contract that maps each itinerary item class to
 * one of them. An item's accept calls the visit method for its own class, and the integer that
 * comes back selects the holder in createViewHolder. The constants are plain ints, so adding a
 * view type means adding a constant, a visit method where needed, and a matching case in every
 * implementation's createViewHolder.
 */
package itinerary.detail.factory;

import android.view.ViewGroup;

import androidx.annotation.NonNull;

import app.analytics.AnalyticsEventTracker;
import app.itinerary.holders.ItemViewHolder;
import app.itinerary.legs.ColorItem;
import app.itinerary.legs.DepartureItem;
import app.itinerary.legs.HailingFullItem;
import app.itinerary.legs.IndexItem;
import app.itinerary.legs.StopItem;
import app.itinerary.legs.TransferItem;
import app.itinerary.legs.TransitFormalStartItem;
import app.itinerary.legs.TransitFullItem;
import app.itinerary.legs.TransitEndItem;
import app.itinerary.legs.TransitLegItem;
import app.itinerary.legs.WalkingEndItem;
import app.itinerary.legs.WalkingLegArrivalItem;
import app.itinerary.legs.WalkingLegDepartureItem;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

/**
 * A factory for itinerary item view holders. Each visit method determines the view type (int) of
 * a concrete itinerary item class. The createViewHolder method constructs the matching view holder
 * for such a view type.
 */
public interface ViewHolderFactory {

    /**
     * Thirteen distinct values, 0 through 12 with no gaps, so each view type names a single holder
     * kind.
     */
    int WALKING_START = 0;
    int WALKING_INTERMEDIATE = 1;
    int WALKING_END = 2;
    int TRANSFER = 3;
    int TRANSIT_FORMAL_START = 4;
    int TRANSIT_INFORMAL_START = 5;
    int TRANSIT_FORMAL_STOP = 6;
    int INDEX = 7;
    int COLOR = 8;
    int WALKING_ONLY = 9;
    int TRANSIT_FORMAL_FULL = 10;
    int TRANSIT_FORMAL_END = 11;
    int TRANSIT_INFORMAL_FULL = 12;

    /**
     * There is one visit method per concrete item class; each must return one of the constants
     * above.
     */
    @ViewHolderFactory.ViewType
    int visitIndex(IndexItem item);

    @ViewHolderFactory.ViewType
    int visitTransitEnd(TransitEndItem item);

    @ViewHolderFactory.ViewType
    int visitTransitFull(TransitFullItem item);

    @ViewHolderFactory.ViewType
    int visitStop(StopItem item);

    @ViewHolderFactory.ViewType
    int visitTransitFormalStart(TransitFormalStartItem item);

    @ViewHolderFactory.ViewType
    int visitHailingFull(HailingFullItem item);

    @ViewHolderFactory.ViewType
    int visitDeparture(DepartureItem item);

    @ViewHolderFactory.ViewType
    int visitColor(ColorItem item);

    @ViewHolderFactory.ViewType
    int visitTransfer(TransferItem item);

    @ViewHolderFactory.ViewType
    int visitWalkingEnd(WalkingEndItem item);

    @ViewHolderFactory.ViewType
    int visitWalkingIntermediate(TransitLegItem item);

    @ViewHolderFactory.ViewType
    int visitWalkingOnly(WalkingLegArrivalItem item);

    @ViewHolderFactory.ViewType
    int visitWalkingStart(WalkingLegDepartureItem item);

    /**
     * Must build a holder for every constant that a visit method can return.
     */
    ItemViewHolder createViewHolder(@NonNull ViewGroup parent, @ViewType int viewType,
                                    AnalyticsEventTracker eventTracker);

    /**
     * The annotation is kept at runtime but declares no elements or allowed values, so it marks an
     * int as a view type without restricting which ints are passed.
     */
    @Retention(RetentionPolicy.RUNTIME)
    @interface ViewType { }
}
