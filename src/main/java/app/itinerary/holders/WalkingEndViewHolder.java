/*
 * Binds the row that ends a transit leg and starts the final walk to the destination. It shows the
 * leg's arrival time and stop, then the walk's duration, distance and end time, and the
 * destination address and custom name. It also wires a directions link that navigates to the
 * walking directions screen and records a button-click analytics event. The tracker passes through
 * both constructors and is used only by that link.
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
import journey.list.Row;
import app.itinerary.legs.WalkingEndItem;
import app.map.TimeFormatter;
import org.joda.time.Instant;

import com.pellerex.algoa.R;
import com.pellerex.kobold.helpers.TapiHelper;
import com.pellerex.kobold.ui.itineraryDetail.ItineraryDetailsWalkingDirectionsFragment;
import com.pellerex.kobold.views.LegColourVerticalBarView;

import pellerex.transportapi.domain.Mode;

public final class WalkingEndViewHolder extends ItemViewHolder<WalkingEndItem> {

    /**
     * The layout whose ids the View constructor looks up; each field stays null if its id is
     * missing.
     */
    public static final int layoutRes = R.layout.itinerary_detail_walking_end_item_view;

    public TextView arrivalTimeView;
    public TextView arrivingStopName;
    public TextView agencyName;
    public TextView duration;
    public TextView distance;
    public TextView destination;
    public TextView destinationStreetName;
    public TextView directionsLink;
    public TextView endTimeView;

    public LegColourVerticalBarView colourBar;

    public AnalyticsEventTracker tracker;

    public WalkingEndViewHolder(@NonNull View root, AnalyticsEventTracker tracker) {
        super(root);
        this.tracker = tracker;

        colourBar = root.findViewById(R.id.itineraryLegDetail_walkingEnd_legColourBar);

        arrivingStopName = root.findViewById(R.id.itineraryLegDetail_walkingEnd_stopArrivingOnName);
        agencyName = root.findViewById(R.id.itineraryLegDetail_walkingEnd_stopAgencyName);
        arrivalTimeView = root.findViewById(R.id.itineraryLegDetail_walkingEnd_arrivalTimeView);
        distance = root.findViewById(R.id.itineraryLegDetail_walkingEnd_distance);
        duration = root.findViewById(R.id.itineraryLegDetail_walkingEnd_duration);
        directionsLink = root.findViewById(R.id.itineraryLegDetail_walkingEnd_directions_link);
        destination = root.findViewById(R.id.itineraryLegDetail_walkingEnd_destination);
        destinationStreetName = root.findViewById(R.id.itineraryLegDetail_walkingEnd_destinationStreetName);
        endTimeView = root.findViewById(R.id.itineraryLegDetail_walkingEnd_endTimeView);
    }

    public WalkingEndViewHolder(@NonNull ViewGroup parent, int resourceId, AnalyticsEventTracker tracker) {
        this(LayoutInflater.from(parent.getContext()).inflate(resourceId, parent, false), tracker);
    }


    @Override
    public void bind(@NonNull Row<WalkingEndItem> row, boolean isSelected) {
        WalkingEndItem item = row.getItem();

        // The context and resources come from the colour bar and serve every lookup below.
        Context c = colourBar.getContext();
        Resources r = colourBar.getResources();
        int onBackgroundFadedColor = r.getColor(R.color.onWindowBackgroundColourSecondary);
        int leg_color = item.getColor();

        // The painter starts with the leg colour and then switches to the faded secondary colour
        // for the remaining segments.
        colourBar.setPainter(new LegColourVerticalBarView.DoubleStopBar(leg_color, false, leg_color, onBackgroundFadedColor, true, onBackgroundFadedColor));

        // Walks shorter than one minute show an empty duration, because formatDuration returns an
        // empty string for them.
        duration.setText(formatDuration(r, item.getWalkingDurationSeconds()));

        // Arrival is shown as approximate for a share taxi leg or a hailed drop-off, and as an
        // exact absolute time otherwise.
        if(item.getLeg().getLine().getMode() == Mode.ShareTaxi || item.isLastWaypointHailing()){
            String arrivingTime = TimeFormatter.formatAbsoluteTime(arrivalTimeView.getContext(), new Instant(item.getArrivalDate()));
            arrivalTimeView.setText(r.getString(R.string.itineraryDetailsView_itineraryItemView_informalTransitLeg_arriveTimeApproximate, arrivingTime));
        }
        else{
            arrivalTimeView.setText(TimeFormatter.formatAbsoluteTime(c, new Instant(item.getArrivalDate())));
        }

        // The walk's own arrival time is shown here, separate from the leg's arrival time above.
        endTimeView.setText(TimeFormatter.formatAbsoluteTime(c, new Instant(item.getWalkingArrivalDate())));

        // When getWalkingRequiredUnit throws RequiredUnitNotFoundException, the distance text is
        // cleared, so a recycled row never shows an old distance.
        try {
            distance.setText(formatDistance(r, item.getWalkingRequiredUnit()));
        }
        catch (TapiHelper.RequiredUnitNotFoundException e){
            distance.setText(null);
        }

        // A stop shows its name and a hailed drop-off shows the get-off label. Any other case
        // clears the text.
        if(item.isLastWaypointStop()){
            arrivingStopName.setText(item.getLastStopName());
        }
        else if(item.isLastWaypointHailing()) {
            arrivingStopName.setText(R.string.itineraryDetailsView_itineraryItemView_informalTransitLeg_getOffShareTaxi);
        }
        else {
            arrivingStopName.setText("");
        }
        agencyName.setText(item.getAgencyName());

        destination.setText(item.getDisplayAddress());
        destinationStreetName.setText(item.getCustomLocationName());

        // The click listener is replaced on each bind and captures the current item, so a reused
        // holder opens directions for the walking leg of its latest row.
        directionsLink.setOnClickListener(view -> {
            Bundle bundle = ItineraryDetailsWalkingDirectionsFragment.createArguments(item.getWalkingLeg());

            // The nav controller is found from the clicked view's hierarchy, and the bundle built
            // from the walking leg is passed as the destination's arguments.
            Navigation.findNavController(view).navigate(R.id.action_nav_itineraryDetailsFragment_to_nav_itineraryDetailsFragment_walkingDirections, bundle);
            // The event is tracked after the navigate call, tagged with the itinerary details
            // label resource.
            tracker.track(ButtonClickEventBuilder.create(view.getContext()).named("View Walking Directions").onResource(R.string.nav_label_itinerary_details));
        });
    }

}
