/*
 * Shows the stops of one transit leg as a vertical list, one row per waypoint. setData checks that
 * the step is a transit leg whose current line is not ShareTaxi and hands it to the inner adapter,
 * and setLiveMode sets a flag on the same adapter; both rebind every row. Each row draws a
 * coloured leg bar shaped by whether it is the first, last or a middle stop, then the arrival time
 * via TransitViewHelper, then the stop name, which is dimmed once the navigation state shows the
 * stop was passed. Row clicks go to the listener set on this view. setData has to run before the
 * list is laid out, because the adapter's item count requires a step.
 */
package com.pellerex.kobold.views;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Build;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.LayoutRes;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.RequiresApi;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.obreRio.navigation.ItineraryStepState;
import app.obreRio.navigation.TransitLegState;
import app.obreRio.navigation.WaypointState;
import app.map.TimeFormatter;
import app.map.TransitViewHelper;

import com.google.android.gms.common.internal.Preconditions;
import com.google.common.base.Optional;
import com.pellerex.kobold.R;

import org.joda.time.Instant;

import pellerex.routethink.domain.NavigationState;
import pellerex.transportapi.domain.Mode;
import pellerex.transportapi.domain.StopWaypoint;
import pellerex.transportapi.domain.TransitLeg;
import pellerex.transportapi.domain.TransitWaypoint;

public final class FormalTransitStepStopListView extends FrameLayout {

  /**
   * Created in initViews and added as this view's child; it fills the width and wraps its content
   * height.
   */
  private RecyclerView recyclerView;

  /**
   * One adapter for the lifetime of the view; it holds the step and the live flag that every row
   * binds from.
   */
  private StopListAdapter adapter;

  /**
   * Kept so that rows can forward their clicks; while null, row clicks do nothing.
   */
  @Nullable
  private OnClickListener clickListener;

  public FormalTransitStepStopListView(@NonNull Context context) {
    super(context);
    initViews();
  }

  public FormalTransitStepStopListView(@NonNull Context context,
                                       @Nullable AttributeSet attrs) {
    super(context, attrs);
    initViews();
  }

  public FormalTransitStepStopListView(@NonNull Context context,
                                       @Nullable AttributeSet attrs,
                                       int defStyleAttr) {
    super(context, attrs, defStyleAttr);
    initViews();
  }

  @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
  public FormalTransitStepStopListView(@NonNull Context context,
                                       @Nullable AttributeSet attrs,
                                       int defStyleAttr,
                                       int defStyleRes) {
    super(context, attrs, defStyleAttr, defStyleRes);
    initViews();
  }

  /**
   * Shared by every constructor, so each inflation path builds the same vertical, non-reversed
   * list. The adapter is attached before the list is added, so the first layout pass already
   * queries it.
   */
  private void initViews() {
    Context context = getContext();
    recyclerView = new RecyclerView(context);
    LayoutParams layoutParams = new LayoutParams(LayoutParams.MATCH_PARENT,
                                                 LayoutParams.WRAP_CONTENT);
    recyclerView.setLayoutParams(layoutParams);
    LinearLayoutManager layoutManager = new LinearLayoutManager(getContext(),
                                                                RecyclerView.VERTICAL,
                                                                false);
    recyclerView.setLayoutManager(layoutManager);
    adapter = new StopListAdapter();
    recyclerView.setAdapter(adapter);
    addView(recyclerView);
  }

  /**
   * Throws IllegalArgumentException if the step is not a transit leg, or if its current line's
   * mode is ShareTaxi; otherwise it stores the step and rebinds all rows. The mode is read from
   * the current leg, not the fallback.
   */
  public void setData(@NonNull ItineraryStepState<TransitLeg> step) {
    Optional<TransitLegState> legOptional = step.asTransitLegs();
    Preconditions.checkArgument(legOptional.isPresent());
    // Safety net, should NEVER occur!
    TransitLegState leg = legOptional.get();
    Preconditions.checkArgument(leg.getCurrent().getLine().getMode() != Mode.ShareTaxi,
                    FormalTransitStepStopListView.class.getName()
                    + " accepts only a Formal Transit Leg!");

    adapter.setStep(step);
  }

