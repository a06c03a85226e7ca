/*
 * Shows a list of stop timetables in a RecyclerView, one row per entry with the formatted arrival
 * time and a condensed vehicle and line view, and passes row taps to an optional listener. The
 * adapter keeps its own copy of the entries: setTimetables replaces the contents, clearTimetables
 * empties them, and both redraw every row. Each time a row is bound it gets a new click lambda
 * that captures the entry shown at that moment. The holder receives the item view's click and
 * relays it to that lambda, which reads the adapter's listener only when the tap happens.
 */
package app.timetable.stoptimetable;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.LayoutRes;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;

import app.map.TimeFormatter;

import com.pellerex.algoa.R;
import com.pellerex.kobold.views.CondensedItineraryView;

import java.util.ArrayList;
import java.util.List;

import pellerex.transportapi.domain.StopTimetable;

public final class TimetableAdapter extends RecyclerView.Adapter<TimetableAdapter.TimetableViewHolder> {

    /**
     * getItemCount and onBindViewHolder read this list directly, so an adapter position is an
     * index into it; any outside change needs a notify call before rows reflect it.
     */
    public final List<StopTimetable> timetables = new ArrayList<>();

    /**
     * Called when a timetable in the list is clicked.
     */
    public OnTimetableClickListener clickListener;

    /**
     * Copies the entries instead of keeping the caller's list, so later changes to the argument do
     * not alter the rows; notifyDataSetChanged rebinds everything because no per-item change is
     * computed.
     */
    public void setTimetables(@NonNull final List<StopTimetable> timetables) {
        this.timetables.clear();
        this.timetables.addAll(timetables);
        this.notifyDataSetChanged();
    }

    public void clearTimetables() {
        this.timetables.clear();
        this.notifyDataSetChanged();
    }

    @NonNull
    @Override
    public TimetableViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // attachToRoot is false because RecyclerView adds the row itself, while the parent still
        // supplies layout params for inflation.
        final View view = LayoutInflater.from(parent.getContext()).inflate(TimetableViewHolder.ROW_LAYOUT, parent, false);
        return new TimetableViewHolder(view);
    }

    /**
     * A listener you can add to be notified when a timetable in the view is clicked.
     */
    public void setOnTimetableClickListener(@Nullable OnTimetableClickListener clickListener) {
        this.clickListener = clickListener;
    }

    @Override
    public void onBindViewHolder(@NonNull TimetableViewHolder holder, int position) {
        final StopTimetable timetable = this.timetables.get(position);
        holder.bind(timetable);
        // Replaced on every bind, so a recycled holder never reports the entry it showed before.
        holder.setClickListener(v -> {
            // Read when the tap happens rather than at bind time, so a listener set or cleared
            // after binding takes effect on rows already on screen.
            if (this.clickListener != null) {
                this.clickListener.onTimetableClick(timetable);
            }
        });
    }

    @Override
    public int getItemCount() {
        return this.timetables.size();
    }

    public class TimetableViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

        @LayoutRes
        public static final int ROW_LAYOUT = R.layout.timetable_row_item_view;

        public TextView timeView;
        public CondensedItineraryView itineraryView;

        @Nullable
        public View.OnClickListener clickListener;

        public TimetableViewHolder(@NonNull View itemView) {
            super(itemView);
            timeView = itemView.findViewById(R.id.timetableRow_timeView);
            itineraryView = itemView.findViewById(R.id.timetableRow_condensedItineraryView);
            // The holder registers itself once; per-bind behaviour changes only through
            // clickListener, so the item view's listener never needs resetting.
            itemView.setOnClickListener(this);
        }

        public void setClickListener(@Nullable View.OnClickListener clickListener) {
            this.clickListener = clickListener;
        }

        @Override
        public void onClick(View v) {
            if (this.clickListener != null) {
                this.clickListener.onClick(v);
            }
        }

        public void bind(@NonNull final StopTimetable timetable) {
            // The arrival time is turned into a java.util.Date for TimeFormatter, using the row's
            // own context.
            final String time = TimeFormatter.formatTime(this.timeView.getContext(), timetable.getArrivalTime().toDate());
            this.timeView.setText(time);
            this.itineraryView.setLine(timetable.getVehicle(), timetable.getLine());
        }
    }

    public interface OnTimetableClickListener {
        void onTimetableClick(@NonNull StopTimetable timetable);
    }

}
