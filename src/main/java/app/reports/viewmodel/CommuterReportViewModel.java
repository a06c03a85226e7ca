package app.reports.viewmodel;

import android.app.Application;

import androidx.lifecycle.LiveData;

import androidx.annotation.NonNull;
import androidx.lifecycle.AndroidViewModel;
import androidx.lifecycle.MutableLiveData;

import app.feedback.FlagId;
import app.feedback.LocationId;
import app.feedback.Report2;
import app.feedback.ReportComment;
import app.feedback.ReportId;
import app.feedback.ReportRepository;
import app.feedback.ReportRepositoryFactory;
import app.feedback.Vote;
import app.feedback.VoteId;
import app.feedback.Flag;
import app.journey.DeviceIdCombinedLiveData;
import app.journey.DisruptionCountLiveData;
import app.journey.JourneyFilter;
import app.location.Coordinate;
import app.map.CancellableTask;
import app.prefs.AppPreferences;

import com.google.android.gms.tasks.Task;
import com.google.common.base.Optional;
import com.google.common.collect.ImmutableList;

import java.util.HashSet;
import java.util.UUID;

import org.joda.time.Instant;

import pellerex.transportapi.Either;

import static com.google.common.base.Preconditions.checkNotNull;

public final class CommuterReportViewModel extends AndroidViewModel {
    public static final int PAGE_SIZE = 5;

    public final ReportRepository repository;
    public final DeviceIdRepository deviceIds;
    public final MutableLiveData<Optional<Instant>> lastUpdated;
    public final LiveData<Optional<Integer>> reportCount;
    public final LiveData<Either<Exception, ImmutableList<Report2>>> reportsData;

    public CommuterReportViewModel(@NonNull Application context) {
        super(context);
        deviceIds = DeviceIdRepository.getInstance(getApplication());
        repository = ReportRepositoryFactory.create(context);
        lastUpdated = new MutableLiveData<>();
        // The stored last-viewed time is handed to lastUpdated before reportCount is built from
        // it, so the first count already uses it.
        lastUpdated.setValue(AppPreferences.getDaldeZoLastViewed());
        // One filtered stream shared by reportCount and getReports(), so every observer sees the
        // same filtered list.
        reportsData = new JourneyFilter(repository.getReports());
        reportCount = new DisruptionCountLiveData(lastUpdated, reportsData);
    }

    /**
     * Gets the observable of a {@link Report2}.
     *
     * @param id ID of the {@link Report2}.
     * @return The live data.
     */
    @NonNull
    public LiveData<DeviceIdCombinedLiveData.ResultContainer<Either<Exception,
        Optional<Report2>>>> getReport(@NonNull ReportId id) {
        // Each call builds a new pairing of the device id and the report stream; nothing is cached
        // per report id.
        return new DeviceIdCombinedLiveData<>(deviceIds.getDeviceId(), repository
            .observeReport(id));
    }

    /**
     * Downvotes the specified report.
     *
     * @param target The report to downvote.
     * @return A task that fails with an IllegalArgumentException if the device id is equal
     * to the authorId.
     * @throws NullPointerException If target is null.
     */
    @NonNull
    public Task<Void> downvote(@NonNull Report2 target) {
        // Checked before the asynchronous step so a null target throws at once instead of inside
        // the callback.
        checkNotNull(target);

        // Returned at once; it completes only after the device id arrives and the repository task
        // is attached.
        CancellableTask<Void> source = new CancellableTask<>();

        deviceIds.fetchDeviceId(id -> {
            // Voting on one's own report fails the task with an exception rather than cancelling
            // it.
            if (id.equals(target.getAuthorId())) {
                source.setException(new IllegalArgumentException("Cannot downvote " +
                    "own CommuterReport!"));
                return;
            }

            // Each vote gets a fresh random id and the current instant.
            Vote vote = new Vote(new VoteId(UUID.randomUUID()), id, Vote.Direction.Down,
                new Instant());

            // The repository task's outcome becomes the outcome of the task returned to the
            // caller.
            source.attachTo(repository.updateReport(target.addVote(vote)));
        });

        return source.getTask();
    }

    /**
     * Flags the specified report.
     *
     * @param target The report to flag.
     * @return A task that fails with an IllegalArgumentException if the device id is equal
     * to the authorId.
     * @throws NullPointerException If target is null.
     */
    @NonNull
    public Task<Void> report(@NonNull Report2 target) {
        checkNotNull(target);

        CancellableTask<Void> source = new CancellableTask<>();

        deviceIds.fetchDeviceId(id -> {
            // cannot report own reports.
            if (id.equals(target.getAuthorId())) {
                source.setException(new IllegalArgumentException("Cannot report own " +
                    "CommuterReport!"));
                return;
            }

            // users cannot flag the same report twice.
            for (Flag reaction : target.getReactions()) {
                if (id.equals(reaction.getDeviceId())) {
                    // A repeat flag ends the task as cancelled, not failed, so callers can tell it
                    // apart from the own-report exception.
                    source.cancel();
                    return;
                }
            }

            Flag reaction = new Flag(new FlagId(UUID.randomUUID()), id, new Instant
                ());

            // The whole report, with the new flag added, is sent as one update.
            source.attachTo(repository.updateReport(target.addReaction(reaction)));
        });

        return source.getTask();
    }


