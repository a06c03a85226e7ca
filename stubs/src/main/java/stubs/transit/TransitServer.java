/*
 * Stand-in for the servers the transport client talks to, which can't be had here: the identity
 * server (OAuth client credentials at identity/connect/token), the transport platform REST API
 * (api/...), the route-think service alerts (routethink/servicealerts) and the place search's
 * geocoding (geocoding/v5/..., see Geocoder). One HTTP server on 127.0.0.1 answers all four from the
 * data set of TransitData, computing every answer (filters, paging, timetables, journeys, places)
 * from it. Runs start it with `main` (port 8470 by default, the one the
 * identity_url and platform_url resources name; route_think_url names the hub stand-in
 * stubs.hub.HubServer, which passes service alerts on to this server); tests start it on a free port.
 */
package stubs.transit;

import com.google.gson.Gson;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.joda.time.Instant;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.function.Predicate;

import pellerex.transportapi.models.AgencyModel;
import pellerex.transportapi.models.CostModel;
import pellerex.transportapi.models.DirectionModel;
import pellerex.transportapi.models.DistanceModel;
import pellerex.transportapi.models.EntitySelectorModel;
import pellerex.transportapi.models.FareModel;
import pellerex.transportapi.models.FareProductModel;
import pellerex.transportapi.models.ItineraryModel;
import pellerex.transportapi.models.JourneyInputModel;
import pellerex.transportapi.models.JourneyModel;
import pellerex.transportapi.models.LegModel;
import pellerex.transportapi.models.LineModel;
import pellerex.transportapi.models.LineStringModel;
import pellerex.transportapi.models.LineTimetableModel;
import pellerex.transportapi.models.LocationWithOptionalAddressModel;
import pellerex.transportapi.models.PointModel;
import pellerex.transportapi.models.ServiceAlertModel;
import pellerex.transportapi.models.StopModel;
import pellerex.transportapi.models.StopTimetableModel;
import pellerex.transportapi.models.TranslationModel;
import pellerex.transportapi.models.VehicleModel;
import pellerex.transportapi.models.WaypointModel;

public final class TransitServer implements AutoCloseable {
    public static final int DEFAULT_PORT = 8470;
    static final String SCOPE_TRANSPORT = "transportapi:all";
    static final String SCOPE_ROUTE_THINK = "routethink:devices:read";

    private final TransitData data;
    private final JourneyPlanner planner;
    private final Geocoder geocoder;
    private final HttpServer server;
    private final Gson gson = new Gson();
    private final SecureRandom random = new SecureRandom();
    private final Map<String, IssuedToken> tokens = new ConcurrentHashMap<>();
    private final Map<String, JourneyModel> journeys = new ConcurrentHashMap<>();
    private final AtomicInteger tokensIssued = new AtomicInteger();
    private volatile long tokenLifetimeSeconds;

    private static final class IssuedToken {
        final Instant expires;
        final Set<String> scopes;

        IssuedToken(Instant expires, Set<String> scopes) {
            this.expires = expires;
            this.scopes = scopes;
        }
    }

    private static final class HttpError extends Exception {
        final int status;

        HttpError(int status, String message) {
            super(message);
            this.status = status;
        }
    }

    public TransitServer(int port) throws IOException {
        this.data = TransitData.load();
        this.planner = new JourneyPlanner(data);
        this.geocoder = new Geocoder(data);
        this.tokenLifetimeSeconds = data.tokenLifetimeSeconds;
        this.server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/", this::handle);
        server.setExecutor(Executors.newCachedThreadPool(r -> {
            final Thread t = new Thread(r, "transit-stand-in");
            t.setDaemon(true);
            return t;
        }));
        server.start();
    }

    /** Starts on a free port of 127.0.0.1. */
    public static TransitServer start() throws IOException {
        return new TransitServer(0);
    }

    public static void main(String[] args) throws Exception {
        final TransitServer s = new TransitServer(args.length > 0 ? Integer.parseInt(args[0]) : DEFAULT_PORT);
        System.out.println("transit stand-in on " + s.baseUrl());
        Thread.currentThread().join();
    }

