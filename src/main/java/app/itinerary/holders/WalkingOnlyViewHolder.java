/*
 * Fills the itinerary-detail row for a journey that is walking only. The constructor finds each
 * child view once. bind then sets, from the row's WalkingLegArrivalItem, a neutral end-stop leg
 * bar, start address and time, destination name and address, end time, duration and distance. As
 * in the other walking rows, the directions link opens the walking-directions screen for the
 * item's walking leg and logs an analytics click. The same holder is rebound for different items,
 * so every field is rewritten on each bind.
 */
package app.itinerary.holders;

import android.content.Context;
import android.content.res.Resources;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.navigation.Navigation;

import app.analytics.AnalyticsEventTracker;
import app.analytics.ButtonClickEventBuilder;
import app.itinerary.legs.WalkingLegArrivalItem;
import app.map.TimeFormatter;
import journey.list.Row;

import com.pellerex.algoa.R;
import com.pellerex.kobold.helpers.TapiHelper;
import com.pellerex.kobold.ui.itineraryDetail.ItineraryDetailsWalkingDirectionsFragment;
import com.pellerex.kobold.views.LegColourVerticalBarView;

public final class WalkingOnlyViewHolder
    extends ItemViewHolder<WalkingLegArrivalItem>
{
  public static final int LAYOUT_RES = R.layout.itinerary_detail_walking_only_item_view;

  public LegColourVerticalBarView legColourBar;
  public TextView streetName;
  public TextView startTimeView;
  public TextView distanceView;
  public TextView durationView;
  public TextView destinationView;
  public TextView destinationStreetName;
  public TextView endTimeView;
  public TextView directionsLink;
  /**
   * Used only by the directions-link click handler.
   */
  public AnalyticsEventTracker analytics;

  /**
   * The view is inflated unattached so RecyclerView can add it itself; the rest of the setup is
   * shared with the view constructor.
   */
  public WalkingOnlyViewHolder(@NonNull ViewGroup parent, int layoutResId, AnalyticsEventTracker analytics) {
    this(LayoutInflater.from(parent.getContext()).inflate(layoutResId, parent, false), analytics);
  }

  public WalkingOnlyViewHolder(@NonNull View view, AnalyticsEventTracker analytics) {
    super(view);
    this.analytics = analytics;

    legColourBar = view.findViewById(R.id.itineraryLegDetail_walkingOnly_legColourBar);
    streetName = view.findViewById(R.id.itineraryLegDetail_walkingOnly_streetName);
    startTimeView = view.findViewById(R.id.itineraryLegDetail_walkingOnly_startTimeView);
    distanceView = view.findViewById(R.id.itineraryLegDetail_walkingOnly_distance);
    durationView = view.findViewById(R.id.itineraryLegDetail_walkingOnly_duration);
    destinationView = view.findViewById(R.id.itineraryLegDetail_walkingOnly_destination);
    destinationStreetName =
        view.findViewById(R.id.itineraryLegDetail_walkingOnly_destinationStreetName);
    endTimeView = view.findViewById(R.id.itineraryLegDetail_walkingOnly_endTimeView);
    directionsLink = view.findViewById(R.id.itineraryLegDetail_walkingOnly_directions_link);
  }

  @Override
  public void bind(@NonNull Row<WalkingLegArrivalItem> row, boolean isFirstRow)
  {
    final WalkingLegArrivalItem listItem = row.getItem();

    // Context and resources are taken from the bar view, so they match the row's theme.
    Context context = legColourBar.getContext();
    Resources resources = legColourBar.getResources();

    // Every colour argument of the end-stop painter is this one secondary theme colour; unlike the
    // transit rows, no line colour is read from the item.
    int colour =
        resources.getColor(R.color.onWindowBackgroundColourSecondary);
    LegColourVerticalBarView.BarPainter painter =
        new LegColourVerticalBarView.EndStopBar(colour, colour, true, colour);
    legColourBar.setPainter(painter);

    // Both ends of the walk are formatted with the same context, so they use the same clock style.
    startTimeView.setText(TimeFormatter.formatTime(context, listItem.getStartDate()));
    endTimeView.setText(TimeFormatter.formatTime(context, listItem.getEndDate()));

    streetName.setText(listItem.getStartAddress());
    // The duration is given in seconds and formatted by the shared duration helper.
    durationView.setText(formatDuration(resources, listItem.getDurationSeconds()));
    // If the required distance unit is absent, the text is cleared rather than left showing a
    // previous item's distance.
    try {
      distanceView.setText(formatDistance(resources, listItem.getUnitType()));
    } catch (TapiHelper.RequiredUnitNotFoundException e) {
      distanceView.setText(null);
    }

    // The place name is the destination heading; the display address is the line shown beneath it.
    destinationView.setText(listItem.getPlaceName());
    destinationStreetName.setText(listItem.getDisplayAddress());

    // Rebinding replaces the listener, so the captured item is always the one most recently bound
    // to this holder.
    directionsLink.setOnClickListener(
        v -> {
          Bundle bundle = ItineraryDetailsWalkingDirectionsFragment.createArguments(
              listItem.getWalkingLeg());
          Navigation.findNavController(itemView).navigate(
              R.id.action_nav_itineraryDetailsFragment_to_nav_itineraryDetailsFragment_walkingDirections,
              bundle);

      // The click event is tracked against the itinerary-details screen label after navigation
      // starts.
      analytics.track(ButtonClickEventBuilder.create(v.getContext())
              .named("View Walking Directions")
              .onResource(R.string.nav_label_itinerary_details));
    });
  }
}
