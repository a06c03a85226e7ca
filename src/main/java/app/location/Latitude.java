package app.location;

import android.os.Parcel;
import android.os.Parcelable;

import androidx.annotation.FloatRange;
import androidx.annotation.NonNull;

import java.util.Objects;

/**
 * Represents the latitude of a point on Earth, measured in degrees. This is the equivalent of how
 * a point on the globe may look like in a latitude/longitude format, such as
 * <code>P = [Latitude, Longitude]</code>, where this class would model the {@link Latitude}
 * component. This class is immutable.
 */

public final class Latitude implements Parcelable {


    /**
     * The most south a latitude can be.
     */
    public static final double MIN_LATITUDE = -90.0;

    /**
     * The most north a latitude can be.
     */
    public static final double MAX_LATITUDE = 90.0;


    /**
     * The value of this latitude component. It must be in the range [{@link #MIN_LATITUDE}, {@link
     * #MAX_LATITUDE}].
     */
    @FloatRange(from = MIN_LATITUDE, to = MAX_LATITUDE)
    public final double value;


    /**
     * The range is inclusive, so exactly -90 and 90 are accepted.
     */
    public Latitude(@FloatRange(from = MIN_LATITUDE, to = MAX_LATITUDE) double value) {
        // NaN needs its own check because Math.abs(NaN) > 90.0 is false. Without it NaN would
        // pass. Infinities fail the range check.
        if (Double.isNaN(value)) {
            throw new IllegalArgumentException("Latitude must not be NaN!");
        }
        if (Math.abs(value) > 90.0) {
            throw new IllegalArgumentException("Latitude must be between -90 and 90!");
        }
        this.value = validate(value);
    }


    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || Latitude.class != o.getClass()) return false;
        Latitude latitude = (Latitude) o;
        // Double.compare counts 0.0 and -0.0 as different. Objects.hash boxes the double, so
        // hashCode stays consistent with this.
        return Double.compare(latitude.value, this.value) == 0;
    }


    @Override
    public int hashCode() {
        return Objects.hash(this.value);
    }


    @NonNull
    @Override
    public String toString() {
        return String.valueOf(this.value);
    }


    @FloatRange(from = MIN_LATITUDE, to = MAX_LATITUDE)
    public double getValue() {
        return this.value;
    }

    /** The value in degrees, as the storage and geocoding code reads it. */
    @FloatRange(from = MIN_LATITUDE, to = MAX_LATITUDE)
    public double getDegrees() {
        return this.value;
    }


    @Override
    public int describeContents() {
        return 0;
    }


    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeDouble(this.value);
    }


    public Latitude(Parcel in) {
        // Parcel data skips the public constructor, so the value is validated here too. A bad
        // value throws while reading the parcel.
        this.value = this.validate(in.readDouble());
    }


    public static final Creator<Latitude> CREATOR = new Creator<Latitude>() {
        @Override
        public Latitude createFromParcel(Parcel in) {
            return new Latitude(in);
        }

        @Override
        public Latitude[] newArray(int size) {
            return new Latitude[size];
        }
    };


    /*
     * This method wraps the check of whether the latitude should be an acceptable value. Since we
     * deserialize this object, we also need to check it at that point.
     */

    private double validate(double value) {
        if (Double.isNaN(value)) {
            throw new IllegalArgumentException("Latitude must not be NaN!");
        }
        if (Math.abs(value) > 90.0) {
            throw new IllegalArgumentException("Latitude must be between -90 and 90!");
        }
        return value;
    }
}