    public String baseUrl() {
        return "http://127.0.0.1:" + server.getAddress().getPort() + "/";
    }

    public String identityUrl() {
        return baseUrl() + "identity/";
    }

    public String platformUrl() {
        return baseUrl() + "api/";
    }

    public String routeThinkUrl() {
        return baseUrl() + "routethink/";
    }

    /** How many tokens the identity endpoint has issued. */
    public int tokensIssued() {
        return tokensIssued.get();
    }

    /** Lifetime of tokens issued from now on. */
    public void setTokenLifetimeSeconds(long seconds) {
        this.tokenLifetimeSeconds = seconds;
    }

    /** Forgets every issued token, as a restarted identity server would. */
    public void revokeTokens() {
        tokens.clear();
    }

    @Override
    public void close() {
        server.stop(0);
    }

    // ---- dispatch -------------------------------------------------------------------------

    private void handle(HttpExchange ex) throws IOException {
        int status = 200;
        Object body;
        try {
            body = route(ex);
        } catch (HttpError e) {
            status = e.status;
            final Map<String, String> error = new LinkedHashMap<>();
            error.put("error", e.getMessage());
            body = error;
            // Only a 401 carries WWW-Authenticate, and only as a bare "Bearer". The 403 that
            // authorize raises for a missing scope goes out without the header. Under OAuth
            // bearer-token usage, a resource server answers insufficient scope with a
            // WWW-Authenticate header naming error="insufficient_scope".
            if (status == 401) ex.getResponseHeaders().add("WWW-Authenticate", "Bearer");
        } catch (RuntimeException e) {
            status = 400;
            final Map<String, String> error = new LinkedHashMap<>();
            error.put("error", "bad request: " + e);
            body = error;
        }
        final byte[] bytes = gson.toJson(body).getBytes(StandardCharsets.UTF_8);
        ex.getResponseHeaders().add("Content-Type", "application/json; charset=utf-8");
        ex.sendResponseHeaders(status, bytes.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(bytes);
        }
    }

    private Object route(HttpExchange ex) throws IOException, HttpError {
        final String path = ex.getRequestURI().getRawPath();
        final String method = ex.getRequestMethod();
        final Map<String, String> q = parseForm(ex.getRequestURI().getRawQuery());
        final List<String> p = new ArrayList<>();
        for (String part : path.split("/")) if (!part.isEmpty()) p.add(URLDecoder.decode(part, "UTF-8"));

        if (p.size() == 3 && p.get(0).equals("identity") && p.get(1).equals("connect") && p.get(2).equals("token")
                && method.equals("POST")) {
            return token(parseForm(readBody(ex.getRequestBody())));
        }
        if (p.size() == 2 && p.get(0).equals("routethink") && p.get(1).equals("servicealerts") && method.equals("GET")) {
            authorize(ex, SCOPE_ROUTE_THINK);
            return serviceAlerts(q.get("journeyId"), q.get("itineraryId"));
        }
        if (p.size() == 4 && p.get(0).equals("geocoding") && p.get(1).equals("v5") && p.get(3).endsWith(".json")
                && method.equals("GET")) {
            // Any non-empty access_token passes here. It is not looked up in tokens, so it need
            // not have been issued by the identity endpoint or still be unexpired. A real
            // geocoding service answers an unknown or invalid token with 401. The endpoint segment
            // p.get(2) is never checked either.
            if (q.get("access_token") == null || q.get("access_token").isEmpty()) throw new HttpError(401, "Not Authorized - No Token");
            return geocoder.answer(p.get(3).substring(0, p.get(3).length() - ".json".length()), q);
        }
        if (p.isEmpty() || !p.get(0).equals("api")) throw new HttpError(404, "no such resource");
        authorize(ex, SCOPE_TRANSPORT);
        final String kind = p.size() > 1 ? p.get(1) : "";
        final String id = p.size() > 2 ? p.get(2) : null;
        switch (kind + "/" + p.size() + "/" + method) {
            case "agencies/2/GET": return agencies(q);
            case "agencies/3/GET": return agencyModel(found(data.agency(id)));
            case "fareproducts/2/GET": return fareProducts(q);
            case "fareproducts/3/GET": return fareProductModel(found(data.fareProduct(id)));
            case "lines/2/GET": return lines(q);
            case "lines/3/GET": return lineModel(found(data.line(id)));
            case "stops/2/GET": return stops(q);
            case "stops/3/GET": return stopModel(found(data.stop(id)));
            case "journeys/2/POST": return journey(gson.fromJson(readBody(ex.getRequestBody()), JourneyInputModel.class));
            case "journeys/3/GET": return found(journeys.get(id));
            default:
        }
        if (p.size() == 4 && p.get(3).equals("timetables") && method.equals("GET")) {
            if (kind.equals("stops")) return stopTimetable(found(data.stop(id)), q);
            if (kind.equals("lines")) return lineTimetable(found(data.line(id)), q);
        }
        if (p.size() == 5 && kind.equals("journeys") && p.get(3).equals("itineraries") && method.equals("GET")) {
            for (ItineraryModel itinerary : found(journeys.get(id)).itineraries) {
                if (itinerary.id.equals(p.get(4))) return itinerary;
            }
            throw new HttpError(404, "no such itinerary");
        }
        throw new HttpError(404, "no such resource");
    }

