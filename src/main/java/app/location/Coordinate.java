package app.location;

import android.os.Parcel;
import android.os.Parcelable;

import androidx.annotation.NonNull;

import com.google.common.base.Preconditions;

import java.io.Serializable;
import java.util.Objects;

/**
 * Represents the location of a point on Earth in the conventional latitude/longitude format. This
 * class is a replacement of the various representations, such as
 * {@link com.mapbox.mapboxsdk.geometry.LatLng}, {@link android.location.Location}, etc., and
 * reduces them down to their simplest possible form: a pair of latitude and longitude components.
 * It can be parceled and serialized.
 */

public final class Coordinate implements Parcelable, Serializable {


    /**
     * The latitude component of the coordinate - this measures how far it is North or South of the
     * equator. In a two-point representation of a pair of coordinates, should these be
     * <code>C = [Latitude, Longitude]</code>, this is the first component.
     */
    @NonNull
    public final Latitude latitude;

    /**
     * The longitude component of the coordinate - this measures how far it is East or West of the
     * prime meridian. In a two-point representation of a pair of coordinates, should these be
     * <code>C = [Latitude, Longitude]</code>, this is the second component.
     */
    @NonNull
    public final Longitude longitude;


    /**
     * Range and NaN checks happen in Latitude. An out-of-range latitude throws
     * IllegalArgumentException from here.
     */
    public Coordinate(double latitude, double longitude) {
        this(new Latitude(latitude), new Longitude(longitude));
    }


    public Coordinate(@NonNull Latitude latitude, @NonNull Longitude longitude) {
        Preconditions.checkNotNull(latitude,
                "Null parameters disallowed!");
        Preconditions.checkNotNull(longitude,
                "Null parameters disallowed!");

        this.latitude = latitude;
        this.longitude = longitude;
    }


    /**
     * Shares the same Latitude and Longitude objects. Latitude is immutable, so no state is shared
     * that could change.
     */
    public Coordinate(@NonNull Coordinate coordinate) {
        this(coordinate.latitude, coordinate.longitude);
    }


    @NonNull
    public Latitude getLatitude() {
        return this.latitude;
    }


    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || Coordinate.class != o.getClass()) return false;
        Coordinate that = (Coordinate) o;
        // Compares parts with Double.compare, so 0.0 and -0.0 latitudes count as different
        // coordinates.
        return Objects.equals(this.latitude, that.latitude) &&
                Objects.equals(this.longitude, that.longitude);
    }


    @Override
    public int hashCode() {
        return Objects.hash(this.latitude, this.longitude);
    }


    @NonNull
    public Longitude getLongitude() {
        return this.longitude;
    }


    @NonNull
    @Override
    public String toString() {
        // Full precision with no locale, e.g. "51.50735, -0.12776". Use GeoUtils.formatCoordinate
        // for text shown to users.
        return this.latitude.toString() + ", " + this.longitude.toString();
    }


    @Override
    public int describeContents() {
        return 0;
    }


    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Latitude goes first. Coordinate(Parcel) reads in the same order.
        dest.writeParcelable(this.latitude, flags);
        dest.writeParcelable(this.longitude, flags);
    }


    public Coordinate(Parcel in) {
        this.latitude = Objects.requireNonNull(in.readParcelable(Latitude.class.getClassLoader()));
        this.longitude = Objects.requireNonNull(in.readParcelable(Longitude.class.getClassLoader()));
    }


    public static final Creator<Coordinate> CREATOR = new Creator<Coordinate>() {
        @Override
        public Coordinate createFromParcel(Parcel in) {
            return new Coordinate(in);
        }

        @Override
        public Coordinate[] newArray(int size) {
            return new Coordinate[size];
        }
    };
}
