package pellerex.transportapi.providers.persistence;

import androidx.room.Database;
import androidx.room.RoomDatabase;

/**
 * Token cache of the CrossProcessCache provider. Room loads the generated TokenDatabase_Impl by name.
 */
@Database(entities = {TokenEntity.class}, version = 1)
public abstract class TokenDatabase extends RoomDatabase {
    public abstract TokenEntityDao tokenDao();
}
