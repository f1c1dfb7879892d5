/*
 * Room entity for the "history" table, one row per meal purchase, keyed by an int id. It stores
 * the restaurant's telephone and name, the ticket count, the payment date and time as strings, and
 * a photo string. Room maps the public fields to columns, while the getters and setters give
 * snake_case accessors. HistoryAdapter reads the name, tickets, date and time. id has no getter or
 * setter, so it is read and set through the field.
 */
package bf.orange.orangeresto.entities;

import android.arch.persistence.room.Entity;
import android.arch.persistence.room.PrimaryKey;
import android.support.annotation.NonNull;

@Entity(tableName = "history")
public class History {

    @PrimaryKey
    @NonNull
    public int id;

    public String restaurant_telephone;

    public String restaurant_name;

    public int tickets;

    public String payment_date;

    public String payment_time;

    public String photo;

    /**
     * No-argument constructor, the only one, used to create instances before the fields are
     * filled.
     */
    public History() {
    }

    public String getRestaurant_telephone() {
        return restaurant_telephone;
    }

    public void setRestaurant_telephone(String restaurant_telephone) {
        this.restaurant_telephone = restaurant_telephone;
    }

    public String getRestaurant_name() {
        return restaurant_name;
    }

    public void setRestaurant_name(String restaurant_name) {
        this.restaurant_name = restaurant_name;
    }

    public int getTickets() {
        return tickets;
    }

    public void setTickets(int tickets) {
        this.tickets = tickets;
    }

    public String getPayment_date() {
        return payment_date;
    }

    public void setPayment_date(String payment_date) {
        this.payment_date = payment_date;
    }

    public String getPayment_time() {
        return payment_time;
    }

    public void setPayment_time(String payment_time) {
        this.payment_time = payment_time;
    }


    public String getPhoto() {
        return photo;
    }

    public void setPhoto(String photo) {
        this.photo = photo;
    }

    /**
     * Prints every field, id included.
     */
    @Override
    public String toString() {
        return "History{" +
                "id=" + id +
                ", restaurant_telephone='" + restaurant_telephone + '\'' +
                ", restaurant_name='" + restaurant_name + '\'' +
                ", tickets=" + tickets +
                ", payment_date='" + payment_date + '\'' +
                ", payment_time='" + payment_time + '\'' +
                ", photo='" + photo + '\'' +
                '}';
    }
}
