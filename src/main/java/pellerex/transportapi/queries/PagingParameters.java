/*
 * A fluent paging contract: each method returns the implementing type T, and sets or clears a
 * limit of 1 to 100 or an offset of at least 0.
 */
package pellerex.transportapi.queries;

import androidx.annotation.NonNull;
import androidx.annotation.IntRange;

import java.io.Serializable;

public interface PagingParameters<T extends PagingParameters<T>> extends Serializable {

    @NonNull
    T withDefaultLimit();

    @NonNull
    T withLimit(final @IntRange(from = 1,
            to = 100) int limit);

    @NonNull
    T withNoOffset();

    @NonNull
    T withOffset(final @IntRange(from = 0) int offset);
}
