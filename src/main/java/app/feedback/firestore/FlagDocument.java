package app.feedback.firestore;

import androidx.annotation.NonNull;

import app.feedback.Flag;
import app.feedback.FlagId;

import com.google.common.base.Preconditions;
import com.google.firebase.firestore.PropertyName;
import com.google.firebase.firestore.ServerTimestamp;

import java.io.Serializable;
import java.util.Date;
import java.util.UUID;

import org.joda.time.Instant;

import pellerex.transportapi.DeviceId;

public final class FlagDocument implements Serializable
{
    @PropertyName("device_id")
    public String deviceId;

    @PropertyName("created_at")
    @ServerTimestamp
    public Date createdAt;

    @PropertyName("id")
    public String flagId;

    public static FlagDocument fromDomain(@NonNull final Flag value)
    {
        Preconditions.checkNotNull(value);

        FlagDocument document = new FlagDocument();

        document.deviceId = value.getDeviceId().toString();
        document.createdAt = value.getCreatedAt().toDate();
        document.flagId = value.getFlagId().toString();

        return document;
    }

    public FlagDocument()
    {
    }

    public Flag toDomain()
    {
        DeviceId deviceId = new DeviceId(this.deviceId);
        Instant createdAt = new Instant(this.createdAt);
        // flagId must be UUID text; a missing or malformed value makes this throw.
        FlagId flagId = new FlagId(UUID.fromString(this.flagId));

        return new Flag(flagId, deviceId, createdAt);
    }
}
