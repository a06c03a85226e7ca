package stubs.hub;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.time.Duration;
import java.time.Instant;
import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in part of the RouteThink hub replacement: follows one device along one itinerary (the
 * transport API's itinerary JSON) and works out, for each location it sends, the device state the
 * hub reports: on a leg (Walking / InTransit) while near that leg's path, WaitingAtStop or Arrived
 * at the end of a leg that another leg follows, OffRoute when farther than OFF_ROUTE_METRES from
 * every leg, Done at the destination. On a transit leg it also works out how late the device runs
 * against the leg's timetable.
 */
final class ItineraryTracker {

    /** Farther than this from every leg's path is off route. */
    static final double OFF_ROUTE_METRES = 60;
    /** Within this of a leg's end (or of the destination) counts as being there. */
    static final double AT_POINT_METRES = 25;

    static final class Leg {
        final int index;
        final boolean transit;
        final List<double[]> path = new ArrayList<>(); // {longitude, latitude}
        final JsonObject json;

        Leg(int index, JsonObject json) {
            this.index = index;
            this.json = json;
            this.transit = "transit".equalsIgnoreCase(string(json, "type"));
            JsonObject geometry = object(json, "geometry");
            if (geometry != null && geometry.has("coordinates")) {
                for (JsonElement c : geometry.getAsJsonArray("coordinates")) path.add(point(c.getAsJsonArray()));
            }
            if (path.isEmpty()) {
                for (JsonElement w : waypoints()) {
                    double[] p = waypointPoint(w.getAsJsonObject());
                    if (p != null) path.add(p);
                }
            }
        }

        JsonArray waypoints() {
            return json.has("waypoints") ? json.getAsJsonArray("waypoints") : new JsonArray();
        }

        double[] end() {
            return path.get(path.size() - 1);
        }
    }

    /** A device state as the hub names it, with the leg it refers to. */
    static final class State {
        final String name;
        final int legIndex;
        final double distanceFromRoute;

        State(String name, int legIndex, double distanceFromRoute) {
            this.name = name;
            this.legIndex = legIndex;
            this.distanceFromRoute = distanceFromRoute;
        }

        boolean sameAs(State other) {
            return other != null && other.name.equals(name) && other.legIndex == legIndex;
        }
    }

    /** How a transit leg's trip runs against its timetable, seen from the device on board. */
    static final class TripProgress {
        final String tripId;
        final int tripNumber;
        final long latenessSeconds;
        final List<String> stopIds = new ArrayList<>();
        final List<String> estimatedStopTimes = new ArrayList<>();
        String lastWitnessedStopId;
        int remainingMetres;

        TripProgress(String tripId, int tripNumber, long latenessSeconds) {
            this.tripId = tripId;
            this.tripNumber = tripNumber;
            this.latenessSeconds = latenessSeconds;
        }
    }

    final String journeyId;
    final String itineraryId;
    final JsonObject itinerary;
    final List<Leg> legs = new ArrayList<>();
    private int currentLeg = 0;

    ItineraryTracker(String journeyId, String itineraryId, JsonObject itinerary) {
        this.journeyId = journeyId;
        this.itineraryId = itineraryId;
        this.itinerary = itinerary;
        JsonArray legArray = itinerary.getAsJsonArray("legs");
        for (int i = 0; i < legArray.size(); i++) {
            Leg leg = new Leg(i, legArray.get(i).getAsJsonObject());
            if (leg.path.isEmpty()) throw new IllegalArgumentException("leg " + i + " has no geometry");
            legs.add(leg);
        }
        if (legs.isEmpty()) throw new IllegalArgumentException("itinerary " + itineraryId + " has no legs");
    }

    /** The state for a location, moving the current leg forward as the device goes. */
    State locate(double latitude, double longitude) {
        double[] p = {longitude, latitude};
        Leg last = legs.get(legs.size() - 1);
        if (metres(p, last.end()) <= AT_POINT_METRES) {
            currentLeg = last.index;
            return new State("Done", last.index, 0);
        }
        // The nearest leg; where legs meet (within a few metres of each other), the one the device
        // is on or the next, so it never goes back a leg at a junction.
        double nearestDistance = Double.MAX_VALUE;
        double[] distances = new double[legs.size()];
        for (Leg leg : legs) {
            distances[leg.index] = distanceToPath(p, leg.path);
            nearestDistance = Math.min(nearestDistance, distances[leg.index]);
        }
        if (nearestDistance > OFF_ROUTE_METRES) {
            return new State("OffRoute", currentLeg, nearestDistance);
        }
        Leg nearest = null;
        for (Leg leg : legs) {
            if (distances[leg.index] > nearestDistance + 5) continue;
            nearest = leg;
            if (leg.index >= currentLeg) break;
        }
        // At the end of a leg that another leg follows: waiting for the vehicle, or got off it.
        for (int i = Math.max(0, nearest.index - 1); i <= nearest.index && i < legs.size() - 1; i++) {
            Leg leg = legs.get(i);
            if (metres(p, leg.end()) <= AT_POINT_METRES) {
                currentLeg = i;
                return new State(leg.transit ? "Arrived" : "WaitingAtStop", i, nearestDistance);
            }
        }
        currentLeg = nearest.index;
        return new State(nearest.transit ? "InTransit" : "Walking", nearest.index, nearestDistance);
    }

    /**
     * On a transit leg: where the device is along the leg gives the timetable time it should be
     * there (interpolated between the stops it lies between), so its lateness; the stops still
     * ahead get their timetable times plus that lateness.
     */
    TripProgress progress(int legIndex, double latitude, double longitude, Instant at) {
        Leg leg = legs.get(legIndex);
        JsonObject vehicle = object(leg.json, "vehicle");
        if (!leg.transit || vehicle == null || string(vehicle, "tripId") == null) return null;
        double[] p = {longitude, latitude};
        double along = alongPath(p, leg.path);
        double total = pathLength(leg.path);

        List<JsonObject> stops = new ArrayList<>();
        List<Double> stopAlong = new ArrayList<>();
        for (JsonElement w : leg.waypoints()) {
            JsonObject waypoint = w.getAsJsonObject();
            double[] wp = waypointPoint(waypoint);
            if (wp == null || time(waypoint) == null) continue;
            stops.add(waypoint);
            stopAlong.add(alongPath(wp, leg.path));
        }
        if (stops.size() < 2) return null;

        int next = 0;
        while (next < stops.size() && stopAlong.get(next) <= along) next++;
        Instant scheduledHere;
        if (next == 0) {
            scheduledHere = time(stops.get(0));
        } else if (next == stops.size()) {
            scheduledHere = time(stops.get(stops.size() - 1));
        } else {
            Instant from = time(stops.get(next - 1));
            Instant to = time(stops.get(next));
            double span = stopAlong.get(next) - stopAlong.get(next - 1);
            double fraction = span <= 0 ? 0 : (along - stopAlong.get(next - 1)) / span;
            scheduledHere = from.plusMillis((long) (Duration.between(from, to).toMillis() * fraction));
        }
        long lateness = Duration.between(scheduledHere, at).getSeconds();

        TripProgress progress = new TripProgress(string(vehicle, "tripId"),
                vehicle.has("tripNumber") ? vehicle.get("tripNumber").getAsInt() : 0, lateness);
        for (int i = 0; i < stops.size(); i++) {
            String stopId = stopId(stops.get(i));
            if (i < next) {
                progress.lastWitnessedStopId = stopId;
            } else {
                progress.stopIds.add(stopId);
                progress.estimatedStopTimes.add(time(stops.get(i)).plusSeconds(lateness).toString());
            }
        }
        progress.remainingMetres = (int) Math.max(0, Math.round(total - along));
        return progress;
    }

    // --- geometry, on a local flat projection (fine over a city's distances) ---

    static double metres(double[] a, double[] b) {
        double[] d = toLocal(a, b);
        return Math.hypot(d[0], d[1]);
    }

    /** b relative to a, in metres east and north. */
    private static double[] toLocal(double[] a, double[] b) {
        double metresPerDegree = 111_320;
        double east = (b[0] - a[0]) * metresPerDegree * Math.cos(Math.toRadians((a[1] + b[1]) / 2));
        double north = (b[1] - a[1]) * metresPerDegree;
        return new double[]{east, north};
    }

    static double distanceToPath(double[] p, List<double[]> path) {
        if (path.size() == 1) return metres(p, path.get(0));
        double best = Double.MAX_VALUE;
        for (int i = 0; i + 1 < path.size(); i++) {
            best = Math.min(best, metres(p, closestOnSegment(p, path.get(i), path.get(i + 1))));
        }
        return best;
    }

    /** Metres along the path to the point of it closest to p. */
    static double alongPath(double[] p, List<double[]> path) {
        double best = Double.MAX_VALUE, bestAlong = 0, walked = 0;
        for (int i = 0; i + 1 < path.size(); i++) {
            double[] c = closestOnSegment(p, path.get(i), path.get(i + 1));
            double d = metres(p, c);
            if (d < best) {
                best = d;
                bestAlong = walked + metres(path.get(i), c);
            }
            walked += metres(path.get(i), path.get(i + 1));
        }
        return bestAlong;
    }

    static double pathLength(List<double[]> path) {
        double length = 0;
        for (int i = 0; i + 1 < path.size(); i++) length += metres(path.get(i), path.get(i + 1));
        return length;
    }

    private static double[] closestOnSegment(double[] p, double[] a, double[] b) {
        double[] ab = toLocal(a, b);
        double[] ap = toLocal(a, p);
        double lengthSquared = ab[0] * ab[0] + ab[1] * ab[1];
        double t = lengthSquared == 0 ? 0 : Math.max(0, Math.min(1, (ap[0] * ab[0] + ap[1] * ab[1]) / lengthSquared));
        return new double[]{a[0] + (b[0] - a[0]) * t, a[1] + (b[1] - a[1]) * t};
    }

    // --- JSON helpers ---

    private static double[] point(JsonArray coordinates) {
        return new double[]{coordinates.get(0).getAsDouble(), coordinates.get(1).getAsDouble()};
    }

    private static double[] waypointPoint(JsonObject waypoint) {
        JsonObject holder = object(waypoint, "stop");
        if (holder == null) holder = object(waypoint, "location");
        if (holder == null) holder = object(waypoint, "hail");
        JsonObject geometry = holder == null ? null : object(holder, "geometry");
        return geometry == null || !geometry.has("coordinates") ? null : point(geometry.getAsJsonArray("coordinates"));
    }

    private static String stopId(JsonObject waypoint) {
        JsonObject stop = object(waypoint, "stop");
        return stop == null ? null : string(stop, "id");
    }

    private static Instant time(JsonObject waypoint) {
        String t = string(waypoint, "arrivalTime");
        if (t == null) t = string(waypoint, "departureTime");
        return t == null ? null : Instant.parse(t);
    }

    static JsonObject object(JsonObject o, String name) {
        JsonElement e = o.get(name);
        return e != null && e.isJsonObject() ? e.getAsJsonObject() : null;
    }

    static String string(JsonObject o, String name) {
        JsonElement e = o.get(name);
        return e != null && e.isJsonPrimitive() ? e.getAsString() : null;
    }
}
