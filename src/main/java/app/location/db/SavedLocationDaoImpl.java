/*
 * Concrete SavedLocationDao that runs each operation against the RoomDatabase it is given. The
 * constructor prepares reusable statement objects that the write methods share: two insertion
 * adapters that differ only in conflict handling, a uuid-keyed deletion adapter, and four fixed
 * UPDATE or DELETE statements. Every write runs in its own transaction, which commits only if the
 * statement returns normally. getAll reads synchronously and maps cursor rows into new
 * SavedLocation objects. The observe methods wrap the same mapping in a Callable that RxRoom
 * re-runs whenever the savedLocation table is invalidated, so each bound query object lives as
 * long as its Flowable.
 */
package app.location.db;

import android.database.Cursor;

import androidx.room.EntityDeletionOrUpdateAdapter;
import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;
import androidx.room.RxRoom;
import androidx.room.SharedSQLiteStatement;
import androidx.room.util.CursorUtil;
import androidx.room.util.DBUtil;
import androidx.sqlite.db.SupportSQLiteStatement;

import io.reactivex.Flowable;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

@SuppressWarnings({"unchecked", "deprecation"})
public final class SavedLocationDaoImpl implements SavedLocationDao {
    // Database handle shared by all adapters and queries; a transaction begun on it covers
    // whichever adapter call runs between begin and end.
    public final RoomDatabase __db;

    // Backs insertOrReplace: a row whose uuid already exists is replaced rather than rejected.
    public final EntityInsertionAdapter<SavedLocation> __insertionAdapterOfSavedLocation;

    // Backs insertAll: a duplicate uuid raises a constraint error instead of replacing the row.
    public final EntityInsertionAdapter<SavedLocation> __insertionAdapterOfSavedLocation_1;

    // Backs delete. It matches on uuid alone, so the other fields of the passed object play no
    // part.
    public final EntityDeletionOrUpdateAdapter<SavedLocation> __deletionAdapterOfSavedLocation;

    // Each of the four SharedSQLiteStatement fields lets repeated calls reuse one compiled
    // statement through acquire and release, so every acquire must be paired with a release. This
    // one deletes descriptor 0 rows for deleteHome.
    public final SharedSQLiteStatement __preparedStmtOfDeleteTemporary;

    public final SharedSQLiteStatement __preparedStmtOfDeletePending;

    // Used by resetHome to move descriptor 0 rows to descriptor 2 with an empty name; the field
    // below does the same for descriptor 1 in resetWork.
    public final SharedSQLiteStatement __preparedStmtOfResetTemporary;

    public final SharedSQLiteStatement __preparedStmtOfResetPending;

