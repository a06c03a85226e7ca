/*
 * Turns an Itinerary into a flat list of rows for a RecyclerView. setItinerary clears all state,
 * and buildRows turns each leg into one or more ItineraryItem rows; the view holder factory then
 * maps each item to a view type and creates its holder. Transit legs between stops can be toggled
 * open by a click, which flips their entry in expandedLegs and rebuilds every row. isLegExpanded
 * fills that map lazily during a build. A trailing IndexItem carries the current step, and stop
 * clicks are passed to the optional StopListener.
 */
package journey.list;

import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import app.analytics.AnalyticsEventTracker;
import app.itinerary.holders.ItemViewHolder;
import app.itinerary.legs.ColorItem;
import app.itinerary.legs.DepartureItem;
import app.itinerary.legs.HailingFullItem;
import app.itinerary.legs.IndexItem;
import app.itinerary.legs.ItineraryItem;
import app.itinerary.legs.StopItem;
import app.itinerary.legs.TransferItem;
import app.itinerary.legs.TransitEndItem;
import app.itinerary.legs.TransitFormalStartItem;
import app.itinerary.legs.TransitFullItem;
import app.itinerary.legs.TransitLegItem;
import app.itinerary.legs.WalkingEndItem;
import app.itinerary.legs.WalkingLegArrivalItem;
import app.itinerary.legs.WalkingLegDepartureItem;
import app.location.Stop2;
import itinerary.detail.factory.DefaultViewHolderFactory;
import itinerary.detail.factory.ViewHolderFactory;

import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

import pellerex.transportapi.domain.HailingWaypoint;
import pellerex.transportapi.domain.Itinerary;
import pellerex.transportapi.domain.Leg;
import pellerex.transportapi.domain.Mode;
import pellerex.transportapi.domain.Stop;
import pellerex.transportapi.domain.StopWaypoint;
import pellerex.transportapi.domain.TransitLeg;
import pellerex.transportapi.domain.WalkingLeg;

public final class JourneyAdapter extends RecyclerView.Adapter<ItemViewHolder> {

    /**
     * Rows in display order; every build ends with an IndexItem, which setCurrentStep reads as the
     * last element.
     */
    public final List<Row<? extends ItineraryItem>> rows = new LinkedList<>();
    /**
     * Expansion state per transit leg. A leg has an entry only after isLegExpanded has seen it
     * during a build, and onLegClicked ignores legs without one.
     */
    public final Map<TransitLeg, Boolean> expandedLegs = new HashMap<>();

    public final ViewHolderFactory rowFactory = new DefaultViewHolderFactory();
    public final AnalyticsEventTracker tracker;

    @Nullable
    public StopListener stopListener;
    @Nullable
    public Itinerary itinerary;
    @Nullable
    public Stop2 origin;
    @Nullable
    public Stop2 destination;
    public int currentStep;
    /**
     * A single flag passed to every holder on bind, separate from the per-leg state in
     * expandedLegs.
     */
    public boolean expanded;

    public JourneyAdapter(final AnalyticsEventTracker tracker) {
        this.currentStep = 0;
        this.tracker = tracker;
    }

    /**
     * Updates the trailing IndexItem in place instead of rebuilding the rows. Casting the last row
     * throws when rows is empty, so setItinerary must have run first.
     */
    public void setCurrentStep(int newStep) {
        currentStep = newStep;
        IndexItem lItem = ((IndexItem)rows.get(rows.size() - 1).getItem());
        lItem.setIndex(newStep);
        notifyDataSetChanged();
    }

    public int getCurrentStep()
    {
        return currentStep;
    }

    public void setStopListener(final StopListener stopListener) {
        this.stopListener = stopListener;
    }

    /**
     * Sets the Itinerary, and associated origin and destination, for the JourneyAdapter.
     *
     * @param itinerary   the Itinerary
     * @param origin      the origin
     * @param destination the destination
     */
    public void setItinerary(@NonNull final Itinerary itinerary, @NonNull final Stop2 origin,
                             @NonNull final Stop2 destination) {
        this.itinerary = itinerary;
        this.origin = origin;
        this.destination = destination;
        // Clearing expandedLegs collapses every leg for the new itinerary; buildRows then adds a
        // false entry for each stop leg it meets.
        rows.clear();
        expandedLegs.clear();
        if (this.itinerary != null) {
            buildRows(this.itinerary);
        }
        notifyDataSetChanged();
    }

    /**
     * Sets whether or not the Itinerary should be in an expanded state.
     *
     * @param expanded the expanded state
     */
    public void setExpanded(final boolean expanded) {
        this.expanded = expanded;
        notifyDataSetChanged();
    }

