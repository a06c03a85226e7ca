/*
 * Describes a journey-planning request from an origin to a destination, with an optional time
 * constraint, ranking profile, itinerary limit, and agency and mode filters, and turns it into a
 * postJourney call on the Retrofit client. The fluent methods hand a lambda to the inherited
 * immutableUpdate that sets the affected fields. copy rebuilds an instance through the full
 * constructor, which runs validate again. toCall reads every field, turns optionals into nullable
 * values and sorts each filter list into an Only or an Omit model according to its filter mode.
 */
package pellerex.transportapi.queries;

import androidx.annotation.NonNull;
import androidx.annotation.RestrictTo;
import androidx.annotation.IntRange;

import com.google.common.base.Optional;
import com.google.common.base.Preconditions;
import com.google.common.collect.ImmutableList;
import com.google.common.collect.Range;

import io.reactivex.Single;

import java.util.ArrayList;
import java.util.List;

import org.joda.time.Instant;

import pellerex.transportapi.TransportApiRetrofitClient;
import pellerex.transportapi.domain.AgencyId;
import pellerex.transportapi.domain.Mode;
import pellerex.transportapi.domain.MultiPoint;
import pellerex.transportapi.domain.Point;
import pellerex.transportapi.filters.AgencyFilter;
import pellerex.transportapi.filters.ModeFilter;
import pellerex.transportapi.models.JourneyInputModel;
import pellerex.transportapi.models.JourneyModel;
import pellerex.transportapi.models.MultiPointModel;
import pellerex.transportapi.models.OmitModel;
import pellerex.transportapi.models.OnlyModel;

/**
 * Query is parameterised with this class and JourneyModel, which match the JourneyQuery returned
 * by the fluent methods and the Single<JourneyModel> from toCall.
 */
public final class JourneyQuery extends Query<JourneyQuery, JourneyModel> implements AgencyFilter<JourneyQuery>, ModeFilter<JourneyQuery> {
    @NonNull
    public final Point origin;

    @NonNull
    public final Point destination;

    /**
     * Absent by default and after resetToDepartingAsSoonAsPossible; the time setters always change
     * this and time together.
     */
    @NonNull
    public Optional<TimeType> timeType;

    @NonNull
    public Optional<Profile> journeyProfile;

    @NonNull
    public Optional<Instant> time;

    /**
     * When present, it must lie in 1 to 5 inclusive, as checked by validate; when absent, it is
     * sent as null.
     */
    @NonNull
    public Optional<Integer> maxItineraries;

    /**
     * Chooses whether the agencies go into the Omit model or the Only model. It has no effect
     * while agencies is empty, because toCall then sets no agency filter.
     */
    @NonNull
    public FilterMode agencyFilterMode;

    @NonNull
    public ImmutableList<AgencyId> agencies;

    @NonNull
    public FilterMode modeFilterMode;

    @NonNull
    public ImmutableList<Mode> modes;

    /**
     * The value string of each constant is what toCall sends as the time type.
     */
    public enum TimeType {
        ArriveBefore("ArriveBefore"),
        DepartAfter("DepartAfter");

        @NonNull
        public final String value;

        @NonNull
        public String getValue() {
            return this.value;
        }

        TimeType(@NonNull final String value) {
            this.value = value;
        }
    }

    /**
     * The value string of each constant is what toCall sends as the journey profile.
     */
    public enum Profile {
        ClosestToTime("ClosestToTime"),
        FewestTransfers("FewestTransfers");

        public final String value;

        public @NonNull
        String getValue() {
            return value;
        }

        Profile(final @NonNull String value) {
            this.value = value;
        }
    }

    /**
     * Stores each argument as given and then runs validate, so a maxItineraries of Optional.of(6)
     * throws IllegalArgumentException here.
     */
    public JourneyQuery(@NonNull final Point origin,
                 @NonNull final Point destination,
                 @NonNull final ImmutableList<AgencyId> agencies,
                 @NonNull final FilterMode agencyFilterMode,
                 @NonNull final ImmutableList<Mode> modes,
                 @NonNull final FilterMode modeFilterMode,
                 @NonNull final Optional<TimeType> timeType,
                 @NonNull final Optional<Instant> time,
                 @NonNull final Optional<Integer> maxItineraries,
                 @NonNull final Optional<Profile> journeyProfile
    ) {
        this.origin = origin;
        this.destination = destination;
        this.time = time;
        this.timeType = timeType;
        this.maxItineraries = maxItineraries;
        this.journeyProfile = journeyProfile;
        this.agencies = agencies;
        this.agencyFilterMode = agencyFilterMode;
        this.modeFilterMode = modeFilterMode;
        this.modes = modes;

        validate();
    }