    private static <T> T found(T value) throws HttpError {
        if (value == null) throw new HttpError(404, "not found");
        return value;
    }

    // ---- identity -------------------------------------------------------------------------

    private Object token(Map<String, String> form) throws HttpError {
        // Client credentials are read only from the form body, so a client that authenticates with
        // HTTP Basic in the Authorization header gets 401 invalid_client here. An OAuth 2.0 token
        // endpoint must accept Basic authentication for clients that were issued a password.
        if (!"client_credentials".equals(form.get("grant_type"))) throw new HttpError(400, "unsupported_grant_type");
        TransitData.Client client = null;
        for (TransitData.Client c : data.clients) {
            if (c.id.equals(form.get("client_id")) && c.secret.equals(form.get("client_secret"))) client = c;
        }
        if (client == null) throw new HttpError(401, "invalid_client");
        final Set<String> scopes = new HashSet<>();
        final String scope = form.get("scope");
        if (scope != null) scopes.addAll(Arrays.asList(scope.trim().split("\\s+")));
        if (!client.scopes.containsAll(scopes)) throw new HttpError(400, "invalid_scope");

        final byte[] raw = new byte[24];
        random.nextBytes(raw);
        final String accessToken = java.util.Base64.getUrlEncoder().withoutPadding().encodeToString(raw);
        final long lifetime = tokenLifetimeSeconds;
        tokens.put(accessToken, new IssuedToken(Instant.now().plus(lifetime * 1000), scopes));
        tokensIssued.incrementAndGet();

        final Map<String, Object> answer = new LinkedHashMap<>();
        answer.put("access_token", accessToken);
        answer.put("expires_in", lifetime);
        answer.put("token_type", "Bearer");
        answer.put("scope", String.join(" ", scopes));
        return answer;
    }

    private void authorize(HttpExchange ex, String scope) throws HttpError {
        final String header = ex.getRequestHeaders().getFirst("Authorization");
        if (header == null || !header.startsWith("Bearer ")) throw new HttpError(401, "missing bearer token");
        final IssuedToken token = tokens.get(header.substring("Bearer ".length()));
        if (token == null || !token.expires.isAfter(Instant.now())) throw new HttpError(401, "invalid or expired token");
        if (!token.scopes.contains(scope)) throw new HttpError(403, "token lacks scope " + scope);
    }

    // ---- filters and paging -----------------------------------------------------------------

    /** A "a,b" list keeps the ids named, a "~a,~b" list keeps all others; null keeps everything. */
    private static Predicate<String> idFilter(String list) {
        if (list == null || list.isEmpty()) return x -> true;
        final Set<String> only = new HashSet<>();
        final Set<String> omit = new HashSet<>();
        for (String item : list.split(",")) {
            if (item.startsWith("~")) omit.add(item.substring(1)); else only.add(item);
        }
        return x -> (only.isEmpty() || only.contains(x)) && !omit.contains(x);
    }

