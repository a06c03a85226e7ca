/*
 * Converts Coordinate to and from Firestore GeoPoint, Mapbox LatLng, Android Location and the
 * transport API Point, and builds distance measurement and text formatting on top of those
 * conversions.
 */
package app.location;

import android.location.Location;

import androidx.annotation.NonNull;

import com.google.firebase.firestore.GeoPoint;
import com.mapbox.mapboxsdk.geometry.LatLng;

import java.text.NumberFormat;
import java.util.Locale;

import pellerex.transportapi.domain.Point;

public final class GeoUtils {


    @NonNull
    public static Coordinate fromGeoPoint(@NonNull GeoPoint geoPoint) {
        // Latitude rejects NaN or values beyond ±90 with IllegalArgumentException, so bad input
        // fails here.
        return new Coordinate(geoPoint.getLatitude(), geoPoint.getLongitude());
    }


    @NonNull
    public static GeoPoint toGeoPoint(@NonNull Coordinate coordinate) {
        return new GeoPoint(coordinate.getLatitude().getValue(),
                coordinate.getLongitude().getValue());
    }


    @NonNull
    public static LatLng toLatLng(@NonNull Coordinate coordinate) {
        return new LatLng(coordinate.getLatitude().getValue(),
                coordinate.getLongitude().getValue());
    }


    @NonNull
    public static Location toLocation(@NonNull Coordinate coordinate) {
        // The provider name is left empty because only latitude and longitude are needed for
        // distance computation.
        Location location = new Location("");
        location.setLatitude(coordinate.getLatitude().getValue());
        location.setLongitude(coordinate.getLongitude().getValue());
        return location;
    }


    @NonNull
    public static Point toTransportPoint(@NonNull Coordinate coordinate) {
        // Point takes longitude first, the reverse order of the other conversions.
        return new Point(coordinate.getLongitude().getValue(),
                coordinate.getLatitude().getValue());
    }


    @NonNull
    public static Coordinate fromLatLng(@NonNull LatLng position) {
        return new Coordinate(position.getLatitude(), position.getLongitude());
    }


    @NonNull
    public static Coordinate fromLocation(@NonNull Location location) {
        return new Coordinate(location.getLatitude(), location.getLongitude());
    }


    @NonNull
    public static Coordinate fromTransportPoint(@NonNull Point point) {
        return new Coordinate(point.getLatitude(), point.getLongitude());
    }


    /**
     * Result is in metres, from Location.distanceTo on the WGS84 ellipsoid.
     */
    public static float distanceBetween(@NonNull Coordinate locationA, @NonNull Coordinate locationB) {
        Location a = toLocation(locationA);
        Location b = toLocation(locationB);
        return a.distanceTo(b);
    }


    /**
     * Format the {@link Coordinate} passed in as text.
     */
    @NonNull
    public static String formatCoordinate(@NonNull Coordinate coordinate) {
        // Locale.US fixes the decimal mark to a dot, so the comma between the two parts stays
        // unambiguous.
        NumberFormat format = NumberFormat.getNumberInstance(Locale.US);
        // At most four decimals are kept, so 51.507351 becomes 51.5074.
        format.setMaximumFractionDigits(4);

        String latitude = format.format(coordinate.getLatitude().getValue());
        String longitude = format.format(coordinate.getLongitude().getValue());

        return latitude + ", " + longitude;
    }
}
