/*
 * Keeps a count of disruption reports up to date from two sources, a "since" instant and the
 * latest report fetch result, and recomputes it whenever either one delivers. The count starts
 * absent and stays absent until a successful result arrives; a failed result leaves the last count
 * in place. When since is set, only reports strictly after it are counted, and promoted reports a
 * full hour old or more are never counted.
 */
package app.journey;

import androidx.annotation.NonNull;
import androidx.lifecycle.LiveData;
import androidx.lifecycle.MediatorLiveData;

import app.feedback.Report2;

import com.google.common.base.Optional;
import com.google.common.base.Preconditions;
import com.google.common.collect.ImmutableList;
import pellerex.transportapi.Either;

import org.joda.time.Hours;
import org.joda.time.Instant;

public class DisruptionCountLiveData extends MediatorLiveData<Optional<Integer>> {
    @NonNull
    public Optional<Instant> since = Optional.absent();
    @NonNull
    public Optional<Either<Exception, ImmutableList<Report2>>> result = Optional.absent();

    public DisruptionCountLiveData(@NonNull LiveData<Optional<Instant>> sinceLive, @NonNull LiveData<Either<Exception, ImmutableList<Report2>>> resultLive) {
        Preconditions.checkNotNull(sinceLive);
        Preconditions.checkNotNull(resultLive);
        setValue(Optional.absent());

        addSource(sinceLive, sinceOptional -> {
            since = sinceOptional;
            updateCount();
        });

        addSource(resultLive, resultOptional -> {
            // The result is wrapped so that updateCount can tell "nothing delivered yet" apart
            // from a delivered result.
            result = Optional.of(resultOptional);
            updateCount();
        });
    }

    private void updateCount() {
        // Step 0. Some sanity checking.
        if (!result.isPresent()) return;
        Either<Exception, ImmutableList<Report2>> resultEither = result.get();

        if (resultEither.isLeft()) return;
        Instant now = new Instant();
        ImmutableList<Report2> reports = resultEither.getRightUnsafe();
        // Starts from the total and subtracts once for each excluded report; the || below removes
        // a report only once, even when it is both hidden and too old. Example: five reports, two
        // at or before since, and one promoted 90 minutes ago but after since, gives 5 - 3 = 2.
        int trueCount = reports.size();

        if (this.since.isPresent()) {
            Instant since = this.since.get();

            for (Report2 report : reports) {
                // Promoted reports older than an hour are not counted.
                boolean isHidden = report.isPromoted() && Hours.hoursBetween(report.getTimestamp(), now).getHours() >= 1;

                boolean isBefore = report.getTimestamp().isBefore(since);
                boolean isEqual = report.getTimestamp().isEqual(since);

                if (isHidden || isBefore || isEqual) trueCount--;
            }
        } else {
            for (Report2 report : reports) {
                // Promoted reports older than an hour are not counted.
                boolean isHidden = report.isPromoted() && Hours.hoursBetween(report.getTimestamp(), now).getHours() >= 1;

                if (isHidden) trueCount--;
            }
        }

        // Final sanity check, don't allow negative numbers.
        trueCount = Math.max(0, trueCount);
        setValue(Optional.of(trueCount));
    }
}