  /**
   * The flag is passed to each row's timing display, and every row is rebound, so each call
   * redraws the whole list.
   */
  public void setLiveMode(boolean liveEnabled) {
    adapter.setLiveEnabled(liveEnabled);
  }

  /**
   * Besides registering the listener for this view itself, it is remembered so that a click on any
   * row reaches the same listener, with the row's view as the argument.
   */
  @Override
  public void setOnClickListener(@Nullable OnClickListener clickListener) {
    super.setOnClickListener(clickListener);
    this.clickListener = clickListener;
  }

  /**
   * Called from every row holder's onClick; it does nothing until a listener is set.
   */
  private void onItemClick(View view) {
    if (clickListener != null) {
      clickListener.onClick(view);
    }
  }

  /**
   * Returns {@code true} if, as per the given Navigation State, the Stop has
   * already been passed on the given Leg.
   *
   * @param leg             Transit Leg.
   * @param waypoint        Stop Waypoint.
   * @param navigationState Current Navigation State.
   * @return {@code true}, if the Stop has already been passed, {@code false},
   * otherwise.
   */
  private static boolean isStopPassed(@NonNull TransitLeg leg,
                                      @NonNull StopWaypoint waypoint,
                                      @NonNull NavigationState navigationState) {
    // Ordering comes from StopWaypoint.compareTo: a stop ordered at or before the last observed
    // waypoint counts as passed, so the last observed stop itself (compareTo returns 0) is passed.
    Optional<TransitWaypoint> lastObservedWaypointOptional
            = navigationState.getLastObservedWaypointOnLeg(leg);
    // Assume that the stop has not been passed if the last observed waypoint
    // on the leg cannot be determined.
    return lastObservedWaypointOptional
            .transform(lastWaypoint -> waypoint.compareTo(lastWaypoint) <= 0)
            .or(false);
  }

  /**
   * Binds rows from one optional step, which is absent until setStep. Both setters call
   * notifyDataSetChanged, so any change rebinds every visible row.
   */
  private class StopListAdapter extends RecyclerView.Adapter<StopListAdapter.StopViewHolder> {

    @NonNull
    private Optional<ItineraryStepState<TransitLeg>> leg;

    private boolean liveEnabled;

    private StopListAdapter() {
      leg = Optional.absent();
      liveEnabled = false;
    }

    private void setStep(@NonNull ItineraryStepState<TransitLeg> step) {
      leg = Optional.of(step);
      notifyDataSetChanged();
    }

    private void setLiveEnabled(boolean liveEnabled) {
      this.liveEnabled = liveEnabled;
      notifyDataSetChanged();
    }

    @Override
    public void onBindViewHolder(@NonNull StopViewHolder viewHolder, int position) {
      // Binding before a step is set throws IllegalArgumentException.
      Preconditions.checkArgument(leg.isPresent());

      viewHolder.bind(leg.get(), position);
    }

    @Override
    @NonNull
    public StopViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int type) {
      LayoutInflater inflater = LayoutInflater.from(parent.getContext());
      View view = inflater
              .inflate(StopRowViewHolder.LAYOUT_ID,
                       parent,
                       false);
      return new StopRowViewHolder(view);
    }

    @Override
    public int getItemCount() {
      // The row count is the leg state's waypoint count. With no step set this throws, which is
      // why setData must run before the first layout.
      Preconditions.checkArgument(leg.isPresent());
      ItineraryStepState<TransitLeg> itineraryStep = leg.get();
      // Safety net!
      Optional<TransitLegState> legStateOptional = itineraryStep.asTransitLegs();
      Preconditions.checkArgument(legStateOptional.isPresent());

      TransitLegState legState = legStateOptional.get();

      return legState.getWaypointCount();
    }

