package bf.orange.orangeresto.entities;

import android.arch.persistence.room.Entity;
import android.arch.persistence.room.PrimaryKey;

/**
 * Room entity in table "restaurant". Field names are both the JSON keys and the column names.
 */
@Entity(tableName = "restaurant")
public class Restaurant {

    @PrimaryKey
    public int id;

    public String name;

    public String telephone;

    public String city;

    /**
     * File name of the photo, appended to Constants.ORESTO_PHOTO_URL.
     */
    public String image;

    public String getName() {
        return name;
    }

    public String getTelephone() {
        return telephone;
    }

    public String getImage() {
        return image;
    }
}
