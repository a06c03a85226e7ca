/*
 * Shows the terminating row of a transit leg. bind takes the TransitEndItem, stores the item's
 * first stop, paints the colour bar as a bottom stop in the item colour, and fills the arrival
 * time, last stop name and agency. The timetables link is visible only when hasDestinationStop is
 * true, and its click handler reads the stored stop and the inherited listener at tap time rather
 * than at bind time.
 */
package app.itinerary.holders;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import journey.list.Row;
import app.itinerary.legs.TransitEndItem;
import app.map.TimeFormatter;

import com.pellerex.algoa.R;
import com.pellerex.kobold.views.LegColourVerticalBarView;

import pellerex.transportapi.domain.Stop;

/**
 * A {@link ItemViewHolder} that displays the terminating item of a transit leg: the arrival
 * time, the stop name and the agency.
 */
public final class FormalTransitEndViewHolder extends ItemViewHolder<TransitEndItem>
{
    public static final int LAYOUT_ID = R.layout.itinerary_detail_transit_formal_end_item_view;

    public TextView stopNameView;
    public TextView agencyNameView;
    public TextView arrivalTimeView;
    public TextView timetablesView;
    public LegColourVerticalBarView colourBar;
    /**
     * Overwritten on every bind with the item's first stop; may stay null if the item has none,
     * which the click handler checks.
     */
    @Nullable public Stop stop;

    /**
     * Creates a new instance with the specified root view.
     */
    public FormalTransitEndViewHolder(@NonNull View itemView)
    {
        super(itemView);
        colourBar       = itemView.findViewById(R.id.itineraryLegDetail_formalTransitEnd_legColourBar);
        stopNameView    = itemView.findViewById(R.id.itineraryLegDetail_formalTransitEnd_stopArrivingOnName);
        agencyNameView  = itemView.findViewById(R.id.itineraryLegDetail_formalTransitEnd_stopArrivingOn_agencyName);
        arrivalTimeView = itemView.findViewById(R.id.itineraryLegDetail_formalTransitEnd_arrivalTimeView);
        timetablesView  = itemView.findViewById(R.id.itineraryLegDetail_formalTransitEnd_timetables);
    }

    /**
     * Creates a new instance by inflating the root view.
     */
    public FormalTransitEndViewHolder(@NonNull ViewGroup parent, int layoutID)
    {
        this(LayoutInflater.from(parent.getContext()).inflate(layoutID, parent, false));
    }

    @Override
    public void bind(@NonNull Row<TransitEndItem> row, boolean hasDestinationStop)
    {
        TransitEndItem item = row.getItem();
        stop = item.getFirstStop();

        int dependentColour = item.getColor();
        // The item colour is passed for both colour arguments of the bottom-stop painter.
        colourBar.setBarPainter(new LegColourVerticalBarView.BottomStopBar(dependentColour, false, dependentColour));

        arrivalTimeView.setText(TimeFormatter.formatTime(arrivalTimeView.getContext(), item.getArrivalDate()));

        stopNameView.setText(item.getLastStopName());

        agencyNameView.setText(item.getAgencyName());

        // Both branches set visibility and listener explicitly because a recycled holder would
        // otherwise keep the previous row's link state.
        if (hasDestinationStop)
        {
            timetablesView.setVisibility(View.VISIBLE);
            timetablesView.setOnClickListener(v -> {
                // Reading the fields inside the lambda means a tap after rebinding reports the
                // current row's stop; nothing is sent while either field is null.
                if (listener != null && stop != null) {
                    listener.onStopClicked(stop);
                }
            });
        }
        else
        {
            timetablesView.setVisibility(View.GONE);
            // Clearing the listener stops a hidden link left over from an earlier bind from still
            // firing.
            timetablesView.setOnClickListener(null);
        }
    }
}
