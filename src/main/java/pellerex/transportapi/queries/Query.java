/*
 * Abstract base for query objects that hold request filters and turn them into client calls, typed
 * by their own subclass and by the call's result. Subclasses supply validate and copy. Their
 * modifier methods pass immutableUpdate a lambda that assigns fields on its argument. The static
 * and instance helpers turn identifier and mode lists into the comma-separated filter strings and
 * paging checks that subclasses pass to the client.
 */
package pellerex.transportapi.queries;

import androidx.annotation.NonNull;
import androidx.annotation.RestrictTo;

import com.google.common.base.Optional;
import com.google.common.base.Preconditions;
import com.google.common.collect.ImmutableList;
import com.google.common.collect.Range;

import java.util.List;

import pellerex.transportapi.FunctionalExtensions;
import pellerex.transportapi.domain.CopyOnWrite;
import pellerex.transportapi.domain.Identifier;
import pellerex.transportapi.domain.Mode;
import pellerex.transportapi.domain.TransportApiIdentifier;

/**
 * Represents an API request for generating a call
 */
@RestrictTo(RestrictTo.Scope.LIBRARY)
public abstract class Query<T extends Query<T, TCall>, TCall> implements CopyOnWrite<T> {
    /**
     * Only writes each item unchanged; Omit prefixes every item with "~" in both query-string
     * builders.
     */
    public enum FilterMode {
        Only,
        Omit
    }

    /**
     * Validates if this item is in a valid state
     * Should be called on completion of field mutation such as from the constructors
     * and withXYZ and update methods.
     *
     * @throws java.lang.IllegalArgumentException if the object is in an invalid state
     */
    @Override
    public abstract void validate();

    @Override
    @NonNull
    abstract public T copy();

    /**
     * Takes an ImmutableList snapshot first, which also rejects null elements, then maps each
     * identifier to its underlying string.
     */
    public static <T extends Identifier<String, T>> List<String> fromIdentifiers(@NonNull List<T> serviceIdentifiers) {
        return FunctionalExtensions.map(ImmutableList.copyOf(serviceIdentifiers), Identifier::getUnderlyingValue);
    }

    public static List<String> fromModes(@NonNull List<Mode> modes) {
        return FunctionalExtensions.map(ImmutableList.copyOf(modes), Mode::toString);
    }

    public String buildModeQueryString(ImmutableList<Mode> items, FilterMode filterMode) {
        // An empty list gives null instead of "", so the client receives no value for that filter.
        if (items.isEmpty()) {
            return null;
        }

        StringBuilder queryStringBuilder = new StringBuilder();

        // The separator starts empty and becomes "," after the first item, so there is no leading
        // comma; for example, modes A and B with Omit give "~A,~B".
        String separator = "";
        String prefix = filterMode == FilterMode.Only ? "" : "~";
        for (Mode item : items) {
            queryStringBuilder.append(separator);
            queryStringBuilder.append(prefix);
            queryStringBuilder.append(item.toString());
            separator = ",";
        }

        return queryStringBuilder.toString();
    }

    /**
     * Same layout as buildModeQueryString, but each item is written as its underlying value
     * instead of its toString.
     */
    public <U extends TransportApiIdentifier<U>> String buildQueryString(
            ImmutableList<U> items,
            FilterMode filterMode) {
        if (items.isEmpty()) {
            return null;
        }

        StringBuilder queryStringBuilder = new StringBuilder();

        String separator = "";
        String prefix = filterMode == FilterMode.Only ? "" : "~";
        for (U item : items) {
            queryStringBuilder.append(separator);
            queryStringBuilder.append(prefix);
            queryStringBuilder.append(item.getUnderlyingValue());
            separator = ",";
        }

        return queryStringBuilder.toString();
    }

    /**
     * An absent value skips its check. A present limit must be between 1 and 100 inclusive and a
     * present offset must be at least 0; for example, limit 0 or 101 throws
     * IllegalArgumentException, while offset 0 passes.
     */
    public void validatePagingParams(Optional<Integer> limit, Optional<Integer> offset) {
        Preconditions.checkArgument(
                !limit.isPresent() || Range.closed(1, 100).contains(limit.get()),
                "Invalid limit. Valid values are positive numbers from 1 to 100.");

        Preconditions.checkArgument(
                !offset.isPresent() || offset.get() >= 0,
                "Invalid offset. Valid offsets are positive numbers only.");
    }
}
