package app.feedback;

import b.b.h0;

import java.util.UUID;

import pellerex.transportapi.domain.Identifier;

/**
 * FlagDocument writes the id with toString and reads it back with UUID.fromString, so that text
 * must parse as a UUID.
 */
public final class FlagId extends Identifier<UUID, VoteId>
{

    public FlagId(@h0 UUID input)
    {
        super(input);
    }
}
