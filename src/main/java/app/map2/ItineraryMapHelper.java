/*
 * Draws itineraries and transit stops onto a MapboxMap as polylines and bitmap markers, and
 * converts transport-domain points into Mapbox LatLng values. The three add methods read pixel
 * sizes and colours from the Context's resources, add annotations straight to the map, and return
 * either a marker-to-stop lookup, per-step coordinate lists or the route bounds. Every icon is a
 * bitmap wrapped by IconFactory: mode and leg badges go from createModeDrawable through
 * TransitIconDrawable and createIconFromDrawable, while pins and intermediate discs are drawn
 * separately. The class keeps no state, and none of its methods removes annotations, so callers
 * must clear the map themselves before redrawing.
 */
package app.map2;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;
import android.util.Log;

import androidx.annotation.ColorInt;
import androidx.annotation.NonNull;

import app.location.Coordinate;
import app.location.GeoUtils;
import app.map.DrawableUtils;
import app.map.PinDrawable;
import c.h.a.l.icons.TransitIconDrawable;

import com.mapbox.mapboxsdk.annotations.Icon;
import com.mapbox.mapboxsdk.annotations.IconFactory;
import com.mapbox.mapboxsdk.annotations.Marker;
import com.mapbox.mapboxsdk.annotations.MarkerOptions;
import com.mapbox.mapboxsdk.annotations.PolylineOptions;
import com.mapbox.mapboxsdk.geometry.LatLng;
import com.mapbox.mapboxsdk.geometry.LatLngBounds;
import com.mapbox.mapboxsdk.maps.MapboxMap;
import com.pellerex.algoa.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import pellerex.transportapi.domain.Hail;
import pellerex.transportapi.domain.Itinerary;
import pellerex.transportapi.domain.ItineraryStep;
import pellerex.transportapi.domain.Leg;
import pellerex.transportapi.domain.LineString;
import pellerex.transportapi.domain.Mode;
import pellerex.transportapi.domain.Point;
import pellerex.transportapi.domain.Stop;
import pellerex.transportapi.domain.Transfer;
import pellerex.transportapi.domain.TransitLeg;
import pellerex.transportapi.domain.TransitWaypoint;
import pellerex.transportapi.domain.Wait;
import pellerex.transportapi.domain.WalkingLeg;
import pellerex.transportapi.domain.Waypoint;

public final class ItineraryMapHelper {

    /**
     * Tag used for the warnings logged when a mode has no matching icon.
     */
    public static final String LOG_TAG = "MapboxHelper";

    /** Adds the stops in the list by adding one marker for each
     * @param context The current context, required for getting colours and drawables
     * @param stopItems StopItems to add. Stops whose mode has no icon are skipped
     * @param annotationManager The annotation manager to use
     * @return Map of Marker objects to their corresponding StopItems
     */
    public static Map<Marker, StopItem> addStopMarkers(
            @NonNull final Context context,
            @NonNull final List<StopItem> stopItems,
            @NonNull MapboxMap annotationManager)
    {
        final Map<Marker, StopItem> visibleTransitStopsById = new HashMap<>();

        // The size and colour are read once, so every stop marker shares the same dimension and
        // primary colour.
        final int modeMarkerWidth = context.getResources().getDimensionPixelSize(R.dimen.map_waypoint_mode_marker_width);
        final int primaryColour = context.getResources().getColor(R.color.primaryColour);
        // One icon is built per supported mode before the loop and reused for every stop of that
        // mode, instead of rendering a bitmap per stop.
        final Icon circleMarkerBus = createModeIcon(context, Mode.Bus, primaryColour, modeMarkerWidth);
        final Icon circleMarkerSubway = createModeIcon(context, Mode.Rail, primaryColour, modeMarkerWidth);
        final Icon circleMarkerMinibus = createModeIcon(context, Mode.ShareTaxi, primaryColour, modeMarkerWidth);

        for (final StopItem stopItem : stopItems) {
            final Stop stop = stopItem.getStop();
            // Only the first listed mode picks the icon, so each stop must list at least one mode
            // or get(0) throws.
            final Mode mode = stopItem.getStop().getModes().get(0);
            final Icon modeIcon;
            switch (mode)
            {
                case Bus:
                    modeIcon = circleMarkerBus;
                    break;
                case Rail:
                    modeIcon = circleMarkerSubway;
                    break;
                case ShareTaxi:
                    modeIcon = circleMarkerMinibus;
                    break;
                // Modes other than Bus, Rail and ShareTaxi, such as Ferry or Subway, get no icon
                // here even though createModeDrawable could draw them.
                default:
                    modeIcon = null;
                    Log.w(LOG_TAG, "No icon available for mode!");
            }

            // Stops with no icon are skipped entirely, so they are missing from the returned map
            // as well as from the map view.
            if (null == modeIcon)
            {
                continue;
            }

            final MarkerOptions markerOptions = new MarkerOptions();
            markerOptions.position(toLatLng(stop.getGeometry()));
            markerOptions.icon(modeIcon);
            markerOptions.title(stop.getName());
            // The agency name becomes the info-window snippet, so each stop must have an agency.
            markerOptions.snippet(stop.getAgency().getName());

            // The Marker that the map returns is the key, so a click listener can look up the
            // StopItem behind a tapped marker.
            visibleTransitStopsById.put(annotationManager.addMarker(markerOptions), stopItem);
        }

        return visibleTransitStopsById;
    }