    /**
     * Base view holder for Stop List items in a Transit Leg.
     */
    abstract class StopViewHolder extends RecyclerView.ViewHolder
            implements OnClickListener {

      StopViewHolder(View itemView) {
        super(itemView);
      }

      /**
       * A subclass that overrides onClick must call super, so the click still reaches the outer
       * view's listener.
       */
      @CallSuper
      @Override
      public void onClick(View v) {
        onItemClick(v);
      }

      /**
       * stopIndex is the adapter position, used as the waypoint index into the leg.
       */
      abstract void bind(@NonNull ItineraryStepState<TransitLeg> step,
                         int stopIndex);

    }

    /**
     * Stop list row.
     */
    private class StopRowViewHolder extends StopViewHolder {

      /**
       * The row layout must contain the three ids looked up in the constructor.
       */
      @LayoutRes
      static final int LAYOUT_ID
              = R.layout.live_directions_transit_formal_stop_list_item_view;

      private final LegColourVerticalBarView legColourBar;

      private final TextView stopNameView;

      private final TimeWithLivenessView arrivalTimeView;

      StopRowViewHolder(View itemView) {
        super(itemView);
        legColourBar = itemView.findViewById(R.id.obreRio_transitFormal_stopList_legColourBar);
        stopNameView = itemView.findViewById(R.id.obreRio_transitFormal_stopList_stopName);
        arrivalTimeView = itemView.findViewById(R.id.obreRio_transitFormal_stopList_vehicleArrivalTime);
        // The row is its own click handler, so a tap anywhere on the row goes through onClick to
        // the outer view.
        itemView.setOnClickListener(this);
      }