    /** True when the stop lies in the request's circle (point and radius, 1000 m by default) or bbox. */
    private static Predicate<TransitData.Stop> areaFilter(Map<String, String> q) {
        if (q.get("point") != null) {
            final String[] ll = q.get("point").split(",");
            final double lat = Double.parseDouble(ll[0]);
            final double lon = Double.parseDouble(ll[1]);
            final double radius = q.get("radius") != null ? Double.parseDouble(q.get("radius")) : 1000;
            return s -> TransitData.metres(lat, lon, s.lat, s.lon) <= radius;
        }
        if (q.get("bbox") != null) {
            final String[] b = q.get("bbox").split(",");
            final double south = Double.parseDouble(b[0]);
            final double west = Double.parseDouble(b[1]);
            final double north = Double.parseDouble(b[2]);
            final double east = Double.parseDouble(b[3]);
            return s -> s.lat >= south && s.lat <= north && s.lon >= west && s.lon <= east;
        }
        return s -> true;
    }

    private static <T> List<T> page(List<T> items, Map<String, String> q) {
        final int offset = q.get("offset") != null ? Integer.parseInt(q.get("offset")) : 0;
        final int limit = q.get("limit") != null ? Integer.parseInt(q.get("limit")) : 20;
        if (offset >= items.size()) return new ArrayList<>();
        return new ArrayList<>(items.subList(offset, Math.min(items.size(), offset + limit)));
    }

    private List<TransitData.Line> linesServing(String stopId) {
        final List<TransitData.Line> result = new ArrayList<>();
        for (TransitData.Line l : data.lines) if (l.stops.contains(stopId)) result.add(l);
        return result;
    }

    // ---- resources ------------------------------------------------------------------------

    private Object agencies(Map<String, String> q) {
        final Predicate<String> ids = idFilter(q.get("agencies"));
        final Predicate<TransitData.Stop> area = areaFilter(q);
        final boolean hasArea = q.get("point") != null || q.get("bbox") != null;
        final List<AgencyModel> result = new ArrayList<>();
        for (TransitData.Agency a : data.agencies) {
            if (!ids.test(a.id)) continue;
            boolean inArea = !hasArea;
            for (TransitData.Stop s : data.stops) if (s.agency.equals(a.id) && area.test(s)) inArea = true;
            if (inArea) result.add(agencyModel(a));
        }
        return page(result, q);
    }

    private Object fareProducts(Map<String, String> q) {
        final Predicate<String> agencies = idFilter(q.get("agencies"));
        final List<FareProductModel> result = new ArrayList<>();
        for (TransitData.FareProduct f : data.fareProducts) if (agencies.test(f.agency)) result.add(fareProductModel(f));
        return page(result, q);
    }

    private Object lines(Map<String, String> q) {
        final Predicate<String> agencies = idFilter(q.get("agencies"));
        final Predicate<String> modes = idFilter(q.get("modes"));
        final Predicate<String> servesStops = idFilter(q.get("servesStops"));
        final Predicate<TransitData.Stop> area = areaFilter(q);
        final List<LineModel> result = new ArrayList<>();
        for (TransitData.Line l : data.lines) {
            if (!agencies.test(l.agency) || !modes.test(l.mode)) continue;
            boolean stopMatch = false;
            for (String stopId : l.stops) {
                if (servesStops.test(stopId) && area.test(data.stop(stopId))) stopMatch = true;
            }
            if (stopMatch) result.add(lineModel(l));
        }
        return page(result, q);
    }

