/*
 * Wraps a UUID as a flag identifier, typed apart from other identifiers built on Identifier.
 */
package app.feedback;

import androidx.annotation.NonNull;

import java.util.UUID;

import pellerex.transportapi.domain.Identifier;

public final class FlagId extends Identifier<UUID, FlagId>
{

    public FlagId(@NonNull UUID input)
    {
        super(input);
    }
}
