/*
 * Backs the list of itinerary steps. It holds the current navigation state and advisory, chooses a
 * card type for each step from its class and shape, creates the matching holder, and binds it with
 * the step's position and a rerouting flag. setItinerary and setAdvisory replace that state and
 * rebind the whole list. The rerouting flag is derived once per advisory change and reused on
 * every bind, and step taps are reported by position through OnStepClickListener.
 */
package app.obreRio.steps;

import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import app.obreRio.navigation.ItineraryNavigationState;
import app.obreRio.stepViews.HailStepViewHolder;
import app.obreRio.stepViews.StepViewHolder;
import app.obreRio.stepViews.TransferStepViewHolder;
import app.obreRio.stepViews.TransitInformalStepViewHolder;
import app.obreRio.stepViews.TransitStepViewHolder;
import app.obreRio.stepViews.WaitingAtStopStepViewHolder;
import app.obreRio.stepViews.WalkingEndStepViewHolder;
import app.obreRio.stepViews.WalkingIntermediateStepViewHolder;
import app.obreRio.stepViews.WalkingOnlyStepViewHolder;
import app.obreRio.stepViews.WalkingStartStepItemView;
import app.ui.touch.TouchDelegateAdapter;

import com.google.common.base.Optional;

import pellerex.routethink.domain.Advisory;
import pellerex.routethink.domain.RerouteAdvisory;
import pellerex.transportapi.domain.Hail;
import pellerex.transportapi.domain.HailingWaypoint;
import pellerex.transportapi.domain.Itinerary;
import pellerex.transportapi.domain.ItineraryStep;
import pellerex.transportapi.domain.Mode;
import pellerex.transportapi.domain.Transfer;
import pellerex.transportapi.domain.TransitLeg;
import pellerex.transportapi.domain.Wait;
import pellerex.transportapi.domain.WalkingLeg;

public final class ItineraryAdapter extends TouchDelegateAdapter<StepViewHolder> {
    /**
     * This stays absent until setItinerary is called, and while it is absent getItemCount returns
     * 0.
     */
    @NonNull public Optional<ItineraryNavigationState> itinerary = Optional.absent();
    @NonNull public Optional<Advisory> advisory = Optional.absent();
    /**
     * Only setAdvisory derives this value; every bind passes it to the holders unchanged.
     */
    public boolean rerouting = false;
    @Nullable public OnStepClickListener listener;

    // Only off-route and unmatched-trip reroute advisories count as rerouting.
    private boolean needsReroute(final @NonNull Optional<Advisory> advisory) {
        // This reads the field rather than its argument, so setAdvisory assigns the field before
        // calling it. Any advisory that is not a RerouteAdvisory gives false, and so does any
        // reason outside the two listed, through the default case.
        if (this.advisory.isPresent() && this.advisory.get() instanceof RerouteAdvisory) {
            final RerouteAdvisory r = (RerouteAdvisory) this.advisory.get();
            switch (r.getReason()) {
                case OffRoute:
                case UnableToMatchTrip:
                    return true;
                default:
                case TimeConstraint:
                case TimeDefiniteConstraint:
                case TimeWarning:
                case TimeDefiniteWarning:
                case ServiceAlert:
                case None:
                case Other:
                    return false;
            }
        }
        return false;
    }

    public void setStepListener(@Nullable final OnStepClickListener listener) {
        this.listener = listener;
    }

    public void setAdvisory(final @NonNull Optional<Advisory> advisory) {
        this.advisory = advisory;
        this.rerouting = needsReroute(advisory);
        // Every visible card rebinds so that the new rerouting flag reaches each one.
        this.notifyDataSetChanged();
    }

    public void setItinerary(final @NonNull Optional<ItineraryNavigationState> itinerary) {
        this.itinerary = itinerary;

        this.notifyDataSetChanged();
    }

