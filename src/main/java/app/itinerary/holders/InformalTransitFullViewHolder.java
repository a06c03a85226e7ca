/*
 * Binds one informal transit leg whose departure and arrival both fit in a single row, using views
 * looked up by id from an inflated layout. bind first sets the condensed itinerary. It then picks
 * the colour bar painter and top margins from isShowDetails. Next it chooses between a
 * headway-based frequency and an absolute departure time, depending on whether the leg has
 * estimated duration data. Last, it fills each end's stop name from the kind of waypoint at that
 * end. Every view is written on every bind, so a recycled holder keeps nothing from its previous
 * row.
 */
package app.itinerary.holders;

import android.content.res.Resources;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.constraintlayout.widget.ConstraintLayout;

import journey.list.Row;
import app.itinerary.legs.HailingFullItem;
import app.map.TimeFormatter;
import org.joda.time.Instant;

import com.pellerex.algoa.R;
import com.pellerex.kobold.views.CondensedItineraryView;
import com.pellerex.kobold.views.LegColourVerticalBarView;

import pellerex.transportapi.domain.EstimatedDurationData;

public final class InformalTransitFullViewHolder extends ItemViewHolder<HailingFullItem> {

    /**
     * The layout whose ids the View constructor looks up; a layout passed as resourceId without
     * those ids leaves the matching fields null.
     */
    public static final int layoutRes = R.layout.itinerary_detail_transit_informal_full_item_view;

    // start
    public TextView departureTimeLabel;
    public TextView departureTimeView;
    public TextView departureStopName;
    public TextView departureAgencyName;

    // end
    public TextView arrivalTimeView;
    public TextView arrivalStopName;
    public TextView arrivalAgencyName;

    public LegColourVerticalBarView colourBar;
    public CondensedItineraryView condensedItinerary;

    public InformalTransitFullViewHolder(@NonNull View root) {
        super(root);

        colourBar = root.findViewById(R.id.itineraryLegDetail_informalTransitFull_legColourBar);

        departureStopName = root.findViewById(R.id.itineraryLegDetail_informalTransitFull_stopDepartingFromName);
        departureAgencyName = root.findViewById(R.id.itineraryLegDetail_informalTransitFull_stopDepartingFrom_agencyName);
        departureTimeLabel = root.findViewById(R.id.itineraryLegDetail_informalTransitFull_departureTimeLabel);
        departureTimeView = root.findViewById(R.id.itineraryLegDetail_informalTransitFull_departureTimeView);

        arrivalStopName = root.findViewById(R.id.itineraryLegDetail_informalTransitFull_stopArrivingOnName);
        arrivalAgencyName = root.findViewById(R.id.itineraryLegDetail_informalTransitFull_stopArrivingOn_agencyName);
        arrivalTimeView = root.findViewById(R.id.itineraryLegDetail_informalTransitFull_arrivalTimeView);

        condensedItinerary = root.findViewById(R.id.itineraryLegDetail_informalTransitFull_condensedItinerary);
    }

    /**
     * Inflates with attachToRoot false, because RecyclerView attaches item views itself.
     */
    public InformalTransitFullViewHolder(@NonNull ViewGroup parent, int resourceId) {
        this(LayoutInflater.from(parent.getContext()).inflate(resourceId, parent, false));
    }


