/*
 * Binds one intermediate stop of a transit leg into an inflated row. bind reads the StopItem from
 * the row, writes its stop name and formatted arrival time into two text views, and gives the
 * vertical colour bar a split-stop painter in the item's colour. The parent-taking constructor
 * inflates the layout and delegates to the view constructor, which looks up the three child views
 * once so every later bind can reuse them.
 */
package app.itinerary.holders;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;

import journey.list.Row;
import app.itinerary.legs.StopItem;
import app.map.TimeFormatter;

import com.pellerex.algoa.R;
import com.pellerex.kobold.views.LegColourVerticalBarView;

/**
 * A {@link ItemViewHolder} that can be used to display a expanded intermediate stop.
 */
public final class FormalIntermediateStopViewHolder extends ItemViewHolder<StopItem>
{
    public static final int LAYOUT_ID = R.layout.itinerary_detail_transit_formal_intermediate_stop_item_view;

    public TextView stopNameView;
    public TextView arrivalTimeView;
    public LegColourVerticalBarView colourBar;

    /**
     * Creates a new instance with the specified root view.
     */
    public FormalIntermediateStopViewHolder(@NonNull View itemView)
    {
        super(itemView);
        stopNameView    = itemView.findViewById(R.id.itineraryLegDetail_formalTransit_intermediateStop_stopName);
        arrivalTimeView = itemView.findViewById(R.id.itineraryLegDetail_formalTransit_intermediateStop_arrivalTime);
        colourBar       = itemView.findViewById(R.id.itineraryLegDetail_formalTransit_intermediateStop_legColourBar);
    }

    /**
     * Creates a new instance by inflating the root view.
     */
    public FormalIntermediateStopViewHolder(@NonNull ViewGroup parent, int layoutID)
    {
        // attachToRoot is false, so the parent only supplies layout parameters and the inflated
        // view is returned unattached.
        this(LayoutInflater.from(parent.getContext()).inflate(layoutID, parent, false));
    }

    @Override
    public void bind(@NonNull Row<StopItem> row, boolean hasDestinationStop)
    {
        StopItem item = row.getItem();
        // Any view of this holder shares the same context, so the colour bar's context serves for
        // time formatting.
        Context context = colourBar.getContext();

        stopNameView.setText(item.getStopName());
        arrivalTimeView.setText(TimeFormatter.formatTime(context, item.getArrivalDate()));

        // A new painter is built on every bind, so a recycled holder never keeps the previous
        // stop's colour.
        colourBar.setBarPainter(new LegColourVerticalBarView.SplitStopBar(item.getColor()));
    }
}
