package app.journey;

import androidx.annotation.NonNull;
import androidx.lifecycle.LiveData;
import androidx.lifecycle.MediatorLiveData;

import app.location.Stop2;

import com.google.common.base.Optional;

import java.util.ArrayList;
import java.util.List;

/**
 * Merges three stop-list sources into one value, but only once all three hold a present list.
 */
public final class StopsMergeLiveData extends MediatorLiveData<Optional<StopsMergeLiveData.MergedStops>> {


    @NonNull
    public final LiveData<Optional<List<Stop2>>> firstStops;


    @NonNull
    public final LiveData<Optional<List<Stop2>>> secondStops;


    @NonNull
    public final LiveData<Optional<List<Stop2>>> thirdStops;


    public StopsMergeLiveData(@NonNull LiveData<Optional<List<Stop2>>> firstStops,
                              @NonNull LiveData<Optional<List<Stop2>>> secondStops,
                              @NonNull LiveData<Optional<List<Stop2>>> thirdStops) {
        this.firstStops = firstStops;
        this.secondStops = secondStops;
        this.thirdStops = thirdStops;

        // Any change on any source recombines from the current values of all three.
        addSource(this.firstStops, optional -> combine());
        addSource(this.secondStops, optional -> combine());
        addSource(this.thirdStops, optional -> combine());
    }


    /**
     * Holds the first TYPE_HOME and first TYPE_WORK stop from the first list, plus copies of the
     * other two lists.
     */
    public static final class MergedStops {
        @NonNull
        public final Optional<Stop2> home;

        @NonNull
        public final Optional<Stop2> work;

        @NonNull
        public final List<Stop2> bookmarks;

        @NonNull
        public final List<Stop2> recentPlaces;


        public MergedStops(@NonNull List<Stop2> stops,
                           @NonNull List<Stop2> bookmarks,
                           @NonNull List<Stop2> recentPlaces) {
            Optional<Stop2> toHome = Optional.absent();
            Optional<Stop2> toWork = Optional.absent();

            // Iterate over the list of stops and choose the first stop of each type that we encounter.
            for (Stop2 stop : stops) {
                // Only the first match of each type is kept. For example, [work A, home B, work C]
                // gives home B and work A. If no stop has a type, that field stays
                // absent.
                if (stop.getType() == Stop2.TYPE_HOME && !toHome.isPresent()) {
                    toHome = Optional.of(stop);
                }
                if (stop.getType() == Stop2.TYPE_WORK && !toWork.isPresent()) {
                    toWork = Optional.of(stop);
                }
            }

            this.home = toHome;
            this.work = toWork;
            // These are copies, so later changes to the source lists do not show up in this value.
            this.bookmarks = new ArrayList<>(bookmarks);
            this.recentPlaces = new ArrayList<>(recentPlaces);
        }


        @NonNull
        public List<Stop2> getBookmarks() {
            return bookmarks;
        }

        @NonNull
        public Optional<Stop2> getHome() {
            return home;
        }

        @NonNull
        public List<Stop2> getRecentPlaces() {
            return recentPlaces;
        }

        @NonNull
        public Optional<Stop2> getWork() {
            return work;
        }
    }


    private void combine() {
        Optional<List<Stop2>> firstStops = this.firstStops.getValue();
        Optional<List<Stop2>> secondStops = this.secondStops.getValue();
        Optional<List<Stop2>> thirdStops = this.thirdStops.getValue();

        // A source that has never emitted reads as null, so nothing is merged until all three have
        // emitted.
        if (firstStops == null
                || secondStops == null
                || thirdStops == null) {
            return;
        }

        // If any source turns absent, no new value is set and the last merged value stays.
        if (firstStops.isPresent()
                && secondStops.isPresent()
                && thirdStops.isPresent()) {
            setValue(Optional.of(new MergedStops(firstStops.get(),
                    secondStops.get(),
                    thirdStops.get())));
        }
    }
}
