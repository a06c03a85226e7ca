/*
 * Renders the start of a transit leg: departure time, first stop and agency, the condensed
 * itinerary, the duration, the intermediate stop count with expand arrows, and an optional
 * timetables link. The constructor makes the holder the click listener for the condensed
 * itinerary, stop count, duration and arrows, and getLeg returns the leg of the item stored by the
 * latest bind. bind stores the item first, then picks margins and a top or middle bar painter from
 * isShowDetails, and sets the arrows and timetables link from the item's state.
 */
package app.itinerary.holders;

import android.content.res.Resources;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import journey.list.Row;
import app.itinerary.legs.TransitFormalStartItem;
import app.map.TimeFormatter;

import com.pellerex.algoa.R;
import com.pellerex.kobold.views.CondensedItineraryView;
import com.pellerex.kobold.views.ExpandCollapseArrowsView;
import com.pellerex.kobold.views.LegColourVerticalBarView;

import pellerex.transportapi.domain.Stop;
import pellerex.transportapi.domain.TransitLeg;

/**
 * A {@link ItemViewHolder} that can be used to display a transit item that shows
 * a start time, the first stop name and the agency, as well as a collapsed list of stops in between.
 * It also shows the total travel time and the amount of stops.
 */
public final class FormalTransitStartViewHolder extends ItemViewHolder<TransitFormalStartItem>
{
    public static final int LAYOUT_ID = R.layout.itinerary_detail_transit_formal_start_item_view;

    public TextView stopNameView;
    public TextView agencyNameView;
    public TextView arrivalTimeView;
    public TextView transitDurationView;
    public TextView numStopsView;
    public TextView timetablesView;
    public ExpandCollapseArrowsView expandCollapseArrows;
    public LegColourVerticalBarView colourBar;
    public CondensedItineraryView condensedItinerary;
    /**
     * Holds the item's first stop; the timetables click handler reads it when tapped, not when
     * bound.
     */
    @Nullable public Stop stop;
    /**
     * Null until the first bind; getLeg relies on it.
     */
    @Nullable public TransitFormalStartItem boundItem;

    /**
     * Creates a new instance with the specified root view.
     */
    public FormalTransitStartViewHolder(@NonNull View itemView)
    {
        super(itemView);
        colourBar            = itemView.findViewById(R.id.itineraryLegDetail_formalTransitStart_legColourBar);
        stopNameView         = itemView.findViewById(R.id.itineraryLegDetail_formalTransitStart_stopName);
        agencyNameView       = itemView.findViewById(R.id.itineraryLegDetail_formalTransitStart_stopAgencyName);
        arrivalTimeView      = itemView.findViewById(R.id.itineraryLegDetail_formalTransitStart_arrivalTimeView);
        condensedItinerary   = itemView.findViewById(R.id.itineraryLegDetail_formalTransitStart_condensedItinerary);
        expandCollapseArrows = itemView.findViewById(R.id.itineraryLegDetail_formalTransitStart_expand_collapse);
        transitDurationView  = itemView.findViewById(R.id.itineraryLegDetail_formalTransitStart_transitDuration);
        numStopsView         = itemView.findViewById(R.id.itineraryLegDetail_formalTransitStart_numStops);
        timetablesView       = itemView.findViewById(R.id.itineraryLegDetail_formalTransitStart_timetables);

        // Taps on these four views all go to the holder's own click handling.
        condensedItinerary.setOnClickListener(this);
        numStopsView.setOnClickListener(this);
        transitDurationView.setOnClickListener(this);
        expandCollapseArrows.setOnClickListener(this);
    }

    /**
     * Creates a new instance by inflating the root view.
     */
    public FormalTransitStartViewHolder(@NonNull ViewGroup parent, int layoutID)
    {
        this(LayoutInflater.from(parent.getContext()).inflate(layoutID, parent, false));
    }

    @Override
    @Nullable
    public TransitLeg getLeg()
    {
        // Returns null before any item has been bound.
        if (boundItem != null)
            return boundItem.getLeg();

        return null;
    }

