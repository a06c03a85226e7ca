/*
 * Fills one itinerary-detail row for the stop where a transit leg ends and the rider walks on. The
 * constructor looks up each child view once. bind then refills those views from the row's
 * TransitLegItem each time the row is shown or reused: the coloured leg bar, the walking duration
 * and distance, the arrival time, the stop or get-off label and the agency name. Share-taxi and
 * hailing arrivals get their time wrapped in an approximate-time string. The directions link
 * passes the item's walking leg to the walking-directions screen through the navigation
 * controller, then records a button-click analytics event.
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
import app.itinerary.legs.TransitLegItem;
import app.map.TimeFormatter;
import journey.list.Row;

import com.pellerex.algoa.R;
import com.pellerex.kobold.helpers.TapiHelper;
import com.pellerex.kobold.ui.itineraryDetail.ItineraryDetailsWalkingDirectionsFragment;
import com.pellerex.kobold.views.LegColourVerticalBarView;

import pellerex.transportapi.domain.Mode;

public final class WalkingIntermediateViewHolder
    extends ItemViewHolder<TransitLegItem>
{
  public static final int LAYOUT_RES = R.layout.itinerary_detail_walking_intermediate_item_view;

  public LegColourVerticalBarView legColourBar;
  public TextView stopArrivingOnName;
  public TextView busStopAgencyName;
  public TextView arrivalTimeView;
  public TextView distanceView;
  public TextView durationView;
  public TextView directionsLink;
  /**
   * Supplied by the constructor and read only inside the directions-link click handler.
   */
  public AnalyticsEventTracker analytics;

  /**
   * Inflates without attaching to the parent, because RecyclerView attaches item views itself,
   * then hands the view to the other constructor.
   */
  public WalkingIntermediateViewHolder(@NonNull ViewGroup parent, int layoutResId, AnalyticsEventTracker analytics) {
    this(LayoutInflater.from(parent.getContext()).inflate(layoutResId, parent, false), analytics);
  }

  /**
   * Each lookup relies on the layout containing that id; a missing id leaves the field null and
   * fails later in bind.
   */
  public WalkingIntermediateViewHolder(@NonNull View view, AnalyticsEventTracker analytics) {
    super(view);
    this.analytics = analytics;

    legColourBar = view.findViewById(R.id.itineraryLegDetail_walkingIntermediate_legColourBar);
    stopArrivingOnName = view.findViewById(R.id.itineraryLegDetail_walkingIntermediate_stopArrivingOnName);
    busStopAgencyName = view.findViewById(R.id.itineraryLegDetail_walkingIntermediate_busStopAgencyName);
    arrivalTimeView = view.findViewById(R.id.itineraryLegDetail_walkingIntermediate_arrivalTimeView);
    distanceView = view.findViewById(R.id.itineraryLegDetail_walkingIntermediate_distance);
    durationView = view.findViewById(R.id.itineraryLegDetail_walkingIntermediate_duration);
    directionsLink =
        view.findViewById(R.id.itineraryLegDetail_walkingIntermediate_directions_link);
  }

  @Override
  public void bind(@NonNull Row<TransitLegItem> row, boolean isFirstRow)
  {
    final TransitLegItem listItem = row.getItem();

    // Context and resources come from the bar view, so strings and colours follow the theme the
    // row was inflated with.
    Context context = legColourBar.getContext();
    Resources resources = legColourBar.getResources();

    // Holds a resolved colour value from getColor, not a resource id; the painter receives it
    // alongside the leg's own line colour, which is passed twice.
    int defaultStopColourId =
        resources.getColor(R.color.onWindowBackgroundColourSecondary);
    int colour = listItem.getLineColour();
    LegColourVerticalBarView.BarPainter painter =
        new LegColourVerticalBarView.MiddleStopBar(colour, false, colour, defaultStopColourId,
            true);
    legColourBar.setPainter(painter);

    // The item supplies the walk duration in seconds, which the formatter turns into a short
    // minutes or hours-and-minutes string.
    durationView.setText(formatDuration(resources, listItem.getWalkingDurationSeconds()));

    // Share taxis and hailing arrivals only have an approximate arrival time
    if (listItem.getTransitLeg().getLine().getMode() == Mode.ShareTaxi || listItem.isHailingArrival()) {
      // The formatted time becomes the argument of the approximate-time string; for other modes
      // the plain time is shown instead.
      String time = TimeFormatter.formatTime(arrivalTimeView.getContext(), listItem.getArrivalDate());
      arrivalTimeView.setText(
          resources.getString(R.string.itineraryDetailsView_itineraryItemView_informalTransitLeg_arriveTimeApproximate, time)
      );
    }
    else {
      arrivalTimeView.setText(TimeFormatter.formatTime(context, listItem.getArrivalDate()));
    }

    // A missing distance unit clears the text, so a reused holder does not keep the distance of
    // the item it showed before.
    try {
      distanceView.setText(formatDistance(resources, listItem.getWalkingUnitType()));
    } catch (TapiHelper.RequiredUnitNotFoundException e) {
      distanceView.setText(null);
    }

    // Only these two cases set the label, and a stop arrival wins when an item is both.
    if(listItem.isStopArrival()){
      stopArrivingOnName.setText(listItem.getStopName());
    }
    else if(listItem.isHailingArrival()){
      stopArrivingOnName.setText(R.string.itineraryDetailsView_itineraryItemView_informalTransitLeg_getOffShareTaxi);
    }

    busStopAgencyName.setText(listItem.getAgencyName());

    // The listener is replaced on every bind and captures this bind's item, so a tap always opens
    // directions for the row as currently shown.
    directionsLink.setOnClickListener(
        v -> {
          Bundle bundle = ItineraryDetailsWalkingDirectionsFragment.createArguments(
              listItem.getWalkingLeg());
          Navigation.findNavController(itemView).navigate(
              R.id.action_nav_itineraryDetailsFragment_to_nav_itineraryDetailsFragment_walkingDirections,
              bundle);

      // Analytics is recorded on the same tap, after navigation has been requested.
      analytics.track(ButtonClickEventBuilder.create(v.getContext())
              .named("View Walking Directions")
              .onResource(R.string.nav_label_itinerary_details));
    });
  }
}
