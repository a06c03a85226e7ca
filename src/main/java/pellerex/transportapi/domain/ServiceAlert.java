/*
 * Describes a transit service alert as an immutable, serializable value and answers whether it
 * touches a given stop waypoint, itinerary, journey, transit leg, line, stop or agency. Each
 * isAffected overload needs two things: some selector in informedEntity must match the target, and
 * the relevant time must fall in the active period. An absent active period means the alert is
 * always active. Checks on a single instant use interval containment, while checks on a trip test
 * a span for overlap or contact with any window. The nested Cause and Effect enums turn API
 * strings into constants and back.
 */
package pellerex.transportapi.domain;

import android.net.Uri;

import androidx.annotation.NonNull;

import com.google.common.base.Optional;
import com.google.common.base.Preconditions;
import com.google.common.collect.ImmutableList;

import java.io.Serializable;

import org.joda.time.Instant;
import org.joda.time.Interval;

import pellerex.transportapi.FunctionalExtensions;

public final class ServiceAlert implements Serializable {

  @NonNull
  public final Optional<ImmutableList<Interval>> activePeriod;
  @NonNull
  public final Optional<Cause> cause;
  @NonNull
  public final TranslatedString description;
  @NonNull
  public final Instant addedOn;
  @NonNull
  public final Optional<Effect> effect;
  @NonNull
  public final TranslatedString header;
  @NonNull
  public final ImmutableList<EntitySelector> informedEntity;
  @NonNull
  public final ServiceAlertId id;
  /** The url's text: a Uri is not Serializable. */
  @NonNull
  public final Optional<String> url;

  public ServiceAlert(
      @NonNull final ServiceAlertId id,
      @NonNull final Instant addedOn,
      @NonNull final Optional<Cause> cause,
      @NonNull final Optional<Effect> effect,
      @NonNull final Optional<Uri> url,
      @NonNull final TranslatedString header,
      @NonNull final TranslatedString description,
      @NonNull final Optional<ImmutableList<Interval>> activePeriod,
      @NonNull final ImmutableList<EntitySelector> informedEntity) {

    // Absent means no time limit, but a present list must hold at least one interval; with an
    // empty list the any-match in isWithinActivePeriod could never succeed. Guava throws
    // IllegalArgumentException when the check fails.
    Preconditions.checkArgument(!activePeriod.isPresent() || !activePeriod.get().isEmpty());
    // With no selectors every isAffected overload would return false, so an empty list is rejected
    // here.
    Preconditions.checkArgument(!informedEntity.isEmpty());

    this.informedEntity = informedEntity;
    this.id = id;
    this.addedOn = addedOn;
    this.cause = cause;
    this.effect = effect;
    // getUrl parses this text again on every call, so each call builds its own Uri.
    this.url = url.transform(Uri::toString);
    this.header = header;
    this.description = description;
    this.activePeriod = activePeriod;
  }

  /**
   * Joda's Interval.contains includes the start and excludes the end: with a window of 10:00 to
   * 11:00, 10:00 is inside and 11:00 is not. The instant only needs to fall in one of the windows.
   */
  private boolean isWithinActivePeriod(@NonNull final Instant time) {
    return activePeriod.isPresent()
        ? FunctionalExtensions.any(activePeriod.get(), interval -> interval.contains(time))
        : true;
  }

  public Optional<ImmutableList<Interval>> getActivePeriod() {
    return activePeriod;
  }

  public Optional<Cause> getCause() {
    return cause;
  }

  public TranslatedString getDescription() {
    return description;
  }

  public Optional<Effect> getEffect() {
    return effect;
  }

  public TranslatedString getHeader() {
    return header;
  }

  public @NonNull ServiceAlertId getId() {
    return id;
  }

  public @NonNull ImmutableList<EntitySelector> getInformedEntity() {
    return informedEntity;
  }

  public @NonNull Instant getInstantAdded() {
    return addedOn;
  }

  public Optional<Uri> getUrl() {
    return url.transform(Uri::parse);
  }

  /** Returns true if the service alert affects the waypoint's stop at its arrival or departure time. */
  public boolean isAffected(@NonNull final StopWaypoint stopWaypoint) {
    // A waypoint qualifies if its stop is selected and either its arrival or its departure instant
    // lies in a window; arriving 09:58 and leaving 10:02 against a window that starts at 10:00
    // matches through the departure.
    return FunctionalExtensions.any(informedEntity, selector -> selector.isSelected(stopWaypoint.getStop()))
        && (isWithinActivePeriod(stopWaypoint.getArrivalTime())
            || isWithinActivePeriod(stopWaypoint.getDepartureTime()));
  }

  /**
   * Interval form used for itineraries and legs. overlaps needs shared time, while abuts also
   * accepts spans that only touch, so a trip from 09:00 to 10:00 counts against a window from
   * 10:00 to 11:00.
   */
  private boolean isWithinActivePeriod(@NonNull final Interval interval) {
    return activePeriod.isPresent()
        ? FunctionalExtensions.any(activePeriod.get(), window -> interval.overlaps(window) || interval.abuts(window))
        : true;
  }

