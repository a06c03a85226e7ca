/*
 * Room data-access contract for SavedLocation rows. It covers single and batch inserts, delete by
 * entity, and a one-shot read of all rows oldest first. Its Flowable queries re-emit whenever the
 * savedLocation table changes, selecting rows by descriptor value or by address pattern. The reset
 * and delete methods act only on descriptor 0 or 1 rows.
 */
package app.location.db;

import androidx.annotation.NonNull;
import androidx.room.Dao;
import androidx.room.Delete;
import androidx.room.Insert;
import androidx.room.OnConflictStrategy;
import androidx.room.Query;

import io.reactivex.Flowable;

import java.util.List;

@Dao
public interface SavedLocationDao {
    @Insert(onConflict = OnConflictStrategy.REPLACE)
    void insertOrReplace(SavedLocation saveLocation);

    /**
     * ABORT makes a duplicate uuid fail the call instead of overwriting the stored row.
     */
    @Insert(onConflict = OnConflictStrategy.ABORT)
    void insertAll(SavedLocation... location);

    @Delete
    void delete(SavedLocation location);

    @Query("SELECT * FROM savedLocation ORDER BY epochTimeInserted")
    List<SavedLocation> getAll();

    @Query("SELECT * FROM savedLocation WHERE descriptor == 0 OR descriptor == 1")
    Flowable<List<SavedLocation>> observeVisible();

    @Query("SELECT * FROM savedLocation WHERE descriptor == 3 ORDER BY epochTimeInserted DESC")
    Flowable<List<SavedLocation>> observeBookmarks();

    @Query("SELECT * FROM savedLocation WHERE descriptor == 2" +
            " ORDER BY epochTimeInserted DESC LIMIT :n")
    Flowable<List<SavedLocation>> observeLatest(int n);

    @Query("SELECT * FROM savedLocation WHERE addressLine LIKE :placeName" +
            " ORDER BY epochTimeInserted DESC LIMIT :n")
    Flowable<List<SavedLocation>> observeByAddress(@NonNull String placeName, int n);

    /**
     * Reset rows keep their coordinates and timestamp and move to descriptor 2, so observeLatest
     * then returns them.
     */
    @Query("UPDATE savedlocation SET locationName ='', descriptor = 2 WHERE descriptor == 0")
    void resetHome();

    @Query("UPDATE savedlocation SET locationName ='', descriptor = 2 WHERE descriptor == 1")
    void resetWork();

    @Query("DELETE FROM savedlocation WHERE descriptor == 0")
    void deleteHome();

    @Query("DELETE FROM savedlocation WHERE descriptor == 1")
    void deleteWork();
}
