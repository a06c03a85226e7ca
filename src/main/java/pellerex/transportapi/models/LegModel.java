package pellerex.transportapi.models;

import androidx.annotation.NonNull;
import androidx.annotation.RestrictTo;

import com.google.common.base.Optional;
import com.google.common.base.Preconditions;
import com.google.common.collect.ImmutableList;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import app.client.response.ResponseModelConverter;

import pellerex.transportapi.FunctionalExtensions;
import pellerex.transportapi.domain.Distance;
import pellerex.transportapi.domain.Leg;
import pellerex.transportapi.domain.LineString;
import pellerex.transportapi.domain.TransitLeg;
import pellerex.transportapi.domain.TransitWaypoint;
import pellerex.transportapi.domain.WalkingLeg;
import pellerex.transportapi.domain.Waypoint;

@RestrictTo(RestrictTo.Scope.LIBRARY)
public final class LegModel {
    /**
     * Order matters: each waypoint's position in this list becomes its waypoint number in the
     * domain leg.
     */
    public List<WaypointModel> waypoints = new ArrayList<>();
    public String type;
    public DistanceModel distance;
    public Integer duration;
    public LineStringModel geometry;
    public LineModel line;
    public FareModel fare;
    public VehicleModel vehicle;
    public EstimatedDurationDataModel estimatedDurationData;
    public String behaviour;
    public List<DirectionModel> directions = new ArrayList<>();

    public String getBehaviour() {
        return behaviour;
    }

    public List<DirectionModel> getDirections() {
        return directions;
    }

    public DistanceModel getDistance() {
        return distance;
    }

    public Integer getDuration() {
        return duration;
    }

    public EstimatedDurationDataModel getEstimatedDurationData() {
        return estimatedDurationData;
    }

    public FareModel getFare() {
        return fare;
    }

    public LineStringModel getGeometry() {
        return geometry;
    }

    public LineModel getLine() {
        return line;
    }

    public String getType() {
        return type;
    }

    public VehicleModel getVehicle() {
        return vehicle;
    }

    public List<WaypointModel> getWaypoints() {
        return waypoints;
    }

    /**
     * The index is passed through unchanged to the domain leg's constructor, so it identifies the
     * leg's place within its caller's list.
     */
    @NonNull
    public Leg toDomain(int index) {
        final Optional<Distance> domainDistance = ResponseModelConverter.toDomainOptional(distance);
        final Optional<LineString> domainGeometry = ResponseModelConverter.toDomainOptional(geometry);
        // Behaviour is validated before type is examined, so an unrecognized behaviour fails the
        // conversion even for a walking leg, whose constructor never receives it.
        final Optional<TransitLeg.LegBehaviour> domainBehaviour = TransitLeg.LegBehaviour.fromString(behaviour);
        if (!domainBehaviour.isPresent()) {
            throw new IllegalStateException("Expected leg behaviour to be either one of 'Static' or 'Estimated', but got '" + behaviour + "'");
        }

        final ImmutableList.Builder<Waypoint> listBuilder = ImmutableList.builder();
        for (int i = 0; i < this.waypoints.size(); i++) {
            listBuilder.add(this.waypoints.get(i).toDomain(i));
        }
        final ImmutableList<Waypoint> domainWaypoints = listBuilder.build();

        // Lower-casing with Locale.ROOT makes "Transit" and "TRANSIT" both match, whatever the
        // device locale.
        switch (type.toLowerCase(Locale.ROOT)) {
        case "transit":
                // Any waypoint that isn't a TransitWaypoint makes the mapping throw
                // IllegalStateException, which rejects the whole leg.
                final ImmutableList<TransitWaypoint> transitWaypoints = FunctionalExtensions.map(domainWaypoints, LegModel::castToTransitWaypoint);
            // Line and vehicle are converted directly, so a transit leg needs both fields to be
            // non-null; fare and estimatedDurationData become Optionals instead.
            return new TransitLeg(domainBehaviour.get(), domainDistance, Optional.fromNullable(duration), line.toDomain(),
                    vehicle.toDomain(),
                    ResponseModelConverter.toDomainOptional(fare), ResponseModelConverter.toDomainOptional(estimatedDurationData), transitWaypoints, ResponseModelConverter.toDomainList(directions),
                    domainGeometry, index);
        case "walking":
            // A walking leg carries no line, vehicle or fare, and keeps its waypoints as plain
            // Waypoint values.
            return new WalkingLeg(domainDistance, Optional.fromNullable(duration), domainWaypoints, ResponseModelConverter.toDomainList(this.directions), domainGeometry, index);
        default:
            throw new IllegalStateException("Expected the type of this leg to be either 'Walking' or 'Transit', got '" + type + "'");
        }
    }

    /**
     * Narrows a waypoint for transit legs; Preconditions.checkState throws IllegalStateException
     * with the given message when the instance is of another type.
     */
    public static TransitWaypoint castToTransitWaypoint(Waypoint waypoint) {
        Preconditions.checkState(waypoint instanceof TransitWaypoint,"Error expected transport api to always return waypoints of type HailingWaypoint or StopWaypoint in transit legs");
        return (TransitWaypoint) waypoint;
    }
}
