/*
 * Declares asynchronous transport data lookups: each call takes a typed id or a query object and
 * returns agencies, fare products, journeys, itineraries, lines, stops, timetables or service
 * alerts as an RxJava source.
 */
package pellerex.transportapi;

import androidx.annotation.NonNull;

import com.google.common.collect.ImmutableList;

import io.reactivex.Single;
import io.reactivex.Maybe;

import pellerex.transportapi.domain.Agency;
import pellerex.transportapi.domain.AgencyId;
import pellerex.transportapi.domain.FareProduct;
import pellerex.transportapi.domain.FareProductId;
import pellerex.transportapi.domain.Itinerary;
import pellerex.transportapi.domain.ItineraryId;
import pellerex.transportapi.domain.Journey;
import pellerex.transportapi.domain.JourneyId;
import pellerex.transportapi.domain.Line;
import pellerex.transportapi.domain.LineId;
import pellerex.transportapi.domain.LineTimetable;
import pellerex.transportapi.domain.ServiceAlert;
import pellerex.transportapi.domain.Stop;
import pellerex.transportapi.domain.StopId;
import pellerex.transportapi.domain.StopTimetable;
import pellerex.transportapi.queries.AgencyQuery;
import pellerex.transportapi.queries.FareProductQuery;
import pellerex.transportapi.queries.JourneyQuery;
import pellerex.transportapi.queries.LineQuery;
import pellerex.transportapi.queries.LineTimetableQuery;
import pellerex.transportapi.queries.ServiceAlertQuery;
import pellerex.transportapi.queries.StopQuery;
import pellerex.transportapi.queries.StopTimetableQuery;

/**
 * Lookups by id return Maybe, while list queries and the journey query return Single. The two
 * timetable queries also return Maybe, each holding a whole list.
 */
public interface TransportApi {

  /**
   * A Single emits exactly one value or an error, so a query that finds nothing can only be
   * reported as an empty list or as an error.
   */
  @NonNull
  Single<ImmutableList<Agency>> getAgencies(@NonNull AgencyQuery query);

  /**
   * Subscribers must handle three outcomes here: a value, an error, or completion with no value,
   * which Maybe allows and Single does not.
   */
  @NonNull
  Maybe<Agency> getAgency(@NonNull AgencyId id);

  @NonNull
  Maybe<FareProduct> getFareProduct(@NonNull FareProductId id);

  @NonNull
  Single<ImmutableList<FareProduct>> getFareProducts(@NonNull FareProductQuery query);

  /**
   * Itineraries are addressed within their journey, so both ids are required.
   */
  @NonNull
  Maybe<Itinerary> getItinerary(@NonNull JourneyId journeyId, @NonNull ItineraryId itineraryId);

  @NonNull
  Single<Journey> getJourney(@NonNull JourneyQuery query);

  /**
   * Unlike the query overload, fetching a journey by id returns Maybe rather than Single.
   */
  @NonNull
  Maybe<Journey> getJourney(@NonNull JourneyId id);

  @NonNull
  Maybe<Line> getLine(@NonNull LineId id);

  /**
   * Empty completion and an emitted empty list are two distinct outcomes of this Maybe, so callers
   * checking for no timetables should handle both.
   */
  @NonNull
  Maybe<ImmutableList<LineTimetable>> getLineTimetables(@NonNull LineTimetableQuery query);

  @NonNull
  Single<ImmutableList<Line>> getLines(@NonNull LineQuery query);

  @NonNull
  Single<ImmutableList<ServiceAlert>> getServiceAlerts(@NonNull ServiceAlertQuery query);

  @NonNull
  Maybe<Stop> getStop(@NonNull StopId stopId);

  /**
   * This has the same Maybe-of-list shape as the line timetables, so both empty completion and an
   * empty list need handling.
   */
  @NonNull
  Maybe<ImmutableList<StopTimetable>> getStopTimetables(@NonNull StopTimetableQuery query);

  @NonNull
  Single<ImmutableList<Stop>> getStops(@NonNull StopQuery query);
}
