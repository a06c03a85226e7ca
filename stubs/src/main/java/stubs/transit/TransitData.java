/*
 * Stand-in: the transport platform's data (agencies, stops, lines with their timetables, fare
 * products, service alerts and the identity server's registered clients), read from the small data
 * set in stubs/src/main/resources/stubs/transit/transit-data.json. Used by TransitServer.
 */
package stubs.transit;

import com.google.gson.Gson;

import org.joda.time.DateTimeZone;
import org.joda.time.Instant;
import org.joda.time.LocalDate;
import org.joda.time.LocalTime;

import java.io.InputStreamReader;
import java.io.Reader;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

public final class TransitData {
    public String timeZone;
    public long tokenLifetimeSeconds;
    public List<Client> clients = new ArrayList<>();
    public List<Agency> agencies = new ArrayList<>();
    public List<Stop> stops = new ArrayList<>();
    public List<Line> lines = new ArrayList<>();
    public List<FareProduct> fareProducts = new ArrayList<>();
    public List<Alert> serviceAlerts = new ArrayList<>();

    public static final class Client {
        public String id;
        public String secret;
        public List<String> scopes = new ArrayList<>();
    }

    public static final class Agency {
        public String id;
        public String name;
        public String culture;
        public String description;
    }

    public static final class Stop {
        public String id;
        public String code;
        public String name;
        public String agency;
        public double lat;
        public double lon;
    }

    public static final class Line {
        public String id;
        public String agency;
        public String name;
        public String shortName;
        public String mode;
        public String colour;
        public String textColour;
        /** Stops in outbound order; inbound trips run them backwards. */
        public List<String> stops = new ArrayList<>();
        /** Minutes between consecutive outbound stops (the same backwards). */
        public List<Integer> runMinutes = new ArrayList<>();
        public String firstDeparture;
        public String lastDeparture;
        public int headwayMinutes;
        public String fareProduct;
        public double fare;
        public String currency;
    }

    public static final class FareProduct {
        public String id;
        public String agency;
        public String name;
        public boolean isDefault;
        public String description;
    }

    public static final class Alert {
        public String id;
        public String addedOn;
        public String cause;
        public String effect;
        public String header;
        public String description;
        public String url;
        public String from;
        public String to;
        public String agency;
        public String line;
        public String stop;
    }

    /** One run of a line on one service day, in one direction. */
    public static final class Trip {
        public final Line line;
        public final boolean outbound;
        /** Number of the trip within its line, direction and day, from 1. */
        public final int number;
        public final String id;
        public final List<String> stopIds;
        /** Time at each of stopIds (no dwell: arrival and departure are the same). */
        public final List<Instant> times;

        Trip(Line line, boolean outbound, int number, String id, List<String> stopIds, List<Instant> times) {
            this.line = line;
            this.outbound = outbound;
            this.number = number;
            this.id = id;
            this.stopIds = stopIds;
            this.times = times;
        }

        public String headsign(TransitData data) {
            return data.stop(stopIds.get(stopIds.size() - 1)).name;
        }
    }

    public static TransitData load() {
        try (Reader reader = new InputStreamReader(
                TransitData.class.getResourceAsStream("/stubs/transit/transit-data.json"), StandardCharsets.UTF_8)) {
            return new Gson().fromJson(reader, TransitData.class);
        } catch (Exception e) {
            throw new IllegalStateException("transit data set not readable", e);
        }
    }

    public Agency agency(String id) {
        for (Agency a : agencies) if (a.id.equals(id)) return a;
        return null;
    }

    public Stop stop(String id) {
        for (Stop s : stops) if (s.id.equals(id)) return s;
        return null;
    }

    public Line line(String id) {
        for (Line l : lines) if (l.id.equals(id)) return l;
        return null;
    }

    public FareProduct fareProduct(String id) {
        for (FareProduct f : fareProducts) if (f.id.equals(id)) return f;
        return null;
    }

    /**
     * Every trip of the line, both directions, on the service days from the day before `from` to
     * the day after `to` (in the data set's time zone), so that windows crossing midnight are covered.
     */
    public List<Trip> trips(Line line, Instant from, Instant to) {
        final DateTimeZone zone = DateTimeZone.forID(timeZone);
        final List<Trip> result = new ArrayList<>();
        LocalDate day = new LocalDate(from, zone).minusDays(1);
        final LocalDate lastDay = new LocalDate(to, zone).plusDays(1);
        for (; !day.isAfter(lastDay); day = day.plusDays(1)) {
            for (boolean outbound : new boolean[]{true, false}) {
                final List<String> stopIds = new ArrayList<>(line.stops);
                final List<Integer> runs = new ArrayList<>(line.runMinutes);
                if (!outbound) {
                    java.util.Collections.reverse(stopIds);
                    java.util.Collections.reverse(runs);
                }
                final LocalTime last = LocalTime.parse(line.lastDeparture);
                int number = 1;
                for (LocalTime start = LocalTime.parse(line.firstDeparture); !start.isAfter(last);
                     start = start.plusMinutes(line.headwayMinutes), number++) {
                    final List<Instant> times = new ArrayList<>();
                    Instant t = day.toLocalDateTime(start).toDateTime(zone).toInstant();
                    times.add(t);
                    for (int run : runs) {
                        t = t.plus(run * 60_000L);
                        times.add(t);
                    }
                    final String id = line.id + (outbound ? "-OUT-" : "-IN-") + day + "-" + start.toString("HHmm");
                    result.add(new Trip(line, outbound, number, id, stopIds, times));
                    if (line.headwayMinutes <= 0) break;
                }
            }
        }
        return result;
    }

    /** Great-circle distance in metres. */
    public static double metres(double lat1, double lon1, double lat2, double lon2) {
        final double r = 6371000;
        final double dLat = Math.toRadians(lat2 - lat1);
        final double dLon = Math.toRadians(lon2 - lon1);
        final double a = Math.sin(dLat / 2) * Math.sin(dLat / 2)
                + Math.cos(Math.toRadians(lat1)) * Math.cos(Math.toRadians(lat2)) * Math.sin(dLon / 2) * Math.sin(dLon / 2);
        return 2 * r * Math.asin(Math.sqrt(a));
    }
}