    /**
     * Starts with no time, profile or limit, and with empty agency and mode lists in Only mode,
     * which toCall turns into no filters at all.
     */
    public JourneyQuery(@NonNull final Point origin,
                        @NonNull final Point destination) {
        this.origin = origin;
        this.destination = destination;
        this.timeType = Optional.absent();
        this.journeyProfile = Optional.absent();
        this.time = Optional.absent();
        this.maxItineraries = Optional.absent();

        this.modeFilterMode = FilterMode.Only;
        this.modes = ImmutableList.of();
        this.agencyFilterMode = FilterMode.Only;
        this.agencies = ImmutableList.of();

        validate();
    }

    @NonNull
    @RestrictTo(RestrictTo.Scope.LIBRARY)
    public Single<JourneyModel> toCall(@NonNull final TransportApiRetrofitClient client) {
        // The two endpoints are wrapped as a two-point MultiPoint, origin first.
        final MultiPointModel locations = MultiPointModel.fromDomain(new MultiPoint(this.origin, this.destination));
        final OnlyModel only = new OnlyModel();
        final OmitModel omit = new OmitModel();
        final List<String> agencyIds = Query.fromIdentifiers(this.agencies);
        final List<String> modeLabels = Query.fromModes(this.modes);
        // Joda's Instant.toString gives an ISO-8601 timestamp, and an absent time becomes null.
        final String formattedTime =
                this.time.transform(Instant::toString).orNull();
        final List<String> topUpQuery = new ArrayList<>();
        final String timeTypeValue = this.timeType.transform(t -> t.getValue()).orNull();
        final String journeyProfileValue = this.journeyProfile.transform(p -> p.getValue()).orNull();

        // Any mode other than Omit routes the ids into only. For example, agencies [A, B] with
        // Omit and no modes fills the agencies of omit and sets nothing on only.
        if (!agencies.isEmpty()) {
            if (agencyFilterMode == FilterMode.Omit) {
                omit.setAgencies(agencyIds);
            } else {
                only.setAgencies(agencyIds);
            }
        }

        // Modes are routed on their own, so agencies can use Only while modes use Omit.
        if (!modes.isEmpty()) {
            if (modeFilterMode == FilterMode.Omit) {
                omit.setModes(modeLabels);
            } else {
                only.setModes(modeLabels);
            }
        }

        // Filters without any agencies or modes are sent as null
        final OnlyModel onlyOrNull;
        if (only.getAgencies() ==
                null && only.getModes() ==
                null) {
            onlyOrNull = null;
        } else {
            onlyOrNull = only;
        }
        final OmitModel omitOrNull;
        if (omit.getAgencies() ==
                null && omit.getModes() ==
                null) {
            omitOrNull = null;
        } else {
            omitOrNull = omit;
        }
        // The arguments follow the order of the JourneyInputModel constructor; an absent limit,
        // time type or profile is passed as null.
        return client.postJourney(new JourneyInputModel(
                locations,
                this.maxItineraries.orNull(),
                formattedTime,
                timeTypeValue,
                journeyProfileValue,
                onlyOrNull,
                omitOrNull,
                topUpQuery
        ));
    }

    @Override
    public void validate() {
        // Accepts an absent limit or one in the closed range 1 to 5. For example, 5 passes, while
        // 0 or 6 throws IllegalArgumentException with the value in the message.
        Preconditions.checkArgument(!this.maxItineraries.isPresent() || Range.closed(1, 5).contains(this.maxItineraries.get()), "Invalid maximum number of itineraries (%d). Valid journey itinerary limits are positive numbers from 1 to 5.", this.maxItineraries.orNull());
    }

    @NonNull
    public JourneyQuery preferItinerariesNearestToSpecifedArrivalOrDepartureTime() {
        // Only the profile changes; the time and time type keep their values.
        return this.immutableUpdate(query -> query.journeyProfile = Optional.of(Profile.ClosestToTime));
    }

    @NonNull
    public JourneyQuery preferItinerariesWithFewerTransfers() {
        return this.immutableUpdate(query -> query.journeyProfile = Optional.of(Profile.FewestTransfers));
    }

