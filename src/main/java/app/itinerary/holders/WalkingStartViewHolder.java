/*
 * Fills the first row of an itinerary's details when the journey begins with a walk. The
 * constructor looks up the child views once. bind then shows a neutral top-stop leg bar, the start
 * time, the start location's display and street names, and the walk's duration and distance, all
 * taken from the row's WalkingLegDepartureItem. The directions link sends the item's walking leg
 * to the walking-directions screen and records an analytics click. Each bind rewrites every view,
 * so a reused holder never shows a previous item's values.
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
import app.itinerary.legs.WalkingLegDepartureItem;
import app.map.TimeFormatter;
import journey.list.Row;

import com.pellerex.algoa.R;
import com.pellerex.kobold.helpers.TapiHelper;
import com.pellerex.kobold.ui.itineraryDetail.ItineraryDetailsWalkingDirectionsFragment;
import com.pellerex.kobold.views.LegColourVerticalBarView;

public final class WalkingStartViewHolder
    extends ItemViewHolder<WalkingLegDepartureItem>
{
  public static final int LAYOUT_RES = R.layout.itinerary_detail_walking_start_item_view;

  public LegColourVerticalBarView legColourBar;
  public TextView yourLocation;
  public TextView streetName;
  public TextView startTimeView;
  public TextView distanceView;
  public TextView durationView;
  public TextView directionsLink;
  /**
   * Set once at construction and read only when the directions link is tapped.
   */
  public AnalyticsEventTracker analytics;

  /**
   * Inflates unattached so RecyclerView can attach the view, then delegates the child lookups to
   * the view constructor.
   */
  public WalkingStartViewHolder(@NonNull ViewGroup parent, int layoutResId, AnalyticsEventTracker analytics) {
    this(LayoutInflater.from(parent.getContext()).inflate(layoutResId, parent, false), analytics);
  }

  public WalkingStartViewHolder(@NonNull View view, AnalyticsEventTracker analytics) {
    super(view);
    this.analytics = analytics;

    legColourBar = view.findViewById(R.id.itineraryLegDetail_walkingStart_legColourBar);
    yourLocation = view.findViewById(R.id.itineraryLegDetail_walkingStart_yourLocation);
    streetName = view.findViewById(R.id.itineraryLegDetail_walkingStart_streetName);
    startTimeView = view.findViewById(R.id.itineraryLegDetail_walkingStart_startTimeView);
    distanceView = view.findViewById(R.id.itineraryLegDetail_walkingStart_distance);
    durationView = view.findViewById(R.id.itineraryLegDetail_walkingStart_duration);
    directionsLink = view.findViewById(R.id.itineraryLegDetail_walkingStart_directions_link);

  }

  @Override
  public void bind(@NonNull Row<WalkingLegDepartureItem> row, boolean isFirstRow)
  {
    final WalkingLegDepartureItem listItem = row.getItem();

    // Theme-dependent context and resources come from the bar view.
    Context context = legColourBar.getContext();
    Resources resources = legColourBar.getResources();

    // The start bar uses the secondary theme colour for both painter colours; no line colour is
    // taken from the item.
    int colour =
        resources.getColor(R.color.onWindowBackgroundColourSecondary);
    LegColourVerticalBarView.BarPainter painter =
        new LegColourVerticalBarView.TopStopBar(colour, colour, true);
    legColourBar.setPainter(painter);

    startTimeView.setText(TimeFormatter.formatTime(context, listItem.getStartDate()));
    // The display name goes in the location heading and the start name in the street line below
    // it.
    yourLocation.setText(listItem.getDisplayName());
    streetName.setText(listItem.getStartName());

    durationView.setText(formatDuration(resources, listItem.getDurationSeconds()));
    // The listener is installed before the distance is set; the caught exception below cannot
    // prevent it from being attached.
    directionsLink.setOnClickListener(
        v -> {
          Bundle bundle = ItineraryDetailsWalkingDirectionsFragment.createArguments(
              listItem.getWalkingLeg());
          Navigation.findNavController(itemView).navigate(
              R.id.action_nav_itineraryDetailsFragment_to_nav_itineraryDetailsFragment_walkingDirections,
              bundle);

          // Analytics is recorded after navigation, against the itinerary-details screen label.
          analytics.track(ButtonClickEventBuilder.create(v.getContext())
                  .named("View Walking Directions")
                  .onResource(R.string.nav_label_itinerary_details));
        });

    // A missing distance unit clears the text rather than leaving an old value on a reused holder.
    try {
      distanceView.setText(formatDistance(resources, listItem.getUnitType()));
    } catch (TapiHelper.RequiredUnitNotFoundException e) {
      distanceView.setText(null);
    }
  }
}
