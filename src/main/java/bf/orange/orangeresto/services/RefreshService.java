package bf.orange.orangeresto.services;

import android.app.IntentService;
import android.content.Intent;
import android.util.Log;

import bf.orange.orangeresto.network.ApiService;
import bf.orange.orangeresto.network.RetrofitBuilder;
import bf.orange.orangeresto.utils.TokenManager;

import java.io.IOException;

import retrofit2.Call;
import retrofit2.Response;

/**
 * Makes one authenticated call and stores its answer; a failure keeps what is stored.
 */
abstract class RefreshService<T> extends IntentService {

    RefreshService(String name) {
        super(name);
    }

    abstract Call<T> call(ApiService service);

    abstract void store(T answer);

    @Override
    protected void onHandleIntent(Intent intent) {
        ApiService service = RetrofitBuilder.createServiceWithAuth(ApiService.class,
                TokenManager.getInstance(getSharedPreferences("prefs", MODE_PRIVATE)));
        try {
            Response<T> response = call(service).execute();
            if (response.isSuccessful()) {
                store(response.body());
            }
        } catch (IOException e) {
            Log.w(getClass().getSimpleName(), "not refreshed", e);
        }
    }
}