    /**
     * Draws each walking and transit step of the itinerary and returns one coordinate list per
     * step, in step order, for the walking, wait, hail, transit and transfer steps. A step of any
     * other type adds no list, so list positions match step positions only when every step is one
     * of these five types. Start and end pins come from getLegs(), which must not be empty.
     */
    public static List<List<Coordinate>> addItineraryRoutes(
            @NonNull Context context,
            @NonNull Itinerary itinerary,
            @NonNull MapboxMap annotationManager) {
        final int lineWidth = context.getResources().getDimensionPixelSize(R.dimen.map_leg_lineWidth);
        // Both axes read the same dimension, so the intermediate waypoint disc is round.
        final int intermediateDiameterX = context.getResources().getDimensionPixelSize(R.dimen.map_waypoint_intermediate_marker_width);
        final int intermediateDiameterY = context.getResources().getDimensionPixelSize(R.dimen.map_waypoint_intermediate_marker_width);
        final int modeDiameter = context.getResources().getDimensionPixelSize(R.dimen.map_waypoint_mode_marker_width);
        final int startEndDiameter = context.getResources().getDimensionPixelSize(R.dimen.map_waypoint_start_end_marker_width);

        List<List<Coordinate>> routes = new ArrayList<>();

        // The index i is kept because a leg badge is drawn only for steps after the first; the
        // first step's start is marked by the start pin instead.
        for (int i=0; i<itinerary.getSteps().size(); i++)
        {
            final ItineraryStep step = itinerary.getSteps().get(i);

            if (step instanceof WalkingLeg)
            {
                final WalkingLeg leg = (WalkingLeg)step;

                // Walking with geometry takes its route from the drawn polyline; walking without
                // geometry draws nothing and falls back to the leg's waypoints.
                List<Coordinate> route = new ArrayList<>();
                //Draw line between waypoints
                if (leg.getGeometry().isPresent())
                {
                    List<LatLng> walkLineCoords = toLatLngs(leg.getGeometry().get());
                    for (LatLng coord : walkLineCoords) {
                        route.add(GeoUtils.fromLatLng(coord));
                    }

                    final int walkLineColour = context.getResources().getColor(R.color.onWindowBackgroundColourSecondary);
                    final PolylineOptions walkLine = new PolylineOptions();
                    walkLine.addAll(walkLineCoords);
                    walkLine.color(walkLineColour);
                    walkLine.width(lineWidth);
                    annotationManager.addPolyline(walkLine);

                    // The walk badge sits on the first point of the polyline, where this walking
                    // step begins.
                    if (i > 0) {
                        final Icon walkIcon = createLegIcon(context, leg, modeDiameter);
                        final MarkerOptions walkMarkerOptions = new MarkerOptions();
                        walkMarkerOptions.position(walkLine.getPoints().get(0));
                        walkMarkerOptions.icon(walkIcon);
                        annotationManager.addMarker(walkMarkerOptions);
                    }
                }
                else
                {
                    // No geometry: use the leg's waypoints as the route
                    for (final Waypoint waypoint : leg.getWaypoints())
                    {
                        route.add(GeoUtils.fromTransportPoint(waypoint.getGeometry()));
                    }
                }
                // Each walking step adds exactly one list, which may be empty if the leg has
                // neither geometry nor waypoints.
                routes.add(route);
            }
            else if (step instanceof Wait)
            {
                final Wait leg = (Wait) step;
                List<Coordinate> route = new ArrayList<>();
                // A wait contributes a single point, the stop being waited at, so its list always
                // has length one.
                route.add(GeoUtils.fromTransportPoint(leg.getStopToWaitAt().getGeometry()));
                routes.add(route);
            }
            else if (step instanceof Hail)
            {
                final Hail leg = (Hail)step;
                List<Coordinate> route = new ArrayList<>();
                // A hail step is placed at the approximate hailing point from its instructions,
                // not at a stop.
                route.add(GeoUtils.fromTransportPoint(leg.getHailingInstructions().getApproximateHailingPoint()));
                routes.add(route);
            }
            else if (step instanceof TransitLeg)
            {
                final TransitLeg leg = (TransitLeg)step;
                List<Coordinate> route = new ArrayList<>();

                final Icon waypointIcon;
                // The line colour comes from a hex string; Color.parseColor throws
                // IllegalArgumentException if it is not a colour format Android accepts.
                final int lineColour = Color.parseColor(leg.getLine().getColour().getHexString());

                //Draw line between waypoints
                if (leg.getGeometry().isPresent())
                {
                    List<LatLng> lineCoords = toLatLngs(leg.getGeometry().get());
                    for (LatLng coord : lineCoords) {
                        route.add(GeoUtils.fromLatLng(coord));
                    }
                    final PolylineOptions line = new PolylineOptions();
                    line.addAll(lineCoords);
                    line.color(lineColour);
                    line.width(lineWidth);

                    annotationManager.addPolyline(line);
                }
                else
                {
                    // No geometry: use the leg's waypoints as the route
                    for (final Waypoint waypoint : leg.getWaypoints())
                    {
                        route.add(GeoUtils.fromTransportPoint(waypoint.getGeometry()));
                    }
                }
                routes.add(route);
                // The intermediate discs use the line's colour, so they match the polyline of the
                // same leg.
                waypointIcon = createCircleIcon(context, intermediateDiameterX, intermediateDiameterY, lineColour);

                for (int j=0; j<leg.getWaypoints().size(); j++) {
                    final TransitWaypoint waypoint = leg.getWaypoints().get(j);
                    final LatLng latLng = toLatLng(waypoint.getGeometry());
                    // The first and last waypoints get no disc. With 5 waypoints j runs from 0 to
                    // 4 and discs go on indices 1, 2 and 3, since the ends carry badges or pins.
                    if (j > 0 && j < leg.getWaypoints().size()-1) {
                        final MarkerOptions markerOptions = new MarkerOptions();
                        markerOptions.position(latLng);
                        markerOptions.icon(waypointIcon);
                        annotationManager.addMarker(markerOptions);
                    }
                }

                // Unlike the walking case, the transit badge is placed at the first waypoint, and
                // it is drawn even when the leg has no geometry.
                if (i > 0) {
                    final Icon transitIcon = createLegIcon(context, leg, modeDiameter);
                    final MarkerOptions transitMarkerOptions = new MarkerOptions();
                    transitMarkerOptions.position(toLatLng(leg.getFirstWaypoint().getGeometry()));
                    transitMarkerOptions.icon(transitIcon);
                    annotationManager.addMarker(transitMarkerOptions);
                }
            }
            else if (step instanceof Transfer)
            {
                final Transfer leg = (Transfer)step;
                List<Coordinate> route = new ArrayList<>();
                // A transfer contributes only the stop being transferred to.
                route.add(GeoUtils.fromTransportPoint(leg.getStopToTransferTo().getGeometry()));
                routes.add(route);
            }
        }

        // Pins are added after the loop so they are drawn over the lines and badges added earlier;
        // start uses true, end uses false.
        final Icon stopIcon = createStopIcon(context, startEndDiameter, true);
        final MarkerOptions stopMarkerOptions = new MarkerOptions();
        // The start pin uses the first waypoint of the first leg, so getLegs() must have at least
        // one entry.
        stopMarkerOptions.position(toLatLng(itinerary.getLegs().get(0).getFirstWaypoint().getGeometry()));
        stopMarkerOptions.icon(stopIcon);
        annotationManager.addMarker(stopMarkerOptions);

        final Icon endIcon = createStopIcon(context, startEndDiameter, false);
        final MarkerOptions endMarkerOptions = new MarkerOptions();
        // The end pin uses the last waypoint of the final leg.
        endMarkerOptions.position(toLatLng(itinerary.getLegs().get(itinerary.getLegs().size()-1).getLastWaypoint().getGeometry()));
        endMarkerOptions.icon(endIcon);
        annotationManager.addMarker(endMarkerOptions);

        return routes;
    }