    // Only builds adapter and statement objects; no SQL runs until one of the DAO methods is
    // called.
    public SavedLocationDaoImpl(RoomDatabase __db) {
        this.__db = __db;
        this.__insertionAdapterOfSavedLocation = new EntityInsertionAdapter<SavedLocation>(__db) {
            @Override
            public String createQuery() {
                // Placeholders 1 to 8 follow this column list, and bind below must fill them in
                // the same order, so adding a column means changing both.
                return "INSERT OR REPLACE INTO `SavedLocation`(`uuid`,`locationName`,`latitude`,`longitude`,`placeName`,`addressLine`,`descriptor`,`epochTimeInserted`) VALUES (?,?,?,?,?,?,?,?)";
            }

            @Override
            public void bind(SupportSQLiteStatement stmt, SavedLocation value) {
                // A null uuid is bound as SQL NULL, which the uuid TEXT NOT NULL column declared
                // in the migrated schema rejects, failing the insert.
                if (value.uuid == null) {
                    stmt.bindNull(1);
                } else {
                    stmt.bindString(1, value.uuid);
                }
                // Nullable text fields bind NULL when unset, so absent names and addresses are
                // stored as NULL, not as empty strings.
                if (value.locationName == null) {
                    stmt.bindNull(2);
                } else {
                    stmt.bindString(2, value.locationName);
                }
                // Coordinates are primitive doubles and are bound directly; they can't be null.
                stmt.bindDouble(3, value.latitude);
                stmt.bindDouble(4, value.longitude);
                if (value.placeName == null) {
                    stmt.bindNull(5);
                } else {
                    stmt.bindString(5, value.placeName);
                }
                if (value.addressLine == null) {
                    stmt.bindNull(6);
                } else {
                    stmt.bindString(6, value.addressLine);
                }
                // The int descriptor is widened to long because the statement has no int binder.
                stmt.bindLong(7, value.descriptor);
                stmt.bindLong(8, value.epochTimeInserted);
            }
        };
        this.__insertionAdapterOfSavedLocation_1 = new EntityInsertionAdapter<SavedLocation>(__db) {
            @Override
            public String createQuery() {
                // Same column and placeholder layout as the REPLACE adapter; only the conflict
                // clause differs, so the two bind methods must stay in step.
                return "INSERT OR ABORT INTO `SavedLocation`(`uuid`,`locationName`,`latitude`,`longitude`,`placeName`,`addressLine`,`descriptor`,`epochTimeInserted`) VALUES (?,?,?,?,?,?,?,?)";
            }

            @Override
            public void bind(SupportSQLiteStatement stmt, SavedLocation value) {
                if (value.uuid == null) {
                    stmt.bindNull(1);
                } else {
                    stmt.bindString(1, value.uuid);
                }
                if (value.locationName == null) {
                    stmt.bindNull(2);
                } else {
                    stmt.bindString(2, value.locationName);
                }
                stmt.bindDouble(3, value.latitude);
                stmt.bindDouble(4, value.longitude);
                if (value.placeName == null) {
                    stmt.bindNull(5);
                } else {
                    stmt.bindString(5, value.placeName);
                }
                if (value.addressLine == null) {
                    stmt.bindNull(6);
                } else {
                    stmt.bindString(6, value.addressLine);
                }
                stmt.bindLong(7, value.descriptor);
                stmt.bindLong(8, value.epochTimeInserted);
            }
        };
        this.__deletionAdapterOfSavedLocation = new EntityDeletionOrUpdateAdapter<SavedLocation>(__db) {
            @Override
            public String createQuery() {
                // Removes at most one row, since uuid is the primary key; when no row matches,
                // nothing changes and no error is raised.
                return "DELETE FROM `SavedLocation` WHERE `uuid` = ?";
            }

            @Override
            public void bind(SupportSQLiteStatement stmt, SavedLocation value) {
                if (value.uuid == null) {
                    stmt.bindNull(1);
                } else {
                    stmt.bindString(1, value.uuid);
                }
            }
        };
        this.__preparedStmtOfDeleteTemporary = new SharedSQLiteStatement(__db) {
            @Override
            public String createQuery() {
                final String _query = "DELETE FROM savedlocation WHERE descriptor == 0";
                return _query;
            }
        };
        this.__preparedStmtOfDeletePending = new SharedSQLiteStatement(__db) {
            @Override
            public String createQuery() {
                final String _query = "DELETE FROM savedlocation WHERE descriptor == 1";
                return _query;
            }
        };
        this.__preparedStmtOfResetTemporary = new SharedSQLiteStatement(__db) {
            @Override
            public String createQuery() {
                final String _query = "UPDATE savedlocation SET locationName ='', descriptor = 2 WHERE descriptor == 0";
                return _query;
            }
        };
        this.__preparedStmtOfResetPending = new SharedSQLiteStatement(__db) {
            @Override
            public String createQuery() {
                final String _query = "UPDATE savedlocation SET locationName ='', descriptor = 2 WHERE descriptor == 1";
                return _query;
            }
        };
    }