    /** Stops matching every filter given; a request with no filter and no area is refused. */
    private Object stops(Map<String, String> q) throws HttpError {
        if (q.get("agencies") == null && q.get("modes") == null && q.get("servesLines") == null
                && q.get("point") == null && q.get("bbox") == null) {
            throw new HttpError(400, "a stop query needs a filter or an area");
        }
        final Predicate<String> agencies = idFilter(q.get("agencies"));
        final Predicate<String> modes = idFilter(q.get("modes"));
        final Predicate<String> servesLines = idFilter(q.get("servesLines"));
        final Predicate<TransitData.Stop> area = areaFilter(q);
        final List<TransitData.Stop> matching = new ArrayList<>();
        for (TransitData.Stop s : data.stops) {
            if (!agencies.test(s.agency) || !area.test(s)) continue;
            boolean modeMatch = false;
            boolean lineMatch = false;
            for (TransitData.Line l : linesServing(s.id)) {
                if (modes.test(l.mode)) modeMatch = true;
                if (servesLines.test(l.id)) lineMatch = true;
            }
            if (modeMatch && lineMatch) matching.add(s);
        }
        // nearest first when searching around a point
        if (q.get("point") != null) {
            final String[] ll = q.get("point").split(",");
            final double lat = Double.parseDouble(ll[0]);
            final double lon = Double.parseDouble(ll[1]);
            matching.sort((a, b) -> Double.compare(TransitData.metres(lat, lon, a.lat, a.lon),
                    TransitData.metres(lat, lon, b.lat, b.lon)));
        }
        final List<StopModel> result = new ArrayList<>();
        for (TransitData.Stop s : matching) result.add(stopModel(s));
        return page(result, q);
    }

    private Instant instantOr(String text, Instant fallback) {
        return text != null ? Instant.parse(text) : fallback;
    }

    /** Arrivals and departures at a stop in a window (from now for two hours by default). */
    private Object stopTimetable(TransitData.Stop stop, Map<String, String> q) {
        final Instant earliest = instantOr(q.get("earliestArrivalTime"), Instant.now());
        final Instant latest = instantOr(q.get("latestArrivalTime"), earliest.plus(2 * 3600_000L));
        final String eventType = q.get("eventType");
        final List<Object[]> events = new ArrayList<>();
        for (TransitData.Line line : linesServing(stop.id)) {
            for (TransitData.Trip trip : data.trips(line, earliest, latest)) {
                final int i = trip.stopIds.indexOf(stop.id);
                final Instant t = trip.times.get(i);
                if (t.isBefore(earliest) || t.isAfter(latest)) continue;
                // no departure from the last stop of a trip, no arrival at its first
                if ("Departure".equals(eventType) && i == trip.stopIds.size() - 1) continue;
                if ("Arrival".equals(eventType) && i == 0) continue;
                events.add(new Object[]{t, trip});
            }
        }
        events.sort((a, b) -> ((Instant) a[0]).compareTo((Instant) b[0]));
        final List<StopTimetableModel> result = new ArrayList<>();
        for (Object[] e : events) {
            final TransitData.Trip trip = (TransitData.Trip) e[1];
            final StopTimetableModel m = new StopTimetableModel();
            m.arrivalTime = e[0].toString();
            m.departureTime = e[0].toString();
            m.line = lineModel(trip.line);
            m.vehicle = vehicleModel(trip);
            result.add(m);
        }
        return page(result, q);
    }

    /** The line's trips leaving the departure stop (or their first stop) in the window, up to the arrival stop. */
    private Object lineTimetable(TransitData.Line line, Map<String, String> q) {
        final Instant earliest = instantOr(q.get("earliestDepartureTime"), Instant.now());
        final Instant latest = instantOr(q.get("latestDepartureTime"), earliest.plus(2 * 3600_000L));
        final String from = q.get("departureStopId");
        final String to = q.get("arrivalStopId");
        final List<TransitData.Trip> trips = new ArrayList<>();
        for (TransitData.Trip trip : data.trips(line, earliest, latest)) {
            final int i = from != null ? trip.stopIds.indexOf(from) : 0;
            final int j = to != null ? trip.stopIds.indexOf(to) : trip.stopIds.size() - 1;
            if (i < 0 || j < 0 || i >= j) continue;
            final Instant t = trip.times.get(i);
            if (t.isBefore(earliest) || t.isAfter(latest)) continue;
            trips.add(trip);
        }
        trips.sort((a, b) -> a.times.get(a.stopIds.indexOf(from != null ? from : a.stopIds.get(0)))
                .compareTo(b.times.get(b.stopIds.indexOf(from != null ? from : b.stopIds.get(0)))));
        final List<LineTimetableModel> result = new ArrayList<>();
        for (TransitData.Trip trip : trips) {
            final int i = from != null ? trip.stopIds.indexOf(from) : 0;
            final int j = to != null ? trip.stopIds.indexOf(to) : trip.stopIds.size() - 1;
            final LineTimetableModel m = new LineTimetableModel();
            m.vehicle = vehicleModel(trip);
            for (int k = i; k <= j; k++) m.waypoints.add(stopWaypoint(data.stop(trip.stopIds.get(k)), trip.times.get(k)));
            result.add(m);
        }
        return page(result, q);
    }

