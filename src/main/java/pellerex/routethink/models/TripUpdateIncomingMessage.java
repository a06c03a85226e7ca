package pellerex.routethink.models;

import androidx.annotation.NonNull;
import androidx.annotation.RestrictTo;

import com.google.common.base.Optional;
import com.google.common.base.Preconditions;
import com.google.common.collect.ImmutableList;

import java.util.List;
import java.util.Objects;

import org.joda.time.Instant;

import pellerex.routethink.domain.FormalTripUpdate;
import pellerex.routethink.domain.InformalTripUpdate;
import pellerex.routethink.domain.StopTime;
import pellerex.routethink.domain.TripUpdate;
import pellerex.routethink.utils.JsonTypeName;
import pellerex.routethink.validator.NestedValidation;
import pellerex.routethink.validator.NonNullValidation;
import pellerex.routethink.validator.RangeValidation;
import pellerex.transportapi.FunctionalExtensions;
import pellerex.transportapi.domain.Distance;
import pellerex.transportapi.domain.StopId;

@RestrictTo(RestrictTo.Scope.LIBRARY)
@JsonTypeName("trip_update")
public final class TripUpdateIncomingMessage implements DeviceItineraryIncomingMessage, ToAffectsItineraryDomainMessageModel<TripUpdate>, ToAffectsNavigationStateDomainMessageModel<TripUpdate> {
    @NonNullValidation
    @NestedValidation
    public TripKeyMessageModel tripKey;
    public String lastWitnessedStopId;
    @NonNullValidation
    public List<String> estimatedStopTimes;
    public List<String> stopIds;
    @RangeValidation(min = 0)
    public int remainingDistance;
    public int lastRecordedLateness;

    @Override
    @NonNull
    public TripUpdate toDomain() {
        // The remaining distance is taken as metres.
        Distance distance = Distance.fromMeters(this.remainingDistance);

        // Without a complete list of stop ids only the estimated times can be reported
        if (this.stopIds == null || FunctionalExtensions.any(this.stopIds, Objects::isNull)) {
            // Each time string is parsed as an Instant, and a null entry makes
            // ImmutableList.copyOf throw.
            ImmutableList<Instant> stopTimes = FunctionalExtensions.map(ImmutableList.copyOf(estimatedStopTimes), Instant::parse);

            return new InformalTripUpdate(this.tripKey.toDomain(), distance, stopTimes);
        }

        ImmutableList.Builder<StopTime> stopTimes = ImmutableList.builder();

        // Throws IllegalStateException when the two lists differ in length; for example, three
        // times with two stop ids fail here instead of leaving a time unpaired.
        Preconditions.checkState(
                this.estimatedStopTimes.size() == this.stopIds.size(),
                "Server is returning a list of estimated arrival times with a different to that of its associated stop ids");

        // Pairs the lists by index: times [t0, t1] with ids [a, b] give StopTime(t0, a) and then
        // StopTime(t1, b), in that order.
        for (int i = 0; i < this.estimatedStopTimes.size(); ++i) {
            stopTimes.add(new StopTime(Instant.parse(this.estimatedStopTimes.get(i)), new StopId(this.stopIds.get(i))));
        }

        return new FormalTripUpdate(
                this.tripKey.toDomain(),
                stopTimes.build(),
                Optional.fromNullable(lastWitnessedStopId).transform(StopId::new),
                distance);
    }
}
