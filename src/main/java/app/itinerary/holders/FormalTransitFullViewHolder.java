/*
 * Renders a whole transit leg in one row: departure time, first stop and agency at the top,
 * arrival time, last stop and agency at the bottom, and between them the condensed itinerary,
 * duration and intermediate stop count. The constructor registers the holder itself as click
 * listener on the condensed itinerary, stop count, duration and expand arrows, and getLeg exposes
 * the leg of the last bound item for that click handling. bind stores the item in boundItem first,
 * then switches margins and bar painter on isShowDetails, and sets the expand arrows and
 * timetables link from the item's state.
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
import app.itinerary.legs.TransitFullItem;
import app.map.TimeFormatter;

import com.pellerex.algoa.R;
import com.pellerex.kobold.views.CondensedItineraryView;
import com.pellerex.kobold.views.ExpandCollapseArrowsView;
import com.pellerex.kobold.views.LegColourVerticalBarView;

import pellerex.transportapi.domain.Stop;
import pellerex.transportapi.domain.TransitLeg;

/**
 * A {@link ItemViewHolder} that can be used to display a transit item that shows
 * a start time, the first stop name, the agency, as well as on arrival the date, name and agency.
 * It also shows the total travel time, the amount of stops, and if wanted a collapsed list of stops
 * in between.
 */
public final class FormalTransitFullViewHolder extends ItemViewHolder<TransitFullItem>
{
    public static final int LAYOUT_ID = R.layout.itinerary_detail_transit_formal_full_item_view;

    public TextView stopNameView;
    public TextView listedStopNameView;
    public TextView agencyNameView;
    public TextView listedAgencyNameView;
    public TextView transitDurationView;
    public TextView numStopsView;
    public TextView timetablesView;
    public TextView arrivalTimeView;
    public TextView departureTimeView;
    public CondensedItineraryView condensedItinerary;
    public LegColourVerticalBarView colourBar;
    public ExpandCollapseArrowsView expandCollapseArrows;
    /**
     * Holds the item's first stop from the latest bind; the timetables click handler reads it at
     * tap time.
     */
    @Nullable public Stop stop;
    /**
     * Null until the first bind, after which it always refers to the row currently shown.
     */
    @Nullable public TransitFullItem boundItem;

    /**
     * Creates a new instance with the specified root view.
     */
    public FormalTransitFullViewHolder(@NonNull View itemView)
    {
        super(itemView);
        colourBar              = itemView.findViewById(R.id.itineraryLegDetail_formalTransitFull_legColourBar);
        stopNameView           = itemView.findViewById(R.id.itineraryLegDetail_formalTransitFull_stopDepartingFromName);
        agencyNameView         = itemView.findViewById(R.id.itineraryLegDetail_formalTransitFull_stopDepartingFrom_agencyName);
        departureTimeView      = itemView.findViewById(R.id.itineraryLegDetail_formalTransitFull_departureTimeView);
        listedStopNameView     = itemView.findViewById(R.id.itineraryLegDetail_formalTransitFull_stopArrivingOnName);
        listedAgencyNameView   = itemView.findViewById(R.id.itineraryLegDetail_formalTransitFull_stopArrivingOn_agencyName);
        arrivalTimeView        = itemView.findViewById(R.id.itineraryLegDetail_formalTransitFull_arrivalTimeView);
        condensedItinerary     = itemView.findViewById(R.id.itineraryLegDetail_formalTransitFull_condensedItinerary);
        expandCollapseArrows   = itemView.findViewById(R.id.itineraryLegDetail_formalTransitFull_expand_collapse);
        transitDurationView    = itemView.findViewById(R.id.itineraryLegDetail_formalTransitFull_transitDuration);
        numStopsView           = itemView.findViewById(R.id.itineraryLegDetail_formalTransitFull_numStops);
        timetablesView         = itemView.findViewById(R.id.itineraryLegDetail_formalTransitFull_timetables);

        // The holder itself handles taps on these four views, so they share one inherited click
        // path.
        condensedItinerary.setOnClickListener(this);
        numStopsView.setOnClickListener(this);
        transitDurationView.setOnClickListener(this);
        expandCollapseArrows.setOnClickListener(this);
    }

    /**
     * Creates a new instance by inflating the root view.
     */
    public FormalTransitFullViewHolder(@NonNull ViewGroup parent, int layoutID)
    {
        this(LayoutInflater.from(parent.getContext()).inflate(layoutID, parent, false));
    }

