/*
 * Passes error results through untouched. For a successful report list it builds a new list
 * without reports that have many reactions and without promoted reports that are an hour old or
 * more. Filtering runs only when the source emits, so each report's age is judged at that moment.
 */
package app.journey;

import androidx.lifecycle.LiveData;

import androidx.annotation.NonNull;
import androidx.lifecycle.MediatorLiveData;

import app.feedback.Report2;

import com.google.common.collect.ImmutableList;

import org.joda.time.Hours;
import org.joda.time.Instant;

import pellerex.transportapi.Either;

public final class JourneyFilter extends MediatorLiveData<Either<Exception, ImmutableList<Report2>>> {
    public JourneyFilter(@NonNull LiveData<Either<Exception, ImmutableList<Report2>>> reports) {
        addSource(reports, result -> {
            if (result.isLeft()) {
                setValue(result);
                return;
            }
            ImmutableList<Report2> existing = result.getRightUnsafe();
            ImmutableList.Builder<Report2> builder = ImmutableList.builder();
            // The clock is read once per emission, so every report in the list is aged against the
            // same instant.
            Instant now = new Instant();
            for (Report2 report : existing) {
                // Skip reports with five or more reactions.
                if (report.getReactions().size() >= 5) {
                    continue;
                }
                if (report.isPromoted()) {
                    // hoursBetween counts whole hours. A report promoted 59 minutes ago gives 0
                    // and is kept, while one promoted 61 minutes ago gives 1 and is dropped. A
                    // timestamp ahead of now gives a negative count and is kept.
                    if (Hours.hoursBetween(report.getTimestamp(), now).getHours() >= 1) {
                        continue;
                    }
                }
                builder.add(report);
            }
            setValue(Either.makeRight(builder.build()));
        });
    }
}