    @Override
    public void insertOrReplace(SavedLocation saveLocation) {
        // Room's guard against running this blocking call inside a coroutine-based transaction.
        this.__db.assertNotSuspendingTransaction();
        // Begin, mark success, then end: if the insert throws, the success mark is skipped,
        // endTransaction rolls the insert back, and the exception still reaches the caller.
        this.__db.beginTransaction();
        try {
            // With INSERT OR REPLACE, an existing row with the same uuid is removed and the new
            // one written, timestamp included.
            this.__insertionAdapterOfSavedLocation.insert(saveLocation);
            this.__db.setTransactionSuccessful();
        } finally {
            this.__db.endTransaction();
        }
    }

    @Override
    public void insertAll(SavedLocation... location) {
        this.__db.assertNotSuspendingTransaction();
        this.__db.beginTransaction();
        try {
            // Rows are inserted one after another inside this single transaction. For example,
            // with three rows where the third repeats a stored uuid, the abort on the third skips
            // setTransactionSuccessful and the first two are rolled back as well. An empty array
            // inserts nothing and commits an empty transaction.
            this.__insertionAdapterOfSavedLocation_1.insert(location);
            this.__db.setTransactionSuccessful();
        } finally {
            this.__db.endTransaction();
        }
    }

    @Override
    public void delete(SavedLocation location) {
        this.__db.assertNotSuspendingTransaction();
        this.__db.beginTransaction();
        try {
            // Runs the uuid-keyed DELETE for this entity; the count of removed rows that handle
            // returns is discarded.
            this.__deletionAdapterOfSavedLocation.handle(location);
            this.__db.setTransactionSuccessful();
        } finally {
            this.__db.endTransaction();
        }
    }

    @Override
    public List<SavedLocation> getAll() {
        final String _sql = "SELECT * FROM savedLocation ORDER BY epochTimeInserted";
        // Takes a query object from Room's shared pool, sized for zero arguments; it must go back
        // through release in the finally block below.
        final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
        this.__db.assertNotSuspendingTransaction();
        // Runs on the calling thread, unlike the Flowable queries below, whose work RxRoom drives.
        final Cursor _cursor = DBUtil.query(this.__db, _statement, false);
        try {
            // Column indexes are looked up by name once, before the loop; a missing column throws
            // instead of reading the wrong column.
            final int _cursorIndexOfUuid = CursorUtil.getColumnIndexOrThrow(_cursor, "uuid");
            final int _cursorIndexOfLocationName = CursorUtil.getColumnIndexOrThrow(_cursor, "locationName");
            final int _cursorIndexOfLatitude = CursorUtil.getColumnIndexOrThrow(_cursor, "latitude");
            final int _cursorIndexOfLongitude = CursorUtil.getColumnIndexOrThrow(_cursor, "longitude");
            final int _cursorIndexOfPlaceName = CursorUtil.getColumnIndexOrThrow(_cursor, "placeName");
            final int _cursorIndexOfAddressLine = CursorUtil.getColumnIndexOrThrow(_cursor, "addressLine");
            final int _cursorIndexOfDescriptor = CursorUtil.getColumnIndexOrThrow(_cursor, "descriptor");
            final int _cursorIndexOfEpochTimeInserted = CursorUtil.getColumnIndexOrThrow(_cursor, "epochTimeInserted");
            // Presized to the row count; an empty table yields an empty list, never null.
            final List<SavedLocation> _result = new ArrayList<SavedLocation>(_cursor.getCount());
            while (_cursor.moveToNext()) {
                final SavedLocation _item;
                _item = new SavedLocation();
                final String _tmpUuid;
                // getString returns null for NULL cells, so nullable columns come back as null
                // fields.
                _tmpUuid = _cursor.getString(_cursorIndexOfUuid);
                _item.uuid = _tmpUuid;
                final String _tmpLocationName;
                _tmpLocationName = _cursor.getString(_cursorIndexOfLocationName);
                _item.locationName = _tmpLocationName;
                final double _tmpLatitude;
                _tmpLatitude = _cursor.getDouble(_cursorIndexOfLatitude);
                _item.latitude = _tmpLatitude;
                final double _tmpLongitude;
                _tmpLongitude = _cursor.getDouble(_cursorIndexOfLongitude);
                _item.longitude = _tmpLongitude;
                final String _tmpPlaceName;
                _tmpPlaceName = _cursor.getString(_cursorIndexOfPlaceName);
                _item.placeName = _tmpPlaceName;
                final String _tmpAddressLine;
                _tmpAddressLine = _cursor.getString(_cursorIndexOfAddressLine);
                _item.addressLine = _tmpAddressLine;
                final int _tmpDescriptor;
                // The descriptor is read back as stored, with no range check, so any integer in
                // the column reaches the caller.
                _tmpDescriptor = _cursor.getInt(_cursorIndexOfDescriptor);
                _item.descriptor = _tmpDescriptor;
                final long _tmpEpochTimeInserted;
                _tmpEpochTimeInserted = _cursor.getLong(_cursorIndexOfEpochTimeInserted);
                _item.epochTimeInserted = _tmpEpochTimeInserted;
                _result.add(_item);
            }
            // Rows come oldest first by epochTimeInserted; rows with equal timestamps have no
            // defined relative order.
            return _result;
        } finally {
            // The cursor is closed and the statement released even when mapping throws; after
            // release the pool may hand the statement to another query, so nothing here keeps a
            // reference.
            _cursor.close();
            _statement.release();
        }
    }

