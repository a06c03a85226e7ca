/*
 * Holds an optional map start position and zoom, which are either both absent or both present, and
 * builds one from text of the form "<latitude>,<longitude>,<zoom>". parse checks the text and
 * converts it before calling the two-argument constructor, and any failed check throws. The
 * no-argument constructor gives the empty value.
 */
package app.modeconfig

import android.text.TextUtils
import app.location.Coordinate
import app.location.GeoUtils
import app.location.Latitude
import app.location.Longitude
import com.google.android.gms.common.internal.Preconditions
import com.google.common.base.Optional

class DefaultMapStart {
    val defaultLatLong: Optional<Coordinate>
    val defaultZoomLevel: Optional<Float>

    constructor() {
        this.defaultLatLong = Optional.absent<Coordinate>()
        this.defaultZoomLevel = Optional.absent<Float>()
    }

    constructor(latLong: Coordinate, zoom: Float) {
        this.defaultLatLong = Optional.of(latLong)
        this.defaultZoomLevel = Optional.of(zoom)
    }

    /**
     * Returns false when no position is stored; otherwise the comparison is inclusive, so a
     * distance of exactly 200000 gives true.
     */
    fun horizontalDistanceDiffersSignificantly(from: Coordinate): Boolean {
        return defaultLatLong.isPresent &&
            GeoUtils.distanceBetween(defaultLatLong.get(), from) >= significantDistanceMeters
    }

    companion object {
        @JvmStatic
        @Throws(NumberFormatException::class)
        fun parse(value: String): DefaultMapStart {
            val args = value.split(",")

            // split keeps empty pieces, so "1,2,,3" gives four parts and fails here.
            Preconditions.checkArgument(args.size == 3, "Expected exactly three arguments split by a comma ',': '<latitude>,<longitude>,<zoom>'")

            // A part that is blank after trimming fails here with IllegalArgumentException.
            args.forEach { item ->
                Preconditions.checkArgument(!TextUtils.isEmpty(item.trim()))
            }

            // Non-numeric text throws NumberFormatException, which parse declares.
            val loadedLatitude = args[0].toDouble()
            val loadedLongitude = args[1].toDouble()
            val loadedZoom = args[2].toFloat()

            val loadedLatLong = Coordinate(Latitude(loadedLatitude), Longitude(loadedLongitude))

            // Zoom must lie in 0..22 inclusive, so "51.5,-0.1,23" fails here; NaN also fails
            // because both comparisons are false.
            Preconditions.checkArgument(loadedZoom >= 0 && loadedZoom <= 22)

            val config = DefaultMapStart(
                    loadedLatLong,
                    loadedZoom
            )

            return config
        }
    }
}