    private Object serviceAlerts(String journeyId, String itineraryId) throws HttpError {
        final Set<String> lines = new HashSet<>();
        final boolean forItinerary = journeyId != null && itineraryId != null;
        if (forItinerary) {
            ItineraryModel itinerary = null;
            for (ItineraryModel i : found(journeys.get(journeyId)).itineraries) if (i.id.equals(itineraryId)) itinerary = i;
            for (LegModel leg : found(itinerary).legs) if (leg.line != null) lines.add(leg.line.id);
        }
        final Instant now = Instant.now();
        final List<ServiceAlertModel> result = new ArrayList<>();
        for (TransitData.Alert a : data.serviceAlerts) {
            if (Instant.parse(a.to).isBefore(now)) continue;
            if (forItinerary && !lines.contains(a.line)) continue;
            result.add(serviceAlertModel(a));
        }
        return result;
    }

    // ---- journeys -------------------------------------------------------------------------

    private Object journey(JourneyInputModel input) throws HttpError {
        if (input == null || input.geometry == null || input.geometry.coordinates == null
                || input.geometry.coordinates.size() != 2) {
            throw new HttpError(400, "a journey needs an origin and a destination");
        }
        final List<Double> from = input.geometry.coordinates.get(0);
        final List<Double> to = input.geometry.coordinates.get(1);
        final Instant time = instantOr(input.time, Instant.now());
        final boolean arriveBefore = "ArriveBefore".equals(input.timeType);
        final int max = input.maxItineraries != null ? input.maxItineraries : 3;
        final Predicate<String> agencyOnly = listFilter(input.only != null ? input.only.agencies : null, true);
        final Predicate<String> modeOnly = listFilter(input.only != null ? input.only.modes : null, true);
        final Predicate<String> agencyOmit = listFilter(input.omit != null ? input.omit.agencies : null, false);
        final Predicate<String> modeOmit = listFilter(input.omit != null ? input.omit.modes : null, false);

        final List<JourneyPlanner.Plan> plans = planner.plan(from.get(1), from.get(0), to.get(1), to.get(0), time, arriveBefore, max,
                l -> agencyOnly.test(l.agency) && modeOnly.test(l.mode) && agencyOmit.test(l.agency) && modeOmit.test(l.mode));

        final JourneyModel journey = new JourneyModel();
        journey.id = UUID.randomUUID().toString();
        journey.href = platformUrl() + "journeys/" + journey.id;
        journey.geometry = input.geometry;
        journey.time = time.toString();
        journey.timeType = arriveBefore ? "ArriveBefore" : "DepartAfter";
        journey.maxItineraries = max;
        journey.profile = input.profile != null ? input.profile : "ClosestToTime";
        journey.only = input.only;
        journey.omit = input.omit;
        int n = 1;
        for (JourneyPlanner.Plan plan : plans) {
            journey.itineraries.add(itineraryModel(journey.href, "I" + n++, plan, from, to));
        }
        journeys.put(journey.id, journey);
        return journey;
    }

    /** An empty or absent list keeps everything; otherwise `only` keeps the listed, `omit` drops them. */
    private static Predicate<String> listFilter(List<String> list, boolean only) {
        if (list == null || list.isEmpty()) return x -> true;
        return only ? list::contains : x -> !list.contains(x);
    }