    /** Adds the itinerary route as lines, and the route waypoints as markers.
     * @param context The current context, required for getting colours and drawables
     * @param itinerary The itinerary to render on the map
     * @param annotationManager The annotation manager to use for drawing
     * @return Bounds of the route
     */
    public static LatLngBounds addItineraryAndGetBounds(
            @NonNull final Context context,
            @NonNull final Itinerary itinerary,
            @NonNull final MapboxMap annotationManager) {

        // Same resource reads as addItineraryRoutes, so both drawing paths use identical sizes.
        final int lineWidth = context.getResources().getDimensionPixelSize(R.dimen.map_leg_lineWidth);
        final int intermediateDiameterX = context.getResources().getDimensionPixelSize(R.dimen.map_waypoint_intermediate_marker_width);
        final int intermediateDiameterY = context.getResources().getDimensionPixelSize(R.dimen.map_waypoint_intermediate_marker_width);
        final int modeDiameter = context.getResources().getDimensionPixelSize(R.dimen.map_waypoint_mode_marker_width);
        final int startEndDiameter = context.getResources().getDimensionPixelSize(R.dimen.map_waypoint_start_end_marker_width);

        MarkerOptions walkMarkerOptions;
        Icon walkIcon;

        // Only polyline coordinates are added to this builder; the waypoint discs and the start
        // and end pins are never included in it.
        LatLngBounds.Builder boundsBuilder = new LatLngBounds.Builder();

        // Walks getLegs() rather than getSteps(), and handles only walking and transit legs; any
        // other leg type draws nothing and adds no bounds.
        for (int i=0; i<itinerary.getLegs().size(); i++)
        {
            final Leg step = itinerary.getLegs().get(i);

            if (step instanceof WalkingLeg)
            {
                final WalkingLeg leg = (WalkingLeg)step;

                //Draw line between waypoints
                if (leg.getGeometry().isPresent())
                {
                    List<LatLng> walkLineCoords = toLatLngs(leg.getGeometry().get());
                    for (LatLng coord : walkLineCoords) {
                        // Walking legs without geometry add nothing to the bounds and draw no line
                        // or badge.
                        boundsBuilder.include(coord);
                    }

                    final int walkLineColour = context.getResources().getColor(R.color.onWindowBackgroundColourSecondary);
                    final PolylineOptions walkLine = new PolylineOptions();
                    walkLine.addAll(walkLineCoords);
                    walkLine.color(walkLineColour);
                    walkLine.width(lineWidth);
                    annotationManager.addPolyline(walkLine);

                    // The badge goes at the first polyline point and is skipped for the first leg,
                    // whose start gets the start pin.
                    if (i > 0) {
                        walkIcon = createLegIcon(context, step, modeDiameter);
                        walkMarkerOptions = new MarkerOptions();
                        walkMarkerOptions.position(walkLine.getPoints().get(0));
                        walkMarkerOptions.icon(walkIcon);
                        annotationManager.addMarker(walkMarkerOptions);
                    }
                }
            }
            else if (step instanceof TransitLeg)
            {
                final TransitLeg leg = (TransitLeg)step;

                final Icon waypointIcon;
                int lineColour;

                //Draw line between waypoints
                if (leg.getGeometry().isPresent())
                {
                    // For transit legs, the polyline, intermediate discs and badge are all drawn
                    // only when the leg has geometry.
                    List<LatLng> lineCoords = toLatLngs(leg.getGeometry().get());
                    for (LatLng coord : lineCoords) {
                        boundsBuilder.include(coord);
                    }
                    final PolylineOptions walkLine = new PolylineOptions();
                    walkLine.addAll(lineCoords);
                    lineColour = Color.parseColor(leg.getLine().getColour().getHexString());
                    walkLine.color(lineColour);
                    walkLine.width(lineWidth);

                    annotationManager.addPolyline(walkLine);

                    // Disc colour matches the parsed line colour so stops read as part of their
                    // line.
                    waypointIcon = createCircleIcon(context, intermediateDiameterX, intermediateDiameterY, lineColour);

                    // Starting at 1 and stopping before size-1 leaves out both end waypoints. With
                    // 4 waypoints j is 1 and 2; with 2 or fewer the loop body never runs.
                    for (int j = 1; j < leg.getWaypoints().size()-1; j++) {
                        final TransitWaypoint waypoint = leg.getWaypoints().get(j);
                        final MarkerOptions transitIntermediatesOptions = new MarkerOptions();
                        transitIntermediatesOptions.position(toLatLng(waypoint.getGeometry()));
                        transitIntermediatesOptions.icon(waypointIcon);
                        annotationManager.addMarker(transitIntermediatesOptions);
                    }

                    if (i > 0) {
                        final Icon transitIcon = createLegIcon(context, step, modeDiameter);
                        final MarkerOptions transitMarkerOptions = new MarkerOptions();
                        // The transit badge sits at the first polyline point, not at the first
                        // waypoint as in addItineraryRoutes.
                        transitMarkerOptions.position(walkLine.getPoints().get(0));
                        transitMarkerOptions.icon(transitIcon);
                        annotationManager.addMarker(transitMarkerOptions);
                    }
                }
            }
        }

        // Start and end pins are drawn last so they sit above the route, and as noted above they
        // do not widen the bounds.
        final Icon stopIcon = createStopIcon(context, startEndDiameter, true);
        final MarkerOptions stopMarkerOptions = new MarkerOptions();
        stopMarkerOptions.position(toLatLng(itinerary.getLegs().get(0).getFirstWaypoint().getGeometry()));
        stopMarkerOptions.icon(stopIcon);
        annotationManager.addMarker(stopMarkerOptions);

        final Icon endIcon = createStopIcon(context, startEndDiameter, false);
        final MarkerOptions endMarkerOptions = new MarkerOptions();
        endMarkerOptions.position(toLatLng(itinerary.getLegs().get(itinerary.getLegs().size()-1).getLastWaypoint().getGeometry()));
        endMarkerOptions.icon(endIcon);
        annotationManager.addMarker(endMarkerOptions);

        // The result covers only the walking and transit polylines that had geometry.
        return boundsBuilder.build();
    }

