/*
 * Wraps a UUID as a vote identifier, typed apart from other identifiers built on Identifier.
 */
package app.feedback;

import androidx.annotation.NonNull;

import java.util.UUID;

import pellerex.transportapi.domain.Identifier;

public final class VoteId extends Identifier<UUID, VoteId>
{

    public VoteId(@NonNull UUID input)
    {
        super(input);
    }
}