    @Override
    public Flowable<List<SavedLocation>> observeVisible() {
        // There is no ORDER BY, so descriptor 0 and 1 rows appear in each list in whatever order
        // SQLite returns them.
        final String _sql = "SELECT * FROM savedLocation WHERE descriptor == 0 OR descriptor == 1";
        // Acquired once, here, and reused by every re-run of call below, so it is not released
        // after each run.
        final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
        // RxRoom re-runs call and emits a fresh list each time the savedLocation table is reported
        // changed, including after any write made through this DAO.
        return RxRoom.createFlowable(__db, new String[]{"savedLocation"}, new Callable<List<SavedLocation>>() {
            @Override
            public List<SavedLocation> call() throws Exception {
                final Cursor _cursor = DBUtil.query(__db, _statement, false);
                try {
                    final int _cursorIndexOfUuid = CursorUtil.getColumnIndexOrThrow(_cursor, "uuid");
                    final int _cursorIndexOfLocationName = CursorUtil.getColumnIndexOrThrow(_cursor, "locationName");
                    final int _cursorIndexOfLatitude = CursorUtil.getColumnIndexOrThrow(_cursor, "latitude");
                    final int _cursorIndexOfLongitude = CursorUtil.getColumnIndexOrThrow(_cursor, "longitude");
                    final int _cursorIndexOfPlaceName = CursorUtil.getColumnIndexOrThrow(_cursor, "placeName");
                    final int _cursorIndexOfAddressLine = CursorUtil.getColumnIndexOrThrow(_cursor, "addressLine");
                    final int _cursorIndexOfDescriptor = CursorUtil.getColumnIndexOrThrow(_cursor, "descriptor");
                    final int _cursorIndexOfEpochTimeInserted = CursorUtil.getColumnIndexOrThrow(_cursor, "epochTimeInserted");
                    // Each emission is a new list of new objects, so a subscriber changing one
                    // doesn't affect later emissions.
                    final List<SavedLocation> _result = new ArrayList<SavedLocation>(_cursor.getCount());
                    while (_cursor.moveToNext()) {
                        final SavedLocation _item;
                        _item = new SavedLocation();
                        final String _tmpUuid;
                        _tmpUuid = _cursor.getString(_cursorIndexOfUuid);
                        _item.uuid = _tmpUuid;
                        final String _tmpLocationName;
                        _tmpLocationName = _cursor.getString(_cursorIndexOfLocationName);
                        _item.locationName = _tmpLocationName;
                        final double _tmpLatitude;
                        _tmpLatitude = _cursor.getDouble(_cursorIndexOfLatitude);
                        _item.latitude = _tmpLatitude;
                        final double _tmpLongitude;
                        _tmpLongitude = _cursor.getDouble(_cursorIndexOfLongitude);
                        _item.longitude = _tmpLongitude;
                        final String _tmpPlaceName;
                        _tmpPlaceName = _cursor.getString(_cursorIndexOfPlaceName);
                        _item.placeName = _tmpPlaceName;
                        final String _tmpAddressLine;
                        _tmpAddressLine = _cursor.getString(_cursorIndexOfAddressLine);
                        _item.addressLine = _tmpAddressLine;
                        final int _tmpDescriptor;
                        _tmpDescriptor = _cursor.getInt(_cursorIndexOfDescriptor);
                        _item.descriptor = _tmpDescriptor;
                        final long _tmpEpochTimeInserted;
                        _tmpEpochTimeInserted = _cursor.getLong(_cursorIndexOfEpochTimeInserted);
                        _item.epochTimeInserted = _tmpEpochTimeInserted;
                        _result.add(_item);
                    }
                    return _result;
                } finally {
                    // Only the cursor is closed per run; the statement stays acquired for the next
                    // emission.
                    _cursor.close();
                }
            }

            // The statement returns to the pool only when this Callable is garbage-collected, and
            // Java gives no guarantee of when finalize runs.
            @Override
            public void finalize() {
                _statement.release();
            }
        });
    }

