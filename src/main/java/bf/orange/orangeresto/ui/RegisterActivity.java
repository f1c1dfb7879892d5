package bf.orange.orangeresto.ui;

import android.content.Intent;
import android.os.Bundle;
import android.support.design.widget.TextInputLayout;
import android.support.v7.app.AppCompatActivity;
import android.widget.Button;

import bf.orange.orangeresto.R;
import bf.orange.orangeresto.entities.Employee;
import bf.orange.orangeresto.network.ApiService;
import bf.orange.orangeresto.network.RetrofitBuilder;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import java.util.HashMap;
import java.util.Map;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Registers an employee with telephone and password; success goes on as a login does.
 */
public class RegisterActivity extends AppCompatActivity {

    ApiService service;
    Call<Employee> call;

    @BindView(R.id.registration_telephone)
    TextInputLayout tilTelephone;

    @BindView(R.id.registration_password)
    TextInputLayout tilPassword;

    @BindView(R.id.registration_passwordConfirm)
    TextInputLayout tilPasswordConfirm;

    @BindView(R.id.btn_register)
    Button tilBtnRegister;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_register);

        ButterKnife.bind(this);

        service = RetrofitBuilder.createService(ApiService.class);
    }

    @OnClick(R.id.btn_register)
    void register() {
        final String telephone = tilTelephone.getEditText().getText().toString();
        final String password = tilPassword.getEditText().getText().toString();
        String passwordConfirm = tilPasswordConfirm.getEditText().getText().toString();
        tilTelephone.setError(null);
        tilPassword.setError(null);
        tilPasswordConfirm.setError(null);
        // Disabled until the answer comes, so a second tap sends no second registration.
        tilBtnRegister.setEnabled(false);

        call = service.register(telephone, password, passwordConfirm);
        call.enqueue(new Callback<Employee>() {
            @Override
            public void onResponse(Call<Employee> call, Response<Employee> response) {
                tilBtnRegister.setEnabled(true);
                if (response.isSuccessful()) {
                    LoginActivity.openConfirmation(RegisterActivity.this, response.body(), telephone, password);
                } else if (response.code() == 422) {
                    Map<String, TextInputLayout> inputs = new HashMap<>();
                    inputs.put("telephone", tilTelephone);
                    inputs.put("password", tilPassword);
                    inputs.put("password_confirmation", tilPasswordConfirm);
                    LoginActivity.showErrors(response.errorBody(), inputs);
                } else {
                    LoginActivity.showConnexionError(RegisterActivity.this);
                }
            }

            @Override
            public void onFailure(Call<Employee> call, Throwable t) {
                // Cancelled by onDestroy: the screen is gone, so no error is shown on it.
                if (call.isCanceled()) {
                    return;
                }
                tilBtnRegister.setEnabled(true);
                LoginActivity.showConnexionError(RegisterActivity.this);
            }
        });
    }

    @OnClick(R.id.go_to_login)
    void goToLogin() {
        startActivity(new Intent(this, LoginActivity.class));
        finish();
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
