/*
 * Dialog that lets the user pick a day from a horizontal, snapping day list and a time from a
 * TimePicker, then reports an ArrivalDepartureTime to the registered listener. newInstance puts
 * the optional starting time in the arguments. onCreateView restores it from saved state or
 * arguments into selectedTime, seeds the picker and wires every listener, and onResume installs a
 * fresh DayPickerAdapter and scrolls to the selected day. While the dialog is open, selectedTime
 * follows the visible day combined with the picker's hour and minute, and it is saved under the
 * same key across recreation. The depart, arrive and reset buttons each notify the listener and
 * then dismiss; the cancel button only dismisses.
 */
package app.timetable.timepicker;

import android.os.Build;
import android.os.Bundle;
import android.text.format.DateFormat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.TimePicker;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.kobold.HostedFragment;
import app.analytics.ButtonClickEventBuilder;
import app.timetable.timepicker.daypicker.DayPickerAdapter;

import androidx.core.util.Pair;
import androidx.recyclerview.widget.SnapHelper;
import androidx.recyclerview.widget.LinearSnapHelper;

import com.google.android.material.button.MaterialButton;
import com.google.common.base.Optional;
import com.pellerex.algoa.R;

import java.util.Objects;

import org.joda.time.DateTime;
import org.joda.time.base.AbstractDateTime;

public final class TimePickerDialogFragment extends HostedFragment {
    public static final String TAG = TimePickerDialogFragment.class.getName();
    /**
     * Key used both in the arguments bundle and in the saved instance state.
     */
    public static final String EXTRA_SELECTED_TIME = "extra_selected_time";

    /**
     * Created in onResume rather than onCreateView, so it is null until the first resume; code
     * that reads it must not run before then.
     */
    public DayPickerAdapter adapter;
    public RecyclerView dayRecyclerView;
    @Nullable
    public OnTimeSelectedListener timeListener;
    @NonNull
    public DateTime selectedTime = DateTime.now();

    /**
     * An absent Optional is stored as null, which onCreateView reads as "keep the default of now".
     */
    public static TimePickerDialogFragment newInstance(@NonNull final Optional<DateTime> selectedTime) {
        final Bundle args = new Bundle();
        args.putSerializable(EXTRA_SELECTED_TIME, selectedTime.orNull());

        final TimePickerDialogFragment f = new TimePickerDialogFragment();
        f.setArguments(args);
        return f;
    }

    public TimePickerDialogFragment() {
        super();
    }

