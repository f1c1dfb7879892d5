package bf.orange.orangeresto.services;

import android.app.IntentService;
import android.content.Intent;
import android.util.Log;

import bf.orange.orangeresto.entities.Employee;
import bf.orange.orangeresto.network.ApiService;
import bf.orange.orangeresto.network.RetrofitBuilder;
import bf.orange.orangeresto.utils.EmployeeManager;
import bf.orange.orangeresto.utils.TokenManager;

import java.io.IOException;

import retrofit2.Response;

/**
 * Fetches the employee and its tickets, stores it, then tells the open screens with a broadcast
 * of action "bf.orange.orangeresto" and result 1.
 */
public class RefreshTicketsService extends IntentService {
    private static final String TAG = "RefreshTicketsService";

    public RefreshTicketsService() {
        super(TAG);
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        ApiService service = RetrofitBuilder.createServiceWithAuth(ApiService.class,
                TokenManager.getInstance(getSharedPreferences("prefs", MODE_PRIVATE)));
        try {
            Response<Employee> response = service.getEmployee().execute();
            if (response.isSuccessful()) {
                EmployeeManager.getInstance(getSharedPreferences("prefs", MODE_PRIVATE)).saveEmployee(response.body());
                Intent result = new Intent("bf.orange.orangeresto");
                result.putExtra("result", 1);
                sendBroadcast(result);
            }
        } catch (IOException e) {
            Log.w(TAG, "tickets not refreshed", e);
        }
    }
}