    @Override
    public @StepViewHolder.ViewType int getItemViewType(final int position) {
        if (!itinerary.isPresent()) {
            throw new IllegalStateException("No Itinerary present!");
        }

        // The position indexes straight into the itinerary's step list, the same list whose size
        // getItemCount returns.
        final Itinerary itinerary = this.itinerary.get().get();
        final ItineraryStep currentStep = itinerary.getSteps().get(position);

        if (currentStep instanceof TransitLeg) {
            final TransitLeg leg = (TransitLeg) currentStep;
            // A transit leg gets the share-taxi card when its line's mode is ShareTaxi or when
            // either end is a HailingWaypoint. For example, a leg of any other mode whose first
            // waypoint is a HailingWaypoint still gets that card.
            if (leg.getLine().getMode() == Mode.ShareTaxi ||
                    leg.getFirstWaypoint() instanceof HailingWaypoint ||
                    leg.getLastWaypoint() instanceof HailingWaypoint) {
                return StepViewHolder.VIEW_TYPE_SHARE_TAXI;
            }
            return StepViewHolder.VIEW_TYPE_TRANSIT_LEG;
        } else if (currentStep instanceof Transfer) {
            return StepViewHolder.VIEW_TYPE_TRANSFER;
        } else if (currentStep instanceof Wait) {
            return StepViewHolder.VIEW_TYPE_WAIT;
        } else if (currentStep instanceof Hail) {
            return StepViewHolder.VIEW_TYPE_HAIL;
        } else if (currentStep instanceof WalkingLeg) {
            final WalkingLeg leg = (WalkingLeg) currentStep;

            // Whether a previous leg and a next leg exist picks one of four types: both gives
            // between, only previous gives after, only next gives before, and neither gives alone.
            final boolean hasPreviousWalkingLeg = leg.getPreviousLeg(itinerary).isPresent();
            final boolean hasNextWalkingLeg = leg.getNextLeg(itinerary).isPresent();

            if (hasPreviousWalkingLeg) {
                return hasNextWalkingLeg ? StepViewHolder.VIEW_TYPE_WALK_BETWEEN_TRANSITS :
                        StepViewHolder.VIEW_TYPE_WALK_AFTER_TRANSIT;
            } else {
                if (hasNextWalkingLeg) {
                    return StepViewHolder.VIEW_TYPE_WALK_BEFORE_TRANSIT;
                }
                return StepViewHolder.VIEW_TYPE_WALK_ALONE;
            }
        }

        // A step of any other class has no card, so the method throws.
        throw new RuntimeException("Invalid item type encountered!");
    }

    @Override
    public void onBindViewHolder(@NonNull final StepViewHolder viewHolder, final int position) {
        super.onBindViewHolder(viewHolder, position);

        if (!itinerary.isPresent()) {
            throw new IllegalStateException("No Itinerary present!");
        }

        // A fresh listener that captures this position is set on every bind. The listener field is
        // read at tap time, so a later setStepListener takes effect without a rebind.
        viewHolder.setClickListener(view -> {
            if (listener != null) {
                listener.onStepClick(position);
            }
        });

        // rerouting is the flag computed by the most recent setAdvisory, or false if that method
        // has never been called.
        viewHolder.bind(itinerary.get(), position, rerouting);
    }

    @Override
    public @NonNull StepViewHolder onCreateViewHolder(@NonNull final ViewGroup parent, final int viewType) {
        // Each VIEW_TYPE value that getItemViewType returns maps to exactly one holder class; any
        // other value falls through and throws.
        switch (viewType) {
            case StepViewHolder.VIEW_TYPE_TRANSIT_LEG:
                return new TransitStepViewHolder(parent);
            case StepViewHolder.VIEW_TYPE_SHARE_TAXI:
                return new TransitInformalStepViewHolder(parent);
            case StepViewHolder.VIEW_TYPE_TRANSFER:
                return new TransferStepViewHolder(parent);
            case StepViewHolder.VIEW_TYPE_WAIT:
                return new WaitingAtStopStepViewHolder(parent);
            case StepViewHolder.VIEW_TYPE_HAIL:
                return new HailStepViewHolder(parent);
            case StepViewHolder.VIEW_TYPE_WALK_ALONE:
                return new WalkingOnlyStepViewHolder(parent);
            case StepViewHolder.VIEW_TYPE_WALK_AFTER_TRANSIT:
                return new WalkingEndStepViewHolder(parent);
            case StepViewHolder.VIEW_TYPE_WALK_BEFORE_TRANSIT:
                return new WalkingStartStepItemView(parent);
            case StepViewHolder.VIEW_TYPE_WALK_BETWEEN_TRANSITS:
                return new WalkingIntermediateStepViewHolder(parent);
        }

        throw new RuntimeException("Invalid item type encountered!");
    }

    @Override
    public int getItemCount() {
        // The count is the number of steps in the held itinerary, and it is 0 while no itinerary
        // is present, which keeps the list empty.
        if (itinerary.isPresent()) {
            return itinerary.get().get().getSteps().size();
        }
        return 0;
    }

    public interface OnStepClickListener {
        void onStepClick(final int step);
    }
}
