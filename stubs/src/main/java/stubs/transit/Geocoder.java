/*
 * Stand-in for the Mapbox geocoding API (geocoding/v5/{mode}/{query}.json), which the place search
 * calls and which can't be had here. TransitServer answers it from the stops of its data set, each a
 * "poi" feature: a text query finds the stops whose name holds it, nearest the proximity point
 * first; a "longitude,latitude" query finds the stops within REVERSE_RADIUS_METRES, nearest first.
 */
package stubs.transit;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

final class Geocoder {
    static final double REVERSE_RADIUS_METRES = 1000;
    private static final String FEATURE_TYPE = "poi";

    private final TransitData data;

    Geocoder(TransitData data) {
        this.data = data;
    }

    /** The feature collection for a query; parameters as the geocoding API names them. */
    Map<String, Object> answer(String query, Map<String, String> parameters) {
        final String types = parameters.get("types");
        final int limit = parameters.containsKey("limit") ? Integer.parseInt(parameters.get("limit")) : 5;
        final boolean reverse = query.matches("\\s*-?[0-9.]+\\s*,\\s*-?[0-9.]+\\s*");
        final String text = query.trim().toLowerCase(Locale.ROOT);
        // Latitude and longitude of the point searched from, or nearest to; null for neither.
        final double[] from = reverse ? latLon(query)
                : parameters.containsKey("proximity") ? latLon(parameters.get("proximity")) : null;

        final List<TransitData.Stop> found = new ArrayList<>();
        if (types == null || Arrays.asList(types.split(",")).contains(FEATURE_TYPE)) {
            for (TransitData.Stop stop : data.stops) {
                if (reverse ? TransitData.metres(from[0], from[1], stop.lat, stop.lon) < REVERSE_RADIUS_METRES
                        : !text.isEmpty() && stop.name.toLowerCase(Locale.ROOT).contains(text)) {
                    found.add(stop);
                }
            }
            if (from != null) {
                found.sort(Comparator.comparingDouble(s -> TransitData.metres(from[0], from[1], s.lat, s.lon)));
            }
        }

        final List<Object> features = new ArrayList<>();
        for (TransitData.Stop stop : found.subList(0, Math.min(limit, found.size()))) {
            features.add(feature(stop));
        }
        final Map<String, Object> collection = new LinkedHashMap<>();
        collection.put("type", "FeatureCollection");
        collection.put("query", reverse ? Arrays.asList(from[1], from[0]) : Arrays.asList(text.split("\\s+")));
        collection.put("features", features);
        return collection;
    }

    /** A "longitude,latitude" pair, as the geocoding API writes points, as {latitude, longitude}. */
    private static double[] latLon(String lonLat) {
        final String[] parts = lonLat.split(",");
        return new double[]{Double.parseDouble(parts[1].trim()), Double.parseDouble(parts[0].trim())};
    }

    private Map<String, Object> feature(TransitData.Stop stop) {
        final Map<String, Object> geometry = new LinkedHashMap<>();
        geometry.put("type", "Point");
        geometry.put("coordinates", new double[]{stop.lon, stop.lat});
        final Map<String, Object> feature = new LinkedHashMap<>();
        feature.put("id", FEATURE_TYPE + "." + stop.id);
        feature.put("type", "Feature");
        feature.put("place_type", new String[]{FEATURE_TYPE});
        feature.put("relevance", 1);
        feature.put("properties", new LinkedHashMap<>());
        feature.put("text", stop.name);
        final TransitData.Agency agency = data.agency(stop.agency);
        feature.put("place_name", agency == null ? stop.name : stop.name + ", " + agency.name);
        feature.put("center", new double[]{stop.lon, stop.lat});
        feature.put("geometry", geometry);
        return feature;
    }
}
