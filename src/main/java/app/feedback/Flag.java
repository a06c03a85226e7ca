/*
 * Immutable record of one device flagging a piece of content, with the flag's id and creation
 * instant; the constructor rejects any null part, and each part is exposed both as a public final
 * field and through a getter.
 */
package app.feedback;

import androidx.annotation.NonNull;

import java.util.Objects;

import org.joda.time.Instant;

import pellerex.transportapi.DeviceId;

public final class Flag
{
    public Flag(@NonNull final FlagId flagId, @NonNull final DeviceId deviceId, @NonNull final Instant createdAt)
    {
        androidx.core.util.Preconditions.checkNotNull(flagId);
        androidx.core.util.Preconditions.checkNotNull(createdAt);
        androidx.core.util.Preconditions.checkNotNull(deviceId);

        this.flagId = flagId;
        this.createdAt = createdAt;
        this.deviceId = deviceId;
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
    public FlagId getFlagId() { return flagId; }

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
        final Flag flag = (Flag) obj;

        // Only the device id is compared, so two flags with different ids or times from the same
        // device are equal; an ImmutableSet built from flags keeps just the first one added per
        // device, and hashCode matches this by hashing the device id alone.
        return deviceId.equals(flag.deviceId);
    }

    @Override
    public int hashCode()
    {
        return Objects.hash(deviceId);
    }

    @NonNull
    public final DeviceId deviceId;

    @NonNull
    public final Instant createdAt;

    @NonNull
    public final FlagId flagId;
}