    @Override
    public void bind(@NonNull Row<TransitFormalStartItem> row, boolean hasDestinationStop)
    {
        TransitFormalStartItem item = row.getItem();
        // Stored before the other views are filled so getLeg already reflects this row.
        boundItem = item;

        Resources resources = colourBar.getResources();
        stop = item.getFirstStop();
        int timeDateColour = resources.getColor(R.color.onWindowBackgroundColourSecondary);
        int dependentColour = item.getColor();

        // Both branches write the margins explicitly: with details the stop name and bar get the
        // standard top margin and a top-stop painter, without details the margins go to zero and a
        // middle-stop painter is used. This matters because a recycled holder would otherwise keep
        // another row's margin.
        if(item.isShowDetails())
        {
            //Add top margin
            ConstraintLayout.LayoutParams stopNameLayoutParams = (ConstraintLayout.LayoutParams) stopNameView.getLayoutParams();
            // The dimension is resolved to whole pixels for the current density.
            stopNameLayoutParams.topMargin = resources.getDimensionPixelSize(R.dimen.appWide_standard);
            stopNameView.setLayoutParams(stopNameLayoutParams);

            ConstraintLayout.LayoutParams colourBarParams = (ConstraintLayout.LayoutParams) colourBar.getLayoutParams();
            colourBarParams.topMargin = resources.getDimensionPixelSize(R.dimen.appWide_standard);
            colourBar.setLayoutParams(colourBarParams);

            colourBar.setBarPainter(new LegColourVerticalBarView.TopStopBar(dependentColour, dependentColour, false));
        }
        else
        {
            //Remove top margin
            ConstraintLayout.LayoutParams stopNameLayoutParams = (ConstraintLayout.LayoutParams) stopNameView.getLayoutParams();
            stopNameLayoutParams.topMargin = 0;
            stopNameView.setLayoutParams(stopNameLayoutParams);

            ConstraintLayout.LayoutParams colourBarParams = (ConstraintLayout.LayoutParams) colourBar.getLayoutParams();
            colourBarParams.topMargin = 0;
            colourBar.setLayoutParams(colourBarParams);

            // The first colour of the middle-stop painter is the secondary text colour; the others
            // are the item colour.
            colourBar.setBarPainter(new LegColourVerticalBarView.MiddleStopBar(timeDateColour, true, dependentColour,
                dependentColour, false));
        }
        // This view receives the item's departure time, formatted the same way as the other rows'
        // times.
        arrivalTimeView.setText(TimeFormatter.formatTime(arrivalTimeView.getContext(), item.getDepartureDate()));

        condensedItinerary.setSingleLeg(item.getLeg());

        stopNameView.setText(item.getFirstStopName());
        agencyNameView.setText(item.getAgencyName());
        transitDurationView.setText(formatDuration(resources, item.getDurationSeconds()));

        // Subtracting the two end waypoints gives the stops in between: 6 waypoints give 4, 2 give
        // 0, and fewer than 2 would give a negative count.
        int numIntermediateStops = item.getWaypointCount() - 2;
        // The count serves as both the plural quantity and the format argument.
        String numStopsString =
                resources.getQuantityString(R.plurals.itineraryDetailsView_itineraryItemView_formalTransitLeg_numStopsPlural,
                                            numIntermediateStops, numIntermediateStops);
        numStopsView.setText(numStopsString);

        // An expanded item puts the arrows in their collapse state, a collapsed item in their
        // expand state.
        if (item.isExpanded())
            expandCollapseArrows.collapse();
        else
            expandCollapseArrows.expand();

        // INVISIBLE keeps the arrows' space so rows with and without intermediate stops line up.
        if (numIntermediateStops > 0)
            expandCollapseArrows.setVisibility(View.VISIBLE);
        else
            expandCollapseArrows.setVisibility(View.INVISIBLE);

        // Visibility and listener are set in both branches so recycled holders carry no link state
        // over.
        if (hasDestinationStop)
        {
            timetablesView.setVisibility(View.VISIBLE);
            timetablesView.setOnClickListener(v -> {
                // Both fields are read at tap time and nothing is sent while either is null.
                if (listener != null && stop != null) {
                    listener.onStopClicked(stop);
                }
            });
        }
        else
        {
            timetablesView.setVisibility(View.GONE);
            timetablesView.setOnClickListener(null);
        }
    }
}
