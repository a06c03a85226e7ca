package app.feedback;

import b.b.h0;

import com.google.common.base.Preconditions;

import java.util.Objects;

import org.joda.time.Instant;

import pellerex.transportapi.DeviceId;

/**
 * Identity and hashing use the device id alone, so an up vote and a down vote from one device are
 * equal. A set of votes keeps at most one vote per device.
 */
public final class Vote
{
    public enum Direction
    {
        Up,
        Down
    }

    @h0
    public final DeviceId deviceId;

    @h0
    public final Instant createdAt;

    @h0
    public final Direction direction;

    @h0
    public final VoteId voteId;

    /**
     * Every argument must be non-null, otherwise the constructor throws NullPointerException.
     */
    public Vote(@h0 final VoteId voteId,
                @h0 final DeviceId deviceId,
                @h0 final Direction direction,
                @h0 final Instant createdAt)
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

    @h0
    public Instant getCreatedAt()
    {
        return createdAt;
    }

    @h0
    public DeviceId getDeviceId()
    {
        return deviceId;
    }

    @h0
    public Direction getDirection()
    {
        return direction;
    }

    @h0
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

        return Objects.equals(deviceId, vote.deviceId);
    }

    @Override
    public int hashCode()
    {
        return Objects.hash(deviceId);
    }
}
