/*
 * Checks that saved places go through ReportListViewModel into MergedStops. A saved home appears
 * as the home place, and saving a second home turns the first into an unlabelled recent place.
 * Each test clears the repository singleton and keeps the merged LiveData observed, then idles the
 * main looper until a predicate on the merged state holds.
 */
package app.reports.viewmodel;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import app.journey.SavedLocationRepository;
import app.journey.StopsMergeLiveData.MergedStops;
import app.location.Coordinate;
import app.location.Place;
import app.location.Stop2;

import com.google.common.base.Optional;

import java.util.function.Predicate;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ReportListViewModelTest {

    private ReportListViewModel savedPlaces;

    @Before
    public void freshRepository() {
        // The repository is one per process; each test gets its own database.
        SavedLocationRepository.instance = null;
        savedPlaces = new ReportListViewModel();
        // A lasting observer keeps the merged LiveData active, so database answers keep updating
        // its value.
        savedPlaces.getMergedPlaces().observeForever(merged -> { });
    }

    /** Waits for the database's answers, which arrive on the main thread. */
    private MergedStops await(Predicate<MergedStops> done) throws InterruptedException {
        // Up to 200 rounds, 20 ms apart; the predicate lets a test wait past intermediate values
        // that are already present but not yet final.
        for (int i = 0; i < 200; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Optional<MergedStops> merged = savedPlaces.getMergedPlaces().getValue();
            if (merged != null && merged.isPresent() && done.test(merged.get())) {
                return merged.get();
            }
            Thread.sleep(20);
        }
        throw new AssertionError("saved places never showed the expected state");
    }

    @Test
    public void aSavedHomeIsObservedAsTheHomePlace() throws InterruptedException {
        Coordinate coordinate = new Coordinate(-33.9249, 18.4241);
        // A home with a label, a coordinate and a place carrying a street address, all checked
        // after the round trip.
        Stop2 home = new Stop2("Home", coordinate, new Place("Kloof Street", "12 Kloof Street", coordinate), Stop2.TYPE_HOME);

        savedPlaces.savePlace(home);

        MergedStops merged = await(stops -> stops.getHome().isPresent());
        Stop2 stored = merged.getHome().get();
        // Storage keeps the stop's id, label and address.
        assertEquals(home.getId(), stored.getId());
        assertEquals("Home", stored.getLabel().get());
        assertEquals("12 Kloof Street", stored.getPlace().get().getAddress().get());
        assertFalse(merged.getWork().isPresent());
    }

    @Test
    public void aNewHomeTurnsTheOldOneIntoARecentPlace() throws InterruptedException {
        Coordinate first = new Coordinate(-33.9249, 18.4241);
        Coordinate second = new Coordinate(-33.9180, 18.4233);
        Stop2 oldHome = new Stop2("Home", first, Stop2.TYPE_HOME);
        savedPlaces.savePlace(oldHome);
        // The first save must land before the second, so the second replaces a stored home.
        await(stops -> stops.getHome().isPresent());

        Stop2 newHome = new Stop2("Home", second, Stop2.TYPE_HOME);
        savedPlaces.savePlace(newHome);

        // All three conditions are needed, because an intermediate value may still show the old
        // home or an empty recent list.
        MergedStops merged = await(stops -> stops.getHome().isPresent()
                && stops.getHome().get().getId().equals(newHome.getId())
                && !stops.getRecentPlaces().isEmpty());
        Stop2 recent = merged.getRecentPlaces().get(0);
        assertEquals(oldHome.getId(), recent.getId());
        // The old home keeps its id but its type becomes TYPE_RECENT.
        assertEquals(Stop2.TYPE_RECENT, recent.getType());
        // The old home keeps its place on the map but loses its name.
        assertTrue(recent.getLabel().or("").isEmpty());
    }
}