      /**
       * Every part of the row is reset on each bind, because holders are recycled between
       * positions: the bar shape and margins, the arrival time and the stop name colour are all
       * set again rather than left from the previous stop.
       */
      void bind(@NonNull ItineraryStepState<TransitLeg> step,
                int stopIndex) {

        Optional<TransitLegState> legStateOptional = step.asTransitLegs();
        Preconditions.checkArgument(legStateOptional.isPresent(),
                        StopRowViewHolder.class.getSimpleName()
                        + " expects a Transit Leg as the current Itinerary Step!");
        // Itinerary step will always be a Transit step! Safety net ;)
        TransitLegState legState = legStateOptional.get();

        // Colour bar.
        int stopCount = legState.getCurrent()
                                .getWaypoints()
                                .size();
        // The line's hex string is parsed to an ARGB int; Color.parseColor throws
        // IllegalArgumentException on a string it cannot parse.
        int colour = Color.parseColor(legState.getCurrent()
                                              .getLine()
                                              .getColour()
                                              .getHexString());
        // Index 0 is checked first, so a leg with a single waypoint gets the first-stop bar.
        // Example with stopCount 4: index 0 gets the top bar, 3 the bottom bar, and 1 and 2 split
        // bars.
        if (stopIndex == 0) {
          // First stop bar.
          legColourBar.setBarPainter(new LegColourVerticalBarView.TopStopBar(colour,
                                                                             colour,
                                                                             false));
          // Adjust margins of colour line.
          ConstraintLayout.LayoutParams layoutParams
                  = (ConstraintLayout.LayoutParams) legColourBar.getLayoutParams();
          layoutParams.topMargin = getResources().getDimensionPixelSize(R.dimen
                                                                                .appWide_standard_quarter);
          // Zeroed explicitly because the recycled holder may still carry a last-stop margin.
          layoutParams.bottomMargin = 0;
          legColourBar.setLayoutParams(layoutParams);
        } else if (stopIndex == stopCount - 1) {
          // Last stop bar.
          legColourBar.setBarPainter(new LegColourVerticalBarView.BottomStopBar(colour,
                                                                                false,
                                                                                colour));
          // Adjust margins of colour line.
          ConstraintLayout.LayoutParams layoutParams
                  = (ConstraintLayout.LayoutParams) legColourBar.getLayoutParams();
          layoutParams.topMargin = 0;
          layoutParams.bottomMargin = getResources().getDimensionPixelSize(R.dimen
                                                                                   .appWide_standard_quarter);
          legColourBar.setLayoutParams(layoutParams);
        } else {
          // Middle stop bar.
          legColourBar.setBarPainter(new LegColourVerticalBarView.SplitStopBar(colour));
          // Adjust margins of colour line.
          ConstraintLayout.LayoutParams layoutParams
                  = (ConstraintLayout.LayoutParams) legColourBar.getLayoutParams();
          // Both margins are reset, since this holder may previously have shown a first or last
          // stop.
          layoutParams.topMargin = 0;
          layoutParams.bottomMargin = 0;
          legColourBar.setLayoutParams(layoutParams);
        }

        // Stop Name.
        Optional<WaypointState<StopWaypoint>> stopOptional
                = legState.stopWaypointDirect(stopIndex);
        Preconditions.checkArgument(stopOptional.isPresent(),
                        StopRowViewHolder.class.getSimpleName()
                        + " expects a Stop Waypoint at position "
                        + stopIndex
                        + "!");
        // Number of waypoints will always be > 0! Safety net.
        WaypointState waypointState = stopOptional.get();
        // The scheduled time comes from the fallback waypoint and the live time from the current
        // one; both casts rely on stopWaypointDirect yielding stop waypoints on both sides.
        StopWaypoint fallbackWaypoint = (StopWaypoint) waypointState.getOrFallback();
        StopWaypoint currentWaypoint = (StopWaypoint) waypointState.getCurrent();
        Instant vehicleTimeOfArrival = fallbackWaypoint.getArrivalTime();
        Instant liveTimeOfArrival = currentWaypoint.getArrivalTime();

        String vehicleArrivalTime = TimeFormatter.formatTime(arrivalTimeView.getContext(),
                                                             vehicleTimeOfArrival.toDate());
        // The content description appendix is formatted from the scheduled time, not the live one.
        String timeContentDescriptionAppendix = arrivalTimeView.getResources()
                                                               .getString(R.string.obreRio_contentDescription_transitFormal_vehicleArrivesAtLastStop,
                                                                          vehicleArrivalTime);

        arrivalTimeView.setTypeface(null, Typeface.BOLD);

        // Absent when the step cannot tell where it sits relative to the current step; below,
        // absent is treated like not before current.
        Optional<Boolean> stepBeforeCurrentOptional = step.isBeforeCurrent();

        // Stays false without a navigation state, so stops are never dimmed outside navigation.
        boolean isStopPassed = false;
        Optional<NavigationState> navigationOptional = step.getNavigationStateOptional();
        if (navigationOptional.isPresent()) {
          // The fallback waypoint is compared on the fallback leg, so both sides of the comparison
          // come from the same leg data.
          isStopPassed = isStopPassed(legState.getOrFallback(),
                                      fallbackWaypoint,
                                      navigationOptional.get());
        }

        // The fifth argument is true unless the step is known to lie before the current step.
        TransitViewHelper.showTimingWithFlag(arrivalTimeView,
                                             vehicleTimeOfArrival,
                                             liveTimeOfArrival,
                                             timeContentDescriptionAppendix,
                                             !stepBeforeCurrentOptional.isPresent() || !stepBeforeCurrentOptional.get(),
                                             liveEnabled,
                                             isStopPassed);

        // Stop Name.
        String stopName = currentWaypoint.getStop()
                                         .getName();
        stopNameView.setText(stopName);

        // Both branches set the colour, so a recycled row never keeps the dimmed colour of a
        // passed stop.
        if (isStopPassed) {
          // Dim stop name if stop has been passed-by.
          stopNameView.setTextColor(stopNameView.getContext()
                                                .getResources()
                                                .getColor(R.color.onWindowBackgroundColourTertiary));
        } else {
          stopNameView.setTextColor(stopNameView.getContext()
                                                .getResources()
                                                .getColor(R.color.onWindowBackgroundColourPrimary));
        }
      }
    }
  }
}
