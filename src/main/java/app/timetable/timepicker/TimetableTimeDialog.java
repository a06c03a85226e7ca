/*
 * Presents a dialog fragment where the user picks a day from a horizontal snapping strip and an
 * hour and minute from a TimePicker, then reports the choice as a DateRange to an optional
 * listener. selectedTime is the shared state: onCreateView fills it from saved state, or else from
 * the arguments, or keeps its now() default. It pushes it into the picker, and the time-change and
 * scroll-idle handlers update it. The day is always read from the strip's first visible position
 * through DayPickerAdapter, which is created in onResume after the handlers are wired, so they
 * read the adapter field only when events fire. Done, Cancel and Reset each log a button-click
 * event and then dismiss.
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
import androidx.core.util.Pair;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.SnapHelper;

import androidx.recyclerview.widget.LinearSnapHelper;

import app.kobold.HostedFragment;
import app.analytics.ButtonClickEventBuilder;
import app.timetable.timepicker.daypicker.DayPickerAdapter;

import com.google.android.material.button.MaterialButton;
import com.google.common.base.Optional;
import com.pellerex.algoa.R;

import java.util.Objects;

import org.joda.time.DateTime;

public final class TimetableTimeDialog extends HostedFragment {

    public static final String TAG = TimetableTimeDialog.class.getName();

    /**
     * One key serves both the argument written by newInstance and the saved instance state, so
     * onCreateView can restore from either source.
     */
    public static final String EXTRA_SELECTED_TIME = "extra_selected_time";

    public interface OnTimeSelectedListener {
        void onTimeSelected(@NonNull DateRange dates);
    }

    @Nullable
    public OnTimeSelectedListener listener;

    public RecyclerView dayPickerView;
    public DayPickerAdapter adapter;

    /**
     * Holds the date from the day strip with the picker's hour and minute; seconds and
     * milliseconds come from whichever day value it was built from.
     */
    @NonNull
    public DateTime selectedTime = DateTime.now();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setStyle(STYLE_NO_FRAME, R.style.KoboldTheme_Dialog);
    }

    @Override
    public View onCreateView(LayoutInflater inflater,
                             ViewGroup container,
                             Bundle savedInstanceState) {
        final View view = inflater.inflate(R.layout.fragment_timetable_time_dialog, container, false);

        final TimePicker timePicker = view.findViewById(R.id.timetableTime_timePicker);
        final ImageButton nextButton = view.findViewById(R.id.timetableTime_dayPicker_nextDayButton);
        final ImageButton previousButton = view.findViewById(R.id.timetableTime_dayPicker_previousDayButton);
        this.dayPickerView = view.findViewById(R.id.timetableTime_dayPicker_dayRecyclerView);
        // Horizontal and not reversed, so adapter position 0 (yesterday) sits at the left end.
        final LinearLayoutManager dayPickerLayoutManager = new LinearLayoutManager(getContext(), RecyclerView.HORIZONTAL, false);
        this.dayPickerView.setLayoutManager(dayPickerLayoutManager);

        // The snap helper makes a fling or drag come to rest aligned on an item rather than
        // part-way between two days.
        final SnapHelper dayPickerSnapHelper = new LinearSnapHelper();
        dayPickerSnapHelper.attachToRecyclerView(this.dayPickerView);
        this.dayPickerView.setOnFlingListener(dayPickerSnapHelper);

        final MaterialButton doneButton = view.findViewById(R.id.timetableTime_doneButton);
        final MaterialButton cancelButton = view.findViewById(R.id.timetableTime_dismissButton);
        final MaterialButton resetButton = view.findViewById(R.id.timetableTime_resetButton);

        // Saved state takes priority over the arguments so that, after recreation, the dialog
        // keeps a choice the user had not yet confirmed; onSaveInstanceState always writes this
        // key, which is why requireNonNull is used.
        if (savedInstanceState != null) {
            this.selectedTime = Objects.requireNonNull((DateTime) savedInstanceState.getSerializable(EXTRA_SELECTED_TIME));
        } else {
            // The arguments must exist, so the dialog has to be built through newInstance; the
            // value inside is null when newInstance got an absent Optional, and then the now()
            // default stays.
            final DateTime selectedTime = (DateTime) Objects.requireNonNull(getArguments()).getSerializable(EXTRA_SELECTED_TIME);
            if (selectedTime != null) {
                this.selectedTime = selectedTime;
            }
        }
        final DateTime selectedTime = this.selectedTime;
        // setHour and setMinute exist from API 23 (M); older devices use the deprecated
        // setCurrentHour and setCurrentMinute, and readPickerHourMinute mirrors this split for
        // reading.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            timePicker.setHour(selectedTime.getHourOfDay());
        } else {
            timePicker.setCurrentHour(selectedTime.getHourOfDay());
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            timePicker.setMinute(selectedTime.getMinuteOfHour());
        } else {
            timePicker.setCurrentMinute(selectedTime.getMinuteOfHour());
        }
        // Follows the device's 12- or 24-hour setting; the values read back are still 0–23 hours.
        timePicker.setIs24HourView(DateFormat.is24HourFormat(Objects.requireNonNull(getContext()).getApplicationContext()));

        // Pairs the new hour and minute with the day at the first visible position; before the
        // strip has laid out, that position is -1, getDayAt returns null and selectedTime is left
        // as it was.
        timePicker.setOnTimeChangedListener((tp, hours, minutes) -> {
            final int firstPosition = dayPickerLayoutManager.findFirstVisibleItemPosition();
            final DateTime dateForPosition = adapter.getDayAt(firstPosition);

            if (dateForPosition != null) {
                this.selectedTime = setHourAndMinute(dateForPosition, hours, minutes);
            }
        });

        this.dayPickerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(@NonNull RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);

                // Runs only once scrolling has stopped, combining the day the strip rests on with
                // the hour and minute currently shown in the picker.
                if (newState == RecyclerView.SCROLL_STATE_IDLE) {
                    final int firstPosition = dayPickerLayoutManager.findFirstVisibleItemPosition();
                    final DateTime dateForPosition = TimetableTimeDialog.this.adapter.getDayAt(firstPosition);
                    Pair<Integer, Integer> hourMinute = readPickerHourMinute(timePicker);

                    if (dateForPosition != null) {
                        TimetableTimeDialog.this.selectedTime = setHourAndMinute(dateForPosition, hourMinute.first, hourMinute.second);
                    }
                }
            }

            @Override
            public void onScrolled(@NonNull RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
            }
        });

        nextButton.setOnClickListener((buttonView) -> {
            final int firstPosition = dayPickerLayoutManager.findFirstVisibleItemPosition();

            // Stops at the last item: with the adapter's nine days, position 8 is the end and the
            // button does nothing there.
            if (firstPosition < dayPickerLayoutManager.getItemCount() - 1) {
                this.dayPickerView.smoothScrollToPosition(firstPosition + 1);
            }
        });

        previousButton.setOnClickListener((v) -> {
            final int firstPosition = dayPickerLayoutManager.findFirstVisibleItemPosition();

            // Stops at position 0, which is yesterday in the adapter's order.
            if (firstPosition > 0) {
                this.dayPickerView.smoothScrollToPosition(firstPosition - 1);
            }
        });

        // Set up the click listeners.
        doneButton.setOnClickListener((buttonView) -> {
            track(ButtonClickEventBuilder.create(getContext())
                    .named("Confirm DONE")
                    .onResource(R.string.nav_label_stop_timetables)
                    .nestedIn("Timetables, Earliest Arrival Time Picker Popup"));

            // Done rebuilds the result from what is on screen, the visible day and the picker's
            // hour and minute, instead of relying on the last value a listener stored.
            final int firstPosition = dayPickerLayoutManager.findFirstVisibleItemPosition();
            final DateTime dateForPosition = this.adapter.getDayAt(firstPosition);

            // With no valid visible day the dialog closes without calling the listener.
            if (dateForPosition == null) {
                this.dismiss();
                return;
            }

            final Pair<Integer, Integer> hourMinute = readPickerHourMinute(timePicker);
            this.selectedTime = setHourAndMinute(dateForPosition, hourMinute.first, hourMinute.second);

            if (listener != null) {
                listener.onTimeSelected(DateRange.ofDay(this.selectedTime));
            }

            this.dismiss();
        });

        cancelButton.setOnClickListener((buttonView) -> {
            track(ButtonClickEventBuilder.create(getContext())
                    .named("Confirm CANCEL")
                    .onResource(R.string.nav_label_stop_timetables)
                    .nestedIn("Timetables, Earliest Arrival Time Picker Popup"));

            this.dismiss();
        });

        resetButton.setOnClickListener((buttonView -> {
            track(ButtonClickEventBuilder.create(getContext())
                    .named("Reset to Current Time")
                    .onResource(R.string.nav_label_stop_timetables)
                    .nestedIn("Timetables, Earliest Arrival Time Picker Popup"));

            if (listener != null) {
                // Reports today's range whatever the strip and picker show, and leaves
                // selectedTime unchanged.
                listener.onTimeSelected(DateRange.today());
            }

            this.dismiss();
        }));

        // Back press or an outside touch then closes the dialog like Cancel, though without
        // logging an event.
        this.setCancelable(true);
        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        // A new adapter on every resume rebuilds the nine days from the clock at that moment.
        this.adapter = new DayPickerAdapter();
        this.dayPickerView.setAdapter(this.adapter);

        // indexOfDay compares dates only, so a selection outside yesterday…seven days ahead gives
        // -1 and the strip falls back to position 1.
        final int index = this.adapter.indexOfDay(selectedTime);
        // Scroll to the day picker position with the
        // currently selected day.
        if (index >= 0) {
            this.dayPickerView.scrollToPosition(index);
        } else {
            // Scroll to TODAY.
            this.dayPickerView.scrollToPosition(1);
        }
    }

    @Override
    public void onSaveInstanceState(@NonNull Bundle outState) {
        super.onSaveInstanceState(outState);
        // Stores the current, possibly unconfirmed, selection so onCreateView can restore it ahead
        // of the arguments.
        outState.putSerializable(EXTRA_SELECTED_TIME, this.selectedTime);
    }

    public void setOnTimeSelectedListener(@Nullable OnTimeSelectedListener listener) {
        this.listener = listener;
    }

    /**
     * Only the hour and minute change; date, zone, seconds and milliseconds come from aDay, so a
     * day holding 14:37:12 with hour 9 and minute 5 gives 09:05:12 on that same day.
     */
    public static DateTime setHourAndMinute(@NonNull final DateTime aDay, final int hour, final int minute) {
        return aDay.withHourOfDay(hour).withMinuteOfHour(minute);
    }

    /**
     * Uses the same API 23 split as onCreateView; both branches return the hour on a 0–23 scale.
     */
    public static Pair<Integer, Integer> readPickerHourMinute(@NonNull final TimePicker timePicker) {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            int hour = timePicker.getCurrentHour();
            int minute = timePicker.getCurrentMinute();
            return Pair.create(hour, minute);
        } else {
            int hour = timePicker.getHour();
            int minute = timePicker.getMinute();
            return Pair.create(hour, minute);
        }
    }


    /**
     * Creates a new instance of this dialog fragment.
     *
     * @param initialTime the initial time.
     * @return the dialog fragment.
     */
    public static TimetableTimeDialog newInstance(@NonNull final Optional<DateTime> initialTime) {
        // An absent Optional is stored as null, which onCreateView treats as "keep the now()
        // default".
        final Bundle args = new Bundle();
        args.putSerializable(EXTRA_SELECTED_TIME, initialTime.orNull());

        final TimetableTimeDialog fragment = new TimetableTimeDialog();
        fragment.setArguments(args);
        return fragment;
    }

}
