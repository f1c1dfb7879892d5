/*
 * Completes sign-in by sending the employee's telephone, password and a confirmation code to the
 * API. On success it stores the returned token, starts the subscription-config refresh service,
 * saves the employee's restaurants to the local database and opens LandingActivity. The telephone
 * and password arrive as Intent extras. The code is either typed into tilApikey or filled in from
 * a ConfirmationCodeReceivedEvent, which then submits by itself. A stored access token sends the
 * user straight to LandingActivity. The pending token request is cancelled in onDestroy, and
 * EventBus events arrive only between onStart and onStop.
 */
package bf.orange.orangeresto.ui;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.support.design.widget.TextInputEditText;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

import bf.orange.orangeresto.App;
import bf.orange.orangeresto.R;
import bf.orange.orangeresto.entities.AccessToken;
import bf.orange.orangeresto.entities.ApiError;
import bf.orange.orangeresto.entities.Restaurant;
import bf.orange.orangeresto.entities.SubscriptionConfigs;
import bf.orange.orangeresto.events.ConfirmationCodeReceivedEvent;
import bf.orange.orangeresto.network.ApiService;
import bf.orange.orangeresto.network.RetrofitBuilder;
import bf.orange.orangeresto.services.RefreshSubscriptionConfigs;
import bf.orange.orangeresto.utils.EmployeeManager;
import bf.orange.orangeresto.utils.SubscriptionConfigManager;
import bf.orange.orangeresto.utils.TokenManager;
import bf.orange.orangeresto.utils.Utils;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.github.ybq.android.spinkit.style.ThreeBounce;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import okhttp3.ResponseBody;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class ConfirmationActivity extends AppCompatActivity {
    ProgressBar progressBar;
    ApiService service;
    /**
     * Set only after a successful confirm; synchronizeConfigs and synchronizeRestaurants call
     * through it, so they must run after that point.
     */
    ApiService serviceWithAuth;
    TokenManager tokenManager;
    String employeeTelephone;
    String employeePassword;
    /**
     * Held in a field so onDestroy can cancel the confirm request still in flight.
     */
    Call<AccessToken> call;
    Call<SubscriptionConfigs> callSubscriptionConfigs;
    SubscriptionConfigManager subscriptionConfigManager;
    Call<List<Restaurant>> callRestaurant;
    TextView confirmationNumValue;
    /**
     * Created with the activity on the main thread; delays the automatic submit after a code
     * arrives by event.
     */
    private Handler handler = new Handler();
    private static final String TAG = "ConfirmationActivity";

    @BindView(R.id.til_apikey)
    TextInputEditText tilApikey;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_confirmation);

        ButterKnife.bind(this);

        // Both managers read the same private "prefs" file, which EmployeeManager also uses in
        // synchronizeRestaurants.
        tokenManager = TokenManager.getInstance(getSharedPreferences("prefs", MODE_PRIVATE));
        subscriptionConfigManager = SubscriptionConfigManager.getInstance(getSharedPreferences("prefs",MODE_PRIVATE));

        // verification de la presence d'une ancienne session
        if (tokenManager.getToken().getAccessToken() != null) {
            // A non-null stored access token counts as an existing session, so LandingActivity
            // opens and this activity finishes.
            startActivity(new Intent(this, LandingActivity.class));
            overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
            finish();
        }

        // recuperation de l'indicateur de chargement
        progressBar = findViewById(R.id.confirm_spin_kit);
        // ajout du style au composant
        ThreeBounce threeBounce = new ThreeBounce();
        progressBar.setIndeterminateDrawable(threeBounce);

        // create an instance of the ApiService
        service = RetrofitBuilder.createService(ApiService.class);

        // On recupere le num de telephone et le mot de passe de l'employé passés en parametres
        employeeTelephone = getIntent().getStringExtra("telephone");
        // Either extra is null if the launching Intent lacks it; both are passed unchanged to
        // service.confirm.
        employeePassword = getIntent().getStringExtra("password");
        confirmationNumValue = findViewById(R.id.confirmationNumValue);
        confirmationNumValue.setText(employeeTelephone);
    }

    @OnClick(R.id.btn_confirm)
    void confirm() {
        /* get the value from the form fields */
        final String apikey = tilApikey.getText().toString();

        // Clears an error left by an earlier attempt before the new request starts.
        tilApikey.setError(null);

        progressBar.setVisibility(View.VISIBLE);

        call = service.confirm(employeeTelephone, employeePassword, apikey);

        // Retrofit delivers these callbacks on the Android main thread, so the views are updated
        // directly.
        call.enqueue(new Callback<AccessToken>() {
            @Override
            public void onResponse(Call<AccessToken> call, Response<AccessToken> response) {
                if (response.isSuccessful()) {

                    // replace any stored token with the new one
                    tokenManager.deleteToken();
                    tokenManager.saveToken(response.body());
                    // Built after saveToken and given tokenManager, which now holds the new token
                    // for authenticated requests.
                    serviceWithAuth = RetrofitBuilder.createServiceWithAuth(ApiService.class, tokenManager);

                    // synchronisation de la configuration de l'abonnement
                    Intent intent = new Intent(getApplicationContext(), RefreshSubscriptionConfigs.class);
                    startService(intent);
                    // The spinner stays visible through the restaurant load: it is hidden only if
                    // that load fails, and on success the activity finishes.
                    synchronizeRestaurants();

                } else if (response.code() == 422) {
                    // A 422 status carries field validation errors, which handleErrors shows under
                    // the code input.
                    progressBar.setVisibility(View.INVISIBLE);
                    handleErrors(response.errorBody());
                } else {
                    // Any other error status shows LoginActivity's generic connection error.
                    progressBar.setVisibility(View.INVISIBLE);
                    LoginActivity.showConnexionError(ConfirmationActivity.this);
                }
            }

            @Override
            public void onFailure(Call<AccessToken> call, Throwable t) {
                // Cancelled by onDestroy: the screen is gone, so no error is shown on it.
                if (call.isCanceled()) {
                    return;
                }
                progressBar.setVisibility(View.INVISIBLE);
                LoginActivity.showConnexionError(ConfirmationActivity.this);
            }
        });
    }

    /**
     * Parses the error body with Utils.convertErrors and shows nothing if that gives null. Only
     * the first message under the "apikey" key is set on the field, and other keys are ignored.
     * For example, {apikey: [a, b], telephone: [c]} shows only a.
     */
    private void handleErrors(ResponseBody response) {
        ApiError apiError = Utils.convertErrors(response);
        if (apiError != null) {
            Map<String, List<String>> errors = apiError.getErrors();
            for (Map.Entry<String, List<String>> error : errors.entrySet()) {
                if (error.getKey().equals("apikey")) {
                    tilApikey.setError(error.getValue().get(0));
                }
            }
        }
    }


    @Override
    protected void onDestroy() {
        super.onDestroy();
        // After cancel, the confirm callback's onFailure sees isCanceled and returns, so no views
        // are touched on a destroyed screen.
        if (call != null) {
            call.cancel();
            call = null;
        }
    }

    /**
     * Needs serviceWithAuth from a successful confirm. A successful response replaces the stored
     * subscription configs with the body. An error status or a failure leaves the stored configs
     * as they were.
     */
    public void synchronizeConfigs() {
        callSubscriptionConfigs = serviceWithAuth.getSubscriptionConfigs();
        callSubscriptionConfigs.enqueue(new Callback<SubscriptionConfigs>() {
            @Override
            public void onResponse(Call<SubscriptionConfigs> call, Response<SubscriptionConfigs> response) {
                if (response.isSuccessful()) {
                    subscriptionConfigManager.deleteSubscriptionConfigs();
                    subscriptionConfigManager.saveSubscriptionConfigs(response.body());
                }
            }

            @Override
            public void onFailure(Call<SubscriptionConfigs> call, Throwable t) {

            }
        });
    }

    /**
     * Asks for the restaurants of the telephone held by EmployeeManager, not the employeeTelephone
     * extra, and uses the authenticated service. On success the list is saved in the background
     * and LandingActivity opens without waiting for the save. On an error status or a network
     * failure, the spinner is hidden and the connection error is shown.
     */
    public void synchronizeRestaurants() {

        EmployeeManager employeeManager = EmployeeManager.getInstance(getSharedPreferences("prefs", MODE_PRIVATE));
        String employeePhoneNumber = employeeManager.getEmployee().getTelephone();
        callRestaurant = serviceWithAuth.getRestaurants(employeePhoneNumber);
        callRestaurant.enqueue(new Callback<List<Restaurant>>() {
            @Override
            public void onResponse(Call<List<Restaurant>> call, Response<List<Restaurant>> response) {
                if (response.isSuccessful()) {
                    ArrayList<Restaurant> apirestaurants = new ArrayList<Restaurant>(response.body());
                    saveAllRestaurants(apirestaurants);

                    startActivity(new Intent(ConfirmationActivity.this, LandingActivity.class));
                    overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
                    finish();
                } else {
                    progressBar.setVisibility(View.INVISIBLE);
                    LoginActivity.showConnexionError(ConfirmationActivity.this);
                }
            }

            @Override
            public void onFailure(Call<List<Restaurant>> call, Throwable t) {
                progressBar.setVisibility(View.INVISIBLE);
                LoginActivity.showConnexionError(ConfirmationActivity.this);
            }
        });
    }

    /**
     * Hands the writes to AsyncTask's shared background executor and returns at once, before any
     * insert finishes. Each restaurant is written with its own insertAll call, and an empty list
     * writes nothing.
     */
    public void saveAllRestaurants(final ArrayList<Restaurant> apiRestaurants) {
        AsyncTask.execute(new Runnable() {
            @Override
            public void run() {
                for (Restaurant apiRestaurant : apiRestaurants) {
                    App.db.restaurantDao().insertAll(apiRestaurant);
                }
            }
        });
    }

    @Override
    public void finish() {
        super.finish();
        // Called after super.finish so that each exit from this activity uses the left/right slide
        // pair.
        overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_right);
    }


    /**
     * Runs on the main thread because it writes to tilApikey.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onConfirmationCodeReceived(ConfirmationCodeReceivedEvent event) {
        // Set Received confirmation code
        tilApikey.setText(event.getVerificationCode());

        // call the confirm method
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                // confirm reads the code back from tilApikey, so the text just set is what gets
                // sent, 100 ms after the event.
                confirm();
            }
        }, 100L);
    }

    @Override
    public void onStart() {
        super.onStart();
        // Registered in onStart and removed in onStop, so each start adds one registration and
        // each stop removes it.
        EventBus.getDefault().register(this);
    }

    @Override
    public void onStop() {
        super.onStop();
        EventBus.getDefault().unregister(this);
    }

}
