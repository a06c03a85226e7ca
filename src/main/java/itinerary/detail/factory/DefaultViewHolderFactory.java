/*
 * Implements both halves of the view-type dispatch. Each visit method returns the integer view
 * type for one item class, and createViewHolder turns such a type into a concrete holder bound to
 * its layout resource. Items call the visit method from accept. The resulting integer is then
 * passed back to createViewHolder, so each constant returned by a visit method needs a matching
 * case in the switch. Analytics reach the walking holders only.
 */
package itinerary.detail.factory;

import android.view.ViewGroup;

import androidx.annotation.NonNull;

import app.analytics.AnalyticsEventTracker;
import app.itinerary.holders.BufferLineViewHolder;
import app.itinerary.holders.FormalIntermediateStopViewHolder;
import app.itinerary.holders.FormalTransitEndViewHolder;
import app.itinerary.holders.FormalTransitFullViewHolder;
import app.itinerary.holders.FormalTransitStartViewHolder;
import app.itinerary.holders.InformalTransitFullViewHolder;
import app.itinerary.holders.InformalTransitStartViewHolder;
import app.itinerary.holders.ItemViewHolder;
import app.itinerary.holders.PlaceholderViewHolder;
import app.itinerary.holders.TransferViewHolder;
import app.itinerary.holders.WalkingEndViewHolder;
import app.itinerary.holders.WalkingIntermediateViewHolder;
import app.itinerary.holders.WalkingOnlyViewHolder;
import app.itinerary.holders.WalkingStartViewHolder;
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

import com.pellerex.algoa.R;

public final class DefaultViewHolderFactory implements ViewHolderFactory {

    @Override
    public ItemViewHolder createViewHolder(@NonNull ViewGroup parent, @ViewHolderFactory.ViewType int viewType, @NonNull AnalyticsEventTracker analytics) {
        // Each view type maps to exactly one holder class; only the four walking types get the
        // analytics tracker, and the other holders receive just the parent and, for most of them,
        // a layout.
        switch (viewType) {
            case ViewHolderFactory.WALKING_ONLY:
                return new WalkingOnlyViewHolder(parent, R.layout.itinerary_detail_walking_only_item_view, analytics);
            case ViewHolderFactory.WALKING_INTERMEDIATE:
                return new WalkingIntermediateViewHolder(parent, R.layout.itinerary_detail_walking_intermediate_item_view, analytics);
            case ViewHolderFactory.WALKING_END:
                return new WalkingEndViewHolder(parent, R.layout.itinerary_detail_walking_end_item_view, analytics);
            case ViewHolderFactory.WALKING_START:
                return new WalkingStartViewHolder(parent, R.layout.itinerary_detail_walking_start_item_view, analytics);
            case ViewHolderFactory.TRANSIT_FORMAL_FULL:
                return new FormalTransitFullViewHolder(parent, R.layout.itinerary_detail_transit_formal_full_item_view);
            case ViewHolderFactory.TRANSIT_INFORMAL_FULL:
                return new InformalTransitFullViewHolder(parent, R.layout.itinerary_detail_transit_informal_full_item_view);
            case ViewHolderFactory.TRANSIT_FORMAL_START:
                return new FormalTransitStartViewHolder(parent, R.layout.itinerary_detail_transit_formal_start_item_view);
            case ViewHolderFactory.TRANSIT_INFORMAL_START:
                return new InformalTransitStartViewHolder(parent, R.layout.itinerary_detail_transit_informal_start_item_view);
            case ViewHolderFactory.TRANSIT_FORMAL_END:
                return new FormalTransitEndViewHolder(parent, R.layout.itinerary_detail_transit_formal_end_item_view);
            case ViewHolderFactory.TRANSIT_FORMAL_STOP:
                return new FormalIntermediateStopViewHolder(parent, R.layout.itinerary_detail_transit_formal_intermediate_stop_item_view);
            case ViewHolderFactory.INDEX:
                // INDEX and COLOR holders are built from the parent alone, with no layout id or
                // tracker.
                return new PlaceholderViewHolder(parent);
            case ViewHolderFactory.COLOR:
                return new BufferLineViewHolder(parent);
            case ViewHolderFactory.TRANSFER:
                return new TransferViewHolder(parent, R.layout.itinerary_detail_transfer_item_view);
            default:
                // Any integer with no case here, such as a value outside the factory's constants,
                // throws RuntimeException instead of returning null.
                throw new RuntimeException("ViewHolderFactory doesn't know how to construct the requested ViewHolder!");
        }
    }

    @Override
    public @ViewHolderFactory.ViewType int visitIndex(IndexItem item) {
        return ViewHolderFactory.INDEX;
    }

    @Override
    public @ViewHolderFactory.ViewType int visitTransitEnd(TransitEndItem item) {
        // TransitEndItem.accept does not call this method; it reads TRANSIT_FORMAL_END directly.
        return ViewHolderFactory.TRANSIT_FORMAL_END;
    }

    @Override
    public @ViewHolderFactory.ViewType int visitTransitFull(TransitFullItem item) {
        return ViewHolderFactory.TRANSIT_FORMAL_FULL;
    }

    @Override
    public @ViewHolderFactory.ViewType int visitStop(StopItem item) {
        // Intermediate stops inside a transit leg map to TRANSIT_FORMAL_STOP.
        return ViewHolderFactory.TRANSIT_FORMAL_STOP;
    }

    @Override
    public @ViewHolderFactory.ViewType int visitTransitFormalStart(TransitFormalStartItem item) {
        return ViewHolderFactory.TRANSIT_FORMAL_START;
    }

    @Override
    public @ViewHolderFactory.ViewType int visitHailingFull(HailingFullItem item) {
        // HailingFullItem.accept returns TRANSIT_INFORMAL_FULL without calling this method, so
        // changing the value here does not change that item's type.
        return ViewHolderFactory.TRANSIT_INFORMAL_FULL;
    }

    @Override
    public @ViewHolderFactory.ViewType int visitDeparture(DepartureItem item) {
        // A departure item is mapped to the informal start row, not the formal one.
        return ViewHolderFactory.TRANSIT_INFORMAL_START;
    }

    @Override
    public @ViewHolderFactory.ViewType int visitColor(ColorItem item) {
        // Colour items map to COLOR, which createViewHolder builds as a BufferLineViewHolder.
        return ViewHolderFactory.COLOR;
    }

    @Override
    public @ViewHolderFactory.ViewType int visitTransfer(TransferItem item) {
        return ViewHolderFactory.TRANSFER;
    }

    @Override
    public @ViewHolderFactory.ViewType int visitWalkingEnd(WalkingEndItem item) {
        return ViewHolderFactory.WALKING_END;
    }

    @Override
    public @ViewHolderFactory.ViewType int visitWalkingIntermediate(TransitLegItem item) {
        // Takes a TransitLegItem but returns the walking intermediate type.
        return ViewHolderFactory.WALKING_INTERMEDIATE;
    }

    @Override
    public @ViewHolderFactory.ViewType int visitWalkingOnly(WalkingLegArrivalItem item) {
        // A WalkingLegArrivalItem maps to WALKING_ONLY.
        return ViewHolderFactory.WALKING_ONLY;
    }

    @Override
    public @ViewHolderFactory.ViewType int visitWalkingStart(WalkingLegDepartureItem item) {
        // A WalkingLegDepartureItem maps to WALKING_START.
        return ViewHolderFactory.WALKING_START;
    }
}
