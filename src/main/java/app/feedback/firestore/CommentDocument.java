package app.feedback.firestore;

import androidx.annotation.NonNull;

import app.feedback.Flag;
import app.feedback.LocationId;
import app.feedback.ReportComment;

import com.google.common.base.Optional;
import com.google.common.base.Preconditions;
import com.google.common.collect.ImmutableSet;
import com.google.firebase.firestore.PropertyName;
import com.google.firebase.firestore.ServerTimestamp;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import org.joda.time.Instant;

import pellerex.transportapi.DeviceId;

public final class CommentDocument implements Serializable
{
    @PropertyName("id")
    public String commentId;

    @PropertyName("username")
    public String username;

    @PropertyName("message")
    public String message;

    @PropertyName("device_id")
    public String deviceId;

    /**
     * Firestore fills in the server time when this is null on write; fromDomain always sets it
     * from the comment's own timestamp.
     */
    @PropertyName("created_at")
    @ServerTimestamp
    public Date createdAt;

    @PropertyName("inappropriate_flags")
    public Map<String, FlagDocument> inappropriateFlags;

    public static CommentDocument fromDomain(@NonNull final ReportComment value)
    {
        Preconditions.checkNotNull(value);

        final CommentDocument commentDocument = new CommentDocument();

        commentDocument.commentId = value.getLocationId().toString();
        commentDocument.username = value.getNickname().orNull();
        commentDocument.message = value.getText();
        commentDocument.deviceId = value.getAuthorId().toString();
        commentDocument.createdAt = value.getTimestamp().toDate();

        commentDocument.inappropriateFlags = new HashMap<>();

        for (final Flag flag : value.getReactions())
        {
            final FlagDocument flagDocument = FlagDocument.fromDomain(flag);

            // Keyed by flag id text, so two flags with the same id leave only the later one in the
            // map.
            commentDocument.inappropriateFlags.put(flag.getFlagId().toString(), flagDocument);
        }

        return commentDocument;
    }

    public ReportComment toDomain()
    {
        // A missing or non-UUID id makes UUID.fromString throw, and the whole conversion fails.
        final LocationId locationId = new LocationId(UUID.fromString(commentId));
        final DeviceId deviceId = new DeviceId(this.deviceId);
        // Joda treats a null Date as the current time, so a comment read before its server
        // timestamp is set gets the time of reading.
        final Instant createdAt = new Instant(this.createdAt);

        final Optional<String> nickname = Optional.fromNullable(username);

        final ImmutableSet.Builder<Flag> inappropriateFlags = ImmutableSet.builder();

        // A document stored without any flags yields an empty set rather than failing.
        if (this.inappropriateFlags != null)
        {
            // Map keys are ignored; flags equal by device id collapse to the first one met in the
            // map's iteration order.
            final ArrayList<FlagDocument> flagValues = new ArrayList<>(this.inappropriateFlags.<FlagDocument>values());

            for (final FlagDocument flag : flagValues)
            {
                inappropriateFlags.add(flag.toDomain());
            }
        }

        return new ReportComment(locationId, deviceId, nickname, message, createdAt, inappropriateFlags.build());
    }
}
