/*
 * Models a leg between two optional stops, so a segment may have a start, an end, both or neither.
 * Instances are immutable: the with/without methods and reversed return new segments. The parcel
 * form writes start then end, each possibly null, and the parcel constructor reads them back in
 * the same order into absent or present Optionals. Distance is computed only when both stops
 * exist.
 */
package app.location;

import android.os.Parcel;
import android.os.Parcelable;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.google.common.base.Optional;

import java.util.Objects;

public final class Segment implements Parcelable {

	@NonNull
	public final Optional<Stop2> start;
	@NonNull
	public final Optional<Stop2> end;

	/**
	 * Delegates to the two-stop constructor, which throws IllegalArgumentException if either stop
	 * is null.
	 */
	public static Segment of(@NonNull Stop2 start, @NonNull Stop2 end) {
		return new Segment(start, end);
	}

	public static Segment ofEnd(@NonNull Stop2 end) {
		if (end == null)
			throw new IllegalArgumentException("Null parameters not allowed!");

		return new Segment(Optional.<Stop2>absent(), Optional.of(end));
	}

	public static Segment ofStart(@NonNull Stop2 start) {
		if (start == null)
			throw new IllegalArgumentException("Null parameters not allowed!");

		return new Segment(Optional.of(start), Optional.<Stop2>absent());
	}

	public static Segment empty() {
		return new Segment(Optional.<Stop2>absent(), Optional.<Stop2>absent());
	}

	/**
	 * Absent unless both stops exist; otherwise the distance comes from GeoUtils.distanceBetween
	 * on the two stops' locations.
	 */
	public Optional<Float> getDistance() {
		if (!start.isPresent() || !end.isPresent()) {
			return Optional.absent();
		}

		return Optional.of(GeoUtils.distanceBetween(start.get().getLocation(), end.get().getLocation()));
	}

	@Override
	public boolean equals(Object o) {
		if (this == o)
			return true;
		if (o == null || getClass() != o.getClass())
			return false;

		Segment segment = (Segment) o;
		return Objects.equals(start, segment.start)
				&& Objects.equals(end, segment.end);
	}

	@Override
	public int hashCode() {
		return Objects.hash(start, end);
	}

	/**
	 * @return null if {@code start} is not {@code Optional.isPresent()}.
	 */
	@Deprecated
	@Nullable
	public Stop2 getStartOrNull() {
		return start.orNull();
	}

	@NonNull
	public Optional<Stop2> getStartOptional() {
		return start;
	}

	public boolean isComplete() {
		return hasStart() && hasEnd();
	}

	public boolean hasEnd() {
		return end.isPresent();
	}

	/**
	 * Compares the Optionals themselves, so an empty segment with both sides absent counts as
	 * degenerate, as does one whose start equals its end; a segment with only one side never does.
	 */
	public boolean isDegenerate() {
		return Objects.equals(start, end);
	}

	public boolean hasStart() {
		return start.isPresent();
	}

	@NonNull
	public Segment withoutEnd() {
		return new Segment(start, Optional.<Stop2>absent());
	}

	@NonNull
	public Segment withoutStart() {
		return new Segment(Optional.<Stop2>absent(), end);
	}

	@NonNull
	public Segment reversed() {
		// Swaps the Optionals as they are, so a start-only segment becomes an end-only one.
		return new Segment(end, start);
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		// An absent stop is written as null; start must be written before end because the parcel
		// constructor reads them in this order.
		dest.writeParcelable(start.orNull(), flags);
		dest.writeParcelable(end.orNull(), flags);
	}

	/**
	 * Takes the Optionals as given without a null check, unlike the constructor taking two Stop2
	 * values and the factories.
	 */
	public Segment(@NonNull Optional<Stop2> start, @NonNull Optional<Stop2> end) {
		this.start = start;
		this.end = end;
	}

	/**
	 * @return null if {@code end} is not {@code Optional.isPresent()}.
	 */
	@Deprecated
	@Nullable
	public Stop2 getEndOrNull() {
		return end.orNull();
	}

	@NonNull
	public Segment withStart(@NonNull Stop2 start) {
		return new Segment(Optional.of(start), end);
	}

	@NonNull
	public Optional<Stop2> getEndOptional() {
		return end;
	}

	@NonNull
	public Segment withStart(@NonNull Optional<Stop2> start) {
		return new Segment(start, end);
	}

	public Segment(@NonNull Stop2 start, @NonNull Stop2 end) {
		if (start == null || end == null)
			throw new IllegalArgumentException("Null parameters not allowed!");

		this.start = Optional.of(start);
		this.end = Optional.of(end);
	}

	/**
	 * Two segments that both lack a start count as having the same start, through sameStop's null
	 * handling.
	 */
	public boolean hasSameStart(@NonNull Segment other) {
		return sameStop(other.start.orNull(), start.orNull());
	}

	@NonNull
	public Segment withEnd(@NonNull Stop2 end) {
		return new Segment(start, Optional.of(end));
	}

	@NonNull
	public Segment withEnd(@NonNull Optional<Stop2> end) {
		return new Segment(start, end);
	}

	public boolean hasSameEnd(@NonNull Segment other) {
		return sameStop(other.end.orNull(), end.orNull());
	}

	public Segment(@NonNull Parcel in) {
		// fromNullable turns the null written for an absent stop back into Optional.absent().
		start = Optional.fromNullable((Stop2) in.readParcelable(Stop2.class.getClassLoader()));
		end = Optional.fromNullable((Stop2) in.readParcelable(Stop2.class.getClassLoader()));
	}

	/**
	 * Null-safe equality: two nulls match, a null and a non-null do not, and otherwise
	 * Stop2.equals decides.
	 */
	public static boolean sameStop(@Nullable Stop2 a, @Nullable Stop2 b) {
		if (a == null && b == null)
			return true;
		if (a == null || b == null)
			return false;

		return a.equals(b);
	}

	public static final Creator<Segment> CREATOR = new Creator<Segment>() {
		@Override
		public Segment createFromParcel(Parcel source) {
			return new Segment(source);
		}

		@Override
		public Segment[] newArray(int size) {
			return new Segment[size];
		}
	};
}
