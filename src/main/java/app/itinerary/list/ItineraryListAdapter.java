/*
 * Lists whole itineraries in a RecyclerView, one ItineraryViewHolder per itinerary, and supplies
 * static helpers that turn an itinerary into a short duration string and a first-step instruction.
 * The adapter keeps its own copy of the list, which setItineraries replaces and clear empties.
 * Each bind gives the holder a click listener for that row. Taps on the row or its condensed view
 * go through the holder's onClick to that listener, then to the ItineraryClickListener if one is
 * set. Durations are read in seconds, converted to milliseconds and split into hours and minutes
 * using the constants at the end of the class.
 */
package app.itinerary.list;

import android.content.Context;
import android.content.res.Resources;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import app.map.TimeFormatter;

import com.pellerex.algoa.R;
import com.pellerex.kobold.helpers.TapiHelper;
import com.pellerex.kobold.views.CondensedItineraryView;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import pellerex.transportapi.domain.HailingWaypoint;
import pellerex.transportapi.domain.Itinerary;
import pellerex.transportapi.domain.StopWaypoint;
import pellerex.transportapi.domain.TransitLeg;
import pellerex.transportapi.domain.TransitWaypoint;
import pellerex.transportapi.domain.UserSpecifiedWaypoint;
import pellerex.transportapi.domain.WalkingLeg;
import pellerex.transportapi.domain.Waypoint;

