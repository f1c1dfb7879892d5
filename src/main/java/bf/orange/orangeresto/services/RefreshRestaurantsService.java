package bf.orange.orangeresto.services;

import android.app.IntentService;
import android.content.Intent;
import android.util.Log;

import bf.orange.orangeresto.App;
import bf.orange.orangeresto.entities.Restaurant;
import bf.orange.orangeresto.network.ApiService;
import bf.orange.orangeresto.network.RetrofitBuilder;
import bf.orange.orangeresto.utils.EmployeeManager;
import bf.orange.orangeresto.utils.TokenManager;

import java.io.IOException;
import java.util.List;

import retrofit2.Response;

/**
 * Fetches the employee's restaurants into Room, replacing the rows with the same id.
 */
public class RefreshRestaurantsService extends IntentService {
    private static final String TAG = "RefreshRestaurantsServ";

    public RefreshRestaurantsService() {
        super(TAG);
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        ApiService service = RetrofitBuilder.createServiceWithAuth(ApiService.class,
                TokenManager.getInstance(getSharedPreferences("prefs", MODE_PRIVATE)));
        String telephone = EmployeeManager.getInstance(getSharedPreferences("prefs", MODE_PRIVATE)).getEmployee().getTelephone();
        try {
            Response<List<Restaurant>> response = service.getRestaurants(telephone).execute();
            if (response.isSuccessful()) {
                App.db.restaurantDao().insertAll(response.body().toArray(new Restaurant[0]));
            }
        } catch (IOException e) {
            Log.w(TAG, "restaurants not refreshed", e);
        }
    }
}
