/*
 * Turns three live inputs (the trip endpoints, the allowed modes and a time filter) into one
 * journey request, and rebuilds it whenever any input delivers. Each source callback stores its
 * latest Optional in a public field and then calls buildQuery, which reads all three, so the order
 * of delivery does not matter. The value is absent while any input is missing or the segment lacks
 * a start or an end, and no value is set before the first source delivers.
 */
package app.journey;

import androidx.annotation.NonNull;
import androidx.lifecycle.LiveData;
import androidx.lifecycle.MediatorLiveData;

import app.location.GeoUtils;
import app.location.Segment;
import app.location.Stop2;
import app.timetable.timepicker.ArrivalDepartureTime;

import com.google.common.base.Optional;
import com.google.common.collect.ImmutableList;

import pellerex.transportapi.domain.Mode;
import pellerex.transportapi.domain.Point;
import pellerex.transportapi.queries.JourneyQuery;

public final class JourneyQueryLiveData extends MediatorLiveData<Optional<JourneyRequest>> {
    /**
     * Caps the number of journeys asked for in every query built here.
     */
    public static final int JOURNEY_LIMIT = 5;

    @NonNull public Optional<Segment> endpoints = Optional.absent();
    @NonNull public Optional<ArrivalDepartureTime> timeFilter = Optional.absent();
    @NonNull public Optional<ImmutableList<Mode>> modes = Optional.absent();

    public JourneyQueryLiveData(
            @NonNull LiveData<Optional<Segment>> endpoints,
            @NonNull LiveData<Optional<ImmutableList<Mode>>> modes,
            @NonNull LiveData<Optional<ArrivalDepartureTime>> timeFilter) {
        addSource(endpoints, segmentOptional -> {
            this.endpoints = segmentOptional;
            buildQuery();
        });

        addSource(modes, modesOptional -> {
            this.modes = modesOptional;
            buildQuery();
        });

        addSource(timeFilter, filterOptional -> {
            this.timeFilter = filterOptional;
            buildQuery();
        });
    }

    private void buildQuery() {
        Optional<Segment> segmentOptional = this.endpoints;
        Optional<ImmutableList<Mode>> modesOptional = this.modes;
        Optional<ArrivalDepartureTime> timeFilterOptional = this.timeFilter;
        if (!(segmentOptional.isPresent() && modesOptional.isPresent() && timeFilterOptional.isPresent())) {
            setValue(Optional.absent());
            return;
        }

        Segment segment = segmentOptional.get();
        if (!(segment.getStartOptional().isPresent() && segment.getEndOptional().isPresent())) {
            setValue(Optional.absent());
            return;
        }

        final Stop2 start = segment.getStartOptional().get();
        final Stop2 end = segment.getEndOptional().get();
        // Stop locations are converted into the transport API's point type before the query is
        // built.
        final Point s = GeoUtils.toTransportPoint(start.getLocation());
        final Point e = GeoUtils.toTransportPoint(end.getLocation());
        final ArrivalDepartureTime timeFilter = timeFilterOptional.get();
        final JourneyQuery query = new JourneyQuery(s, e)
                .whereOneOfTheFollowingModes(modesOptional.get())
                .withLimit(JOURNEY_LIMIT);

        JourneyQuery timedQuery;
        // Only an explicit time is applied: an explicit "depart at" becomes a departing-after
        // bound, an explicit "arrive by" becomes an arriving-before bound, and any non-explicit
        // filter leaves the query unbounded in time.
        if (timeFilter.isDepartAt() && timeFilter.isExplicit()) {
            timedQuery = query.whereDepartingAfter(timeFilter.getTime().toInstant());
        } else if (timeFilter.isArriveBy() && timeFilter.isExplicit()) {
            timedQuery = query.whereArrivingBefore(timeFilter.getTime().toInstant());
        } else {
            timedQuery = query; // leave unfiltered.
        }

        setValue(Optional.of(new JourneyRequest(timedQuery, segment)));
    }
}
