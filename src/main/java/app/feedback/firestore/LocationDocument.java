/*
 * Firestore-mapped latitude and longitude pair, converted to and from Coordinate by copying the
 * two raw double values.
 */
package app.feedback.firestore;

import androidx.annotation.NonNull;

import app.location.Coordinate;

import com.google.common.base.Preconditions;
import com.google.firebase.firestore.PropertyName;

public final class LocationDocument
{
    /**
     * Primitive fields cannot be null; a fresh instance holds 0.0, 0.0 until Firestore or
     * fromDomain sets them.
     */
    @PropertyName("latitude")
    public double latitude;

    @PropertyName("longitude")
    public double longitude;

    @NonNull
    public static LocationDocument fromDomain(@NonNull final Coordinate value)
    {
        Preconditions.checkNotNull(value);

        LocationDocument document = new LocationDocument();

        document.latitude = value.getLatitude().getValue();
        document.longitude = value.getLongitude().getValue();

        return document;
    }

    public LocationDocument()
    {
    }

    @NonNull
    public Coordinate toDomain()
    {
        // The raw doubles are passed straight to Coordinate, which does any checking it needs.
        return new Coordinate(latitude, longitude);
    }
}
