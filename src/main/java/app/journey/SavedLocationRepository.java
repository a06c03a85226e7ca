package app.journey;

import androidx.lifecycle.LiveData;

import androidx.annotation.NonNull;
import b.r.r;
import b.r.y;
import b.z.c0;

import app.location.Stop2;
import app.location.db.LocationMigrations;
import app.location.db.SavedLocation;

import com.google.common.base.Optional;
import com.pellerex.kobold.KoboldApp;
import com.pellerex.kobold.persistence.room.SavedLocationDatabase;

import f.d.s0.c.a_2;
import f.d.u0.b_2;
import f.d.u0.c_2;
import f.d.x0.g_2;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * A single shared instance for the process. Writes run on one background thread. Read
 * subscriptions are grouped by owner.
 */
public final class SavedLocationRepository {
    public static SavedLocationRepository instance;

    /**
     * Synchronized so that concurrent first calls create only one instance.
     */
    public static synchronized SavedLocationRepository getInstance() {
        if (instance == null) {
            instance = new SavedLocationRepository();
        }
        return instance;
    }

    public final SavedLocationDatabase database;

    public final ExecutorService databaseExecutor;

    /**
     * Holds each owner until unsubscribe removes it, so every owner that subscribes must be
     * unsubscribed.
     */
    public final Map<y, b_2> subscriptions = new HashMap<>();

    public SavedLocationRepository() {
        // A single thread runs writes in submission order, so the steps inside one saveLocation
        // never interleave with another save.
        this.databaseExecutor = Executors.newSingleThreadExecutor();
        // Existing saved data depends on this database name and on the migration chain listed
        // here.
        this.database = c0.a(Objects.requireNonNull(
                KoboldApp.getContext()), SavedLocationDatabase.class, "savedLocationsDatabase")
                .a(LocationMigrations.MIGRATION_1_2, LocationMigrations.MIGRATION_2_3)
                .d()
                .b();
    }

    public LiveData<Optional<List<Stop2>>> observeAll(@NonNull y owner) {
        r<Optional<List<Stop2>>> result = new r<>();
        // Absent means not loaded yet, and an empty list means loaded with no rows, so callers can
        // tell the two apart.
        result.b(Optional.absent());
        subscribe(owner, database.getSavedLocationDao().d()
                .a(a_2.a())
                .j((g_2<List<SavedLocation>>) locations -> {
                    if (locations.size() == 0) {
                        result.b(Optional.of(new ArrayList<Stop2>()));
                        return;
                    }
                    List<Stop2> stops = new ArrayList<>();
                    for (SavedLocation location : locations) {
                        stops.add(Stop2.fromDto(location));
                    }
                    result.b(Optional.of(stops));
                }));
        return result;
    }

    public void saveLocation(@NonNull Stop2 location) {
        SavedLocation dto = SavedLocation.fromLocation(location);
        databaseExecutor.execute(() -> {
            // For types 0 and 1 an extra call runs before the insert. Both run in that order on
            // the same thread.
            if (location.getType() == 0) {
                database.getSavedLocationDao().f();
            }
            if (location.getType() == 1) {
                database.getSavedLocationDao().b();
            }
            database.getSavedLocationDao().b(dto);
        });
    }

    private void subscribe(@NonNull y owner,
                           @NonNull c_2 consumer) {
        // The owner's group is created on first use and reused by later subscriptions.
        b_2 subscription = subscriptions.get(owner);
        if (subscription == null) {
            subscription = new b_2();
            subscriptions.put(owner, subscription);
        }
        subscription.b(consumer);
    }

    public void unsubscribe(@NonNull y owner) {
        b_2 subscription = subscriptions.remove(owner);
        if (subscription != null) {
            subscription.a();
        }
    }

    /**
     * Uses the same absent-versus-empty convention as observeAll.
     */
    public LiveData<Optional<List<Stop2>>> observeRecent(@NonNull y owner) {
        r<Optional<List<Stop2>>> result = new r<>();
        result.b(Optional.absent());
        subscribe(owner, database.getSavedLocationDao().e()
                .a(a_2.a())
                .j((g_2<List<SavedLocation>>) locations -> {
                    if (locations.size() == 0) {
                        result.b(Optional.of(new ArrayList<Stop2>()));
                        return;
                    }
                    List<Stop2> stops = new ArrayList<>();
                    for (SavedLocation location : locations) {
                        stops.add(Stop2.fromDto(location));
                    }
                    result.b(Optional.of(stops));
                }));
        return result;
    }

    /**
     * Uses the same absent-versus-empty convention as observeAll, limited to the given type.
     */
    public LiveData<Optional<List<Stop2>>> observeByType(@NonNull y owner, int type) {
        r<Optional<List<Stop2>>> result = new r<>();
        result.b(Optional.absent());
        subscribe(owner, database.getSavedLocationDao().a(type)
                .a(a_2.a())
                .j((g_2<List<SavedLocation>>) locations -> {
                    if (locations.size() == 0) {
                        result.b(Optional.of(new ArrayList<Stop2>()));
                        return;
                    }
                    List<Stop2> stops = new ArrayList<>();
                    for (SavedLocation location : locations) {
                        stops.add(Stop2.fromDto(location));
                    }
                    result.b(Optional.of(stops));
                }));
        return result;
    }

    public LiveData<SearchResult> search(@NonNull y owner,
                                         @NonNull String query,
                                         int excludedType) {
        r<SearchResult> results = new r<>();
        // Holds STATUS_LOADED with no locations until the first query result arrives. It then
        // becomes STATUS_EMPTY or STATUS_LOADED_WITH_RESULTS.
        results.b(new SearchResult(query, SearchResult.STATUS_LOADED));
        // The query is wrapped in % on both sides, so "park" becomes "%park%". Characters in the
        // query enter the pattern unchanged.
        subscribe(owner, database.getSavedLocationDao().a("%" + query + "%", excludedType)
                .a(a_2.a())
                .j((g_2<List<SavedLocation>>) locations -> {
                    if (locations.size() == 0) {
                        results.b(new SearchResult(query, SearchResult.STATUS_EMPTY));
                        return;
                    }
                    List<Stop2> stops = new ArrayList<>();
                    for (SavedLocation location : locations) {
                        stops.add(Stop2.fromDto(location));
                    }
                    results.b(new SearchResult(query, stops, SearchResult.STATUS_LOADED_WITH_RESULTS));
                }));
        return results;
    }
}
