/*
 * Formats times for display, choosing between a relative phrase and an absolute date and time by
 * how long ago the instant was.
 */
package app.map;

import android.content.Context;
import android.text.format.DateFormat;

import androidx.annotation.NonNull;

import com.pellerex.algoa.R;

import java.util.Date;
import java.util.Locale;

import org.joda.time.DateTimeZone;
import org.joda.time.Days;
import org.joda.time.Hours;
import org.joda.time.Instant;
import org.joda.time.Minutes;
import org.joda.time.format.DateTimeFormat;
import org.joda.time.format.DateTimeFormatter;

/** Produces localized time strings. */
public final class TimeFormatter {

  @NonNull
  public static String formatTime(@NonNull Context context, @NonNull Date time) {
    return DateFormat.getTimeFormat(context).format(time);
  }

  public static String formatRelativeTime(@NonNull Context context, @NonNull Instant time) {
    Instant now = new Instant();
    // Counts whole minutes from time to now; a future time gives a negative age and lands in the
    // recently branch.
    int age = Minutes.minutesBetween(time, now).getMinutes();

    if (age < 5) {
      return context.getResources().getString(R.string.daldeZo_generic_time_recently);
    } else if (age < 60) {
      return context.getResources().getString(R.string.daldeZo_generic_time_minutesAgo,
          age);
    } else if (Days.daysBetween(time, now).getDays() == 0) {
      int ageHours = Hours.hoursBetween(time, now).getHours();
      return context.getResources().getQuantityString(
          R.plurals.daldeZo_generic_time_hoursAgoPlural, ageHours,
          ageHours);
    } else {
      // Anything a whole day or more old falls back to a date and time.
      return formatAbsoluteTime(context, time);
    }
  }

  public static String formatAbsoluteTime(@NonNull Context context, @NonNull Instant time) {
    boolean is24HourFormat = DateFormat.is24HourFormat(context);

    DateTimeFormatter formatter;
    // Follows the device's 24-hour setting; both patterns use the default locale and time zone.
    if (is24HourFormat) {
      formatter = DateTimeFormat.forPattern("HH:mm  d MMM YYYY")
          .withLocale(Locale.getDefault())
          .withZone(DateTimeZone.getDefault());
    } else {
      formatter = DateTimeFormat.forPattern("hh:mm a  d MMM YYYY")
          .withLocale(Locale.getDefault())
          .withZone(DateTimeZone.getDefault());
    }
    return time.toString(formatter);
  }
}
