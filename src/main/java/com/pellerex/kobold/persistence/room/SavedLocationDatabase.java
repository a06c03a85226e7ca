/*
 * Declares the Room database at schema version 3 with the single SavedLocation entity, exported
 * schema and one DAO getter.
 */
package com.pellerex.kobold.persistence.room;

import androidx.room.Database;
import androidx.room.RoomDatabase;

import app.location.db.SavedLocation;
import app.location.db.SavedLocationDao;

@Database(entities = SavedLocation.class, version = 3, exportSchema = true)
public abstract class SavedLocationDatabase extends RoomDatabase {
    public abstract SavedLocationDao getSavedLocationDao();
}
