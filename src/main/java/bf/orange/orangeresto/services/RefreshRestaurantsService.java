package bf.orange.orangeresto.services;

import bf.orange.orangeresto.App;
import bf.orange.orangeresto.entities.Restaurant;
import bf.orange.orangeresto.network.ApiService;
import bf.orange.orangeresto.utils.EmployeeManager;

import java.util.List;

import retrofit2.Call;

/**
 * Fetches the employee's restaurants into Room, replacing the rows with the same id.
 */
public class RefreshRestaurantsService extends RefreshService<List<Restaurant>> {

    public RefreshRestaurantsService() {
        super("RefreshRestaurantsService");
    }

    @Override
    Call<List<Restaurant>> call(ApiService service) {
        return service.getRestaurants(EmployeeManager.getInstance(getSharedPreferences("prefs", MODE_PRIVATE)).getEmployee().getTelephone());
    }

    @Override
    void store(List<Restaurant> restaurants) {
        App.db.restaurantDao().insertAll(restaurants.toArray(new Restaurant[0]));
    }
}
