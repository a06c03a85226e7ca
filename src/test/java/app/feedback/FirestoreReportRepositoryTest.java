/*
 * Exercises the report repository that ReportRepositoryFactory builds for the application: saving,
 * filtering by a centre coordinate and brand, updating, deleting and observing single reports.
 * Results arrive through LiveData, so each test attaches an observer and idles the main looper
 * before reading a value. Without an observer, setting a filter starts no query. Every report gets
 * random ids and a random author, so a report is found in the results by equality rather than by
 * position.
 */
package app.feedback;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Looper;

import org.robolectric.RuntimeEnvironment;

import app.location.Coordinate;

import com.google.common.base.Optional;
import com.google.common.collect.ImmutableList;
import com.google.common.collect.ImmutableSet;
import com.pellerex.algoa.R;

import java.util.UUID;

import org.joda.time.Instant;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import pellerex.transportapi.DeviceId;
import pellerex.transportapi.Either;

@RunWith(RobolectricTestRunner.class)
public class FirestoreReportRepositoryTest {
    private Application application;
    private ReportRepository repository;

    @Before
    public void setUp() {
        application = RuntimeEnvironment.getApplication();
        repository = ReportRepositoryFactory.create(application);
    }

    /**
     * Builds an unpromoted report with no comments or reactions, from the given title and origin.
     * The title is the field the brand filter is checked against: the brand string is listed,
     * while "another-brand" is not.
     */
    private Report2 report(String title, Coordinate origin) {
        return new Report2(new ReportId(UUID.randomUUID()), title, "Bus 12 is running late",
            Optional.of("Sam"), origin, new DeviceId("author-" + UUID.randomUUID()), "😐", new Instant(),
            ImmutableList.of(), ImmutableSet.of(), ImmutableSet.of(), false);
    }

    /**
     * Attaching a no-op observer is what starts the query, and idling then delivers its result.
     * Each call adds one more observer to the same LiveData.
     */
    private Either<Exception, ImmutableList<Report2>> latestReports() {
        repository.getReports().observeForever(value -> { });
        shadowOf(Looper.getMainLooper()).idle();
        return repository.getReports().getValue();
    }

    @Test
    public void savedReportIsFoundByGeoQueryNearItsLocation() {
        Report2 saved = report(application.getString(R.string.commuter_report_brand_field),
            new Coordinate(-33.9608, 25.6022));
        repository.saveReport(saved);

        // About 1.3 km from the report, well inside the 50 km search radius.
        repository.setFilter(new Coordinate(-33.9700, 25.6100));
        Either<Exception, ImmutableList<Report2>> reports = latestReports();

        assertTrue(reports.isRight());
        // Looks the saved report up by equality with indexOf, so the test does not depend on where
        // it lies in the list.
        Report2 found = reports.getRightUnsafe().get(reports.getRightUnsafe().indexOf(saved));
        assertEquals("Bus 12 is running late", found.getDescription());
        assertEquals(saved.getOrigin(), found.getOrigin());
        assertEquals(saved.getAuthorId(), found.getAuthorId());
    }

    @Test
    public void aFilterSetWhileNothingObservesStartsNoQuery() {
        repository.saveReport(report(application.getString(R.string.commuter_report_brand_field),
            new Coordinate(-33.9608, 25.6022)));

        repository.setFilter(new Coordinate(-33.9700, 25.6100));
        // Idling with no observer attached leaves the value null, which shows that the filter
        // alone triggers nothing.
        shadowOf(Looper.getMainLooper()).idle();

        assertNull(repository.getReports().getValue());
    }

    @Test
    public void onlyReportsWithinTheRadiusAndOfTheBrandAreListed() {
        Report2 far = report(application.getString(R.string.commuter_report_brand_field),
            new Coordinate(-25.7479, 28.2293));
        Report2 otherBrand = report("another-brand", new Coordinate(-26.2041, 28.0473));
        repository.saveReport(far);
        repository.saveReport(otherBrand);

        // Johannesburg: about 55 km from the first report, and at the second one.
        repository.setFilter(new Coordinate(-26.2041, 28.0473));
        // Each report is kept out for a different reason: the first by distance, the second by
        // brand, even though it sits at the filter point itself.
        ImmutableList<Report2> near = latestReports().getRightUnsafe();
        assertFalse(near.contains(far));
        assertFalse(near.contains(otherBrand));

        // Moving the filter to Pretoria brings the first report in.
        repository.setFilter(new Coordinate(-25.7461, 28.1881));
        // The observer attached by latestReports is still in place, so moving the filter reruns
        // the query and idling alone brings the new result.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(repository.getReports().getValue().getRightUnsafe().contains(far));
    }

    @Test
    public void updatesReachObserversAndDeletedReportsBecomeAbsent() {
        Report2 saved = report(application.getString(R.string.commuter_report_brand_field),
            new Coordinate(-29.8587, 31.0218));
        repository.saveReport(saved);
        androidx.lifecycle.LiveData<Either<Exception, Optional<Report2>>> observed =
            repository.observeReport(saved.getReportId());
        observed.observeForever(value -> { });
        shadowOf(Looper.getMainLooper()).idle();
        // A new report has no votes, so the count starts at 0.
        assertEquals(0, observed.getValue().getRightUnsafe().get().getUpvoteCount());

        Vote vote = new Vote(new VoteId(UUID.randomUUID()), new DeviceId("voter"), Vote.Direction.Up, new Instant());
        // addVote returns a new report, and updateReport writes it back. The attached observer
        // then sees the count rise to 1.
        repository.updateReport(saved.addVote(vote));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, observed.getValue().getRightUnsafe().get().getUpvoteCount());

        repository.deleteReport(saved.getReportId());
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(observed.getValue().isRight());
        // After deletion the observed value is still a success, but it holds an absent report
        // rather than an error.
        assertFalse(observed.getValue().getRightUnsafe().isPresent());
    }
}