    @Override
    public Flowable<List<SavedLocation>> observeBookmarks() {
        // Descriptor 3 rows come newest first; the row mapping in call is the same as in getAll,
        // so a schema change must be mirrored in all five read methods.
        final String _sql = "SELECT * FROM savedLocation WHERE descriptor == 3 ORDER BY epochTimeInserted DESC";
        final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
        return RxRoom.createFlowable(__db, new String[]{"savedLocation"}, new Callable<List<SavedLocation>>() {
            @Override
            public List<SavedLocation> call() throws Exception {
                final Cursor _cursor = DBUtil.query(__db, _statement, false);
                try {
                    final int _cursorIndexOfUuid = CursorUtil.getColumnIndexOrThrow(_cursor, "uuid");
                    final int _cursorIndexOfLocationName = CursorUtil.getColumnIndexOrThrow(_cursor, "locationName");
                    final int _cursorIndexOfLatitude = CursorUtil.getColumnIndexOrThrow(_cursor, "latitude");
                    final int _cursorIndexOfLongitude = CursorUtil.getColumnIndexOrThrow(_cursor, "longitude");
                    final int _cursorIndexOfPlaceName = CursorUtil.getColumnIndexOrThrow(_cursor, "placeName");
                    final int _cursorIndexOfAddressLine = CursorUtil.getColumnIndexOrThrow(_cursor, "addressLine");
                    final int _cursorIndexOfDescriptor = CursorUtil.getColumnIndexOrThrow(_cursor, "descriptor");
                    final int _cursorIndexOfEpochTimeInserted = CursorUtil.getColumnIndexOrThrow(_cursor, "epochTimeInserted");
                    final List<SavedLocation> _result = new ArrayList<SavedLocation>(_cursor.getCount());
                    while (_cursor.moveToNext()) {
                        final SavedLocation _item;
                        _item = new SavedLocation();
                        final String _tmpUuid;
                        _tmpUuid = _cursor.getString(_cursorIndexOfUuid);
                        _item.uuid = _tmpUuid;
                        final String _tmpLocationName;
                        _tmpLocationName = _cursor.getString(_cursorIndexOfLocationName);
                        _item.locationName = _tmpLocationName;
                        final double _tmpLatitude;
                        _tmpLatitude = _cursor.getDouble(_cursorIndexOfLatitude);
                        _item.latitude = _tmpLatitude;
                        final double _tmpLongitude;
                        _tmpLongitude = _cursor.getDouble(_cursorIndexOfLongitude);
                        _item.longitude = _tmpLongitude;
                        final String _tmpPlaceName;
                        _tmpPlaceName = _cursor.getString(_cursorIndexOfPlaceName);
                        _item.placeName = _tmpPlaceName;
                        final String _tmpAddressLine;
                        _tmpAddressLine = _cursor.getString(_cursorIndexOfAddressLine);
                        _item.addressLine = _tmpAddressLine;
                        final int _tmpDescriptor;
                        _tmpDescriptor = _cursor.getInt(_cursorIndexOfDescriptor);
                        _item.descriptor = _tmpDescriptor;
                        final long _tmpEpochTimeInserted;
                        _tmpEpochTimeInserted = _cursor.getLong(_cursorIndexOfEpochTimeInserted);
                        _item.epochTimeInserted = _tmpEpochTimeInserted;
                        _result.add(_item);
                    }
                    return _result;
                } finally {
                    _cursor.close();
                }
            }

            @Override
            public void finalize() {
                _statement.release();
            }
        });
    }

