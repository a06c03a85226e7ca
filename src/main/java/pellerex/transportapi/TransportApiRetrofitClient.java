/*
 * Describes the transport platform's REST calls for Retrofit to implement. Each path is relative
 * to the client's base URL, and every call asks for JSON. Searches and journey creation return a
 * Single of the result, while lookups by id and timetables return a Maybe. List calls page with
 * limit and offset.
 */
package pellerex.transportapi;

import androidx.annotation.RestrictTo;

import io.reactivex.Maybe;
import io.reactivex.Single;

import java.util.List;

import retrofit2.http.Body;
import retrofit2.http.GET;
import retrofit2.http.Headers;
import retrofit2.http.POST;
import retrofit2.http.Path;
import retrofit2.http.Query;

import pellerex.transportapi.models.AgencyModel;
import pellerex.transportapi.models.FareProductModel;
import pellerex.transportapi.models.ItineraryModel;
import pellerex.transportapi.models.JourneyInputModel;
import pellerex.transportapi.models.JourneyModel;
import pellerex.transportapi.models.LineModel;
import pellerex.transportapi.models.LineTimetableModel;
import pellerex.transportapi.models.PointModel;
import pellerex.transportapi.models.StopModel;
import pellerex.transportapi.models.StopTimetableModel;

/**
 * The transport platform's REST API. A null query value leaves that parameter out. Filter lists
 * are comma separated, an entry starting with "~" omits rather than keeps; point is
 * "latitude,longitude" with radius in metres; bbox is "south,west,north,east".
 */
@RestrictTo(RestrictTo.Scope.LIBRARY)
public interface TransportApiRetrofitClient {

    /**
     * Agencies can be filtered by list, near a point within radius metres, or inside a bbox. The
     * point is sent as text made by Retrofit's converter or by the model's toString.
     */
    @Headers("Accept: application/json")
    @GET("agencies")
    Single<List<AgencyModel>> getAgencies(@Query("agencies") String agencies, @Query("limit") Integer limit,
                                          @Query("offset") Integer offset, @Query("point") PointModel point,
                                          @Query("radius") Integer radius, @Query("bbox") String bbox);

    /**
     * Retrofit URL-encodes path values such as the id before putting them in the path.
     */
    @Headers("Accept: application/json")
    @GET("agencies/{id}")
    Maybe<AgencyModel> getAgency(@Path("id") String agencyId);

    @Headers("Accept: application/json")
    @GET("fareproducts/{id}")
    Maybe<FareProductModel> getFareProduct(@Path("id") String fareProductId);

    /**
     * Returns the fare products of the listed agencies, paged by limit and offset.
     */
    @Headers("Accept: application/json")
    @GET("fareproducts")
    Single<List<FareProductModel>> getFareProducts(@Query("agencies") String agencies, @Query("limit") Integer limit,
                                                   @Query("offset") Integer offset);

    /**
     * Both ids are needed, because the itinerary is looked up within its journey.
     */
    @Headers("Accept: application/json")
    @GET("journeys/{journeyId}/itineraries/{itineraryId}")
    Maybe<ItineraryModel> getItinerary(@Path("journeyId") String journeyId, @Path("itineraryId") String itineraryId);

    @Headers("Accept: application/json")
    @GET("journeys/{id}")
    Maybe<JourneyModel> getJourney(@Path("id") String journeyId);

    /**
     * Retrofit's converter serializes the journey input as the request body. The reply is the
     * created journey.
     */
    @Headers("Accept: application/json")
    @POST("journeys")
    Single<JourneyModel> postJourney(@Body JourneyInputModel journey);

    @Headers("Accept: application/json")
    @GET("lines/{id}")
    Maybe<LineModel> getLine(@Path("id") String lineId);

    /**
     * servesStops narrows lines to those calling at the listed stops, alongside the agency, mode
     * and area filters.
     */
    @Headers("Accept: application/json")
    @GET("lines")
    Single<List<LineModel>> getLines(@Query("agencies") String agencies, @Query("modes") String modes,
                                     @Query("servesStops") String servesStops, @Query("limit") Integer limit,
                                     @Query("offset") Integer offset, @Query("point") PointModel point,
                                     @Query("radius") Integer radius, @Query("bbox") String bbox);

    /**
     * Returns a line's departures between two departure times, given as text. It can be limited to
     * trips from departureStopId or to arrivalStopId.
     */
    @Headers("Accept: application/json")
    @GET("lines/{id}/timetables")
    Maybe<List<LineTimetableModel>> getLineTimetable(@Path("id") String lineId, @Query("earliestDepartureTime") String from,
                                                     @Query("latestDepartureTime") String to,
                                                     @Query("departureStopId") String departureStopId,
                                                     @Query("arrivalStopId") String arrivalStopId,
                                                     @Query("limit") Integer limit, @Query("offset") Integer offset);

    @Headers("Accept: application/json")
    @GET("stops/{id}")
    Maybe<StopModel> getStop(@Path("id") String stopId);

    /**
     * showChildren is a primitive boolean, so unlike the other parameters it is always sent, as
     * true or false, and cannot be left out.
     */
    @Headers("Accept: application/json")
    @GET("stops")
    Single<List<StopModel>> getStops(@Query("agencies") String agencies, @Query("modes") String modes,
                                     @Query("servesLines") String servesLines, @Query("showChildren") boolean showChildren,
                                     @Query("limit") Integer limit, @Query("offset") Integer offset,
                                     @Query("point") PointModel point, @Query("radius") Integer radius,
                                     @Query("bbox") String bbox);

    /**
     * Returns a stop's timetable within an arrival-time window. eventType is sent as the given
     * string.
     */
    @Headers("Accept: application/json")
    @GET("stops/{id}/timetables")
    Maybe<List<StopTimetableModel>> getStopTimetable(@Path("id") String stopId, @Query("earliestArrivalTime") String earliest,
                                                     @Query("latestArrivalTime") String latest, @Query("limit") Integer limit,
                                                     @Query("offset") Integer offset, @Query("eventType") String eventType);
}
