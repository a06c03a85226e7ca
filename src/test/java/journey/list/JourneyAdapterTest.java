/*
 * Fetches real itineraries through ItinerariesViewModel and feeds one to JourneyAdapter, which
 * turns its legs into typed rows. The first test takes the first itinerary and checks that there
 * is a bus row, the walking rows at both ends and the final index row. It also checks that every
 * row inflates and binds. The second test takes a one-leg walking itinerary and checks that the
 * single walking row names the destination place. A tracker that records nothing is passed to the
 * adapter so these tests produce no analytics.
 */
package journey.list;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Looper;
import android.view.ContextThemeWrapper;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.lifecycle.LiveData;

import app.analytics.AnalyticsEventTracker;
import app.analytics.ButtonClickEventBuilder;
import app.analytics.NavigateEventBuilder;
import app.itinerary.holders.ItemViewHolder;
import app.itinerary.holders.WalkingOnlyViewHolder;
import app.itinerary.list.ItinerariesViewModel;
import app.journey.JourneyResult;
import app.location.Coordinate;
import app.location.Place;
import app.location.Segment;
import app.location.Stop2;
import app.timetable.timepicker.ArrivalDepartureTime;

import com.flurry.android.FlurryEventRecordStatus;
import com.google.common.base.Optional;
import com.google.common.collect.ImmutableList;
import com.pellerex.algoa.R;

import itinerary.detail.factory.ViewHolderFactory;

import org.joda.time.DateTime;
import org.joda.time.DateTimeZone;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import pellerex.transportapi.domain.Itinerary;
import pellerex.transportapi.domain.Mode;
import stubs.transit.TransportPlatformRule;

/**
 * Runs on Robolectric with the rule's platform in place for each test.
 */
@RunWith(RobolectricTestRunner.class)
public class JourneyAdapterTest {

    @Rule
    public final TransportPlatformRule platform = new TransportPlatformRule();

    /**
     * Reports tracking as off, and both track methods return an absent Optional without doing
     * anything.
     */
    private static final AnalyticsEventTracker NO_TRACKING = new AnalyticsEventTracker() {
        @Override
        public boolean isTrackingEnabled() {
            return false;
        }

        @Override
        public Optional<FlurryEventRecordStatus> track(@NonNull NavigateEventBuilder builder) {
            return Optional.absent();
        }

        @Override
        public Optional<FlurryEventRecordStatus> track(@NonNull ButtonClickEventBuilder builder) {
            return Optional.absent();
        }
    };

    /**
     * Sets modes, departure time and journey on a fresh view model, then fetches and polls until a
     * successful result arrives.
     */
    private ImmutableList<Itinerary> itineraries(Stop2 from, Stop2 to) throws InterruptedException {
        ItinerariesViewModel journeys = new ItinerariesViewModel();
        // An observer keeps the combined LiveData active; its value is read with get() below and
        // must be present once modes, time and journey are set.
        journeys.getCombinedResult().observeForever(request -> { });
        // Only buses are allowed, so any transit leg must be a bus leg.
        journeys.setModes(ImmutableList.of(Mode.Bus));
        journeys.setPreference(ArrivalDepartureTime.departAt(
                new DateTime(2026, 12, 16, 8, 0, DateTimeZone.forID("Africa/Johannesburg"))));
        journeys.setJourney(Segment.of(from, to));
        LiveData<Optional<JourneyResult>> result =
                journeys.fetchItineraries(journeys.getCombinedResult().getValue().get());
        // Observed so the fetch result stays active while polling.
        result.observeForever(value -> { });
        // Up to 500 rounds of idling plus 20 ms sleep, about ten seconds; only a present,
        // successful result ends the loop early.
        for (int i = 0; i < 500; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            if (result.getValue().isPresent() && result.getValue().get().isSuccess()) {
                return result.getValue().get().getItineraries().get();
            }
            Thread.sleep(20);
        }
        // Failed results keep the loop going until it runs out, then this error is thrown.
        throw new AssertionError("no itinerary came back");
    }