public final class ItineraryListAdapter
    extends RecyclerView.Adapter<ItineraryListAdapter.ItineraryBaseViewHolder>
{
  /**
   * The adapter's own list; callers' lists are copied in, not kept.
   */
  public final List<Itinerary> itineraries = new ArrayList<>();

  /**
   * May be null; taps are then ignored.
   */
  @Nullable
  public ItineraryClickListener itineraryClickListener;

  /**
   * Replaces the whole list with no diffing. Every row is rebound after notifyDataSetChanged() runs.
   */
  public void setItineraries(@NonNull List<Itinerary> itineraries)
  {
    this.itineraries.clear();
    this.itineraries.addAll(itineraries);
    notifyDataSetChanged();
  }

  /**
   * Takes effect on the next tap without rebinding, because the row listeners read this field when
   * clicked.
   */
  public void setItineraryClickListener(@Nullable ItineraryClickListener listener)
  {
    this.itineraryClickListener = listener;
  }

  /**
   * notifyDataSetChanged() runs only when items were actually removed, so clearing an already empty adapter does
   * nothing more.
   */
  public void clear()
  {
    boolean shouldNotify = !itineraries.isEmpty();
    itineraries.clear();
    if (shouldNotify) {
      notifyDataSetChanged();
    }
  }

  @Override
  @NonNull
  public ItineraryBaseViewHolder onCreateViewHolder(@NonNull ViewGroup parent, final int viewType)
  {
    RecyclerView.ViewHolder viewHolder = null;

    // Only type 0 is handled; the adapter does not override getItemViewType, and RecyclerView's
    // default returns 0 for every row.
    switch (viewType) {

      case ItineraryViewHolder.ITEM_TYPE:
        viewHolder =
            new ItineraryViewHolder(LayoutInflater.from(parent.getContext())
                .inflate(ItineraryViewHolder.LAYOUT_RES, parent, false));
        break;

      default:
        throw new RuntimeException("Invalid item type encountered!");
    }

    return (ItineraryBaseViewHolder) viewHolder;
  }

  @Override
  public void onBindViewHolder(@NonNull ItineraryBaseViewHolder holder, final int position)
  {
    // The listener captures the itinerary and position at bind time; since the list is only
    // replaced wholesale and fully rebound, the captured position matches the current list.
    holder.bind(itineraries.get(position), position);
    final Itinerary itin = itineraries.get(position);
    holder.setOnClickListener(
      v -> {
        if(itineraryClickListener != null) {
          itineraryClickListener.onItineraryClick(itin, position);
        }
      });
  }

  @Override
  public int getItemCount()
  {
    return itineraries.size();
  }

  /**
   * Example: 3725 seconds is 3,725,000 ms, which gives 1 hour and 125,000 ms left, or 2 minutes.
   * 90 seconds gives 1 minute, since minutes are rounded down.
   */
  public static String formatDuration(
      @NonNull Resources resources,
      long durationSeconds)
  {
    long durationMillis = 1000 * durationSeconds;

    if (durationMillis >= HOUR_MILLIS) {
      long hours = durationMillis / HOUR_MILLIS;
      long minutes = (durationMillis % HOUR_MILLIS) / MINUTE_MILLIS;

      return resources.getString(
          R.string.journeyView_itineraryListItem_hoursAndMinutesShort,
          hours,
          minutes);
    } else if (durationMillis >= MINUTE_MILLIS) {
      long minutes = durationMillis / MINUTE_MILLIS;

      return resources.getString(
          R.string.journeyView_itineraryListItem_minutesShort,
          minutes);
    } else {
      // Durations under a minute are shown as one minute
      return resources.getString(R.string.journeyView_itineraryListItem_minutesShort, 1);
    }
  }

  public static String getInstructionText(Itinerary itinerary, Context context){
    return buildInstructionText(itinerary, context);
  }

  /**
   * Checks three cases in order: a single walking leg, a transit first leg, and a transit second
   * leg after a non-transit first leg. Anything else returns an empty string, for example two
   * walking legs. So does a transit waypoint that is neither hailing nor stop.
   */
  @NonNull
  public static String buildInstructionText(@NonNull Itinerary itinerary, @NonNull Context context)
  {
    Waypoint firstWaypoint;
    String firstDepartureTime;
    String instruction = "";

    if (itinerary.getLegs().size() == 1 && itinerary.getLegs().get(0) instanceof WalkingLeg){
      // The cast requires the lone walking leg's first waypoint to be a UserSpecifiedWaypoint, or
      // it throws.
      firstWaypoint = (UserSpecifiedWaypoint) itinerary.getLegs().get(0).getFirstWaypoint();
      firstDepartureTime = TimeFormatter.formatTime(context, new Date(firstWaypoint.getDepartureTime().getMillis()));
      instruction = context.getResources().getString(R.string.journeyView_itineraryListItem_instructionalWalkOnly, firstDepartureTime);
    }
    else if (itinerary.getLegs().size() >= 1 && itinerary.getLegs().get(0) instanceof TransitLeg){
      firstWaypoint = (TransitWaypoint) itinerary.getLegs().get(0).getFirstWaypoint();
      // Waypoint times are converted to milliseconds and wrapped in a Date so TimeFormatter can
      // format them.
      firstDepartureTime = TimeFormatter.formatTime(context, new Date(firstWaypoint.getDepartureTime().getMillis()));
      if(firstWaypoint instanceof HailingWaypoint){
        instruction = context.getResources().getString(R.string.journeyView_itineraryListItem_instructionalInformalTransit, firstDepartureTime);
      }
      else if (firstWaypoint instanceof StopWaypoint){
        StopWaypoint temp = (StopWaypoint) firstWaypoint;
        // A stop waypoint names its stop and time; a hailing waypoint gives only the time.
        instruction = context.getResources().getString(R.string.journeyView_itineraryListItem_instructionalFormalTransit, temp.getStop().getName(), firstDepartureTime);
      }
    }
    // A leading walk leg: describe the first transit leg after it
    else if (itinerary.getLegs().size() > 1 && itinerary.getLegs().get(1) instanceof TransitLeg){
      firstWaypoint = (TransitWaypoint) itinerary.getLegs().get(1).getFirstWaypoint();
      firstDepartureTime = TimeFormatter.formatTime(context, new Date(firstWaypoint.getDepartureTime().getMillis()));
      if(firstWaypoint instanceof HailingWaypoint){
        instruction = context.getResources().getString(R.string.journeyView_itineraryListItem_instructionalInformalTransit, firstDepartureTime);
      }
      else if (firstWaypoint instanceof StopWaypoint){
        StopWaypoint temp = (StopWaypoint) firstWaypoint;
        instruction = context.getResources().getString(R.string.journeyView_itineraryListItem_instructionalFormalTransit, temp.getStop().getName(), firstDepartureTime);
      }
    }

    return instruction;
  }

  public interface ItineraryClickListener
  {
    void onItineraryClick(@NonNull Itinerary itinerary, final int position);
  }

  /**
   * Used by formatDuration; static constants are initialised before any call, even though they are
   * declared after it.
   */
  private static final long SECOND_MILLIS = 1000L;
  private static final long MINUTE_MILLIS = 60 * SECOND_MILLIS;
  private static final long HOUR_MILLIS = 60 * MINUTE_MILLIS;

  /**
   * Holders both receive a per-row click listener from the adapter and act as the listener for
   * their own views.
   */
  public static abstract class ItineraryBaseViewHolder
      extends RecyclerView.ViewHolder
      implements View.OnClickListener
  {
    public ItineraryBaseViewHolder(View itemView)
    {
      super(itemView);
    }

    public abstract void setOnClickListener(@Nullable View.OnClickListener listener);

    public abstract void bind(Itinerary itinerary, final int position);
  }

  public static final class ItineraryViewHolder
      extends ItineraryBaseViewHolder
  {
    public static final int ITEM_TYPE = 0;
    public static final int LAYOUT_RES = R.layout.journey_itenerary_list_item_view;

    public ViewGroup container;
    public CondensedItineraryView condensedItineraryView;
    public TextView timeDurationView;
    public TextView fareView;
    public TextView fromTimeToTimeView;
    public TextView instructionalView;
    @Nullable
    public View.OnClickListener clickListener;

    public ItineraryViewHolder(View itemView)
    {
      super(itemView);
      container = (ViewGroup) itemView.findViewById(R.id.container);
      condensedItineraryView = itemView.findViewById(R.id.condensed_itinerary_view);
      fromTimeToTimeView = itemView.findViewById(R.id.fromTimeToTimeTextView);
      timeDurationView = itemView.findViewById(R.id.timeDurationTextView);
      fareView = itemView.findViewById(R.id.farePriceTextView);
      instructionalView = itemView.findViewById(R.id.instructionalTextView);

      // The whole row and the condensed itinerary view both route taps to onClick.
      itemView.setOnClickListener(this);
      condensedItineraryView.setOnClickListener(this);
    }

    @Override
    public void setOnClickListener(@Nullable View.OnClickListener listener)
    {
      clickListener = listener;
    }

    @Override
    public void onClick(View v)
    {
      // Taps before the first bind, while no listener is set, are ignored.
      if (clickListener != null) {
        clickListener.onClick(v);
      }
    }

    @Override
    public void bind(Itinerary itinerary, final int position)
    {
      condensedItineraryView.setItinerary(itinerary);

      // The itinerary duration is read in whole seconds to match formatDuration.
      long duration = itinerary.getDuration().getStandardSeconds();

      timeDurationView.setText(
          formatDuration(timeDurationView.getResources(), duration));

      // When no total fare can be formatted, the absent value becomes null and the fare text is
      // cleared.
      fareView.setText(
          TapiHelper.formatTotalFare(itinerary, Locale.getDefault()).orNull());

      Date departureDate = new Date(itinerary.getDepartureTime().getMillis());
      Date arrivalDate = new Date(itinerary.getArrivalTime().getMillis());
      Context context =  fromTimeToTimeView.getContext();
      // Departure and arrival times are joined with " - " into a single range string.
      String fromTimeToTime = TimeFormatter.formatTime(context, departureDate) + " - " + TimeFormatter.formatTime(context, arrivalDate);
      fromTimeToTimeView.setText(fromTimeToTime);

      instructionalView.setText(getInstructionText(itinerary, instructionalView.getContext()));

    }
  }

}
