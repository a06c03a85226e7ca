package app.location;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import app.location.db.SavedLocation;

import com.google.common.base.Optional;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.util.Objects;
import java.util.UUID;

/**
 * A user-selected stop with a location, an optional label, an optional place and a type. This
 * class is immutable.
 */

public final class Stop2 implements Parcelable {


    /**
     * Keeps the stored uuid, so a reloaded stop equals the one that was saved.
     */
    public static Stop2 fromDto(@NonNull SavedLocation dto) {
        Coordinate coordinate = new Coordinate(dto.latitude, dto.longitude);

        Place place;
        // A Place is built only when the name or the address is non-empty, because the Place
        // constructor throws otherwise.
        if (TextUtils.isEmpty(dto.placeName) && TextUtils.isEmpty(dto.addressLine)) {
            place = null;
        } else {
            place = new Place(dto.placeName, dto.addressLine, coordinate);
        }

        return new Stop2(UUID.fromString(dto.uuid), dto.locationName, coordinate, place, dto.descriptor);
    }


    /**
     * Like withPlace and withType, this goes through a constructor that assigns a new random UUID.
     * The result is never equal to the input stop.
     */
    public static Stop2 withLabel(@NonNull Stop2 stop, @Nullable String label) {
        return new Stop2(label, stop.location, stop.place.orNull(), stop.type);
    }


    public static Stop2 withPlace(@NonNull Stop2 stop, @Nullable Place place) {
        return new Stop2(stop.label.orNull(), stop.location, place, stop.type);
    }


    public static Stop2 withType(@NonNull Stop2 stop, int type) {
        return new Stop2(stop.label.orNull(), stop.location, stop.place.orNull(), type);
    }


    public static final int TYPE_HOME = 0;

    public static final int TYPE_WORK = 1;

    public static final int TYPE_RECENT = 2;

    public static final int TYPE_BOOKMARK = 3;

    public static final int TYPE_CURRENT_LOCATION = 4;

    public static final int TYPE_PICKED = 5;


    /**
     * Single UUID for this exact stop.
     */
    @NonNull
    public final UUID id;


    /**
     * A user-specified label for this stop - may be absent.
     */
    @NonNull
    public final Optional<String> label;


    /**
     * The location of this stop.
     */
    @NonNull
    public final Coordinate location;


    /**
     * The type of the stop.
     */
    @StopType
    public final int type;


    /**
     * A place associated with this stop, which may be absent.
     */
    @NonNull
    public final Optional<Place> place;


    /**
     * Create a stop at the specified location with some type.
     */
    public Stop2(@NonNull Coordinate location, int type) {
        // Each of these constructors makes a fresh random id, so two stops built from the same
        // data are not equal.
        this(UUID.randomUUID(), null, location, null, type);
    }


    /**
     * Create a stop at the specified location with the provided place and some type.
     */
    public Stop2(@NonNull Coordinate location, @Nullable Place place, int type) {
        this(UUID.randomUUID(), null, location, place, type);
    }


    /**
     * Create a stop at the specified location with some user-provided label and some type.
     */
    public Stop2(@Nullable String label, @NonNull Coordinate location, int type) {
        this(UUID.randomUUID(), label, location, null, type);
    }


    /**
     * Create a stop at the specified location with some user-provided label, the provided place
     * and some type.
     */
    public Stop2(@Nullable String label, @NonNull Coordinate location, @Nullable Place place, int type) {
        this(UUID.randomUUID(), label, location, place, type);
    }


    /**
     * Create a stop with the specified ID at the specified location with some user-provided label,
     * the provided place and some type.
     */
    public Stop2(@NonNull UUID id, @Nullable String label, @NonNull Coordinate location, @Nullable Place place, int type) {
        this.id = id;
        this.label = Optional.fromNullable(label);
        this.location = location;
        this.place = Optional.fromNullable(place);
        this.type = type;
    }


    /**
     * The place of the stop, which may be absent.
     */
    @NonNull
    public Optional<Place> getPlace() {
        return this.place;
    }


    /**
     * The type of the stop.
     */
    @StopType
    public int getType() {
        return this.type;
    }


    /**
     * Format the coordinate of this stop as text.
     */
    @NonNull
    public String getCoordinateText() {
        return GeoUtils.formatCoordinate(this.location);
    }


    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || Stop2.class != o.getClass()) return false;
        Stop2 stop2 = (Stop2) o;
        // The id is part of equality. Two stops with the same location, label, place and type but
        // different ids are different.
        return this.type == stop2.type &&
                Objects.equals(this.id, stop2.id) &&
                Objects.equals(this.label, stop2.label) &&
                Objects.equals(this.location, stop2.location) &&
                Objects.equals(this.place, stop2.place);
    }


    @Override
    public int hashCode() {
        return Objects.hash(this.id, this.label, this.location, this.place, this.type);
    }


    /**
     * The ID of this stop.
     */
    @NonNull
    public UUID getId() {
        return this.id;
    }


    /**
     * The GPS location of this stop.
     */
    @NonNull
    public Coordinate getLocation() {
        return this.location;
    }


    /**
     * A user-specified label of the stop.
     */
    @NonNull
    public Optional<String> getLabel() {
        return this.label;
    }


    /**
     * Return the name/text that should be rendered to the user. If the label is present, return
     * this, otherwise, the place display name, and failing that, the coordinates as text.
     */
    @NonNull
    public String getName() {
        // A label counts only when it is non-empty, otherwise the place name is tried next.
        if (this.label.isPresent() && !TextUtils.isEmpty(this.label.get())) {
            return this.label.get();
        }
        if (this.place.isPresent() && !TextUtils.isEmpty(this.place.get().getDisplayName())) {
            return this.place.get().getDisplayName();
        }
        return getCoordinateText();
    }


    @Override
    public int describeContents() {
        return 0;
    }


    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Fields are written as id, label, location, type, place. Stop2(Parcel) must read them in
        // exactly this order.
        dest.writeSerializable(this.id);
        dest.writeString(this.label.orNull());
        dest.writeParcelable(this.location, flags);
        dest.writeInt(this.type);
        dest.writeParcelable(this.place.orNull(), flags);
    }


    public Stop2(Parcel in) {
        this.id = (UUID) Objects.requireNonNull(in.readSerializable());
        this.label = Optional.fromNullable(in.readString());
        this.location = Objects.requireNonNull(in.readParcelable(Coordinate.class.getClassLoader()));
        this.type = in.readInt();
        // A null written for an absent place reads back as absent.
        this.place = Optional.fromNullable(in.readParcelable(Place.class.getClassLoader()));
    }


    public static final Creator<Stop2> CREATOR = new Parcelable.Creator<Stop2>() {
        public Stop2 createFromParcel(Parcel in) {
            return new Stop2(in);
        }

        public Stop2[] newArray(int size) {
            return new Stop2[size];
        }
    };


    /**
     * The indicator of what type this stop is.
     */
    @Retention(RetentionPolicy.SOURCE)
    public @interface StopType {
    }
}
