package app.location;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.util.Preconditions;

import com.google.common.base.Optional;

import java.util.Objects;

/**
 * A named, known location. This class stores both the GPS coordinates and an address which can be
 * helpful to describe the place.
 * <p>
 * On-screen display of a particular location is handled by {@link #getDisplayName()}. This returns
 * the name of the place if available, otherwise, the first part of the address.
 */

public final class Place implements Parcelable {


    /**
     * The name of the place, which may be absent.
     */
    @NonNull
    public Optional<String> name;

    /**
     * The address of the place, which may be absent.
     */
    @NonNull
    public Optional<String> address;

    /**
     * The point on the map where the place is.
     */
    @NonNull
    public Coordinate coordinate;


    /**
     * Create a location based on the name/address and coordinates specified.
     *
     * @param name       The name of the place, if any.
     * @param address    The address of the place, if any.
     * @param coordinate The coordinates of the place.
     */
    public Place(@Nullable String name, @Nullable String address, @NonNull Coordinate coordinate) {
        // Null and "" are both stored as absent, so a present name or address is never empty.
        Preconditions.checkNotNull(coordinate);

        if (TextUtils.isEmpty(name)) {
            this.name = Optional.absent();
        } else {
            this.name = Optional.of(name);
        }

        if (TextUtils.isEmpty(address)) {
            this.address = Optional.absent();
        } else {
            this.address = Optional.of(address);
        }

        // We need at least one non-empty value between name+address for this to be valid.
        if (!this.name.isPresent() && !this.address.isPresent()) {
            throw new IllegalArgumentException("Must provide at least one valid parameter.");
        }

        this.coordinate = coordinate;
    }


    /**
     * The address of the location.
     */
    @NonNull
    public Optional<String> getAddress() {
        return this.address;
    }


    /**
     * Return the first comma-separated part of the address.
     */
    @NonNull
    public Optional<String> getFirstAddressPart() {
        String address = this.address.orNull();
        if (TextUtils.isEmpty(address)) {
            return Optional.absent();
        }

        // String.split drops trailing empty parts, so "," or ",,," gives an empty array.
        String[] split = address.split(",");
        if (split.length <= 0) {
            return Optional.absent();
        }

        // Only the first part is used. For "12 High St, Town" the result is "12 High St". For " ,
        // Town" the first part is blank, so the result is absent.
        String result = split[0].trim();
        if (TextUtils.isEmpty(result)) {
            return Optional.absent();
        }

        return Optional.of(result);
    }


    /**
     * The GPS coordinates of the place.
     */
    @NonNull
    public Coordinate getCoordinate() {
        return this.coordinate;
    }


    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || Place.class != o.getClass()) return false;
        Place place = (Place) o;
        // Only name and address are compared. Places with the same text at different coordinates
        // are equal and hash alike.
        return Objects.equals(this.name, place.name) &&
                Objects.equals(this.address, place.address);
    }


    @Override
    public int hashCode() {
        return Objects.hash(this.name, this.address);
    }


    /**
     * The name of the location.
     */
    @NonNull
    public Optional<String> getName() {
        return this.name;
    }


    /**
     * This gets the text that should be displayed when reference to this place in UI elements and
     * lists. This will either be the name if available, the first part of the address, or, failing
     * that, a textual display of the coordinates.
     */
    @NonNull
    public String getDisplayName() {
        if (this.name.isPresent()) {
            return this.name.get();
        }

        Optional<String> firstAddressPart = getFirstAddressPart();
        if (firstAddressPart.isPresent()) {
            return firstAddressPart.get();
        }

        // Reached only if there is no name and the first address part is blank.
        return GeoUtils.formatCoordinate(this.coordinate);
    }


    @Override
    public int describeContents() {
        return 0;
    }


    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The write order must match the read order in Place(Parcel).
        dest.writeString(this.name.orNull());
        dest.writeString(this.address.orNull());
        dest.writeParcelable(this.coordinate, flags);
    }


    /**
     * The at-least-one check is not repeated here. The values were checked before writeToParcel
     * stored them.
     */
    public Place(Parcel in) {
        this.name = Optional.fromNullable(in.readString());
        this.address = Optional.fromNullable(in.readString());
        this.coordinate = Objects.requireNonNull(in.readParcelable(Coordinate.class.getClassLoader()));
    }


    public static final Creator<Place> CREATOR = new Parcelable.Creator<Place>() {
        public Place createFromParcel(Parcel in) {
            return new Place(in);
        }

        public Place[] newArray(int size) {
            return new Place[size];
        }
    };
}