    /**
     * Keeps the line string's point order, so the polyline is drawn in the same order as the
     * source coordinates.
     */
    public static List<LatLng> toLatLngs(@NonNull final LineString lineString)
    {
        final List<LatLng> returnVal = new ArrayList<>();
        for (final Point point : lineString.getCoordinates())
        {
            returnVal.add(toLatLng(point));
        }

        return returnVal;
    }

    public static LatLng toLatLng(final Point point)
    {
        // LatLng takes latitude first, then longitude, matching the getters used here.
        return new LatLng(point.getLatitude(), point.getLongitude());
    }

    // Coloured disc with a white centre of half its radius
    public static Icon createCircleIcon(@NonNull final Context context, int diameterX, int diameterY, @ColorInt int colour) {
        // The bitmap is exactly diameterX by diameterY pixels; Bitmap.createBitmap throws
        // IllegalArgumentException if either is zero or negative.
        Bitmap bm = Bitmap.createBitmap(diameterX, diameterY, Bitmap.Config.ARGB_8888);
        Canvas c = new Canvas(bm);

        final Paint p = new Paint();
        p.setAntiAlias(true);
        p.setColor(colour);

        // The radius is half the width, so a height unequal to the width still gets a circle sized
        // by width. With 12 pixels the centre is (6, 6), the outer radius is 6 and the inner
        // radius is 3.
        int cirmleX = bm.getWidth()/2;
        int cirmleY = bm.getHeight()/2;
        c.drawCircle(cirmleX, cirmleY, cirmleX, p);
        p.setColor(Color.WHITE);
        // Painting white over the centre after the coloured disc produces the ring look; the same
        // Paint is reused with only its colour changed.
        c.drawCircle(cirmleX, cirmleY, cirmleX/2, p);

        return IconFactory.getInstance(context).fromBitmap(bm);
    }

