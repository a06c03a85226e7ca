package pellerex.transportapi.queries;

import b.b.h0;
import b.b.p0;
import b.b.z;

import com.google.common.base.Optional;
import com.google.common.base.Preconditions;
import com.google.common.collect.ImmutableList;
import com.google.common.collect.Range;

import f.d.k0;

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
 * A journey between two points. The time, profile, itinerary limit and filters are optional;
 * toCall sends each absent one as null.
 */
public final class JourneyQuery extends Query<JourneyQuery, JourneyModel> implements AgencyFilter<JourneyQuery>, ModeFilter<JourneyQuery> {
    @h0
    public final Point origin;

    @h0
    public final Point destination;

    @h0
    public Optional<TimeType> timeType;

    @h0
    public Optional<Profile> journeyProfile;

    @h0
    public Optional<Instant> time;

    @h0
    public Optional<Integer> maxItineraries;

    @h0
    public FilterMode agencyFilterMode;

    @h0
    public ImmutableList<AgencyId> agencies;

    @h0
    public FilterMode modeFilterMode;

    @h0
    public ImmutableList<Mode> modes;

    /**
     * toCall sends the value string, not the constant name, as the time type. Editing a string
     * changes the request even if the constant keeps its name.
     */
    public enum TimeType {
        ArriveBefore("ArriveBefore"),
        DepartAfter("DepartAfter");

        @h0
        public final String value;

        @h0
        public String getValue() {
            return this.value;
        }

        TimeType(@h0 final String value) {
            this.value = value;
        }
    }

    /**
     * As with TimeType, the value string is what toCall sends as the journey profile.
     */
    public enum Profile {
        ClosestToTime("ClosestToTime"),
        FewestTransfers("FewestTransfers");

        public final String value;

        public @h0
        String getValue() {
            return value;
        }

        Profile(final @h0 String value) {
            this.value = value;
        }
    }

