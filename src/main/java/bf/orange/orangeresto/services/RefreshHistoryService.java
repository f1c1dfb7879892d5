package bf.orange.orangeresto.services;

import android.app.IntentService;
import android.content.Intent;
import android.util.Log;

import bf.orange.orangeresto.App;
import bf.orange.orangeresto.entities.History;
import bf.orange.orangeresto.network.ApiService;
import bf.orange.orangeresto.network.RetrofitBuilder;
import bf.orange.orangeresto.utils.TokenManager;

import java.io.IOException;
import java.util.List;

import retrofit2.Response;

/**
 * Fetches the employee's payment history into Room, replacing the rows with the same id.
 */
public class RefreshHistoryService extends IntentService {
    private static final String TAG = "RefreshHistoryService";

    public RefreshHistoryService() {
        super(TAG);
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        ApiService service = RetrofitBuilder.createServiceWithAuth(ApiService.class,
                TokenManager.getInstance(getSharedPreferences("prefs", MODE_PRIVATE)));
        try {
            Response<List<History>> response = service.getHistory().execute();
            if (response.isSuccessful()) {
                App.db.historyDao().insertAll(response.body().toArray(new History[0]));
            }
        } catch (IOException e) {
            Log.w(TAG, "history not refreshed", e);
        }
    }
}