    @Override
    public void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Dialog style and theme:
        setStyle(STYLE_NO_FRAME, R.style.KoboldTheme_Dialog);
    }

    @Override
    public View onCreateView(
            final LayoutInflater inflater,
            final ViewGroup container,
            final Bundle savedInstanceState) {
        final View v = inflater.inflate(R.layout.fragment_arrival_departure_time_dialog, container, false);

        // Time Picker:
        final TimePicker timePicker = v.findViewById(R.id.arrivalDepartureTime_timePicker);

        // Day Picker:
        final ImageButton nextDayButton = v.findViewById(R.id.arrivalDepartureTime_dayPicker_nextDayButton);
        final ImageButton previousDayButton = v.findViewById(R.id.arrivalDepartureTime_dayPicker_previousDayButton);
        dayRecyclerView = v.findViewById(R.id.arrivalDepartureTime_dayPicker_dayRecyclerView);
        // Horizontal and not reversed; the snap helper settles the list on a single day after each
        // fling.
        final LinearLayoutManager layoutManager = new LinearLayoutManager(getContext(), RecyclerView.HORIZONTAL, false);
        dayRecyclerView.setLayoutManager(layoutManager);
        final SnapHelper snapHelper = new LinearSnapHelper();
        snapHelper.attachToRecyclerView(dayRecyclerView);
        dayRecyclerView.setOnFlingListener(snapHelper);

        // Buttons:
        final MaterialButton departAtButton = v.findViewById(R.id.arrivalDepartureTime_departAtButton);
        final MaterialButton arriveByButton = v.findViewById(R.id.arrivalDepartureTime_arriveByButton);
        final MaterialButton dismissButton = v.findViewById(R.id.arrivalDepartureTime_dismissButton);
        final MaterialButton resetButton = v.findViewById(R.id.arrivalDepartureTime_resetButton);

        // Saved state takes precedence over the arguments, so a recreated dialog shows what the
        // user had picked rather than the starting time. Saved state must hold a time or
        // requireNonNull throws, and the arguments must exist, so create the fragment through
        // newInstance.
        if (savedInstanceState != null) {
            selectedTime = Objects.requireNonNull((DateTime) savedInstanceState.getSerializable(EXTRA_SELECTED_TIME));
        } else {
            final DateTime time = (DateTime) Objects.requireNonNull(getArguments()).getSerializable(EXTRA_SELECTED_TIME);
            if (time != null) {
                selectedTime = time;
            }
        }

        final AbstractDateTime time = selectedTime;

        // setHour and setMinute exist from API 23; older releases use the deprecated
        // setCurrentHour and setCurrentMinute.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            timePicker.setHour(time.getHourOfDay());
        } else {
            //noinspection deprecation
            timePicker.setCurrentHour(time.getHourOfDay());
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            timePicker.setMinute(time.getMinuteOfHour());
        } else {
            //noinspection deprecation
            timePicker.setCurrentMinute(time.getMinuteOfHour());
        }

        // Follows the device's 12- or 24-hour setting.
        timePicker.setIs24HourView(DateFormat.is24HourFormat(Objects.requireNonNull(getContext()).getApplicationContext()));

        // Registered after the hour and minute are seeded, so seeding fires no callback into this
        // listener; that matters because adapter is still null until onResume. The day comes from
        // the first visible list item.
        timePicker.setOnTimeChangedListener((picker, hour, min) -> {
            final int pos = layoutManager.findFirstVisibleItemPosition();
            final DateTime day = adapter.getDayAt(pos);
            if (day != null) {
                selectedTime = withHourMinute(day, hour, min);
            }
        });

        // We also use this listener to automatically set the dialog's time:
        dayRecyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(@NonNull final RecyclerView recyclerView, final int newState) {
                super.onScrollStateChanged(recyclerView, newState);

                // The day is read only once scrolling settles, so positions passed during a fling
                // never overwrite selectedTime. Example: with the picker at 08:30 and the list
                // settling on a day, selectedTime becomes that day at 08:30:00.000.
                if (newState == RecyclerView.SCROLL_STATE_IDLE) {
                    final int pos = layoutManager.findFirstVisibleItemPosition();
                    final DateTime day = getAdapter(TimePickerDialogFragment.this).getDayAt(pos);
                    final Pair<Integer, Integer> pickerTime = getPickerTime(timePicker);
                    if (day != null) {
                        setSelectedTime(TimePickerDialogFragment.this, withHourMinute(day, pickerTime.first, pickerTime.second));
                    }
                }
            }

            @Override
            public void onScrolled(@NonNull final RecyclerView recyclerView, final int dx, final int dy) {
                super.onScrolled(recyclerView, dx, dy);
            }
        });

        nextDayButton.setOnClickListener(view -> {
            // findFirstVisibleItemPosition returns -1 (RecyclerView.NO_POSITION) when no item is
            // visible; with a non-empty list that passes this check and scrolls to position 0. The
            // last day has no next.
            final int position = layoutManager.findFirstVisibleItemPosition();
            if (position < layoutManager.getItemCount() - 1) {
                dayRecyclerView.smoothScrollToPosition(position + 1);
            }
        });

        previousDayButton.setOnClickListener(view -> {
            // Stops at the first day; a -1 position also fails this check.
            final int position = layoutManager.findFirstVisibleItemPosition();
            if (position > 0) {
                dayRecyclerView.smoothScrollToPosition(position - 1);
            }
        });

        // Reads the picker again instead of relying on selectedTime, so the reported time matches
        // the screen even if no scroll-idle event has fired. If no day is visible, the dialog
        // closes without notifying.
        departAtButton.setOnClickListener(view -> {
            track(ButtonClickEventBuilder.create(getContext()).named("Depart At").onResource(R.string.nav_label_journey_results).nestedIn("Arrival/Departure Time Picker Popup"));
            final int pos = layoutManager.findFirstVisibleItemPosition();
            final DateTime day = adapter.getDayAt(pos);
            if (day == null) {
                dismiss();
                return;
            }

            final Pair<Integer, Integer> pickerTime = getPickerHourMinute(timePicker);
            selectedTime = withHourMinute(day, pickerTime.first, pickerTime.second);

            if (timeListener != null) {
                timeListener.onTimeSelected(ArrivalDepartureTime.departAt(selectedTime));
            }

            dismiss();
        });

        // Same flow as depart-at; only the direction handed to the listener differs.
        arriveByButton.setOnClickListener(view -> {
            track(ButtonClickEventBuilder.create(getContext()).named("Arrive By").onResource(R.string.nav_label_journey_results).nestedIn("Arrival/Departure Time Picker Popup"));
            final int pos = layoutManager.findFirstVisibleItemPosition();
            final DateTime day = adapter.getDayAt(pos);
            if (day == null) {
                dismiss();
                return;
            }

            final Pair<Integer, Integer> pickerTime = getPickerHourMinute(timePicker);
            selectedTime = withHourMinute(day, pickerTime.first, pickerTime.second);

            if (timeListener != null) {
                timeListener.onTimeSelected(ArrivalDepartureTime.arriveBy(selectedTime));
            }

            dismiss();
        });

        // Closes without calling the listener.
        dismissButton.setOnClickListener(view -> {
            track(ButtonClickEventBuilder.create(getContext()).named("Confirm CANCEL").onResource(R.string.nav_label_journey_results).nestedIn("Arrival/Departure Time Picker Popup"));
            dismiss();
        });

        // Reports a current-kind value rather than a fixed instant, and leaves selectedTime
        // unchanged.
        resetButton.setOnClickListener(view -> {
            track(ButtonClickEventBuilder.create(getContext()).named("Reset to Current Time").onResource(R.string.nav_label_journey_results).nestedIn("Arrival/Departure Time Picker Popup"));
            if (timeListener != null) {
                timeListener.onTimeSelected(ArrivalDepartureTime.now());
            }

            dismiss();
        });

        setCancelable(true);

        return v;
    }

    @Override
    public void onResume() {
        super.onResume();

        // A new adapter on each resume re-centres the list on selectedTime; when indexOfDay
        // returns a negative index, the list falls back to position 1.
        adapter = new DayPickerAdapter();
        dayRecyclerView.setAdapter(adapter);

        final DateTime time = selectedTime;

        final int timePosition = adapter.indexOfDay(time);
        if (timePosition >= 0) {
            dayRecyclerView.scrollToPosition(timePosition);
        } else {
            dayRecyclerView.scrollToPosition(1);
        }
    }

    @Override
    public void onSaveInstanceState(@NonNull final Bundle outState) {
        super.onSaveInstanceState(outState);

        // Lets onCreateView prefer this value over the arguments after recreation.
        outState.putSerializable(EXTRA_SELECTED_TIME, selectedTime);
    }

    /**
     * Returns a raw Pair; the scroll listener assigns it to Pair<Integer, Integer>.
     */
    public static Pair getPickerTime(final TimePicker picker) {
        return getPickerHourMinute(picker);
    }

    public static DateTime setSelectedTime(final TimePickerDialogFragment frag, final DateTime updated) {
        // Lets the anonymous scroll listener write the field through the fragment reference;
        // returns the value it stored.
        frag.selectedTime = updated;

        return updated;
    }


    // ========== Static Utility Methods =========

    public static DateTime withHourMinute(@NonNull final DateTime time, final int hour, final int minute) {
        // Keeps the date and zone of time, replaces hour and minute and zeroes seconds and millis:
        // a day at 14:37:12.500 with hour 9 and minute 5 becomes 09:05:00.000 on that day.
        return time.withHourOfDay(hour)
                .withMinuteOfHour(minute)
                .withSecondOfMinute(0)
                .withMillisOfSecond(0);
    }

    public static DayPickerAdapter getAdapter(final TimePickerDialogFragment frag) {
        return frag.adapter;
    }

    /**
     * Returns the picker's hour and minute as a pair.
     *
     * @param picker The TimePicker.
     * @return The hour and minute.
     */
    public static Pair<Integer, Integer> getPickerHourMinute(@NonNull final TimePicker picker) {
        // Same API 23 split as the setters in onCreateView.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            return Pair.create(picker.getHour(), picker.getMinute());
        } else {
            //noinspection deprecation
            return Pair.create(picker.getCurrentHour(), picker.getCurrentMinute());
        }
    }

    /**
     * Called by the depart-at, arrive-by and reset buttons just before they dismiss; the cancel
     * button does not call it.
     */
    public interface OnTimeSelectedListener {
        void onTimeSelected(@NonNull ArrivalDepartureTime time);
    }

    public void setOnTimeSelectedListener(@Nullable final OnTimeSelectedListener listener) {
        // Null removes the listener; the buttons still dismiss without one.
        timeListener = listener;
    }
}
