/*
 * Describes a filter over transit data: a required agency plus optional trip, line, stop and mode
 * constraints. It tests itineraries, journeys, transit legs, lines, stops and agencies against
 * that filter. A journey reduces to its itineraries and an itinerary to its transit legs, so a
 * journey is selected when any transit leg of any itinerary matches. For a leg, an absent filter
 * matches anything. For lines, stops and agencies, filters that cannot apply to that entity must
 * be absent, so a selector naming a trip never selects a line, stop or agency. Stop filters also
 * match ancestors reached through parent stops.
 */
package pellerex.transportapi.domain;

import androidx.annotation.NonNull;

import com.google.common.base.Optional;

import java.io.Serializable;

import pellerex.transportapi.FunctionalExtensions;

public final class EntitySelector implements Serializable {
    @NonNull
    public final AgencyId agencyId;

    @NonNull
    public final Optional<TripKey> tripId;

    @NonNull
    public final Optional<LineId> lineId;

    @NonNull
    public final Optional<StopId> stopId;

    @NonNull
    public final Optional<Mode> mode;

    public EntitySelector(
            @NonNull AgencyId agencyId,
            @NonNull Optional<TripKey> tripId,
            @NonNull Optional<LineId> lineId,
            @NonNull Optional<StopId> stopId,
            @NonNull Optional<Mode> mode) {
        this.agencyId = agencyId;
        this.tripId = tripId;
        this.lineId = lineId;
        this.stopId = stopId;
        this.mode = mode;
    }

    @NonNull
    public AgencyId getAgencyId() {
        return agencyId;
    }

    @NonNull
    public Optional<LineId> getLineId() {
        return lineId;
    }

    @NonNull
    public Optional<Mode> getMode() {
        return mode;
    }

    @NonNull
    public Optional<StopId> getStopId() {
        return stopId;
    }

    @NonNull
    public Optional<TripKey> getTripId() {
        return tripId;
    }

    public boolean isSelected(@NonNull final Itinerary itinerary) {
        final Iterable<Leg> legs = itinerary.getLegs();
        // Only transit legs are considered, and an itinerary is selected when at least one of them
        // matches.
        Iterable<TransitLeg> transitLegs = FunctionalExtensions.filter(legs, TransitLeg.class);
        return FunctionalExtensions.any(transitLegs, leg ->  isSelected(leg));
    }

    public boolean isSelected(@NonNull final Journey journey) {
        final Iterable<Itinerary> itineraries = journey.getItineraries();
        // A journey is selected when at least one of its itineraries is.
        return FunctionalExtensions.any(itineraries, itinerary -> isSelected(itinerary));
    }

    public boolean isSelected(@NonNull final TransitLeg transitLeg) {
        final Line transitLegLine = transitLeg.getLine();
        final LineId transitLegLineId = transitLegLine.getId();
        final AgencyId transitLegAgencyId = transitLegLine.getAgency().getId();
        final TripKey transitLegTripKey = transitLeg.getVehicle().getTripKey();
        final Mode transitLegMode = transitLegLine.getMode();

        // The agency must always match; the line, mode and trip filters pass automatically when
        // absent.
        final boolean agencyIdMatch = agencyId.equals(transitLegAgencyId);
        final boolean lineIdMatch = !lineId.isPresent() || lineId.get().equals(transitLegLineId);
        final boolean modeMatch = !mode.isPresent() || mode.get().equals(transitLegMode);
        final boolean tripIdMatch = !tripId.isPresent() || tripId.get().equals(transitLegTripKey);

        final boolean stopIdMatch;
        if (stopId.isPresent()) {
            boolean tempStopIdMatch = false;
            // Each stop waypoint's stop is checked, then its parent, grandparent and so on. A
            // selector naming a parent stop therefore matches a leg that visits any of that stop's
            // descendants.
            final Iterable<StopWaypoint> stopWaypoints = FunctionalExtensions.filter(transitLeg.getWaypoints(), StopWaypoint.class);
            for (final StopWaypoint stopWaypoint : stopWaypoints) {
                Optional<Stop> stopOptional = Optional.of(stopWaypoint.getStop());
                while (stopOptional.isPresent()) {
                    final Stop stop = stopOptional.get();
                    if (stop.getId().equals(stopId.get())) {
                        tempStopIdMatch = true;
                        // This break leaves only the parent-chain loop; the outer loop keeps
                        // scanning the remaining waypoints, which cannot turn a true result back
                        // to false.
                        break;
                    }
                    // The climb ends when getParentStop returns absent.
                    stopOptional = stop.getParentStop();
                }
            }
            stopIdMatch = tempStopIdMatch;
        }else{
            stopIdMatch = true;
        }
        return agencyIdMatch &&
               lineIdMatch &&
               modeMatch &&
               tripIdMatch &&
               stopIdMatch;

    }

    /**
     * Besides agency, line and mode matching, this requires the stop and trip filters to be
     * absent.
     */
    public boolean isSelected(@NonNull final Line line) {
        final LineId lineId = line.getId();
        final AgencyId agencyId = line.getAgency().getId();

        final boolean agencyIdMatch = this.agencyId.equals(agencyId);
        final boolean lineIdMatch = !this.lineId.isPresent() || this.lineId.get().equals(lineId);
        final boolean modeMatch = !this.mode.isPresent() || line.getMode().equals(this.mode.get());
        // For example, a selector with agency A and mode bus selects a bus line of agency A, but
        // adding any stop or trip filter makes it reject every line.
        return agencyIdMatch &&
               lineIdMatch &&
               modeMatch &&
               !this.stopId.isPresent() && !tripId.isPresent();
    }

    public boolean isSelected(@NonNull final Stop stop) {
        final AgencyId agencyId = stop.getAgency().getId();
        boolean stopIdMatch = true;
        // With a stop filter, the stop matches if it or any ancestor reached through getParentStop
        // has the filtered id, the same walk used for transit legs.
        if (stopId.isPresent()) {
            stopIdMatch = false;
            Optional<Stop> potentialStopOptional = Optional.of(stop);
            while (potentialStopOptional.isPresent()) {
                final Stop potentialStop = potentialStopOptional.get();
                if (potentialStop.getId().equals(stopId.get())) {
                    stopIdMatch = true;
                    break;
                }
                potentialStopOptional = potentialStop.getParentStop();
            }
        }
        final boolean agencyIdMatch = this.agencyId.equals(agencyId);

        // A stop can list several modes, so the mode filter passes when the required mode is among
        // them, unlike legs and lines, which have a single mode.
        final boolean modeMatch = !mode.isPresent() || stop.getModes().contains(mode.get());
        return agencyIdMatch &&
               stopIdMatch &&
               modeMatch &&
               !lineId.isPresent() &&
               !tripId.isPresent();
    }

    public boolean isSelected(@NonNull final Agency agency) {
        final AgencyId agencyId = agency.getId();
        // An agency is selected only by a selector that names that agency and nothing else.
        return this.agencyId.equals(agencyId) &&
               !mode.isPresent() &&
               !stopId.isPresent() &&
               !lineId.isPresent() &&
               !tripId.isPresent();
    }
}
