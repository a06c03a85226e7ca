/*
 * Plain unit tests of the report and comment value types: one vote per device, no vote from the
 * author, and unchanged originals when a vote or reaction is added. They also check the natural
 * sort order. The report helper fixes every field except creation time and the promoted flag.
 */
package app.feedback;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertThrows;

import app.location.Coordinate;

import com.google.common.base.Optional;
import com.google.common.collect.ImmutableList;
import com.google.common.collect.ImmutableSet;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.UUID;

import org.joda.time.Instant;
import org.junit.Test;

import pellerex.transportapi.DeviceId;

public class Report2Test {
    private static final DeviceId AUTHOR = new DeviceId("author");

    /**
     * Only creation time, in epoch milliseconds, and the promoted flag vary, as the sort test
     * needs.
     */
    private static Report2 report(long createdAt, boolean promoted) {
        return new Report2(new ReportId(UUID.randomUUID()), "kobold", "Train delayed", Optional.absent(),
            new Coordinate(-33.92, 18.42), AUTHOR, "😐", new Instant(createdAt), ImmutableList.of(),
            ImmutableSet.of(), ImmutableSet.of(), promoted);
    }

    private static Vote vote(String device, Vote.Direction direction) {
        return new Vote(new VoteId(UUID.randomUUID()), new DeviceId(device), direction, new Instant());
    }

    @Test
    public void eachDeviceHasOneVoteAndTheAuthorNone() {
        Report2 report = report(1000, false).addVote(vote("rider", Vote.Direction.Up));
        assertEquals(1, report.getUpvoteCount());

        // Voting again replaces the device's earlier vote.
        Report2 changed = report.addVote(vote("rider", Vote.Direction.Down));
        // The down vote replaces the earlier up vote from the same device, so 1 up and 0 down
        // becomes 0 up and 1 down.
        assertEquals(0, changed.getUpvoteCount());
        assertEquals(1, changed.getDownvoteCount());
        // The original report is left as it was.
        assertEquals(1, report.getUpvoteCount());

        // AUTHOR's device id is "author", so a vote from that device is refused with
        // IllegalArgumentException.
        assertThrows(IllegalArgumentException.class, () -> report.addVote(vote("author", Vote.Direction.Up)));
    }

    @Test
    public void flaggingACommentLeavesTheOriginalAsItWas() {
        ReportComment comment = new ReportComment(new LocationId(UUID.randomUUID()), AUTHOR, Optional.absent(),
            "Still waiting", new Instant(1000), ImmutableSet.of());

        ReportComment flagged = comment.addReaction(new Flag(new FlagId(UUID.randomUUID()), new DeviceId("rider"), new Instant()));

        assertEquals(1, flagged.getReactions().size());
        // addReaction returns a new comment, and the original keeps its empty reaction set.
        assertEquals(0, comment.getReactions().size());
    }

    @Test
    public void promotedReportsSortFirstThenNewestFirst() {
        Report2 oldOngoing = report(1000, false);
        Report2 newOngoing = report(2000, false);
        Report2 oldPromoted = report(500, true);
        Report2 newPromoted = report(1500, true);
        // List.of gives an immutable list, so it is copied into an ArrayList that Collections.sort
        // can reorder.
        List<Report2> reports = new ArrayList<>(List.of(oldOngoing, newPromoted, newOngoing, oldPromoted));

        Collections.sort(reports);

        // Promoted reports come first, each group newest first: 1500 before 500, then 2000 before
        // 1000, whatever the input order.
        assertEquals(List.of(newPromoted, oldPromoted, newOngoing, oldOngoing), reports);
    }
}