    @NonNull
    public static Icon createModeIcon(@NonNull final Context context, @NonNull final Mode mode, @ColorInt final int colour, final int iconDimension)
    {
        // The badge is rendered into a square bitmap of iconDimension on both sides.
        final TransitIconDrawable transitIconDrawable = createModeDrawable(context, mode, colour, iconDimension);
        return createIconFromDrawable(context, transitIconDrawable, iconDimension, iconDimension);
    }

    @NonNull
    public static Icon createStopIcon(@NonNull final Context context, final int iconDimension, boolean start)
    {
        // The pin takes its shape and size from PinDrawable; the boolean chooses its start or end
        // form.
        final PinDrawable pinDrawable = new PinDrawable(context, iconDimension, start);

        // The bitmap is sized from the pin's intrinsic width and height, not directly from
        // iconDimension.
        final Bitmap bitmap = DrawableUtils.toBitmap(pinDrawable, pinDrawable.getIntrinsicWidth(), pinDrawable.getIntrinsicHeight());

        return IconFactory.getInstance(context).fromBitmap(bitmap);
    }

    @NonNull
    public static Icon createLegIcon(@NonNull final Context context, @NonNull final Leg leg, int iconDimension) {
        TransitIconDrawable transitIconDrawable;
        // Walking legs always get the walk icon in the secondary text colour, matching the walking
        // polyline.
        if (leg instanceof WalkingLeg) {
            final int colour = context.getResources().getColor(R.color.onWindowBackgroundColourSecondary);
            transitIconDrawable = new TransitIconDrawable(context, TransitIconDrawable.ICON_WALK, iconDimension, colour);
        } else {
            // Any leg that is not a WalkingLeg is cast to TransitLeg, so only those two types may
            // be passed; any other Leg throws ClassCastException.
            TransitLeg tempLeg = (TransitLeg)leg;
            final int colour = Color.parseColor(tempLeg.getLine().getColour().getHexString());
            transitIconDrawable = createModeDrawable(context, tempLeg.getLine().getMode(), colour, iconDimension);
        }

        return createIconFromDrawable(context, transitIconDrawable, iconDimension, iconDimension);
    }