    private ItineraryModel itineraryModel(String journeyHref, String id, JourneyPlanner.Plan plan,
                                          List<Double> from, List<Double> to) {
        final ItineraryModel m = new ItineraryModel();
        m.id = id;
        m.href = journeyHref + "/itineraries/" + id;
        m.departureTime = plan.departure.toString();
        m.arrivalTime = plan.arrival.toString();
        m.duration = (int) ((plan.arrival.getMillis() - plan.departure.getMillis()) / 1000);
        final double fromLat = from.get(1), fromLon = from.get(0), toLat = to.get(1), toLon = to.get(0);
        if (plan.trip == null) {
            m.legs.add(walkingLeg(locationWaypoint(fromLat, fromLon, plan.departure), locationWaypoint(toLat, toLon, plan.arrival),
                    fromLat, fromLon, toLat, toLon, "Walk to your destination"));
        } else {
            final TransitData.Trip trip = plan.trip;
            final TransitData.Stop board = data.stop(trip.stopIds.get(plan.board));
            final TransitData.Stop alight = data.stop(trip.stopIds.get(plan.alight));
            m.legs.add(walkingLeg(locationWaypoint(fromLat, fromLon, plan.departure), stopWaypoint(board, plan.departure.plus(
                    JourneyPlanner.walkMillis(TransitData.metres(fromLat, fromLon, board.lat, board.lon)))),
                    fromLat, fromLon, board.lat, board.lon, "Walk to " + board.name));
            m.legs.add(transitLeg(trip, plan.board, plan.alight));
            m.legs.add(walkingLeg(stopWaypoint(alight, trip.times.get(plan.alight)), locationWaypoint(toLat, toLon, plan.arrival),
                    alight.lat, alight.lon, toLat, toLon, "Walk to your destination"));
        }
        int metres = 0;
        for (LegModel leg : m.legs) metres += leg.distance.value;
        m.distance = distance(metres);
        return m;
    }

    private LegModel walkingLeg(WaypointModel start, WaypointModel end, double lat1, double lon1, double lat2, double lon2,
                                String instruction) {
        final LegModel leg = new LegModel();
        leg.type = "Walking";
        leg.behaviour = "Static";
        final int metres = (int) Math.round(TransitData.metres(lat1, lon1, lat2, lon2));
        leg.distance = distance(metres);
        leg.duration = (int) ((Instant.parse(end.arrivalTime).getMillis() - Instant.parse(start.departureTime).getMillis()) / 1000);
        leg.geometry = new LineStringModel(Arrays.asList(Arrays.asList(lon1, lat1), Arrays.asList(lon2, lat2)));
        leg.waypoints.add(start);
        leg.waypoints.add(end);
        final DirectionModel direction = new DirectionModel();
        direction.instruction = instruction;
        direction.distance = distance(metres);
        leg.directions.add(direction);
        return leg;
    }

    private LegModel transitLeg(TransitData.Trip trip, int board, int alight) {
        final LegModel leg = new LegModel();
        leg.type = "Transit";
        leg.behaviour = "Static";
        final List<List<Double>> line = new ArrayList<>();
        double metres = 0;
        for (int k = board; k <= alight; k++) {
            final TransitData.Stop s = data.stop(trip.stopIds.get(k));
            leg.waypoints.add(stopWaypoint(s, trip.times.get(k)));
            line.add(Arrays.asList(s.lon, s.lat));
            if (k > board) {
                final TransitData.Stop prev = data.stop(trip.stopIds.get(k - 1));
                metres += TransitData.metres(prev.lat, prev.lon, s.lat, s.lon);
            }
        }
        leg.geometry = new LineStringModel(line);
        leg.distance = distance((int) Math.round(metres));
        leg.duration = (int) ((trip.times.get(alight).getMillis() - trip.times.get(board).getMillis()) / 1000);
        leg.line = lineModel(trip.line);
        leg.vehicle = vehicleModel(trip);
        final FareModel fare = new FareModel();
        final TransitData.FareProduct product = data.fareProduct(trip.line.fareProduct);
        fare.description = product.name;
        fare.fareProduct = fareProductModel(product);
        fare.cost = new CostModel();
        fare.cost.setAmount((float) trip.line.fare);
        fare.cost.setCurrencyCode(trip.line.currency);
        leg.fare = fare;
        return leg;
    }

    // ---- models ---------------------------------------------------------------------------

    private static DistanceModel distance(int metres) {
        final DistanceModel d = new DistanceModel();
        d.unit = "m";
        d.value = metres;
        return d;
    }