    @Override
    public int getItemViewType(final int position) {
        // The item dispatches to the factory through accept, which returns the view type;
        // onCreateViewHolder hands that type back to the same factory to build the holder.
        return rows.get(position).getItem()
                .accept(rowFactory);
    }

    @NonNull
    @Override
    public ItemViewHolder onCreateViewHolder(@NonNull final ViewGroup parent,
                                             @ViewHolderFactory.ViewType final int viewType) {
        return rowFactory.createViewHolder(parent, viewType, tracker);
    }

    @Override
    public int getItemCount() {
        return rows.size();
    }

    @Override
    public void onBindViewHolder(@NonNull final ItemViewHolder holder, final int position) {
        holder.bind(rows.get(position), expanded);
        // A fresh listener is attached on every bind, and it works on the leg or stop it is given
        // rather than on a position.
        holder.setListener(new ItemViewHolder.ItineraryLegListener() {
            @Override
            public void onLegClicked(@NonNull TransitLeg leg) {
                // Only legs that passed through isLegExpanded have entries, which means stop legs.
                // Hailing legs and other transit legs have none, so clicks on them change nothing.
                Boolean isExpanded = expandedLegs.get(leg);
                if (isExpanded == null) {
                    return;
                }
                if (isExpanded) {
                    expandedLegs.put(leg, false);
                } else {
                    expandedLegs.put(leg, true);
                }
                // The rows are rebuilt from scratch. Expanding a leg therefore adds its StopItem
                // and ColorItem rows, and collapsing removes them; notifyDataSetChanged then
                // redraws the whole list.
                rows.clear();
                if (itinerary != null) {
                    buildRows(itinerary);
                }
                notifyDataSetChanged();
            }

            @Override
            public void onStopClicked(@NonNull Stop aStop) {
                if (stopListener != null) {
                    stopListener.onStopClick(aStop);
                }
            }
        });
    }

    /**
     * A leg counts as hailing if either end is a HailingWaypoint or its line mode is ShareTaxi.
     * buildRows checks this before isStopLeg.
     */
    public boolean isHailing(@NonNull TransitLeg leg) {
        return leg.getFirstWaypoint() instanceof HailingWaypoint
                || leg.getLastWaypoint() instanceof HailingWaypoint
                || leg.getLine().getMode() == Mode.ShareTaxi;
    }

    /**
     * Both ends must be stop waypoints. A transit leg that matches neither this nor isHailing gets
     * no row of its own, though a TransferItem may still come before it.
     */
    public boolean isStopLeg(@NonNull TransitLeg leg) {
        return leg.getFirstWaypoint() instanceof StopWaypoint
                && leg.getLastWaypoint() instanceof StopWaypoint
                && leg.getLine().getMode() != Mode.ShareTaxi;
    }

    /**
     * Records false the first time a leg is seen, so onLegClicked later treats the leg as
     * toggleable; building rows therefore writes to expandedLegs.
     */
    public boolean isLegExpanded(@NonNull TransitLeg leg) {
        Boolean status = expandedLegs.get(leg);
        if (status == null) {
            expandedLegs.put(leg, false);
            return false;
        } else {
            return status;
        }
    }

