/*
 * Immutable record of one device's up or down vote, with the vote's id and creation instant; the
 * constructor rejects any null part before assigning the fields. Equality and hash code depend
 * only on the device id, so a collection that removes duplicates keeps one vote per device,
 * whatever its direction.
 */
package app.feedback;

import androidx.annotation.NonNull;

import com.google.common.base.Preconditions;

import java.util.Objects;

import org.joda.time.Instant;

import pellerex.transportapi.DeviceId;

public final class Vote
{
    /**
     * Exactly two directions; VoteDocument stores this as a boolean, with Up written as true and
     * everything else read back as Down.
     */
    public enum Direction
    {
        Up,
        Down
    }

    @NonNull
    public final DeviceId deviceId;

    @NonNull
    public final Instant createdAt;

    @NonNull
    public final Direction direction;

    @NonNull
    public final VoteId voteId;

    public Vote(@NonNull final VoteId voteId,
                @NonNull final DeviceId deviceId,
                @NonNull final Direction direction,
                @NonNull final Instant createdAt)
    {
        Preconditions.checkNotNull(voteId);
        Preconditions.checkNotNull(createdAt);
        Preconditions.checkNotNull(deviceId);
        Preconditions.checkNotNull(direction);

        this.deviceId = deviceId;
        this.direction = direction;
        this.createdAt = createdAt;
        this.voteId = voteId;
    }

    @NonNull
    public Instant getCreatedAt()
    {
        return createdAt;
    }

    @NonNull
    public DeviceId getDeviceId()
    {
        return deviceId;
    }

    @NonNull
    public Direction getDirection()
    {
        return direction;
    }

    @NonNull
    public VoteId getVoteId()
    {
        return voteId;
    }

    @Override
    public boolean equals(final Object obj)
    {
        if (this == obj)
        {
            return true;
        }

        if (obj == null || getClass() != obj.getClass())
        {
            return false;
        }
        final Vote vote = (Vote) obj;

        // Direction, id and time are ignored here: an Up and a Down vote from the same device are
        // equal, so ImmutableSet.Builder keeps whichever of them was added first.
        return Objects.equals(deviceId, vote.deviceId);
    }

    @Override
    public int hashCode()
    {
        return Objects.hash(deviceId);
    }
}