  /**
   * The travel span runs from departure to arrival; Joda's Interval constructor throws
   * IllegalArgumentException if the arrival is before the departure.
   */
  public boolean isAffected(@NonNull final Itinerary itinerary) {
    return FunctionalExtensions.any(informedEntity, selector -> selector.isSelected(itinerary))
        && isWithinActivePeriod(new Interval(itinerary.getDepartureTime(), itinerary.getArrivalTime()));
  }

  public boolean isAffected(@NonNull final Journey journey) {
    // Delegates to the Itinerary overload, so a journey is affected as soon as one of its
    // itineraries is.
    return FunctionalExtensions.any(journey.getItineraries(), this::isAffected);
  }

  /** Returns true if the service alert affects the given transit leg during its travel time. */
  public boolean isAffected(@NonNull final TransitLeg leg) {
    // The span runs from the first waypoint's departure to the last waypoint's arrival; a leg with
    // no waypoints makes get(0) throw IndexOutOfBoundsException.
    return FunctionalExtensions.any(informedEntity, selector -> selector.isSelected(leg))
        && isWithinActivePeriod(new Interval(leg.getWaypoints().get(0).getDepartureTime(),
                                             leg.getWaypoints().get(leg.getWaypoints().size() - 1).getArrivalTime()));
  }

  /**
   * Line, stop and agency checks test one instant rather than a span, using the containment rule
   * of the Instant overload.
   */
  public boolean isAffected(@NonNull final Line line, @NonNull final Instant when) {
    return FunctionalExtensions.any(informedEntity, selector -> selector.isSelected(line))
        && isWithinActivePeriod(when);
  }

  public boolean isAffected(@NonNull final Stop stop, @NonNull final Instant when) {
    return FunctionalExtensions.any(informedEntity, selector -> selector.isSelected(stop))
        && isWithinActivePeriod(when);
  }

  public boolean isAffected(@NonNull final Agency agency, @NonNull final Instant when) {
    return FunctionalExtensions.any(informedEntity, selector -> selector.isSelected(agency))
        && isWithinActivePeriod(when);
  }

  public enum Cause {
    UnknownCause("unknown"),
    OtherCause("other"),
    TechnicalProblem("technicalProblem"),
    Strike("strike"),
    Demonstration("demonstration"),
    Accident("accident"),
    Holiday("holiday"),
    Weather("weather"),
    Maintenance("maintenance"),
    Construction("construction"),
    PoliceActivity("policeActivity"),
    MedicalEmergency("medicalEmergency");

    public final @NonNull String name;

    Cause(@NonNull String name) {
      this.name = name;
    }

    /**
     * Matching is exact and case-sensitive, so "Strike" falls through to UnknownCause; a null
     * input makes the string switch throw NullPointerException.
     */
    public static Cause fromString(String input) {
      switch (input) {
        case "unknown":
          return UnknownCause;
        case "other":
          return OtherCause;
        case "technicalProblem":
          return TechnicalProblem;
        case "strike":
          return Strike;
        case "demonstration":
          return Demonstration;
        case "accident":
          return Accident;
        case "holiday":
          return Holiday;
        case "weather":
          return Weather;
        case "maintenance":
          return Maintenance;
        case "construction":
          return Construction;
        case "policeActivity":
          return PoliceActivity;
        case "medicalEmergency":
          return MedicalEmergency;
        default:
          // Unrecognised values are reported as unknown.
          return UnknownCause;
      }
    }

    /**
     * Returns the API string, so fromString(c.toString()) gives back c for every constant.
     */
    @Override
    public @NonNull String toString() {
      return name;
    }
  }

  public enum Effect {
    // There is no service.
    NoService("noService"),

    // Disruption substantially reduces the requested service.
    ReducedService("reducedService"),

    // There are significant delays on the route.
    SignificantDelays("significantDelays"),

    // Trips are impacted by Detour.
    Detour("detour"),

    // Additional service added as a response to the disruption.
    AdditionalService("additionalService"),

    // Disruption is such that regular service is infeasible but is instead replaced by modified service.
    ModifiedService("modifiedService"),

    // Are impacted by other effects.
    OtherEffect("otherEffect"),

    /**
     * Also the fallback for any string that fromString does not recognise.
     */
    UnknownEffect("unknownEffect"),

    // Stop moved from its normal location to another location temporarily.
    StopMoved("stopMoved"),

    ;

    public final @NonNull String name;

    Effect(@NonNull String name) {
      this.name = name;
    }

    /**
     * As with Cause, matching is exact and case-sensitive, and a null input throws
     * NullPointerException.
     */
    public static Effect fromString(String input) {
      switch (input) {
        case "noService":
          return NoService;
        case "reducedService":
          return ReducedService;
        case "significantDelays":
          return SignificantDelays;
        case "detour":
          return Detour;
        case "additionalService":
          return AdditionalService;
        case "modifiedService":
          return ModifiedService;
        case "otherEffect":
          return OtherEffect;
        case "unknownEffect":
          return UnknownEffect;
        case "stopMoved":
          return StopMoved;
        default:
          // Unrecognised values are reported as unknown.
          return UnknownEffect;
      }
    }

    @Override
    public @NonNull String toString() {
      // Returns the API string, which fromString maps back to the same constant.
      return name;
    }
  }
}
