/*
 * Stand-in: the transport platform's journey planner, for TransitServer. From the data set it
 * computes itineraries of the form walk to a stop near the origin, ride one line to a stop near
 * the destination, walk on; and one that walks the whole way.
 */
package stubs.transit;

import org.joda.time.Instant;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

final class JourneyPlanner {
    /** Walking speed in metres per second, on the straight line between two points. */
    static final double WALK_SPEED = 1.25;
    /** Farthest walk from the origin to a stop, or from a stop to the destination, in metres. */
    static final double MAX_WALK_TO_STOP = 1200;

    /** One planned itinerary, before it is written out as a model. */
    static final class Plan {
        final TransitData.Trip trip; // null for walking only
        final int board;
        final int alight;
        final Instant departure;
        final Instant arrival;

        Plan(TransitData.Trip trip, int board, int alight, Instant departure, Instant arrival) {
            this.trip = trip;
            this.board = board;
            this.alight = alight;
            this.departure = departure;
            this.arrival = arrival;
        }
    }

    private final TransitData data;

    JourneyPlanner(TransitData data) {
        this.data = data;
    }

    static long walkMillis(double metres) {
        return Math.round(metres / WALK_SPEED * 1000);
    }

    /**
     * @param arriveBefore false: leave at `time` or later; true: arrive at `time` or earlier
     * @param lineAllowed  agency and mode filters of the request
     */
    List<Plan> plan(double fromLat, double fromLon, double toLat, double toLon, Instant time, boolean arriveBefore,
                    int maxItineraries, java.util.function.Predicate<TransitData.Line> lineAllowed) {
        // best plan per line and direction
        final Map<String, Plan> best = new HashMap<>();
        for (TransitData.Line line : data.lines) {
            if (!lineAllowed.test(line)) continue;
            for (TransitData.Trip trip : data.trips(line, time, time)) {
                for (int i = 0; i < trip.stopIds.size(); i++) {
                    final TransitData.Stop boardStop = data.stop(trip.stopIds.get(i));
                    final double walkIn = TransitData.metres(fromLat, fromLon, boardStop.lat, boardStop.lon);
                    if (walkIn > MAX_WALK_TO_STOP) continue;
                    for (int j = i + 1; j < trip.stopIds.size(); j++) {
                        final TransitData.Stop alightStop = data.stop(trip.stopIds.get(j));
                        final double walkOut = TransitData.metres(alightStop.lat, alightStop.lon, toLat, toLon);
                        if (walkOut > MAX_WALK_TO_STOP) continue;
                        final Instant departure = trip.times.get(i).minus(walkMillis(walkIn));
                        final Instant arrival = trip.times.get(j).plus(walkMillis(walkOut));
                        if (arriveBefore ? arrival.isAfter(time) : departure.isBefore(time)) continue;
                        final Plan candidate = new Plan(trip, i, j, departure, arrival);
                        final String key = line.id + trip.outbound;
                        final Plan current = best.get(key);
                        if (current == null || better(candidate, current, arriveBefore)) best.put(key, candidate);
                    }
                }
            }
        }
        final List<Plan> plans = new ArrayList<>(best.values());
        plans.sort(arriveBefore
                ? Comparator.comparing((Plan p) -> p.departure).reversed()
                : Comparator.comparing((Plan p) -> p.arrival));

        final long walkAll = walkMillis(TransitData.metres(fromLat, fromLon, toLat, toLon));
        final Plan walking = arriveBefore
                ? new Plan(null, 0, 0, time.minus(walkAll), time)
                : new Plan(null, 0, 0, time, time.plus(walkAll));

        final List<Plan> result = new ArrayList<>(plans.subList(0, Math.min(plans.size(), Math.max(maxItineraries - 1, 0))));
        if (maxItineraries > 1 || result.isEmpty()) {
            result.add(walking);
        } else if (better(walking, result.get(0), arriveBefore)) {
            result.set(0, walking);
        }
        return result;
    }

    /** Arriving earlier is better when leaving after a time; leaving later when arriving before one. */
    private static boolean better(Plan a, Plan b, boolean arriveBefore) {
        if (arriveBefore) {
            return a.departure.isAfter(b.departure) || (a.departure.isEqual(b.departure) && a.arrival.isBefore(b.arrival));
        }
        return a.arrival.isBefore(b.arrival) || (a.arrival.isEqual(b.arrival) && a.departure.isAfter(b.departure));
    }
}
