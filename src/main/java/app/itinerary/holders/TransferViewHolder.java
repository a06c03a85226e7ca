/*
 * Binds the arrival end of a transit leg where the trip continues with another leg. It draws the
 * colour bar and shows the arrival time, which is marked approximate for share taxis and hailed
 * drop-offs. It also shows the arrival stop name, chosen from the kind of the last waypoint, and
 * the agency name.
 */
package app.itinerary.holders;

import android.content.res.Resources;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;

import journey.list.Row;
import app.itinerary.legs.TransferItem;
import app.map.TimeFormatter;
import org.joda.time.Instant;

import com.pellerex.algoa.R;
import com.pellerex.kobold.views.LegColourVerticalBarView;

import pellerex.transportapi.domain.Mode;

public final class TransferViewHolder extends ItemViewHolder<TransferItem> {

    /**
     * The layout whose ids the View constructor resolves into the fields below.
     */
    public static final int layoutRes = R.layout.itinerary_detail_transfer_item_view;

    public TextView arrivalTimeView;
    public TextView arrivingStopName;
    public TextView agencyName;

    public LegColourVerticalBarView colourBar;

    public TransferViewHolder(@NonNull View root) {
        super(root);

        colourBar = root.findViewById(R.id.itineraryLegDetail_formalTransitTransfer_legColourBar);

        arrivingStopName = root.findViewById(R.id.itineraryLegDetail_formalTransitTransfer_stopArrivingOnName);
        agencyName = root.findViewById(R.id.itineraryLegDetail_formalTransitTransfer_busStopAgencyName);

        arrivalTimeView = root.findViewById(R.id.itineraryLegDetail_formalTransitTransfer_arrivalTimeView);
    }

    public TransferViewHolder(@NonNull ViewGroup parent, int resourceId) {
        this(LayoutInflater.from(parent.getContext()).inflate(resourceId, parent, false));
    }


    @Override
    public void bind(@NonNull Row<TransferItem> row, boolean isSelected) {
        TransferItem item = row.getItem();

        Resources r = colourBar.getResources();
        int onBackgroundFadedColor = r.getColor(R.color.onWindowBackgroundColourSecondary);
        int leg_color = item.getColor();

        // The painter begins with the leg colour and ends with the faded secondary colour, the
        // reverse of the order used for the start row's MiddleStopBar.
        colourBar.setPainter(new LegColourVerticalBarView.MiddleStopBar(leg_color, false, leg_color, onBackgroundFadedColor, true));

        // Either condition is enough: a share taxi leg that ends at a named stop still gets the
        // approximate-arrival string. This line requires the leg to have a line.
        if(item.getLeg().getLine().getMode() == Mode.ShareTaxi || item.isLastWaypointHailing()){
            String arrivingTime = TimeFormatter.formatAbsoluteTime(arrivalTimeView.getContext(), new Instant(item.getArrivalDate()));
            arrivalTimeView.setText(r.getString(R.string.itineraryDetailsView_itineraryItemView_informalTransitLeg_arriveTimeApproximate, arrivingTime));
        }
        else{
            // Other modes show the arrival date as a plain absolute time.
            arrivalTimeView.setText(TimeFormatter.formatAbsoluteTime(arrivalTimeView.getContext(), new Instant(item.getArrivalDate())));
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
        // The agency name is set even when the stop name is cleared.
        agencyName.setText(item.getAgencyName());
    }

}
