package pellerex.transportapi;

import b.b.h0;

import com.google.common.collect.ImmutableList;

import f.d.k0;
import f.d.s;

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
 * Lookups by id return s, while list queries and the journey query return k0. The two timetable
 * queries also return s, each holding a whole list.
 */
public interface TransportApi {

  @h0
  k0<ImmutableList<Agency>> getAgencies(@h0 AgencyQuery query);

  @h0
  s<Agency> getAgency(@h0 AgencyId id);

  @h0
  s<FareProduct> getFareProduct(@h0 FareProductId id);

  @h0
  k0<ImmutableList<FareProduct>> getFareProducts(@h0 FareProductQuery query);

  /**
   * An itinerary is addressed within its journey, so both ids are required.
   */
  @h0
  s<Itinerary> getItinerary(@h0 JourneyId journeyId, @h0 ItineraryId itineraryId);

  @h0
  k0<Journey> getJourney(@h0 JourneyQuery query);

  /**
   * Unlike the query overload, fetching a journey by id returns s rather than k0.
   */
  @h0
  s<Journey> getJourney(@h0 JourneyId id);

  @h0
  s<Line> getLine(@h0 LineId id);

  @h0
  s<ImmutableList<LineTimetable>> getLineTimetables(@h0 LineTimetableQuery query);

  @h0
  k0<ImmutableList<Line>> getLines(@h0 LineQuery query);

  @h0
  k0<ImmutableList<ServiceAlert>> getServiceAlerts(@h0 ServiceAlertQuery query);

  @h0
  s<Stop> getStop(@h0 StopId stopId);

  @h0
  s<ImmutableList<StopTimetable>> getStopTimetables(@h0 StopTimetableQuery query);

  @h0
  k0<ImmutableList<Stop>> getStops(@h0 StopQuery query);
}