    @NonNull
    public static TransitIconDrawable createModesDrawable(
            @NonNull final Context context,
            @NonNull final List<Mode> modes,
            @ColorInt int colour, int iconDimension)
    {
        TransitIconDrawable transitIconDrawable;
        // More than one mode gives the generic ICON_NONE badge. Exactly one mode gives that mode's
        // icon, and an empty list throws on get(0).
        if (modes.size() > 1) {
            transitIconDrawable = new TransitIconDrawable(context, TransitIconDrawable.ICON_NONE, iconDimension, colour);
        } else {
            transitIconDrawable = createModeDrawable(context, modes.get(0), colour, iconDimension);
        }

        return transitIconDrawable;
    }

    @NonNull
    public static TransitIconDrawable createModeDrawable(@NonNull final Context context, @NonNull final Mode mode, @ColorInt int colour, final int iconDimension)
    {
        TransitIconDrawable transitIconDrawable;

        // Covers six modes, one more than addStopMarkers, including Ferry, LightRail and Subway.
        switch (mode)
        {
            case Bus:
                transitIconDrawable = new TransitIconDrawable(context, TransitIconDrawable.ICON_BUS, iconDimension, colour);
                break;
            case Rail:
                transitIconDrawable = new TransitIconDrawable(context, TransitIconDrawable.ICON_RAIL, iconDimension, colour);
                break;
            case ShareTaxi:
                transitIconDrawable = new TransitIconDrawable(context, TransitIconDrawable.ICON_SHARE_TAXI, iconDimension, colour);
                break;
            case Ferry:
                transitIconDrawable = new TransitIconDrawable(context, TransitIconDrawable.ICON_FERRY, iconDimension, colour);
                break;
            case LightRail:
                transitIconDrawable = new TransitIconDrawable(context, TransitIconDrawable.ICON_LIGHT_RAIL, iconDimension, colour);
                break;
            case Subway:
                transitIconDrawable = new TransitIconDrawable(context, TransitIconDrawable.ICON_SUBWAY, iconDimension, colour);
                break;
            default:
                Log.w(LOG_TAG, "No icon available for mode!");
                // Unknown modes still get a badge, the generic ICON_NONE one, so callers never
                // receive null.
                transitIconDrawable = new TransitIconDrawable(context, TransitIconDrawable.ICON_NONE, iconDimension, colour);
        }

        return transitIconDrawable;
    }

    @NonNull
    public static Icon createIconFromDrawable(@NonNull final Context context, @NonNull final Drawable drawable, int width, int height)
    {
        // The drawable is rasterised at the requested size rather than at its intrinsic size, then
        // wrapped as a Mapbox Icon.
        final Bitmap bitmap = DrawableUtils.toBitmap(drawable, width, height);
        return IconFactory.getInstance(context).fromBitmap(bitmap);
    }
}
