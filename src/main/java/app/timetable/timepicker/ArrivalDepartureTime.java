/*
 * Immutable parcelable value describing when a journey is wanted: a kind (the current moment or an
 * explicitly chosen time), a direction (arrive by or depart at) and a stored DateTime. The
 * arriveBy and departAt factories build explicit values, while now builds a current one with the
 * depart-at direction. For current values the stored time is only the creation instant: getTime
 * reads the clock again on every call, and the day checks treat such values as today. The Parcel
 * constructor and writeToParcel must keep the same field order.
 */
package app.timetable.timepicker;

import android.os.Parcel;
import android.os.Parcelable;

import androidx.annotation.NonNull;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.util.Objects;

import org.joda.time.DateTime;
import org.joda.time.DateTimeComparator;

public final class ArrivalDepartureTime implements Parcelable {
    /**
     * Kind values stored in kind; isCurrent and isExplicit test against them.
     */
    public static final int KIND_CURRENT = 0;
    public static final int KIND_EXPLICIT = 1;

    /**
     * Direction values stored in direction; isArriveBy and isDepartAt test them, and any other int
     * satisfies neither.
     */
    public static final int DIRECTION_ARRIVE_BY = 0;
    public static final int DIRECTION_DEPART_AT = 1;

    @KindDef
    public final int kind;
    @DirectionDef
    public final int direction;
    @NonNull
    public final DateTime time;

    public static final Creator<ArrivalDepartureTime> CREATOR = new Creator<ArrivalDepartureTime>() {
        @Override
        public ArrivalDepartureTime createFromParcel(final Parcel source) {
            return new ArrivalDepartureTime(source);
        }

        @Override
        public ArrivalDepartureTime[] newArray(final int size) {
            return new ArrivalDepartureTime[size];
        }
    };

    public ArrivalDepartureTime(
            @KindDef final int type,
            @DirectionDef final int direction,
            @NonNull final DateTime time) {
        this.kind = type;
        this.direction = direction;
        this.time = time;
    }

    /**
     * Reads in the order writeToParcel writes (kind, direction, time); requireNonNull throws
     * NullPointerException if the parcel held a null time.
     */
    public ArrivalDepartureTime(final Parcel source) {
        super();

        this.kind = source.readInt();
        this.direction = source.readInt();
        this.time = Objects.requireNonNull((DateTime) source.readSerializable());
    }

    public static ArrivalDepartureTime arriveBy(@NonNull final DateTime time) {
        return new ArrivalDepartureTime(KIND_EXPLICIT, DIRECTION_ARRIVE_BY, time);
    }

    public static ArrivalDepartureTime departAt(@NonNull final DateTime time) {
        return new ArrivalDepartureTime(KIND_EXPLICIT, DIRECTION_DEPART_AT, time);
    }

    /**
     * The stored time is the creation instant, but getTime ignores it for this kind and returns
     * the live clock.
     */
    public static ArrivalDepartureTime now() {
        return new ArrivalDepartureTime(KIND_CURRENT, DIRECTION_DEPART_AT, new DateTime());
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public boolean isArriveBy() {
        return direction == DIRECTION_ARRIVE_BY;
    }

    public boolean isDepartAt() {
        return direction == DIRECTION_DEPART_AT;
    }

    /**
     * The stored time is compared too, so two values made by now() at different instants are
     * unequal even though both report the live clock through getTime.
     */
    @Override
    public boolean equals(final Object o) {
        if (this == o) return true;
        if (o == null || ArrivalDepartureTime.class != o.getClass()) return false;
        final ArrivalDepartureTime that = (ArrivalDepartureTime) o;
        return direction == that.direction &&
                kind == that.kind &&
                Objects.equals(time, that.time);
    }

    @Override
    public int hashCode() {
        return Objects.hash(direction, kind, time);
    }

    /**
     * The date-only comparator ignores time of day, so an explicit time at 00:01 or at 23:59 on
     * yesterday's date both match. Current values always answer false.
     */
    public boolean isYesterday() {
        if (isCurrent()) return false;

        return DateTimeComparator.getDateOnlyInstance().compare(time, new DateTime().minusDays(1)) == 0;
    }

    public boolean isTomorrow() {
        if (isCurrent()) return false;

        return DateTimeComparator.getDateOnlyInstance().compare(time, new DateTime().plusDays(1)) == 0;
    }

    /**
     * Current values count as today without consulting the clock; explicit ones compare only the
     * date part against now.
     */
    public boolean isToday() {
        if (isCurrent()) return true;

        return DateTimeComparator.getDateOnlyInstance().compare(time, new DateTime()) == 0;
    }

    public boolean isCurrent() {
        return kind == KIND_CURRENT;
    }

    public boolean isExplicit() {
        return kind == KIND_EXPLICIT;
    }

    /**
     * Explicit values return the stored time; current ones return a fresh DateTime.now(), so two
     * calls can differ.
     */
    @NonNull
    public DateTime getTime() {
        if (isCurrent()) {
            return DateTime.now();
        } else {
            return time;
        }
    }

    /**
     * Order must match the Parcel constructor.
     */
    @Override
    public void writeToParcel(final Parcel dest, final int flags) {
        dest.writeInt(kind);
        dest.writeInt(direction);
        dest.writeSerializable(time);
    }

    /**
     * Marker for kind values, kept only in source; it declares no members.
     */
    @Retention(RetentionPolicy.SOURCE)
    public @interface KindDef {
    }

    @Retention(RetentionPolicy.SOURCE)
    public @interface DirectionDef {
    }
}