    @Override
    public void bind(@NonNull Row<HailingFullItem> row, boolean isSelected) {
        HailingFullItem item = row.getItem();

        // One Resources instance from the bar's context serves every colour, dimension and string
        // lookup below.
        Resources r = colourBar.getResources();
        condensedItinerary.setSingleLeg(item.getLeg());

        int onBackgroundFadedColor = r.getColor(R.color.onWindowBackgroundColourSecondary);
        int leg_color = item.getColor();

        // With details shown, the stop name and the bar move down one standard dimension and the
        // bar is drawn only in the leg colour. Otherwise both margins go back to zero and the
        // first colour given to the painter is the faded secondary colour. Both branches set the
        // margin explicitly, because layout params survive recycling.
        if (item.isShowDetails()) {
            ConstraintLayout.LayoutParams lp1 = (ConstraintLayout.LayoutParams) departureStopName.getLayoutParams();
            lp1.topMargin = r.getDimensionPixelSize(R.dimen.appWide_standard);
            departureStopName.setLayoutParams(lp1);

            ConstraintLayout.LayoutParams lp2 = (ConstraintLayout.LayoutParams) colourBar.getLayoutParams();
            lp2.topMargin = r.getDimensionPixelSize(R.dimen.appWide_standard);
            colourBar.setLayoutParams(lp2);

            colourBar.setPainter(new LegColourVerticalBarView.EndStopBar(leg_color, leg_color, false, leg_color));
        } else {
            ConstraintLayout.LayoutParams lp1 = (ConstraintLayout.LayoutParams) departureStopName.getLayoutParams();
            lp1.topMargin = 0;
            departureStopName.setLayoutParams(lp1);

            ConstraintLayout.LayoutParams lp2 = (ConstraintLayout.LayoutParams) colourBar.getLayoutParams();
            lp2.topMargin = 0;
            colourBar.setLayoutParams(lp2);


            colourBar.setPainter(new LegColourVerticalBarView.DoubleStopBar(onBackgroundFadedColor, true, leg_color, leg_color, false, leg_color));
        }

        // With estimated data the departure shows the headway through formatDuration. For example,
        // a 600 second headway becomes the short-minutes string for 10. A headway under 60 seconds
        // gives an empty string.
        if(item.getLeg().getEstimatedDurationData().isPresent()){
            EstimatedDurationData data = item.getLeg().getEstimatedDurationData().get();
            // getting frequency data

            departureTimeLabel.setText(R.string.itineraryDetailsView_itineraryItemView_informalTransitLeg_departureFrequencyTimeLabel);
            departureTimeView.setText(formatDuration(r, data.getHeadway().getStandardSeconds()));
        }
        else{
            departureTimeLabel.setText(R.string.itineraryDetailsView_itineraryItemView_informalTransitLeg_departTimeLabel);
            departureTimeView.setText(TimeFormatter.formatAbsoluteTime(departureTimeView.getContext(), new Instant(item.getDepartureDate())));
        }

        // This repeats the earlier presence check. With estimated data the arrival time goes
        // inside the approximate-arrival string, and without it the arrival is shown as a plain
        // absolute time.
        if(item.getLeg().getEstimatedDurationData().isPresent()) {
            String arrivingTime = TimeFormatter.formatAbsoluteTime(arrivalTimeView.getContext(), new Instant(item.getArrivalDate()));
            arrivalTimeView.setText(r.getString(R.string.itineraryDetailsView_itineraryItemView_informalTransitLeg_arriveTimeApproximate, arrivingTime));
        }
        else{
            arrivalTimeView.setText(TimeFormatter.formatAbsoluteTime(arrivalTimeView.getContext(), new Instant(item.getArrivalDate())));
        }

        // The departure name is the first stop's name for a stop, the hail label for a hailing
        // point, and an empty string otherwise, which clears text left by a recycled row.
        if(item.isFirstWaypointStop()){
            departureStopName.setText(item.getFirstStopName());
        }
        else if(item.isFirstWaypointHailing()) {
            departureStopName.setText(R.string.itineraryDetailsView_itineraryItemView_informalTransitLeg_hailShareTaxi);
        }
        else {
            departureStopName.setText("");
        }
        departureAgencyName.setText(item.getAgencyName());

        // The arrival end follows the same three cases with the last waypoint, using the get-off
        // label for a hailed drop-off.
        if(item.isLastWaypointStop()){
            arrivalStopName.setText(item.getLastStopName());
        }
        else if(item.isLastWaypointHailing()) {
            arrivalStopName.setText(R.string.itineraryDetailsView_itineraryItemView_informalTransitLeg_getOffShareTaxi);
        }
        else {
            arrivalStopName.setText("");
        }
        // Both ends show the same agency name, because the item has only one.
        arrivalAgencyName.setText(item.getAgencyName());
    }
}
