package app.feedback.firestore;

import androidx.annotation.NonNull;

import app.feedback.Flag;
import app.feedback.Report2;
import app.feedback.ReportComment;
import app.feedback.ReportId;
import app.feedback.Vote;

import com.google.common.base.Optional;
import com.google.common.base.Preconditions;
import com.google.common.collect.ImmutableList;
import com.google.common.collect.ImmutableSet;
import com.google.firebase.firestore.PropertyName;
import com.google.firebase.firestore.ServerTimestamp;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import org.joda.time.Instant;

import pellerex.transportapi.DeviceId;

public final class PostDocument implements Serializable
{
    @PropertyName("message")
    public String message;

    @PropertyName("brand")
    public String brand;

    @PropertyName("votes")
    public Map<String, VoteDocument> votes;

    @PropertyName("comments")
    public Map<String, CommentDocument> comments;

    @PropertyName("inappropriate_flags")
    public Map<String, FlagDocument> inappropriateFlags;

    @PropertyName("location")
    public LocationDocument location;

    @PropertyName("created_at")
    @ServerTimestamp
    public Date createdAt;

    /**
     * Written from isPromoted and passed back as the last Report2 argument.
     */
    @PropertyName("should_self_destruct")
    public boolean shouldSelfDestruct;

    @PropertyName("device_id")
    public String deviceId;

    @PropertyName("username")
    public String username;

    @PropertyName("id")
    public String postId;

    /**
     * Holds the report's summary; the title goes under "brand" and the description under
     * "message".
     */
    @PropertyName("reaction")
    public String reaction;

    @NonNull
    public static PostDocument fromDomain(@NonNull final Report2 value)
    {
        Preconditions.checkNotNull(value);

        PostDocument document = new PostDocument();

        document.message = value.getDescription();
        document.reaction = value.getSummary();
        document.postId = value.getReportId().toString();
        document.brand = value.getTitle();

        document.location = LocationDocument.fromDomain(value.getOrigin());

        document.createdAt = value.getTimestamp().toDate();
        document.shouldSelfDestruct = value.isPromoted();
        document.deviceId = value.getAuthorId().toString();

        document.username = value.getNickname().orNull();

        document.votes = new HashMap<>();
        document.inappropriateFlags = new HashMap<>();
        document.comments = new HashMap<>();

        for (final Vote vote : value.getVotes())
        {
            final VoteDocument voteDocument = VoteDocument.fromDomain(vote);

            document.votes.put(vote.getVoteId().toString(), voteDocument);
        }

        for (final Flag flag : value.getReactions())
        {
            final FlagDocument flagDocument = FlagDocument.fromDomain(flag);

            document.inappropriateFlags.put(flag.getFlagId().toString(), flagDocument);
        }

        for (final ReportComment comment : value.getComments())
        {
            // Comments are keyed by their location id, the same value CommentDocument writes under
            // its own "id".
            document.comments.put(comment.getLocationId().toString(), CommentDocument.fromDomain(comment));
        }

        return document;
    }

    public PostDocument()
    {
    }

    public Report2 toDomain()
    {
        // Order comments by timestamp
        final ImmutableList.Builder<ReportComment> comments = ImmutableList.builder();

        if (this.comments != null)
        {
            final List<CommentDocument> commentValues = new ArrayList<>(this.comments.values());

            // The negated compareTo sorts in descending order, so a comment at 10:00 comes before
            // one at 09:00; a comment with a null createdAt makes the sort throw.
            Collections.sort(commentValues, (x, y) -> -x.createdAt.compareTo(y.createdAt));

            for (final CommentDocument comment : commentValues)
            {
                comments.add(comment.toDomain());
            }
        }

        // Order votes by timestamp
        final ImmutableSet.Builder<Vote> votesBuilder = ImmutableSet.builder();

        if (votes != null)
        {
            final List<VoteDocument> voteValues = new ArrayList<>(this.votes.values());

            // Sorting newest first matters here: the set builder keeps the first vote it sees per
            // device, so when one device has several votes, only its newest survives.
            Collections.sort(voteValues, (x, y) -> -x.createdAt.compareTo(y.createdAt));

            for (final VoteDocument vote : voteValues)
            {
                votesBuilder.add(vote.toDomain());
            }
        }

        final ImmutableSet.Builder<Flag> inappropriateFlagsBuilder = ImmutableSet.builder();

        if (inappropriateFlags != null)
        {
            // Flags are not sorted, so which of several flags from one device survives depends on
            // the map's iteration order.
            final ArrayList<FlagDocument> flagValues = new ArrayList<>(this.inappropriateFlags.<FlagDocument>values());

            for (final FlagDocument flag : flagValues)
            {
                inappropriateFlagsBuilder.add(flag.toDomain());
            }
        }

        // postId must be UUID text, and deviceId is wrapped without a check here.
        return new Report2(new ReportId(UUID.fromString(postId)),
                  brand,
                  message,
                  Optional.fromNullable(username),
                  location.toDomain(),
                  new DeviceId(deviceId),
                  reaction,
                  new Instant(createdAt),
                  comments.build(),
                  votesBuilder.build(),
                  inappropriateFlagsBuilder.build(),
                  shouldSelfDestruct);
    }
}
