/*
 * Checks two data paths without any screen. A Retrofit service built with the stored token sends
 * it as a Bearer header, and a 422 error body is parsed into per-field messages. The restaurant
 * DAO returns only the requested city's rows and replaces a row inserted again under the same id.
 */
package bf.orange.orangeresto;

import static org.junit.Assert.assertEquals;

import bf.orange.orangeresto.entities.ApiError;
import bf.orange.orangeresto.entities.Restaurant;
import bf.orange.orangeresto.network.ApiService;
import bf.orange.orangeresto.network.RetrofitBuilder;
import bf.orange.orangeresto.utils.TokenManager;
import bf.orange.orangeresto.utils.Utils;

import android.content.Context;

import java.util.List;

import org.junit.Test;

import retrofit2.Response;

public class DataTest extends AppTestBase {

    @Test
    public void authenticatedCallCarriesTheStoredTokenAnd422BecomesApiError() throws Exception {
        // Stores "token-1", which the token manager then hands to the authenticated service.
        signIn(3);
        answer("/api/password", 422, "{\"message\":\"invalide\",\"errors\":{\"new_password\":[\"trop court\"]}}");
        ApiService service = RetrofitBuilder.createServiceWithAuth(ApiService.class,
                TokenManager.getInstance(context().getSharedPreferences("prefs", Context.MODE_PRIVATE)));

        // execute() runs the call synchronously on the test thread, so the 422 reply is already in
        // the response.
        Response<?> response = service.changePassword("secret", "x").execute();

        assertEquals("Bearer token-1", request("/api/password").getHeader("Authorization"));
        // convertErrors turns the error body into an ApiError whose errors map holds a list of
        // messages for each field name.
        ApiError error = Utils.convertErrors(response.errorBody());
        assertEquals("trop court", error.getErrors().get("new_password").get(0));
    }

    @Test
    public void restaurantDaoReturnsOnlyTheAskedCityAndReplacesById() throws Exception {
        List<Restaurant> restaurants = offMainThread(() -> {
            // Koupela and Ouagadougou rows are both stored, so the city filter below has a row to
            // exclude.
            App.db.restaurantDao().insertAll(restaurant(1, "A", "Ouagadougou"), restaurant(2, "B", "Koupela"));
            // Same id 1 as before: the stored row is replaced rather than duplicated, so
            // Ouagadougou yields one row named "A2".
            App.db.restaurantDao().insertAll(restaurant(1, "A2", "Ouagadougou"));
            return App.db.restaurantDao().loadAllByCity("Ouagadougou");
        });

        assertEquals(1, restaurants.size());
        assertEquals("A2", restaurants.get(0).getName());
    }

    /**
     * Shared with LandingTest. For id 1 it gives telephone "25300001" and image "r1.png", the
     * values that purchase bodies and image requests are later checked against.
     */
    static Restaurant restaurant(int id, String name, String city) {
        Restaurant restaurant = new Restaurant();
        restaurant.id = id;
        restaurant.name = name;
        restaurant.telephone = "2530000" + id;
        restaurant.city = city;
        restaurant.image = "r" + id + ".png";
        return restaurant;
    }
}