    private AgencyModel agencyModel(TransitData.Agency a) {
        final AgencyModel m = new AgencyModel();
        m.id = a.id;
        m.href = platformUrl() + "agencies/" + a.id;
        m.name = a.name;
        m.culture = a.culture;
        m.description = a.description;
        return m;
    }

    private FareProductModel fareProductModel(TransitData.FareProduct f) {
        final FareProductModel m = new FareProductModel();
        m.id = f.id;
        m.href = platformUrl() + "fareproducts/" + f.id;
        m.name = f.name;
        m.isDefault = f.isDefault;
        m.description = f.description;
        m.agency = agencyModel(data.agency(f.agency));
        return m;
    }

    private LineModel lineModel(TransitData.Line l) {
        final LineModel m = new LineModel();
        m.id = l.id;
        m.href = platformUrl() + "lines/" + l.id;
        m.agency = agencyModel(data.agency(l.agency));
        m.name = l.name;
        m.shortName = l.shortName;
        m.mode = l.mode;
        m.colour = l.colour;
        m.textColour = l.textColour;
        return m;
    }

    private StopModel stopModel(TransitData.Stop s) {
        final StopModel m = new StopModel();
        m.id = s.id;
        m.href = platformUrl() + "stops/" + s.id;
        final Set<String> modes = new java.util.TreeSet<>();
        for (TransitData.Line l : linesServing(s.id)) modes.add(l.mode);
        m.modes.addAll(modes);
        m.agency = agencyModel(data.agency(s.agency));
        m.name = s.name;
        m.code = s.code;
        m.geometry = new PointModel(s.lon, s.lat);
        return m;
    }

    private VehicleModel vehicleModel(TransitData.Trip trip) {
        final VehicleModel m = new VehicleModel();
        m.direction = trip.outbound ? "Outbound" : "Inbound";
        m.headsign = trip.headsign(data);
        m.tripId = trip.id;
        m.tripNumber = trip.number;
        return m;
    }

    private WaypointModel stopWaypoint(TransitData.Stop s, Instant time) {
        final WaypointModel w = new WaypointModel();
        w.arrivalTime = time.toString();
        w.departureTime = time.toString();
        w.stop = stopModel(s);
        return w;
    }

    private static WaypointModel locationWaypoint(double lat, double lon, Instant time) {
        final WaypointModel w = new WaypointModel();
        w.arrivalTime = time.toString();
        w.departureTime = time.toString();
        w.location = new LocationWithOptionalAddressModel();
        w.location.geometry = new PointModel(lon, lat);
        return w;
    }

    private ServiceAlertModel serviceAlertModel(TransitData.Alert a) {
        final ServiceAlertModel m = new ServiceAlertModel();
        m.serviceAlertId = a.id;
        m.addedOn = a.addedOn;
        m.cause = a.cause;
        m.effect = a.effect;
        m.url = a.url;
        m.header = Collections.singletonList(translation(a.header));
        m.description = Collections.singletonList(translation(a.description));
        m.activePeriod = Collections.singletonList(Arrays.asList(a.from, a.to));
        final EntitySelectorModel entity = new EntitySelectorModel();
        entity.agencyId = a.agency;
        entity.lineId = a.line;
        entity.stopId = a.stop;
        m.informedEntity = Collections.singletonList(entity);
        return m;
    }

    private static TranslationModel translation(String text) {
        final TranslationModel t = new TranslationModel();
        t.language = "en";
        t.text = text;
        return t;
    }

    // ---- HTTP helpers -----------------------------------------------------------------------

    private static String readBody(InputStream in) throws IOException {
        return new String(in.readAllBytes(), StandardCharsets.UTF_8);
    }

    private static Map<String, String> parseForm(String raw) throws IOException {
        final Map<String, String> result = new HashMap<>();
        if (raw == null || raw.isEmpty()) return result;
        for (String pair : raw.split("&")) {
            final int eq = pair.indexOf('=');
            final String key = URLDecoder.decode(eq < 0 ? pair : pair.substring(0, eq), "UTF-8");
            final String value = eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), "UTF-8");
            result.put(key, value);
        }
        return result;
    }
}
