package bf.orange.orangeresto.services;

import android.app.IntentService;
import android.content.Intent;
import android.util.Log;

import bf.orange.orangeresto.entities.SubscriptionConfigs;
import bf.orange.orangeresto.network.ApiService;
import bf.orange.orangeresto.network.RetrofitBuilder;
import bf.orange.orangeresto.utils.SubscriptionConfigManager;
import bf.orange.orangeresto.utils.TokenManager;

import java.io.IOException;

import retrofit2.Response;

/**
 * Fetches the subscription config; a failure keeps the stored one.
 */
public class RefreshSubscriptionConfigs extends IntentService {
    private static final String TAG = "RefreshSubscriptionConf";

    public RefreshSubscriptionConfigs() {
        super(TAG);
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        ApiService service = RetrofitBuilder.createServiceWithAuth(ApiService.class,
                TokenManager.getInstance(getSharedPreferences("prefs", MODE_PRIVATE)));
        try {
            Response<SubscriptionConfigs> response = service.getSubscriptionConfigs().execute();
            if (response.isSuccessful()) {
                SubscriptionConfigManager subscriptionConfigManager = SubscriptionConfigManager.getInstance(getSharedPreferences("prefs", MODE_PRIVATE));
                subscriptionConfigManager.deleteSubscriptionConfigs();
                subscriptionConfigManager.saveSubscriptionConfigs(response.body());
            }
        } catch (IOException e) {
            Log.w(TAG, "subscription configs not refreshed", e);
        }
    }
}