    @NonNull
    public JourneyQuery resetToDepartingAsSoonAsPossible() {
        return this.immutableUpdate(query -> {
            // Both time fields are cleared together, so neither one is sent.
            query.timeType = Optional.absent();
            query.time = Optional.absent();
        });
    }

    public JourneyQuery whereArrivingBefore(@NonNull final Instant time) {
        // The time type and the instant are set as a pair, and a later whereDepartingAfter
        // replaces both.
        return this.immutableUpdate(query -> {
            query.timeType = Optional.of(TimeType.ArriveBefore);
            query.time = Optional.of(time);
        });
    }

    @NonNull
    public JourneyQuery whereDepartingAfter(@NonNull final Instant time) {
        return this.immutableUpdate(query -> {
            query.timeType = Optional.of(TimeType.DepartAfter);
            query.time = Optional.of(time);
        });
    }

    @NonNull
    public JourneyQuery withDefaultLimit() {
        return this.immutableUpdate(query -> query.maxItineraries = Optional.absent());
    }

    @NonNull
    public JourneyQuery withLimit(@IntRange(from = 1,
            to = 5) final int maxItineraries) {
        // The IntRange annotation is only a lint hint; the 1 to 5 check lives in validate.
        return this.immutableUpdate(query -> query.maxItineraries = Optional.of(maxItineraries));
    }

    @NonNull
    @Override
    public JourneyQuery whereAnyAgency() {
        // Only the list is cleared; agencyFilterMode keeps its value but has no effect while the
        // list is empty.
        return this.immutableUpdate(query -> query.agencies = ImmutableList.of());
    }

    @NonNull
    @Override
    public JourneyQuery whereAnyMode() {
        return this.immutableUpdate(query -> query.modes = ImmutableList.of());
    }

    @NonNull
    @Override
    public JourneyQuery copy() {
        // Reuses the same immutable list and Optional references, and the constructor runs
        // validate again.
        return new JourneyQuery(
                this.origin,
                this.destination,
                this.agencies,
                this.agencyFilterMode,
                this.modes,
                this.modeFilterMode,
                this.timeType,
                this.time,
                this.maxItineraries,
                this.journeyProfile
        );
    }

    @NonNull
    @Override
    public JourneyQuery whereAnyAgencyExcept(@NonNull final ImmutableList<AgencyId> agencies) {
        return this.immutableUpdate(query -> {
            // The list and the mode are set together, so an earlier Only agency filter is replaced
            // rather than combined.
            query.agencies = agencies;
            query.agencyFilterMode = FilterMode.Omit;
        });
    }

    @NonNull
    @Override
    public JourneyQuery whereAnyModeExcept(@NonNull final ImmutableList<Mode> modes) {
        return this.immutableUpdate(query -> {
            query.modes = modes;
            query.modeFilterMode = FilterMode.Omit;
        });
    }

    @NonNull
    @Override
    public pellerex.transportapi.queries.JourneyQuery whereOneOfTheFollowingAgencies(@NonNull final ImmutableList<AgencyId> agencies) {
        return this.immutableUpdate(query -> {
            query.agencies = agencies;
            query.agencyFilterMode = FilterMode.Only;
        });
    }

    @NonNull
    @Override
    public JourneyQuery whereOneOfTheFollowingModes(@NonNull final ImmutableList<Mode> modes) {
        return this.immutableUpdate(query -> {
            query.modes = modes;
            query.modeFilterMode = FilterMode.Only;
        });
    }

    @NonNull
    @Override
    public JourneyQuery whereAnyAgencyExcept(@NonNull final AgencyId... agencies) {
        // The varargs overloads copy the array into an ImmutableList and delegate;
        // ImmutableList.copyOf throws NullPointerException on a null element.
        return whereAnyAgencyExcept(ImmutableList.copyOf(agencies));
    }

    @NonNull
    @Override
    public JourneyQuery whereAnyModeExcept(@NonNull final Mode... modes) {
        return whereAnyModeExcept(ImmutableList.copyOf(modes));
    }

    @NonNull
    @Override
    public JourneyQuery whereOneOfTheFollowingAgencies(@NonNull final AgencyId... agencies) {
        return whereOneOfTheFollowingAgencies(ImmutableList.copyOf(agencies));
    }

    @NonNull
    @Override
    public JourneyQuery whereOneOfTheFollowingModes(@NonNull final Mode... modes) {
        return whereOneOfTheFollowingModes(ImmutableList.copyOf(modes));
    }
}