    @Override
    public Flowable<List<SavedLocation>> observeLatest(int n) {
        // With n = 5 and eight descriptor 2 rows, each emission holds the five with the largest
        // epochTimeInserted. n = 0 gives empty lists, and a negative n lifts the cap, since SQLite
        // treats a negative LIMIT as no limit.
        final String _sql = "SELECT * FROM savedLocation WHERE descriptor == 2 ORDER BY epochTimeInserted DESC LIMIT ?";
        final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
        int _argIndex = 1;
        // n is bound once, when the Flowable is built; every later emission uses the same limit,
        // so a different limit needs a new call.
        _statement.bindLong(_argIndex, n);
        return RxRoom.createFlowable(__db, new String[]{"savedLocation"}, new Callable<List<SavedLocation>>() {
            @Override
            public List<SavedLocation> call() throws Exception {
                final Cursor _cursor = DBUtil.query(__db, _statement, false);
                try {
                    final int _cursorIndexOfUuid = CursorUtil.getColumnIndexOrThrow(_cursor, "uuid");
                    final int _cursorIndexOfLocationName = CursorUtil.getColumnIndexOrThrow(_cursor, "locationName");
                    final int _cursorIndexOfLatitude = CursorUtil.getColumnIndexOrThrow(_cursor, "latitude");
                    final int _cursorIndexOfLongitude = CursorUtil.getColumnIndexOrThrow(_cursor, "longitude");
                    final int _cursorIndexOfPlaceName = CursorUtil.getColumnIndexOrThrow(_cursor, "placeName");
                    final int _cursorIndexOfAddressLine = CursorUtil.getColumnIndexOrThrow(_cursor, "addressLine");
                    final int _cursorIndexOfDescriptor = CursorUtil.getColumnIndexOrThrow(_cursor, "descriptor");
                    final int _cursorIndexOfEpochTimeInserted = CursorUtil.getColumnIndexOrThrow(_cursor, "epochTimeInserted");
                    final List<SavedLocation> _result = new ArrayList<SavedLocation>(_cursor.getCount());
                    while (_cursor.moveToNext()) {
                        final SavedLocation _item;
                        _item = new SavedLocation();
                        final String _tmpUuid;
                        _tmpUuid = _cursor.getString(_cursorIndexOfUuid);
                        _item.uuid = _tmpUuid;
                        final String _tmpLocationName;
                        _tmpLocationName = _cursor.getString(_cursorIndexOfLocationName);
                        _item.locationName = _tmpLocationName;
                        final double _tmpLatitude;
                        _tmpLatitude = _cursor.getDouble(_cursorIndexOfLatitude);
                        _item.latitude = _tmpLatitude;
                        final double _tmpLongitude;
                        _tmpLongitude = _cursor.getDouble(_cursorIndexOfLongitude);
                        _item.longitude = _tmpLongitude;
                        final String _tmpPlaceName;
                        _tmpPlaceName = _cursor.getString(_cursorIndexOfPlaceName);
                        _item.placeName = _tmpPlaceName;
                        final String _tmpAddressLine;
                        _tmpAddressLine = _cursor.getString(_cursorIndexOfAddressLine);
                        _item.addressLine = _tmpAddressLine;
                        final int _tmpDescriptor;
                        _tmpDescriptor = _cursor.getInt(_cursorIndexOfDescriptor);
                        _item.descriptor = _tmpDescriptor;
                        final long _tmpEpochTimeInserted;
                        _tmpEpochTimeInserted = _cursor.getLong(_cursorIndexOfEpochTimeInserted);
                        _item.epochTimeInserted = _tmpEpochTimeInserted;
                        _result.add(_item);
                    }
                    return _result;
                } finally {
                    _cursor.close();
                }
            }

            @Override
            public void finalize() {
                _statement.release();
            }
        });
    }

