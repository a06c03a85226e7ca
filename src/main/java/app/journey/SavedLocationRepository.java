/*
 * Process-wide access to the saved-location Room database. Reads are exposed as LiveData fed by
 * database observation streams that deliver on the main thread. Each stream's disposable is filed
 * under the ViewModel that asked for it, so unsubscribe can stop all of that owner's streams at
 * once. Writes run on one background thread. List results are absent before the first query result
 * and then a list, which may be empty.
 */
package app.journey;

import androidx.lifecycle.LiveData;

import androidx.annotation.NonNull;
import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.ViewModel;
import androidx.room.Room;

import app.location.Stop2;
import app.location.db.LocationMigrations;
import app.location.db.SavedLocation;

import com.google.common.base.Optional;
import com.pellerex.kobold.KoboldApp;
import com.pellerex.kobold.persistence.room.SavedLocationDatabase;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Consumer;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public final class SavedLocationRepository {
    public static SavedLocationRepository instance;

    /**
     * Lazily creates the shared instance; synchronized so that simultaneous first calls build only
     * one repository and one database.
     */
    public static synchronized SavedLocationRepository getInstance() {
        if (instance == null) {
            instance = new SavedLocationRepository();
        }
        return instance;
    }

    public final SavedLocationDatabase database;

    /**
     * One thread runs the writes one at a time in the order they were submitted, so a reset and
     * its following insert never interleave with another save.
     */
    public final ExecutorService databaseExecutor;

    /**
     * An owner's streams stay active until unsubscribe is called for it, since only unsubscribe
     * removes entries.
     */
    public final Map<ViewModel, CompositeDisposable> subscriptions = new HashMap<>();

    public SavedLocationRepository() {
        this.databaseExecutor = Executors.newSingleThreadExecutor();
        // Throws NullPointerException if the application context is not yet available. The
        // migrations cover version 1 to 2 and version 2 to 3. For any other upgrade path,
        // fallbackToDestructiveMigration lets Room drop and recreate the tables, and the saved
        // rows are lost.
        this.database = Room.databaseBuilder(Objects.requireNonNull(
                KoboldApp.getContext()), SavedLocationDatabase.class, "savedLocationsDatabase")
                .addMigrations(LocationMigrations.MIGRATION_1_2, LocationMigrations.MIGRATION_2_3)
                .fallbackToDestructiveMigration()
                .build();
    }

    public LiveData<Optional<List<Stop2>>> observeAll(@NonNull ViewModel owner) {
        MutableLiveData<Optional<List<Stop2>>> result = new MutableLiveData<>();
        // Absent means no query result yet; an empty list means the query ran and matched nothing.
        result.setValue(Optional.absent());
        // observeOn moves each delivery to the main thread, which setValue requires. Every later
        // database change emits a fresh list.
        subscribe(owner, database.getSavedLocationDao().observeVisible()
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe((Consumer<List<SavedLocation>>) locations -> {
                    if (locations.size() == 0) {
                        result.setValue(Optional.of(new ArrayList<Stop2>()));
                        return;
                    }
                    List<Stop2> stops = new ArrayList<>();
                    for (SavedLocation location : locations) {
                        stops.add(Stop2.fromDto(location));
                    }
                    result.setValue(Optional.of(stops));
                }));
        return result;
    }

    public void saveLocation(@NonNull Stop2 location) {
        // The conversion runs on the calling thread, but the database work runs later on the
        // executor, so this method returns before the row is written.
        SavedLocation dto = SavedLocation.fromLocation(location);
        databaseExecutor.execute(() -> {
            // For a home or work location, the DAO reset runs first in the same task, so the
            // insert always follows it.
            if (location.getType() == Stop2.TYPE_HOME) {
                database.getSavedLocationDao().resetHome();
            }
            if (location.getType() == Stop2.TYPE_WORK) {
                database.getSavedLocationDao().resetWork();
            }
            database.getSavedLocationDao().insertOrReplace(dto);
        });
    }

    private void subscribe(@NonNull ViewModel owner,
                           @NonNull Disposable consumer) {
        // The owner's CompositeDisposable is created on first use, and every later subscription of
        // that owner is added to it.
        CompositeDisposable subscription = subscriptions.get(owner);
        if (subscription == null) {
            subscription = new CompositeDisposable();
            subscriptions.put(owner, subscription);
        }
        subscription.add(consumer);
    }

    public void unsubscribe(@NonNull ViewModel owner) {
        // Removing the entry and clearing it disposes each of the owner's subscriptions. An owner
        // with none is ignored, and a later subscribe starts a new set.
        CompositeDisposable subscription = subscriptions.remove(owner);
        if (subscription != null) {
            subscription.clear();
        }
    }

    public LiveData<Optional<List<Stop2>>> observeBookmarks(@NonNull ViewModel owner) {
        MutableLiveData<Optional<List<Stop2>>> result = new MutableLiveData<>();
        result.setValue(Optional.absent());
        // Uses the same absent-then-list flow as observeAll, fed by the DAO's observeBookmarks
        // stream.
        subscribe(owner, database.getSavedLocationDao().observeBookmarks()
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe((Consumer<List<SavedLocation>>) locations -> {
                    if (locations.size() == 0) {
                        result.setValue(Optional.of(new ArrayList<Stop2>()));
                        return;
                    }
                    List<Stop2> stops = new ArrayList<>();
                    for (SavedLocation location : locations) {
                        stops.add(Stop2.fromDto(location));
                    }
                    result.setValue(Optional.of(stops));
                }));
        return result;
    }

    /**
     * Uses the same absent-versus-empty convention as observeAll, for the newest recent places, at
     * most limit of them.
     */
    public LiveData<Optional<List<Stop2>>> observeRecent(@NonNull ViewModel owner, int limit) {
        MutableLiveData<Optional<List<Stop2>>> result = new MutableLiveData<>();
        result.setValue(Optional.absent());
        subscribe(owner, database.getSavedLocationDao().observeLatest(limit)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe((Consumer<List<SavedLocation>>) locations -> {
                    if (locations.size() == 0) {
                        result.setValue(Optional.of(new ArrayList<Stop2>()));
                        return;
                    }
                    List<Stop2> stops = new ArrayList<>();
                    for (SavedLocation location : locations) {
                        stops.add(Stop2.fromDto(location));
                    }
                    result.setValue(Optional.of(stops));
                }));
        return result;
    }

    public LiveData<SearchResult> search(@NonNull ViewModel owner,
                                         @NonNull String query,
                                         int limit) {
        MutableLiveData<SearchResult> results = new MutableLiveData<>();
        // Holds STATUS_LOADING with no locations until the first query result arrives. It then
        // becomes STATUS_EMPTY or STATUS_LOADED_WITH_RESULTS.
        results.setValue(new SearchResult(query, SearchResult.STATUS_LOADING));
        // Example: the query "park" is sent as "%park%" together with the unchanged limit. Each
        // database change replaces the SearchResult, which always carries the original query.
        subscribe(owner, database.getSavedLocationDao().observeByAddress("%" + query + "%", limit)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe((Consumer<List<SavedLocation>>) locations -> {
                    if (locations.size() == 0) {
                        results.setValue(new SearchResult(query, SearchResult.STATUS_EMPTY));
                        return;
                    }
                    List<Stop2> stops = new ArrayList<>();
                    for (SavedLocation location : locations) {
                        stops.add(Stop2.fromDto(location));
                    }
                    results.setValue(new SearchResult(query, stops, SearchResult.STATUS_LOADED_WITH_RESULTS));
                }));
        return results;
    }
}