    @Test
    public void anItineraryIsShownAsWalkRideAndWalkRows() throws InterruptedException {
        // Both ends are current-location stops at fixed coordinates.
        Stop2 from = new Stop2(new Coordinate(-33.983, 25.656), Stop2.TYPE_CURRENT_LOCATION);
        Stop2 to = new Stop2(new Coordinate(-33.948, 25.576), Stop2.TYPE_CURRENT_LOCATION);
        JourneyAdapter adapter = new JourneyAdapter(NO_TRACKING);
        // The adapter also gets the start and end stops, as well as the itinerary itself.
        adapter.setItinerary(itineraries(from, to).get(0), from, to);

        int rows = adapter.getItemCount();
        // The assertions below need at least two rows: the last two rows are read as WALKING_END
        // and INDEX.
        assertTrue(rows >= 2);
        boolean ride = false;
        for (int position = 0; position < rows; position++) {
            int type = adapter.getItemViewType(position);
            // |= keeps ride true once any row is a formal transit start or full row.
            ride |= type == ViewHolderFactory.TRANSIT_FORMAL_START || type == ViewHolderFactory.TRANSIT_FORMAL_FULL;
        }
        assertTrue("a bus leg among the rows", ride);
        // The trip starts by walking to the stop and ends by walking from it; the last row only
        // holds the step index.
        assertEquals(ViewHolderFactory.WALKING_START, adapter.getItemViewType(0));
        // The second-to-last row is the final walk, because the last row is the index row.
        assertEquals(ViewHolderFactory.WALKING_END, adapter.getItemViewType(rows - 2));
        assertEquals(ViewHolderFactory.INDEX, adapter.getItemViewType(rows - 1));

        // Every row gets its view from the screen's layouts and binds to it.
        Context context = new ContextThemeWrapper(RuntimeEnvironment.getApplication(), R.style.KoboldTheme_NoActionBar);
        FrameLayout parent = new FrameLayout(context);
        // Each row's view type is created and bound in turn; any inflation or binding error fails
        // the test.
        for (int position = 0; position < rows; position++) {
            ItemViewHolder holder = adapter.onCreateViewHolder(parent, adapter.getItemViewType(position));
            adapter.onBindViewHolder(holder, position);
        }
    }

    @Test
    public void aWalkOnlyItineraryEndsAtItsDestination() throws InterruptedException {
        Stop2 from = new Stop2(new Coordinate(-33.983, 25.656), Stop2.TYPE_CURRENT_LOCATION);
        Coordinate mall = new Coordinate(-33.948, 25.576);
        // The destination carries a named place, so the walking row has a place name to show.
        Stop2 to = new Stop2("Shops", mall, new Place("Greenacres", "Greenacres Mall", mall), Stop2.TYPE_HOME);
        Itinerary walk = null;
        // Keeps the last one-leg itinerary found; if there is none, walk stays null.
        for (Itinerary itinerary : itineraries(from, to)) {
            if (itinerary.getLegs().size() == 1) {
                walk = itinerary;
            }
        }
        JourneyAdapter adapter = new JourneyAdapter(NO_TRACKING);
        adapter.setItinerary(walk, from, to);

        // A one-leg walk is shown as a single WALKING_ONLY row.
        assertEquals(ViewHolderFactory.WALKING_ONLY, adapter.getItemViewType(0));
        Context context = new ContextThemeWrapper(RuntimeEnvironment.getApplication(), R.style.KoboldTheme_NoActionBar);
        ItemViewHolder holder = adapter.onCreateViewHolder(new FrameLayout(context), ViewHolderFactory.WALKING_ONLY);
        adapter.onBindViewHolder(holder, 0);
        // The row shows the place's second name, Greenacres Mall, not the stop's name Shops or the
        // place's first name Greenacres.
        assertEquals("Greenacres Mall", ((WalkingOnlyViewHolder) holder).destinationView.getText().toString());
    }
}
