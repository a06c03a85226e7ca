/*
 * Immutable parcelable pair of start and end instants. The factories build ranges of exactly 24
 * elapsed hours from a given instant or from the current instant; none of them rounds to midnight.
 * The day checks compare only the start's calendar date with the clock, and both instants are
 * parceled start first, then end.
 */
package app.timetable.timepicker;

import android.os.Parcel;
import android.os.Parcelable;

import androidx.annotation.NonNull;

import java.util.Objects;

import org.joda.time.DateTime;
import org.joda.time.DateTimeComparator;
import org.joda.time.Duration;

@SuppressWarnings("unused")
public final class DateRange implements Parcelable {
	@NonNull
	public final DateTime start;
	@NonNull
	public final DateTime end;

	public static final Creator<DateRange> CREATOR = new Creator<DateRange>() {
		@Override
		public DateRange createFromParcel(final Parcel source) {
			return new DateRange(source);
		}

		@Override
		public DateRange[] newArray(final int size) {
			return new DateRange[size];
		}
	};

	public DateRange(@NonNull final DateTime start, @NonNull final DateTime end) {
		super();

		this.start = start;
		this.end = end;
	}

	/**
	 * Reads start then end, matching writeToParcel; a null in either slot throws
	 * NullPointerException.
	 */
	public DateRange(final Parcel in) {
		super();

		this.start = Objects.requireNonNull((DateTime) in.readSerializable());
		this.end = Objects.requireNonNull((DateTime) in.readSerializable());
	}

	/**
	 * Adds a fixed 24-hour duration rather than one calendar day, so across a daylight-saving
	 * change the end's wall-clock time is an hour off from the start's.
	 */
	public static DateRange ofDay(@NonNull final DateTime day) {
		return new DateRange(day, day.plus(Duration.standardDays(1)));
	}

	/**
	 * From now until the same time tomorrow: the range a stop's timetable starts with.
	 */
	public static DateRange next24Hours() {
		final DateTime now = DateTime.now();
		return new DateRange(now, now.plusHours(24));
	}

	/**
	 * The start of the range, which is the earliest arrival a timetable for it shows.
	 */
	public DateTime getEarliestArrivalTime() {
		return start;
	}

	/**
	 * Starts at the current instant, not at midnight, so it spans the same 24 hours as
	 * next24Hours.
	 */
	public static DateRange today() {
		final DateTime today = new DateTime();
		return new DateRange(today, today.plus(Duration.standardDays(1)));
	}

	@Override
	public int describeContents() {
		return 0;
	}

	/**
	 * Only start is tested: a range from 23:00 today to 23:00 tomorrow counts as today and not as
	 * tomorrow.
	 */
	public boolean isToday() {
		return DateTimeComparator.getDateOnlyInstance().compare(start, DateTime.now()) == 0;
	}

	public boolean isTomorrow() {
		return DateTimeComparator.getDateOnlyInstance().compare(start, DateTime.now().plusDays(1)) == 0;
	}

	public boolean isYesterday() {
		return DateTimeComparator.getDateOnlyInstance().compare(start, DateTime.now().minusDays(1)) == 0;
	}

	@Override
	public boolean equals(final Object o) {
		if (this == o) return true;
		if (o == null || DateRange.class != o.getClass()) return false;
		final DateRange dateRange = (DateRange) o;
		return Objects.equals(start, dateRange.start) &&
				Objects.equals(end, dateRange.end);
	}

	@NonNull
	public DateTime getStart() {
		return start;
	}

	@Override
	public int hashCode() {
		return Objects.hash(start, end);
	}

	@NonNull
	public DateTime getEnd() {
		return end;
	}

	@NonNull
	@Override
	public String toString() {
		// Joins the two DateTime string forms with an arrow.
		return start + " -> " + end;
	}

	@Override
	public void writeToParcel(final Parcel dest, final int flags) {
		dest.writeSerializable(start);
		dest.writeSerializable(end);
	}
}
