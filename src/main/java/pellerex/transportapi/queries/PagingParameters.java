package pellerex.transportapi.queries;

import b.b.h0;
import b.b.z;

import java.io.Serializable;

/**
 * Self-typed, so each implementer's paging setters return its own query type for chaining.
 */
public interface PagingParameters<T extends PagingParameters<T>> extends Serializable {

    @h0
    T withDefaultLimit();

    @h0
    T withLimit(final @z(from = 1,
            to = 100) int limit);

    @h0
    T withNoOffset();

    @h0
    T withOffset(final @z(from = 0) int offset);
}