    /**
     * Appends to rows without clearing it, so callers clear rows first; every path ends by adding
     * an IndexItem.
     */
    private void buildRows(@NonNull final Itinerary itinerary) {

        // A single leg is both first and last, so it gets complete rows: a walking leg shows
        // arrival at the destination, a hailing leg a full hailing row, and a stop leg either the
        // expanded sequence or one TransitFullItem.
        if (itinerary.getLegs().size() == 1) {
            Leg leg = itinerary.getLegs().get(0);
            Row<? extends ItineraryItem> row;
            if (leg instanceof WalkingLeg) {
                row = new Row<>(new WalkingLegArrivalItem((WalkingLeg) leg, destination));
                rows.add(row);
            } else if (leg instanceof TransitLeg) {
                final TransitLeg transitLeg = (TransitLeg) leg;
                if (isHailing(transitLeg)) {
                    row = new Row<>(new HailingFullItem(transitLeg, true));
                    rows.add(row);
                } else if (isStopLeg(transitLeg)) {
                    // Expanding needs at least three waypoints, so there is an intermediate stop.
                    // With waypoints A, B, C, D the loop adds StopItems for B and C only, skipping
                    // both ends.
                    if (isLegExpanded(transitLeg)
                            && transitLeg.getWaypoints().size() >= 3) {
                        row = new Row<>(new TransitFormalStartItem(transitLeg, true));
                        rows.add(row);
                        ((TransitFormalStartItem) row.getItem())
                                .setExpanded(true);
                        for (int i = 1; i < leg.getWaypoints()
                                .size() - 1; i++) {
                            // The cast expects every intermediate waypoint of a stop leg to be a
                            // StopWaypoint; any other type throws ClassCastException.
                            final StopWaypoint waypoint = (StopWaypoint) leg.getWaypoints()
                                    .get(i);
                            row = new Row<>(new StopItem(transitLeg, waypoint));
                            rows.add(row);
                        }
                        row = new Row<>(new ColorItem(transitLeg));
                        rows.add(row);
                        row = new Row<>(new TransitEndItem(transitLeg));
                        rows.add(row);
                    } else {
                        row = new Row<>(new TransitFullItem(transitLeg, true));
                        rows.add(row);
                    }
                }
            }
            rows.add(new Row<>(new IndexItem(currentStep)));
            return;
        }

        // i marks the first leg (i == 0) and the last (i == size - 1). For legs walk, bus, walk
        // this gives WalkingLegDepartureItem, then TransitFormalStartItem for the bus, then
        // WalkingEndItem built from the bus and the final walk.
        int i = 0;
        TransitLeg lastTransitLeg = null;
        final int size = itinerary.getLegs()
                .size();
        for (Leg leg : itinerary.getLegs()) {
            Row<? extends ItineraryItem> row;
            if (leg instanceof WalkingLeg) {
                final WalkingLeg walkingLeg = (WalkingLeg) leg;
                // Apart from the first leg, a walking leg needs the transit leg just before it. A
                // walking leg that directly follows another walking leg gets no row.
                if (i == 0) {
                    row = new Row<>(new WalkingLegDepartureItem(walkingLeg, origin));
                    rows.add(row);
                } else if (lastTransitLeg != null) {
                    if (i == size - 1) {
                        row = new Row<>(new WalkingEndItem(lastTransitLeg,
                                walkingLeg, destination));
                        rows.add(row);
                    } else {
                        row = new Row<>(new TransitLegItem(lastTransitLeg, walkingLeg));
                        rows.add(row);
                    }
                }
                // Reset after every walking leg, so a transit leg that follows a walk gets no
                // TransferItem.
                lastTransitLeg = null;
            } else if (leg instanceof TransitLeg) {
                final TransitLeg transitLeg = (TransitLeg) leg;
                // Consecutive transit legs get a TransferItem between them, built from the earlier
                // leg.
                if (lastTransitLeg != null) {
                    row = new Row<>(new TransferItem(lastTransitLeg));
                    rows.add(row);
                }
                if (isHailing(transitLeg)) {
                    // A hailing leg gets a full row only when it is last and a DepartureItem
                    // otherwise. The boolean marks whether it is the first leg.
                    if (i == size - 1) {
                        row = new Row<>(new HailingFullItem(transitLeg, i == 0));
                        rows.add(row);
                    } else {
                        row = new Row<>(new DepartureItem(transitLeg, i == 0));
                        rows.add(row);
                    }
                } else if (isStopLeg(transitLeg)) {
                    if (isLegExpanded(transitLeg)
                            && transitLeg.getWaypoints().size() >= 3) {
                        row = new Row<>(new TransitFormalStartItem(transitLeg, i == 0));
                        rows.add(row);
                        ((TransitFormalStartItem) row.getItem())
                                .setExpanded(true);
                        for (int j = 1; j < leg.getWaypoints()
                                .size() - 1; j++) {
                            final StopWaypoint waypoint = (StopWaypoint) leg.getWaypoints()
                                    .get(j);
                            row = new Row<>(new StopItem(transitLeg, waypoint));
                            rows.add(row);
                        }
                        row = new Row<>(new ColorItem(transitLeg));
                        rows.add(row);

                        // Only the last leg gets a TransitEndItem here; an earlier expanded leg is
                        // followed by whatever row the next leg adds.
                        if (i == size - 1) {
                            row = new Row<>(new TransitEndItem(transitLeg));
                            rows.add(row);
                        }

                    } else {
                        // A collapsed leg that is not last shows a TransitFormalStartItem left
                        // unexpanded, while the last leg shows a TransitFullItem.
                        if (i < size - 1) {
                            row = new Row<>(new TransitFormalStartItem(transitLeg, i == 0));
                            rows.add(row);
                        } else if (i == size - 1) {
                            row = new Row<>(new TransitFullItem(transitLeg, i == 0));
                            rows.add(row);
                        }
                    }
                }
                lastTransitLeg = transitLeg;
            }
            i++;
        }
        // Keeps the IndexItem as the final row, where setCurrentStep expects it.
        rows.add(new Row<>(new IndexItem(currentStep)));
    }

    /**
     * Receives stops clicked in any row. It is set through setStopListener, and clicks are dropped
     * while it is null.
     */
    public interface StopListener {

        void onStopClick(@NonNull final Stop stop);
    }

}
