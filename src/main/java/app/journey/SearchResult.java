/*
 * Immutable result of a saved-location text search: the query, a status constant and a copy of the
 * matching stops. Both constructors store the query and the status. Only the three-argument
 * constructor fills the list; otherwise it stays empty.
 */
package app.journey;

import androidx.annotation.NonNull;

import app.location.Stop2;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.util.ArrayList;
import java.util.List;

public final class SearchResult {
    /**
     * The four statuses take the values 0 to 3; the status field stores whichever one the
     * constructor receives.
     */
    public static final int STATUS_IDLE = 0;

    public static final int STATUS_LOADING = 1;

    public static final int STATUS_EMPTY = 2;

    public static final int STATUS_LOADED_WITH_RESULTS = 3;

    @Retention(RetentionPolicy.SOURCE)
    public @interface SearchStatus {
    }

    /**
     * Filled once by the constructor's addAll and not changed afterwards by this class.
     */
    @NonNull
    public final ArrayList<Stop2> locations = new ArrayList<>();

    @NonNull
    public final String query;

    public final int status;

    @NonNull
    public List<Stop2> getLocations() {
        // Returns a fresh copy, so a caller who changes the returned list leaves this result
        // unchanged.
        return new ArrayList<>(locations);
    }

    @NonNull
    public String getQuery() {
        return this.query;
    }

    public int getStatus() {
        return status;
    }

    public SearchResult(@NonNull String query, @NonNull List<Stop2> locations, int status) {
        this.query = query;
        this.status = status;
        this.locations.addAll(locations);
    }

    public SearchResult(@NonNull String query, int status) {
        this.query = query;
        this.status = status;
    }
}