    /**
     * Every field is assigned before validate() runs, because validate reads maxItineraries.
     * Calling it earlier would meet a null field and throw NullPointerException.
     */
    public JourneyQuery(@h0 final Point origin,
                 @h0 final Point destination,
                 @h0 final ImmutableList<AgencyId> agencies,
                 @h0 final FilterMode agencyFilterMode,
                 @h0 final ImmutableList<Mode> modes,
                 @h0 final FilterMode modeFilterMode,
                 @h0 final Optional<TimeType> timeType,
                 @h0 final Optional<Instant> time,
                 @h0 final Optional<Integer> maxItineraries,
                 @h0 final Optional<Profile> journeyProfile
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
     * Defaults are no time, profile or limit, and empty agency and mode lists. toCall treats an
     * empty list as no filter, whatever its filter mode.
     */
    public JourneyQuery(@h0 final Point origin,
                        @h0 final Point destination) {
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

    @h0
    @p0(p0.a_2.LIBRARY)
    public k0<JourneyModel> toCall(@h0 final TransportApiRetrofitClient client) {
        final MultiPointModel locations = MultiPointModel.fromDomain(new MultiPoint(this.origin, this.destination));
        final OnlyModel only = new OnlyModel();
        final OmitModel omit = new OmitModel();
        final List<String> agencyIds = Query.fromIdentifiers(this.agencies);
        final List<String> modeLabels = Query.fromModes(this.modes);
        // Joda's Instant.toString gives ISO-8601 in UTC. An absent time becomes null.
        final String formattedTime =
                this.time.transform(Instant::toString).orNull();
        final List<String> topUpQuery = new ArrayList<>();
        final String timeTypeValue = this.timeType.transform(t -> t.getValue()).orNull();
        final String journeyProfileValue = this.journeyProfile.transform(p -> p.getValue()).orNull();

        // An empty list touches neither filter. Any mode other than Omit puts the list in the only
        // filter.
        if (!agencies.isEmpty()) {
            if (agencyFilterMode == FilterMode.Omit) {
                omit.setAgencies(agencyIds);
            } else {
                only.setAgencies(agencyIds);
            }
        }

        if (!modes.isEmpty()) {
            if (modeFilterMode == FilterMode.Omit) {
                omit.setModes(modeLabels);
            } else {
                only.setModes(modeLabels);
            }
        }

        // Filters without any agencies or modes are sent as null
        final OnlyModel only1;
        if (only.getAgencies() ==
                null && only.getModes() ==
                null) {
            only1 = null;
        } else {
            only1 = only;
        }
        final OmitModel omit1;
        if (omit.getAgencies() ==
                null && omit.getModes() ==
                null) {
            omit1 = null;
        } else {
            omit1 = omit;
        }
        return client.postJourney(new JourneyInputModel(
                locations,
                this.maxItineraries.orNull(),
                formattedTime,
                timeTypeValue,
                journeyProfileValue,
                only1,
                omit1,
                topUpQuery
        ));
    }

    @Override
    public void validate() {
        Preconditions.checkArgument(!this.maxItineraries.isPresent() || Range.closed(1, 5).contains(this.maxItineraries.get()), "Invalid maximum number of itineraries (%d). Valid journey itinerary limits are positive numbers from 1 to 5.", this.maxItineraries.orNull());
    }

    @h0
    public JourneyQuery preferItinerariesNearestToSpecifedArrivalOrDepartureTime() {
        return this.immutableUpdate(query -> query.journeyProfile = Optional.of(Profile.ClosestToTime));
    }

    @h0
    public JourneyQuery preferItinerariesWithFewerTransfers() {
        return this.immutableUpdate(query -> query.journeyProfile = Optional.of(Profile.FewestTransfers));
    }

    /**
     * Clears time type and time together, so one is never left without the other.
     */
    @h0
    public JourneyQuery resetToDepartingAsSoonAsPossible() {
        return this.immutableUpdate(query -> {
            query.timeType = Optional.absent();
            query.time = Optional.absent();
        });
    }

    /**
     * Sets time type and time as a pair. A later whereDepartingAfter replaces both.
     */
    public JourneyQuery whereArrivingBefore(@h0 final Instant time) {
        return this.immutableUpdate(query -> {
            query.timeType = Optional.of(TimeType.ArriveBefore);
            query.time = Optional.of(time);
        });
    }

    @h0
    public JourneyQuery whereDepartingAfter(@h0 final Instant time) {
        return this.immutableUpdate(query -> {
            query.timeType = Optional.of(TimeType.DepartAfter);
            query.time = Optional.of(time);
        });
    }

    @h0
    public JourneyQuery withDefaultLimit() {
        return this.immutableUpdate(query -> query.maxItineraries = Optional.absent());
    }

    @h0
    public JourneyQuery withLimit(@z(from = 1,
            to = 5) final int maxItineraries) {
        return this.immutableUpdate(query -> query.maxItineraries = Optional.of(maxItineraries));
    }

    @h0
    @Override
    public JourneyQuery whereAnyAgency() {
        // Only the list is cleared. The old filter mode stays but has no effect while the list is
        // empty.
        return this.immutableUpdate(query -> query.agencies = ImmutableList.of());
    }

    @h0
    @Override
    public JourneyQuery whereAnyMode() {
        return this.immutableUpdate(query -> query.modes = ImmutableList.of());
    }

    @h0
    @Override
    public JourneyQuery copy() {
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

    @h0
    @Override
    public JourneyQuery whereAnyAgencyExcept(@h0 final ImmutableList<AgencyId> agencies) {
        return this.immutableUpdate(query -> {
            query.agencies = agencies;
            query.agencyFilterMode = FilterMode.Omit;
        });
    }

    @h0
    @Override
    public JourneyQuery whereAnyModeExcept(@h0 final ImmutableList<Mode> modes) {
        return this.immutableUpdate(query -> {
            query.modes = modes;
            query.modeFilterMode = FilterMode.Omit;
        });
    }

    @h0
    @Override
    public pellerex.transportapi.queries.JourneyQuery whereOneOfTheFollowingAgencies(@h0 final ImmutableList<AgencyId> agencies) {
        return this.immutableUpdate(query -> {
            query.agencies = agencies;
            query.agencyFilterMode = FilterMode.Only;
        });
    }

    @h0
    @Override
    public JourneyQuery whereOneOfTheFollowingModes(@h0 final ImmutableList<Mode> modes) {
        return this.immutableUpdate(query -> {
            query.modes = modes;
            query.modeFilterMode = FilterMode.Only;
        });
    }

    @h0
    @Override
    public JourneyQuery whereAnyAgencyExcept(@h0 final AgencyId... agencies) {
        // The varargs array is copied, so later changes to it don't reach the query. A null
        // element makes ImmutableList.copyOf throw NullPointerException.
        return whereAnyAgencyExcept(ImmutableList.copyOf(agencies));
    }

    @h0
    @Override
    public JourneyQuery whereAnyModeExcept(@h0 final Mode... modes) {
        return whereAnyModeExcept(ImmutableList.copyOf(modes));
    }

    @h0
    @Override
    public JourneyQuery whereOneOfTheFollowingAgencies(@h0 final AgencyId... agencies) {
        return whereOneOfTheFollowingAgencies(ImmutableList.copyOf(agencies));
    }

    @h0
    @Override
    public JourneyQuery whereOneOfTheFollowingModes(@h0 final Mode... modes) {
        return whereOneOfTheFollowingModes(ImmutableList.copyOf(modes));
    }
}
