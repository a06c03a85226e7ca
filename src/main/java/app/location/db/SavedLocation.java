/*
 * Room entity storing one location per row, keyed by a text uuid, with coordinates, optional name,
 * place and address text, an int descriptor that the DAO queries filter on, and an insertion time
 * in milliseconds. fromLocation builds a row from a Stop2, and the DAO then writes it and reads it
 * back field by field.
 */
package app.location.db;

import app.location.Place;
import app.location.Stop2;

import androidx.annotation.NonNull;
import androidx.room.ColumnInfo;
import androidx.room.Entity;
import androidx.room.PrimaryKey;

/**
 * A previously saved location
 */
@Entity
public final class SavedLocation {
    @NonNull
    @PrimaryKey
    public String uuid;

    @ColumnInfo(name = "locationName")
    public String locationName;

    @NonNull
    @ColumnInfo(name = "latitude")
    public double latitude;

    @NonNull
    @ColumnInfo(name = "longitude")
    public double longitude;

    @ColumnInfo(name = "placeName")
    public String placeName;

    @ColumnInfo(name = "addressLine")
    public String addressLine;

    @NonNull
    @ColumnInfo(name = "descriptor")
    public int descriptor;

    @NonNull
    @ColumnInfo(name = "epochTimeInserted")
    public long epochTimeInserted;

    @NonNull
    public static SavedLocation fromLocation(@NonNull Stop2 location) {
        SavedLocation result = new SavedLocation();

        result.uuid = location.getId().toString();

        result.locationName = location.getLabel().orNull();

        // Labels that trim to nothing, such as "" or "   ", are stored as NULL rather than as
        // text.
        if (result.locationName != null && result.locationName.trim().length() == 0) {
            result.locationName = null;
        }

        result.latitude = location.getLocation().getLatitude()
                .getDegrees();

        result.longitude = location.getLocation().getLongitude()
                .getDegrees();

        // Types other than 0..3 are stored as descriptor 2
        if (location.getType() == Stop2.TYPE_WORK ||
                location.getType() == Stop2.TYPE_BOOKMARK ||
                location.getType() == Stop2.TYPE_RECENT ||
                location.getType() == Stop2.TYPE_HOME) {
            result.descriptor = location.getType();
        } else {
            result.descriptor = Stop2.TYPE_RECENT;
        }


        Place place = location.getPlace().orNull();

        if (place != null) {
            result.placeName = place.getName().orNull();
            result.addressLine = place.getAddress().orNull();
        } else {
            result.placeName = null;
            result.addressLine = null;
        }

        // The time is taken when the row is built, not when it is written. Because the uuid comes
        // from the Stop2 id and insertOrReplace replaces on that key, saving the same stop again
        // gives it a fresh time and moves it to the front of the newest-first queries.
        result.epochTimeInserted = System.currentTimeMillis();

        return result;
    }
}
