/*
 * Supplies the day strip for the time dialog: a list of nine DateTime values running from
 * yesterday to seven days ahead, built once in the constructor from the current clock, each
 * keeping that moment's time of day. Positions 0 to 2 show the localized yesterday, today and
 * tomorrow strings, and later positions show a formatted date. indexOfDay maps a date to a
 * position, ignoring time of day. getDayAt maps a position back to a day and returns null out of
 * range, so callers can pass RecyclerView's -1 "no position" straight in.
 */
package app.timetable.timepicker.daypicker;

import android.content.res.Resources;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;

import com.pellerex.algoa.R;

import java.util.ArrayList;
import java.util.List;

import org.joda.time.DateTime;
import org.joda.time.DateTimeComparator;
import org.joda.time.format.DateTimeFormatter;
import org.joda.time.format.DateTimeFormatterBuilder;

public final class DayPickerAdapter extends RecyclerView.Adapter<DayPickerAdapter.DayViewHolder> {

    /**
     * Filled only by the constructor; position order matters because bind chooses its labels by
     * position.
     */
    public final List<DateTime> days = new ArrayList<>();

    public DayPickerAdapter() {
        // One clock reading is shared so every entry has the same time of day and they sit whole
        // days apart, e.g. index 3 is this moment plus two days.
        final DateTime currentTime = new DateTime();
        // Yesterday
        this.days.add(currentTime.minusDays(1));
        this.days.add(currentTime);  // Today
        this.days.add(currentTime.plusDays(1));
        this.days.add(currentTime.plusDays(2));
        this.days.add(currentTime.plusDays(3));
        this.days.add(currentTime.plusDays(4));
        this.days.add(currentTime.plusDays(5));
        this.days.add(currentTime.plusDays(6));
        this.days.add(currentTime.plusDays(7));
    }

    public int indexOfDay(@NonNull final DateTime aDay) {
        // The date-only comparator ignores time of day, so a selection today at 09:05 matches
        // index 1 even though that entry holds the construction time.
        final DateTimeComparator comparator = DateTimeComparator.getDateOnlyInstance();
        for (int i = 0; i < this.days.size(); i++) {
            if (comparator.compare(this.days.get(i), aDay) == 0) {
                return i;
            }
        }
        return -1;
    }

    @Nullable
    public DateTime getDayAt(int position) {
        // Out-of-range positions, such as -1 before layout or 9 past the end, give null instead of
        // throwing.
        if (position >= 0 && position < this.days.size()) {
            return this.days.get(position);
        } else {
            return null;
        }
    }

    @Override
    @NonNull
    public DayViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new DayViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.day_picker_item_row_item_view, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull DayViewHolder holder, int position) {
        // The position is passed along because the first three labels depend on the slot, not on
        // the date.
        holder.bind(this.days.get(position), position);
    }

    @Override
    public int getItemCount() {
        return this.days.size();
    }

    public class DayViewHolder extends RecyclerView.ViewHolder {

        public TextView dayView;

        public DayViewHolder(@NonNull View itemView) {
            super(itemView);
            dayView = itemView.findViewById(R.id.dayPickerRow_dayView);
        }

        public void bind(@NonNull final DateTime aDay, final int position) {
            final Resources resources = dayView.getResources();
            // Labels are picked by slot, matching the constructor's order of yesterday, today and
            // tomorrow at indices 0, 1 and 2.
            if (position == 0) {
                dayView.setText(resources.getString(R.string.generic_yesterday));
            } else if (position == 1) {
                dayView.setText(resources.getString(R.string.generic_today));
            } else if (position == 2) {
                dayView.setText(resources.getString(R.string.generic_tomorrow));
            } else {
                // Builds a pattern of abbreviated weekday, day of month zero-padded to two digits,
                // abbreviated month and a four-digit year, separated by single spaces; the names
                // come from the default locale because no locale is set.
                final DateTimeFormatter formatter = new DateTimeFormatterBuilder()
                        .appendDayOfWeekShortText()
                        .appendLiteral(' ')
                        .appendDayOfMonth(2)
                        .appendLiteral(' ')
                        .appendMonthOfYearShortText()
                        .appendLiteral(' ')
                        .appendYear(4, 4)
                        .toFormatter();
                dayView.setText(aDay.toString(formatter));
            }
        }
    }
}
