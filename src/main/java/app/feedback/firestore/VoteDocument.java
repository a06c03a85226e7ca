package app.feedback.firestore;

import androidx.annotation.NonNull;

import app.feedback.Vote;
import app.feedback.VoteId;

import com.google.common.base.Preconditions;
import com.google.firebase.firestore.PropertyName;
import com.google.firebase.firestore.ServerTimestamp;

import java.io.Serializable;
import java.util.Date;
import java.util.UUID;

import org.joda.time.Instant;

import pellerex.transportapi.DeviceId;

public final class VoteDocument implements Serializable
{
    @PropertyName("up_vote")
    public boolean upVote;

    @PropertyName("device_id")
    public String deviceId;

    @PropertyName("created_at")
    @ServerTimestamp
    public Date createdAt;

    @PropertyName("id")
    public String voteId;

    public static VoteDocument fromDomain(@NonNull final Vote value)
    {
        Preconditions.checkNotNull(value);

        VoteDocument document = new VoteDocument();

        // Up becomes true and Down becomes false; since the field starts as false, a vote read
        // without "up_vote" comes back as Down.
        document.upVote = value.getDirection() == Vote.Direction.Up;
        document.deviceId = value.getDeviceId().toString();
        document.createdAt = value.getCreatedAt().toDate();
        document.voteId = value.getVoteId().toString();

        return document;
    }

    public VoteDocument()
    {
    }

    public Vote toDomain()
    {
        DeviceId deviceId = new DeviceId(this.deviceId);
        Instant createdAt = new Instant(this.createdAt);
        Vote.Direction direction = upVote ? Vote.Direction.Up : Vote.Direction.Down;

        // voteId must be UUID text; a missing or malformed value makes this throw.
        return new Vote(new VoteId(UUID.fromString(voteId)), deviceId, direction, createdAt);
    }
}
