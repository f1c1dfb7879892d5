package bf.orange.orangeresto.dao;

import android.arch.persistence.room.Dao;
import android.arch.persistence.room.Insert;
import android.arch.persistence.room.OnConflictStrategy;
import android.arch.persistence.room.Query;

import bf.orange.orangeresto.entities.Restaurant;

import java.util.List;

@Dao
public interface RestaurantDao {

    /**
     * A restaurant already stored under the same id is replaced.
     */
    @Insert(onConflict = OnConflictStrategy.REPLACE)
    void insertAll(Restaurant... restaurants);

    @Query("SELECT * FROM restaurant WHERE city = :city")
    List<Restaurant> loadAllByCity(String city);
}
