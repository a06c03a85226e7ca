/*
 * Pairs an endpoint with a saved-location search result that share a name, compared ignoring case,
 * and emits the pair as a CombinedRoute. Both sources update a shared current name. A value with
 * the current name is simply stored. A new name replaces the current one and drops the other
 * source's stored value if that value has a different name. recompute emits only once all three
 * pieces are present and agree.
 */
package app.journey;

import androidx.lifecycle.LiveData;

import androidx.annotation.NonNull;
import androidx.lifecycle.MediatorLiveData;

import com.google.common.base.Optional;

public final class RouteCombiner extends MediatorLiveData<Optional<RouteCombiner.CombinedRoute>> {
    /**
     * Any stored endpoint or search result has a name equal to this one, ignoring case, because
     * each update either matches it or replaces it and drops the other value.
     */
    @NonNull
    public Optional<String> name = Optional.absent();

    @NonNull
    public Optional<Endpoint> endpoint = Optional.absent();

    @NonNull
    public Optional<SearchResult> searchResult = Optional.absent();

    public RouteCombiner(@NonNull LiveData<Endpoint> endpointLiveData,
                         @NonNull LiveData<SearchResult> searchResultLiveData) {
        // Starts with an absent value so observers get an empty Optional before either source
        // emits. Because this calls setValue, the constructor must run on the main thread.
        setValue(Optional.<CombinedRoute>absent());
        addSource(endpointLiveData, change -> {
            String nName = change.getName();
            // Example: with name "Home", an endpoint named "home" matches, so it replaces the
            // stored endpoint, and the name keeps its first spelling "Home".
            if (name.isPresent() && name.get().equalsIgnoreCase(nName)) {
                endpoint = Optional.of(change);
                recompute();
            } else {
                name = Optional.of(nName);
                endpoint = Optional.of(change);
                if (searchResult.isPresent()) {
                    String existingName = searchResult.get().getQuery();
                    if (!existingName.equalsIgnoreCase(nName)) {
                        searchResult = Optional.absent();
                    }
                }
                recompute();
            }
        });
        addSource(searchResultLiveData, searchResult -> {
            String nName = searchResult.getQuery();
            if (name.isPresent() && name.get().equalsIgnoreCase(nName)) {
                this.searchResult = Optional.of(searchResult);
                recompute();
            } else {
                name = Optional.of(nName);
                this.searchResult = Optional.of(searchResult);
                if (endpoint.isPresent()) {
                    String existingName = endpoint.get().getName();
                    if (!existingName.equalsIgnoreCase(nName)) {
                        endpoint = Optional.absent();
                    }
                }
                recompute();
            }
        });
    }

    /**
     * When any piece is absent, nothing is set and observers keep the last emitted value. Present
     * pieces whose names disagree set absent.
     */
    private void recompute() {
        if (name.isPresent() && endpoint.isPresent() && searchResult.isPresent()) {
            if (name.get().equalsIgnoreCase(searchResult.get().getQuery()) &&
                name.get().equalsIgnoreCase(endpoint.get().getName())) {
                setValue(Optional.of(new CombinedRoute(name.get(), endpoint.get(), searchResult.get())));
            } else {
                setValue(Optional.absent());
            }
        }
    }

    /**
     * A non-static inner class, so each instance also holds a reference to the RouteCombiner that
     * created it.
     */
    public final class CombinedRoute {
        @NonNull
        public final String name;

        @NonNull
        public final Endpoint endpoint;

        @NonNull
        public final SearchResult searchResult;

        public CombinedRoute(@NonNull String name,
                             @NonNull Endpoint endpoint,
                             @NonNull SearchResult searchResult) {
            this.name = name;
            this.endpoint = endpoint;
            this.searchResult = searchResult;
        }

        @NonNull
        public SearchResult getSearchResult() {
            return searchResult;
        }

        @NonNull
        public Endpoint getEndpoint() {
            return endpoint;
        }

        @NonNull
        public String getName() {
            return name;
        }
    }
}