    /**
     * Gets the observable of all {@link Report2}s stored in the repository.
     *
     * @return Live data for the {@link Report2}s.
     */
    @NonNull
    public LiveData<DeviceIdCombinedLiveData.ResultContainer<Either<Exception,
        ImmutableList<Report2>>>> getReports() {
        return new DeviceIdCombinedLiveData<>(deviceIds.getDeviceId(), reportsData);
    }

    /**
     * Gets the report count, derived from the reports and the time the feed was last viewed.
     *
     * @return The report count.
     */
    @NonNull
    public LiveData<Optional<Integer>> getReportCount() {
        return reportCount;
    }

    /**
     * Upvotes the specified report.
     *
     * @param target The report to upvote.
     * @return A task that fails with an IllegalArgumentException if the device id is equal
     * to the authorId.
     * @throws NullPointerException If target is null.
     */
    @NonNull
    public Task<Void> upvote(@NonNull Report2 target) {
        checkNotNull(target);

        CancellableTask<Void> source = new CancellableTask<>();

        deviceIds.fetchDeviceId(id -> {
            if (id.equals(target.getAuthorId())) {
                source.setException(new IllegalArgumentException("Cannot upvote own " +
                    "CommuterReport!"));
                return;
            }

            Vote vote = new Vote(new VoteId(UUID.randomUUID()), id, Vote.Direction.Up,
                new Instant());

            source.attachTo(repository.updateReport(target.addVote(vote)));
        });

        return source.getTask();
    }

    /**
     * Adds a comment to the specified report.
     *
     * @param parent  The report to comment on.
     * @param message The comment.
     * @throws NullPointerException If parent is null.
     */
    @NonNull
    public Task<Void> addComment(@NonNull Report2 parent, @NonNull String message) {
        // Only parent is checked up front; message goes into the comment as given.
        checkNotNull(parent);

        CancellableTask<Void> source = new CancellableTask<>();

        deviceIds.fetchDeviceId(id -> {
            // There is no author check here, so own reports can be commented on; the nickname is
            // read when the device id arrives, not when this method is called.
            ReportComment comment = new ReportComment(
                new LocationId(UUID
                .randomUUID()),
                id,
                AppPreferences.getUserNickname(),  // author name
                message,   // comment
                new Instant(),   // date
                new HashSet<>() // reaction
            );

            Task<Void> task = repository.updateReport(parent.addComment(comment));
            source.attachTo(task);
        });

        return source.getTask();
    }

    /**
     * Flags the specified comment.
     *
     * @param parent The report that the comment resides in.
     * @param target The comment to flag.
     * @throws NullPointerException If parent or target is null.
     */
    @NonNull
    public Task<Void> reportComment(@NonNull Report2 parent, @NonNull ReportComment target) {
        // Both are checked before the asynchronous step so a null throws at once.
        checkNotNull(parent);
        checkNotNull(target);

        CancellableTask<Void> source = new CancellableTask<>();

        deviceIds.fetchDeviceId(id -> {
            // cannot report own comments.
            if (id.equals(target.getAuthorId())) {
                source.setException(new IllegalArgumentException("Cannot report own " +
                    "CommuterReport Comment!"));
                return;
            }

            // users cannot flag the same comment twice.
            for (Flag reaction : target.getReactions()) {
                if (id.equals(reaction.getDeviceId())) {
                    // Same rule as report(): a device that already flagged this comment gets a
                    // cancelled task.
                    source.cancel();
                    return;
                }
            }

            Flag reaction = new Flag(new FlagId(UUID.randomUUID()), id, new Instant
                ());

            // The comment is flagged by updating its whole parent report.
            source.attachTo(repository.updateReport(parent.addReactionToComment(target,
                reaction)));
        });

        return source.getTask();
    }

    /**
     * Deletes the specified report.
     *
     * @param target The report to delete.
     * @return A task that fails with an IllegalArgumentException if the device id is not
     * equal to the authorId.
     * @throws NullPointerException If target is null.
     */
    @NonNull
    public Task<Void> deleteReport(@NonNull Report2 target) {
        checkNotNull(target);

        CancellableTask<Void> source = new CancellableTask<>();

        deviceIds.fetchDeviceId(id -> {
            // The reverse of the vote rules: only the author's device may delete.
            if (!id.equals(target.getAuthorId())) {
                source.setException(new IllegalArgumentException("Can only delete own " +
                    "CommuterReport!"));
                return;
            }

            source.attachTo(repository.deleteReport(target.getReportId()));
        });

        return source.getTask();
    }

    /**
     * Updates the user's current search filter.
     *
     * @param coordinate The user's location.
     */
    public void saveSettings(@NonNull Coordinate coordinate) {
        // A null coordinate throws before anything reaches the repository.
        checkNotNull(coordinate);
        repository.setFilter(coordinate);
    }

    /**
     * Updates the date the user last viewed the feed.
     *
     * @param time The instant the user last viewed the feed.
     * @throws NullPointerException If time is null.
     */
    public void setLastUpdated(@NonNull Instant time) {
        checkNotNull(time);
        // The preference is written first so a later view model, seeded from it in the
        // constructor, starts from the same time.
        AppPreferences.setDaldeZoLastViewed(time);
        lastUpdated.setValue(Optional.of(time));
    }
}
