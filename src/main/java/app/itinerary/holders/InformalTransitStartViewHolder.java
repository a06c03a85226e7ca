/*
 * Binds the departure end of an informal transit leg into an inflated layout. bind chooses the
 * colour bar painter and top margins from isShowDetails. It shows either a headway-based frequency
 * or an absolute departure time, depending on whether the leg has estimated duration data. It then
 * sets the condensed itinerary, the departure stop name and the agency. Every view is written on
 * every bind, so nothing carries over when the holder is recycled.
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
import app.itinerary.legs.DepartureItem;
import app.map.TimeFormatter;
import org.joda.time.Instant;

import com.pellerex.algoa.R;
import com.pellerex.kobold.views.CondensedItineraryView;
import com.pellerex.kobold.views.LegColourVerticalBarView;

import pellerex.transportapi.domain.EstimatedDurationData;

public final class InformalTransitStartViewHolder extends ItemViewHolder<DepartureItem> {

    /**
     * The layout whose ids the View constructor looks up; any layout passed in its place must
     * define the same ids or the fields stay null.
     */
    public static final int layoutRes = R.layout.itinerary_detail_transit_informal_start_item_view;

    public TextView departureTimeLabel;
    public TextView departureTimeView;

    public TextView stopName;
    public TextView agencyName;

    public LegColourVerticalBarView colourBar;
    public CondensedItineraryView condensedItinerary;


    public InformalTransitStartViewHolder(@NonNull View root) {
        super(root);


        colourBar = root.findViewById(R.id.itineraryLegDetail_informalTransitStart_legColourBar);
        stopName = root.findViewById(R.id.itineraryLegDetail_informalTransitStart_stopName);
        agencyName = root.findViewById(R.id.itineraryLegDetail_informalTransitStart_stopAgencyName);
        departureTimeLabel = root.findViewById(R.id.itineraryLegDetail_informalTransitStart_departureTimeLabel);
        departureTimeView = root.findViewById(R.id.itineraryLegDetail_informalTransitStart_departureTimeView);

        condensedItinerary = root.findViewById(R.id.itineraryLegDetail_informalTransitStart_condensedItinerary);
    }

    /**
     * Inflates without attaching to the parent, because RecyclerView adds item views itself.
     */
    public InformalTransitStartViewHolder(@NonNull ViewGroup parent, int resourceId) {
        this(LayoutInflater.from(parent.getContext()).inflate(resourceId, parent, false));
    }


    @Override
    public void bind(@NonNull Row<DepartureItem> row, boolean isSelected) {
        DepartureItem item = row.getItem();

        Resources r = colourBar.getResources();
        int onBackgroundFadedColor = r.getColor(R.color.onWindowBackgroundColourSecondary);
        int leg_color = item.getColor();

        // With details shown, the stop name and the bar drop by one standard dimension and a
        // TopStopBar is drawn in the leg colour alone.
        if (item.isShowDetails()) {
            ConstraintLayout.LayoutParams lp = (ConstraintLayout.LayoutParams) stopName.getLayoutParams();
            lp.topMargin = r.getDimensionPixelSize(R.dimen.appWide_standard);
            stopName.setLayoutParams(lp);

            ConstraintLayout.LayoutParams lp2 = (ConstraintLayout.LayoutParams) colourBar.getLayoutParams();
            lp2.topMargin = r.getDimensionPixelSize(R.dimen.appWide_standard);
            colourBar.setLayoutParams(lp2);

            colourBar.setPainter(new LegColourVerticalBarView.TopStopBar(leg_color, leg_color, false));
        } else {
            // Without details, both margins are reset to zero, because params from an earlier bind
            // would otherwise remain. The MiddleStopBar then starts with the faded secondary
            // colour before the leg colour.
            ConstraintLayout.LayoutParams lp = (ConstraintLayout.LayoutParams) stopName.getLayoutParams();
            lp.topMargin = 0;
            stopName.setLayoutParams(lp);
            ConstraintLayout.LayoutParams lp2 = (ConstraintLayout.LayoutParams) colourBar.getLayoutParams();
            lp2.topMargin = 0;
            colourBar.setLayoutParams(lp2);
            colourBar.setPainter(new LegColourVerticalBarView.MiddleStopBar(onBackgroundFadedColor, true, leg_color, leg_color, false));
        }

        // A headway of 900 seconds is formatted as 15 short minutes under the frequency label.
        // Without estimated data, the departure date is shown as an absolute time under the depart
        // label instead.
        if(item.getLeg().getEstimatedDurationData().isPresent()){
            EstimatedDurationData data = item.getLeg().getEstimatedDurationData().get();
            // getting frequency data

            departureTimeLabel.setText(R.string.itineraryDetailsView_itineraryItemView_informalTransitLeg_departureFrequencyTimeLabel);
            departureTimeView.setText(formatDuration(r, data.getHeadway().getStandardSeconds()));
        }
        else {
            departureTimeLabel.setText(R.string.itineraryDetailsView_itineraryItemView_informalTransitLeg_departTimeLabel);
            departureTimeView.setText(TimeFormatter.formatAbsoluteTime(departureTimeView.getContext(), new Instant(item.getDepartureDate())));
        }

        // The condensed itinerary gets the item's single leg on every bind.
        condensedItinerary.setSingleLeg(item.getLeg());
        // Text is set only for a stop or a hailing point. Otherwise the view is cleared.
        if(item.isFirstWaypointStop()){
            stopName.setText(item.getFirstStopName());
        }
        else if(item.isFirstWaypointHailing()) {
            stopName.setText(R.string.itineraryDetailsView_itineraryItemView_informalTransitLeg_hailShareTaxi);
        }
        else {
            stopName.setText("");
        }

        // The agency name is set in every case, including when the stop name has been cleared.
        agencyName.setText(item.getAgencyName());
    }
}