    @Override
    public Flowable<List<SavedLocation>> observeByAddress(String placeName, int n) {
        // The pattern is used as given, with no % added, so a plain address matches only itself
        // while "%Main St%" matches any address containing that text. SQLite's LIKE ignores ASCII
        // case by default, and rows with NULL addressLine never match.
        final String _sql = "SELECT * FROM savedLocation WHERE addressLine LIKE ? ORDER BY epochTimeInserted DESC LIMIT ?";
        final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 2);
        int _argIndex = 1;
        // A null pattern is bound as NULL; LIKE NULL is never true, so every emission is an empty
        // list.
        if (placeName == null) {
            _statement.bindNull(_argIndex);
        } else {
            _statement.bindString(_argIndex, placeName);
        }
        // The limit fills the second placeholder, after the pattern.
        _argIndex = 2;
        _statement.bindLong(_argIndex, n);
        return RxRoom.createFlowable(__db, new String[]{"savedLocation"}, new Callable<List<SavedLocation>>() {
            @Override
            public List<SavedLocation> call() throws Exception {
                final Cursor _cursor = DBUtil.query(__db, _statement, false);
                try {
                    final int _cursorIndexOfUuid = CursorUtil.getColumnIndexOrThrow(_cursor, "uuid");
                    final int _cursorIndexOfLocationName = CursorUtil.getColumnIndexOrThrow(_cursor, "locationName");
                    final int _cursorIndexOfLatitude = CursorUtil.getColumnIndexOrThrow(_cursor, "latitude");
                    final int _cursorIndexOfLongitude = CursorUtil.getColumnIndexOrThrow(_cursor, "longitude");
                    final int _cursorIndexOfPlaceName = CursorUtil.getColumnIndexOrThrow(_cursor, "placeName");
                    final int _cursorIndexOfAddressLine = CursorUtil.getColumnIndexOrThrow(_cursor, "addressLine");
                    final int _cursorIndexOfDescriptor = CursorUtil.getColumnIndexOrThrow(_cursor, "descriptor");
                    final int _cursorIndexOfEpochTimeInserted = CursorUtil.getColumnIndexOrThrow(_cursor, "epochTimeInserted");
                    final List<SavedLocation> _result = new ArrayList<SavedLocation>(_cursor.getCount());
                    while (_cursor.moveToNext()) {
                        final SavedLocation _item;
                        _item = new SavedLocation();
                        final String _tmpUuid;
                        _tmpUuid = _cursor.getString(_cursorIndexOfUuid);
                        _item.uuid = _tmpUuid;
                        final String _tmpLocationName;
                        _tmpLocationName = _cursor.getString(_cursorIndexOfLocationName);
                        _item.locationName = _tmpLocationName;
                        final double _tmpLatitude;
                        _tmpLatitude = _cursor.getDouble(_cursorIndexOfLatitude);
                        _item.latitude = _tmpLatitude;
                        final double _tmpLongitude;
                        _tmpLongitude = _cursor.getDouble(_cursorIndexOfLongitude);
                        _item.longitude = _tmpLongitude;
                        final String _tmpPlaceName;
                        _tmpPlaceName = _cursor.getString(_cursorIndexOfPlaceName);
                        _item.placeName = _tmpPlaceName;
                        final String _tmpAddressLine;
                        _tmpAddressLine = _cursor.getString(_cursorIndexOfAddressLine);
                        _item.addressLine = _tmpAddressLine;
                        final int _tmpDescriptor;
                        _tmpDescriptor = _cursor.getInt(_cursorIndexOfDescriptor);
                        _item.descriptor = _tmpDescriptor;
                        final long _tmpEpochTimeInserted;
                        _tmpEpochTimeInserted = _cursor.getLong(_cursorIndexOfEpochTimeInserted);
                        _item.epochTimeInserted = _tmpEpochTimeInserted;
                        _result.add(_item);
                    }
                    return _result;
                } finally {
                    _cursor.close();
                }
            }

            @Override
            public void finalize() {
                _statement.release();
            }
        });
    }

    @Override
    public void resetHome() {
        this.__db.assertNotSuspendingTransaction();
        // The shared statement is acquired before the transaction and released in finally after it
        // ends, so it goes back to its holder even if the update throws.
        final SupportSQLiteStatement _stmt = this.__preparedStmtOfResetTemporary.acquire();
        this.__db.beginTransaction();
        try {
            // Two descriptor 0 rows, for example, become descriptor 2 with an empty name. They
            // keep their old epochTimeInserted, so observeLatest places them by that time, not at
            // the top. The changed-row count is discarded.
            _stmt.executeUpdateDelete();
            this.__db.setTransactionSuccessful();
        } finally {
            this.__db.endTransaction();
            this.__preparedStmtOfResetTemporary.release(_stmt);
        }
    }

    @Override
    public void resetWork() {
        this.__db.assertNotSuspendingTransaction();
        // Same as resetHome, but for descriptor 1.
        final SupportSQLiteStatement _stmt = this.__preparedStmtOfResetPending.acquire();
        this.__db.beginTransaction();
        try {
            // Only descriptor 1 rows change; rows already at descriptor 2 are left untouched.
            _stmt.executeUpdateDelete();
            this.__db.setTransactionSuccessful();
        } finally {
            this.__db.endTransaction();
            // Released after endTransaction, so a failed update still returns the statement.
            this.__preparedStmtOfResetPending.release(_stmt);
        }
    }

    @Override
    public void deleteHome() {
        this.__db.assertNotSuspendingTransaction();
        final SupportSQLiteStatement _stmt = this.__preparedStmtOfDeleteTemporary.acquire();
        this.__db.beginTransaction();
        try {
            // Removes every descriptor 0 row; when there are none, nothing changes and the empty
            // transaction still commits.
            _stmt.executeUpdateDelete();
            this.__db.setTransactionSuccessful();
        } finally {
            this.__db.endTransaction();
            this.__preparedStmtOfDeleteTemporary.release(_stmt);
        }
    }

    @Override
    public void deleteWork() {
        this.__db.assertNotSuspendingTransaction();
        // Same as deleteHome, but for descriptor 1.
        final SupportSQLiteStatement _stmt = this.__preparedStmtOfDeletePending.acquire();
        this.__db.beginTransaction();
        try {
            // Every descriptor 1 row goes, whatever its name, place or timestamp; the row count is
            // discarded.
            _stmt.executeUpdateDelete();
            this.__db.setTransactionSuccessful();
        } finally {
            this.__db.endTransaction();
            // Released after endTransaction, so a failed delete still returns the statement.
            this.__preparedStmtOfDeletePending.release(_stmt);
        }
    }
}