    @Override
    @Nullable
    public TransitLeg getLeg()
    {
        // Before any bind this returns null, so callers reached through the click path must handle
        // a missing leg.
        if (boundItem != null)
            return boundItem.getLeg();

        return null;
    }

    @Override
    public void bind(@NonNull Row<TransitFullItem> row, boolean hasDestinationStop)
    {
        TransitFullItem item = row.getItem();
        // Stored before the rest of bind so getLeg matches the row now being shown.
        boundItem = item;
        stop = item.getFirstStop();

        Resources resources = colourBar.getResources();

        condensedItinerary.setSingleLeg(item.getLeg());

        // Used only by the double-stop painter in the branch without details.
        int timeDateColour = resources.getColor(R.color.onWindowBackgroundColourSecondary);
        int dependentColour = item.getColor();

        // Both branches write the top margins explicitly: with details the stop name and colour
        // bar get the standard margin and an end-stop painter, without details both margins go to
        // zero and a double-stop painter is used. Setting only one case would leave a margin from
        // a recycled row in place.
        if(item.isShowDetails())
        {
            //Add top margin
            ConstraintLayout.LayoutParams stopNameLayoutParams = (ConstraintLayout.LayoutParams) stopNameView.getLayoutParams();
            // The dimension resource is converted to whole pixels for the current display density.
            stopNameLayoutParams.topMargin = resources.getDimensionPixelSize(R.dimen.appWide_standard);
            // The params are set back so the view requests a new layout with the changed margin.
            stopNameView.setLayoutParams(stopNameLayoutParams);

            ConstraintLayout.LayoutParams colourBarParams = (ConstraintLayout.LayoutParams) colourBar.getLayoutParams();
            colourBarParams.topMargin = resources.getDimensionPixelSize(R.dimen.appWide_standard);
            colourBar.setLayoutParams(colourBarParams);

            colourBar.setBarPainter(new LegColourVerticalBarView.EndStopBar(dependentColour, dependentColour, false,
                dependentColour));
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

            // The painter's first colour is the secondary text colour and the remaining colour
            // arguments are the item colour.
            colourBar.setBarPainter(new LegColourVerticalBarView.DoubleStopBar(timeDateColour, true, dependentColour,
                dependentColour, false, dependentColour));
        }

        departureTimeView.setText(TimeFormatter.formatTime(departureTimeView.getContext(), item.getDepartureDate()));
        stopNameView.setText(item.getFirstStopName());
        agencyNameView.setText(item.getAgencyName());
        // The duration in seconds is turned into text by the inherited formatDuration helper.
        transitDurationView.setText(formatDuration(resources, item.getDurationSeconds()));

        // The two end waypoints are subtracted: a leg with 5 waypoints counts 3 intermediate
        // stops, one with 2 counts 0, and a count below 2 would give a negative number.
        int numIntermediateStops = item.getWaypointCount() - 2;
        // The count is both the plural selector and the format argument, so the locale's plural
        // rules choose the wording.
        String numStopsString =
                resources.getQuantityString(R.plurals.itineraryDetailsView_itineraryItemView_formalTransitLeg_numStopsPlural,
                                            numIntermediateStops, numIntermediateStops);
        numStopsView.setText(numStopsString);

        // The arrows are set opposite to the item's state: an expanded item puts them in the
        // collapse state, a collapsed one in the expand state.
        if (item.isExpanded())
            expandCollapseArrows.collapse();
        else
            expandCollapseArrows.expand();

        // INVISIBLE rather than GONE keeps the arrows' space, so the layout does not shift for
        // legs without intermediate stops.
        if (numIntermediateStops > 0)
            expandCollapseArrows.setVisibility(View.VISIBLE);
        else
            expandCollapseArrows.setVisibility(View.INVISIBLE);

        arrivalTimeView.setText(TimeFormatter.formatTime(arrivalTimeView.getContext(), item.getArrivalDate()));
        listedStopNameView.setText(item.getLastStopName());
        // The same agency name is shown beside both the departure and the arrival stop.
        listedAgencyNameView.setText(item.getAgencyName());

        // Visibility and listener are reset in both branches so a recycled holder carries no link
        // state over from another row.
        if (hasDestinationStop)
        {
            timetablesView.setVisibility(View.VISIBLE);
            timetablesView.setOnClickListener(v -> {
                if (listener != null && stop != null) {
                    listener.onStopClicked(stop);
                }
            });
        } else {
            timetablesView.setVisibility(View.GONE);
            // Removing the listener keeps a hidden link from an earlier bind from firing.
            timetablesView.setOnClickListener(null);
        }
    }
}
