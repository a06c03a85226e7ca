/*
 * Wraps a longitude in degrees as an immutable, parcelable value that can only hold a number from
 * -180 to 180. Both constructors, the direct one and the parcel one used by CREATOR, pass the
 * number through validate, so a value read back from a Parcel is checked just like a new one.
 */
package app.location;

import android.os.Parcel;
import android.os.Parcelable;

import androidx.annotation.NonNull;
import androidx.annotation.FloatRange;

import java.util.Objects;

public final class Longitude implements Parcelable {

	public static final double MIN_VALUE = -180.0;
	public static final double MAX_VALUE = 180.0;

	public final double value;

	public Longitude(@FloatRange(from = MIN_VALUE, to = MAX_VALUE) double value) {
		this.value = validate(value);
	}

	/**
	 * Rejects NaN first because Math.abs(NaN) > 180 is false and NaN would pass the range test;
	 * infinities fail that test, while exactly -180 and 180 pass it.
	 */
	private double validate(double value) {
		if (Double.isNaN(value)) {
			throw new IllegalArgumentException("Longitude must not be NaN!");
		}
		if (Math.abs(value) > MAX_VALUE) {
			throw new IllegalArgumentException("Longitude must be between -180 and 180!");
		}
		return value;
	}

	@Override
	public boolean equals(Object o) {
		if (this == o)
			return true;
		if (o == null || getClass() != o.getClass())
			return false;

		// Double.compare treats 0.0 and -0.0 as different and NaN as equal to itself, which
		// matches the boxed Double hash used in hashCode.
		return Double.compare(((Longitude) o).value, value) == 0;
	}

	@Override
	public int hashCode() {
		return Objects.hash(value);
	}

	@NonNull
	@Override
	public String toString() {
		return String.valueOf(value);
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeDouble(value);
	}

	public Longitude(Parcel in) {
		value = validate(in.readDouble());
	}

	@FloatRange(from = MIN_VALUE, to = MAX_VALUE)
	public double getValue() {
		return value;
	}

	/** The value in degrees, as the storage and geocoding code reads it. */
	@FloatRange(from = MIN_VALUE, to = MAX_VALUE)
	public double getDegrees() {
		return value;
	}

	public static final Parcelable.Creator<Longitude> CREATOR = new Parcelable.Creator<Longitude>() {
		@Override
		public Longitude createFromParcel(Parcel source) {
			return new Longitude(source);
		}

		@Override
		public Longitude[] newArray(int size) {
			return new Longitude[size];
		}
	};
}
