package bf.orange.orangeresto.ui;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.support.design.widget.TextInputLayout;
import android.support.v4.app.ActivityCompat;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.ProgressBar;

import bf.orange.orangeresto.R;
import bf.orange.orangeresto.entities.ApiError;
import bf.orange.orangeresto.entities.Employee;
import bf.orange.orangeresto.network.ApiService;
import bf.orange.orangeresto.network.RetrofitBuilder;
import bf.orange.orangeresto.utils.EmployeeManager;
import bf.orange.orangeresto.utils.TokenManager;
import bf.orange.orangeresto.utils.Utils;

import cn.pedant.SweetAlert.SweetAlertDialog;

import com.github.ybq.android.spinkit.style.ThreeBounce;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import okhttp3.ResponseBody;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Launcher: logs the employee in with telephone and password, then opens ConfirmationActivity
 * for the code sent by SMS. A stored token skips straight to LandingActivity.
 */
public class LoginActivity extends AppCompatActivity {
    private static final int RECEIVE_SMS_PERMISSION_REQUEST_CODE = 102;

    ProgressBar progressBar;
    ApiService service;
    TokenManager tokenManager;
    Call<Employee> call;
    TextInputLayout tilTelephone;
    TextInputLayout tilPassword;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_login);

        tokenManager = TokenManager.getInstance(getSharedPreferences("prefs", MODE_PRIVATE));

        // verification de la presence d'une ancienne session
        if (tokenManager.getToken().getAccessToken() != null) {
            startActivity(new Intent(this, LandingActivity.class));
            overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
            finish();
        }

        // The confirmation code is read from the SMS, which Android 6.0 and later ask the user for.
        if (ActivityCompat.checkSelfPermission(this, Manifest.permission.RECEIVE_SMS) != PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.RECEIVE_SMS}, RECEIVE_SMS_PERMISSION_REQUEST_CODE);
        }

        progressBar = findViewById(R.id.login_spin_kit);
        progressBar.setIndeterminateDrawable(new ThreeBounce());
        tilTelephone = findViewById(R.id.login_telephone);
        tilPassword = findViewById(R.id.login_password);

        service = RetrofitBuilder.createService(ApiService.class);

        findViewById(R.id.btn_login).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                login();
            }
        });
        findViewById(R.id.go_to_register).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(LoginActivity.this, RegisterActivity.class));
                overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
            }
        });
    }

    void login() {
        final String telephone = tilTelephone.getEditText().getText().toString();
        final String password = tilPassword.getEditText().getText().toString();
        tilTelephone.setError(null);
        tilPassword.setError(null);
        progressBar.setVisibility(View.VISIBLE);

        call = service.login(telephone, password);
        call.enqueue(new Callback<Employee>() {
            @Override
            public void onResponse(Call<Employee> call, Response<Employee> response) {
                progressBar.setVisibility(View.INVISIBLE);
                if (response.isSuccessful()) {
                    openConfirmation(LoginActivity.this, response.body(), telephone, password);
                } else if (response.code() == 422) {
                    Map<String, TextInputLayout> inputs = new HashMap<>();
                    inputs.put("telephone", tilTelephone);
                    inputs.put("password", tilPassword);
                    showErrors(response.errorBody(), inputs);
                } else {
                    showConnexionError(LoginActivity.this);
                }
            }

            @Override
            public void onFailure(Call<Employee> call, Throwable t) {
                // Cancelled by onDestroy: the screen is gone, so no error is shown on it.
                if (call.isCanceled()) {
                    return;
                }
                progressBar.setVisibility(View.INVISIBLE);
                showConnexionError(LoginActivity.this);
            }
        });
    }

    /**
     * Saves the answered employee (its telephone is read when the restaurants are synchronized)
     * and opens the confirmation of the code sent by SMS. A registration goes on the same way.
     */
    static void openConfirmation(Activity activity, Employee employee, String telephone, String password) {
        EmployeeManager.getInstance(activity.getSharedPreferences("prefs", MODE_PRIVATE)).saveEmployee(employee);
        Intent intent = new Intent(activity, ConfirmationActivity.class);
        intent.putExtra("telephone", telephone);
        intent.putExtra("password", password);
        activity.startActivity(intent);
        activity.overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
    }

    /**
     * Puts the first message of each field of a 422 answer on the input of the same key.
     */
    static void showErrors(ResponseBody response, Map<String, TextInputLayout> inputs) {
        ApiError apiError = Utils.convertErrors(response);
        if (apiError != null) {
            for (Map.Entry<String, List<String>> error : apiError.getErrors().entrySet()) {
                if (inputs.containsKey(error.getKey())) {
                    inputs.get(error.getKey()).setError(error.getValue().get(0));
                }
            }
        }
    }

    static void showConnexionError(Activity activity) {
        new SweetAlertDialog(activity, SweetAlertDialog.ERROR_TYPE)
                .setTitleText(activity.getResources().getString(R.string.confirm_dialog_connexion_error_title))
                .setContentText(activity.getResources().getString(R.string.confirm_dialog_connexion_error_message))
                .show();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (call != null) {
            call.cancel();
            call = null;
        }
    }
}
