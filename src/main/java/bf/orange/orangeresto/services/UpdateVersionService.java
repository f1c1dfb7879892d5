package bf.orange.orangeresto.services;

import android.app.IntentService;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.util.Log;

import bf.orange.orangeresto.entities.OrangeResponse;
import bf.orange.orangeresto.events.UpdateOrestoEvent;
import bf.orange.orangeresto.network.ApiService;
import bf.orange.orangeresto.network.RetrofitBuilder;

import java.io.IOException;

import org.greenrobot.eventbus.EventBus;

import retrofit2.Response;

/**
 * Offers a newer version of the app through UpdateOrestoEvent. A declined offer leaves a count in
 * VERSIONING_COUNTER: that many checks pass, each lowering it by one, before the next offer.
 */
public class UpdateVersionService extends IntentService {
    private static final String TAG = "UpdateVersionService";

    public UpdateVersionService() {
        super(TAG);
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        ApiService service = RetrofitBuilder.createService(ApiService.class);
        try {
            Response<OrangeResponse> response = service.getVersion().execute();
            int installed = getPackageManager().getPackageInfo(getPackageName(), 0).versionCode;
            if (response.isSuccessful() && Integer.parseInt(response.body().getValue()) > installed) {
                SharedPreferences prefs = getSharedPreferences("prefs", MODE_PRIVATE);
                int counter = prefs.getInt("VERSIONING_COUNTER", 0);
                if (counter > 0) {
                    prefs.edit().putInt("VERSIONING_COUNTER", counter - 1).commit();
                } else {
                    EventBus.getDefault().post(new UpdateOrestoEvent());
                }
            }
        } catch (IOException | PackageManager.NameNotFoundException e) {
            Log.w(TAG, "version not checked", e);
        }
    }
}
