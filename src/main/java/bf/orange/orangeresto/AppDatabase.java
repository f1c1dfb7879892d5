package bf.orange.orangeresto;

import android.arch.persistence.room.Database;
import android.arch.persistence.room.RoomDatabase;

import bf.orange.orangeresto.dao.HistoryDao;
import bf.orange.orangeresto.dao.RestaurantDao;
import bf.orange.orangeresto.entities.History;
import bf.orange.orangeresto.entities.Restaurant;

/**
 * Local cache of the restaurants and of the payment history.
 */
@Database(entities = {Restaurant.class, History.class}, version = 1, exportSchema = false)
public abstract class AppDatabase extends RoomDatabase {

    public abstract RestaurantDao restaurantDao();

    public abstract HistoryDao historyDao();
}
