/*
 * Shows the logged-in employee's ticket count and last update time, hosts a RestaurantFragment,
 * and lets the user buy tickets with a one-time code, change the password or log out. Stored
 * token, employee and subscription settings are read through singleton managers over the same
 * "prefs" shared-preferences file, and both network requests go through one ApiService built in
 * onCreate. Background services started by refreshHomeData report back through a broadcast
 * receiver that is registered only between onResume and onPause, while update events arrive
 * through EventBus between onStart and onStop. Pending subscribe and password calls are kept in
 * fields so onDestroy can cancel them, and their callbacks return early on that cancellation.
 */
package bf.orange.orangeresto;

import android.Manifest;
import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.support.design.widget.TextInputEditText;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.FragmentManager;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import bf.orange.orangeresto.entities.ApiError;
import bf.orange.orangeresto.entities.Employee;
import bf.orange.orangeresto.entities.OrangeResponse;
import bf.orange.orangeresto.entities.SubscriptionConfigs;
import bf.orange.orangeresto.events.UpdateOrestoEvent;
import bf.orange.orangeresto.network.ApiService;
import bf.orange.orangeresto.network.RetrofitBuilder;
import bf.orange.orangeresto.services.RefreshSubscriptionConfigs;
import bf.orange.orangeresto.services.RefreshTicketsService;
import bf.orange.orangeresto.services.UpdateVersionService;
import bf.orange.orangeresto.ui.LoginActivity;
import bf.orange.orangeresto.ui.RestaurantFragment;
import bf.orange.orangeresto.utils.Constants;
import bf.orange.orangeresto.utils.EmployeeManager;
import bf.orange.orangeresto.utils.SubscriptionConfigManager;
import bf.orange.orangeresto.utils.TokenManager;
import bf.orange.orangeresto.utils.UpdateOresto;
import bf.orange.orangeresto.utils.Utils;

import butterknife.ButterKnife;
import butterknife.OnClick;

import cn.pedant.SweetAlert.SweetAlertDialog;

import com.github.ybq.android.spinkit.style.ThreeBounce;

import java.util.List;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class HomeActivity extends AppCompatActivity {
    private static final String TAG = "HomeActivity";

    /**
     * Static and public, so it holds the fragment manager of whichever HomeActivity ran onCreate
     * last; it is assigned just before the fragment transaction that uses it.
     */
    public static FragmentManager fragmentManager;

    ApiService service;
    TokenManager tokenManager;
    EmployeeManager employeeManager;
    SubscriptionConfigManager subscriptionConfigManager;
    Employee employee;
    /**
     * Loaded once in onCreate; the subscribe request takes its amount from this snapshot, while
     * the dialog text reads fresh values from subscriptionConfigManager each time it opens.
     */
    SubscriptionConfigs subscriptionConfigs;

    /**
     * Fields rather than locals because the subscribe callback enables the button and hides the
     * spinner after onClick has returned; each opening of the dialog rebinds them to the new
     * dialog's views.
     */
    Button mSubscribe;

    TextView homeTicketsCount;
    TextView homeLastUpdate;
    ImageView reloadButton;
    ProgressBar progressBar;

    // Network calls
    Call<OrangeResponse> callChangePassword;
    /**
     * Held so onDestroy can cancel requests still in flight; each click overwrites the field with
     * the newest call of that kind.
     */
    Call<Employee> callSubscribe;


    /**
     * Registered in onResume and released in onPause, so broadcasts sent while the screen is
     * paused are not delivered here; the extras bundle, which may be null, goes straight to
     * handleResult.
     */
    private BroadcastReceiver receiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            Bundle bundle = intent.getExtras();
            handleResult(bundle);
        }
    };

    /**
     * Offers to download the new version of the app when an update event is posted.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onUpdateOrestoEvent(UpdateOrestoEvent event) {
        // ThreadMode.MAIN delivers the event on the main thread, where the dialog must be built;
        // events arrive only while the activity is registered, between onStart and onStop.
        new AlertDialog.Builder(this)
                .setTitle(getResources().getString(R.string.versioning_dialog_title))
                .setMessage(getResources().getString(R.string.versioning_dialog_message))
                .setIcon(R.drawable.ic_launcher)
                .setPositiveButton(
                        getResources().getString(R.string.versioning_dialog_confirm),
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int whichButton) {
                                // UpdateOresto gets the activity in its constructor and the
                                // application context through setContext before execute starts it
                                // with the fixed update URL.
                                UpdateOresto updateOresto = new UpdateOresto(HomeActivity.this);
                                updateOresto.setContext(getApplicationContext());
                                updateOresto.execute(Constants.UPDATE_VERSION_URL);
                            }
                        }
                )
                .setNegativeButton(getResources().getString(R.string.versioning_dialog_cancel),
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int whichButton) {
                                // Stores 10 under VERSIONING_COUNTER in the same "prefs" file the
                                // managers use; commit() writes synchronously before the click
                                // handler returns.
                                HomeActivity.this.getSharedPreferences("prefs", Context.MODE_PRIVATE).edit().putInt("VERSIONING_COUNTER", 10).commit();
                            }
                        }
                ).show();
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_home);
        // Has to follow setContentView, because the binding looks up btnUpdateData in the inflated
        // layout and throws if it is not there.
        ButterKnife.bind(this);

        // Prepare the preferences manager
        tokenManager = TokenManager.getInstance(getSharedPreferences("prefs", Context.MODE_PRIVATE));

        // Redirect to login if token is empty
        if (tokenManager.getToken().getAccessToken() == null) {
            // With no access token the user is sent to LoginActivity; finish() does not end this
            // method, so the rest of onCreate still runs afterwards.
            startActivity(new Intent(this, LoginActivity.class));
            overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
            // Finish this activity
            finish();
        }

        // One service instance per activity, shared by the subscribe and change-password requests.
        service = RetrofitBuilder.createServiceWithAuth(ApiService.class, tokenManager);

        // Looked up directly; of these only btnUpdateData is also wired by the ButterKnife
        // binding, for its click.
        homeTicketsCount = findViewById(R.id.homeTiketsCount);
        homeLastUpdate = findViewById(R.id.homeLastUpdate);
        reloadButton = findViewById(R.id.btnUpdateData);

        // Refresh the home page stats
        refreshHomeData();

        // Start the RestaurantFragment
        fragmentManager = getSupportFragmentManager();

        // Only add the fragment if the layout has the restaurant container
        if (findViewById(R.id.homeRestaurantContainer) != null) {

            // However, if we're being restored from a previous state, the restored fragment is already there and adding another would overlap it.
            if (savedInstanceState == null) {
                // Prepare and start the fragment
                RestaurantFragment restaurantFragment = new RestaurantFragment();
                fragmentManager.beginTransaction().add(R.id.homeRestaurantContainer, restaurantFragment).commit();
            }

        }

        subscriptionConfigManager  = SubscriptionConfigManager.getInstance(getSharedPreferences("prefs", Context.MODE_PRIVATE));
        employeeManager     = EmployeeManager.getInstance(getSharedPreferences("prefs", Context.MODE_PRIVATE));
        // Putting the employee info in place
        employee = employeeManager.getEmployee();
        subscriptionConfigs = subscriptionConfigManager.getSubscriptionConfigs();
        // Appending "" turns the ticket count into a String; passing the int to setText would
        // instead be read as a string resource ID.
        homeTicketsCount.setText(employee.getTickets() + "");
        homeLastUpdate.setText(employee.getLastupdate());

        // Each press inflates a fresh subscription dialog and points mSubscribe and progressBar at
        // its views, replacing those of any earlier dialog.
        Button btn_subscribe = findViewById(R.id.btn_subscribe);
        btn_subscribe.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                android.support.v7.app.AlertDialog.Builder mDialog = new android.support.v7.app.AlertDialog.Builder(HomeActivity.this);
                View mDialogView    = HomeActivity.this.getLayoutInflater().inflate(R.layout.dialog_subscription, null);
                EditText mOTP       = mDialogView.findViewById(R.id.subscriptionCodeOTP);
                TextView mAmount    = mDialogView.findViewById(R.id.subscriptionAmount);
                TextView mTickets   = mDialogView.findViewById(R.id.subscriptionTickets);
                TextView mTelephone = mDialogView.findViewById(R.id.subscribeEmployeeTelephone);
                TextView mMessage   = mDialogView.findViewById(R.id.subscriptionErrorMessage);

                // Amount and ticket count come from the stored subscription configs as they are
                // when the dialog opens.
                mAmount.setText(subscriptionConfigManager.getSubscriptionConfigs().getAmount()+"");
                mTickets.setText(subscriptionConfigManager.getSubscriptionConfigs().getTickets()+"");
                mTelephone.setText(employee.getTelephone());
                // Starts empty; a 422 response from the subscribe request writes its field error
                // here.
                mMessage.setText("");

                mSubscribe = mDialogView.findViewById(R.id.subscribeOk);
                Button generateOtp = mDialogView.findViewById(R.id.generateOtpBtn);
                Button mCancel = mDialogView.findViewById(R.id.subscribeCancel);
                progressBar = mDialogView.findViewById(R.id.subscriptionSpinkit);
                // ThreeBounce becomes the spinner's indeterminate drawable; the spinner is made
                // visible when a request starts and invisible when it ends.
                ThreeBounce threeBounce = new ThreeBounce();
                progressBar.setIndeterminateDrawable(threeBounce);

                mDialog.setView(mDialogView);
                final android.support.v7.app.AlertDialog dialog = mDialog.create();
                dialog.show();

                mSubscribe.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // Disabling the button before enqueue stops a second request while one is
                        // pending; every outcome except cancellation re-enables it.
                        mSubscribe.setEnabled(false);
                        progressBar.setVisibility(View.VISIBLE);
                        // Sends the employee's phone number, the typed one-time code and the
                        // amount from the subscriptionConfigs snapshot taken in onCreate.
                        callSubscribe = service.subscribe(employee.getTelephone(), mOTP.getText().toString(), subscriptionConfigs.getAmount());
                        callSubscribe.enqueue(new Callback<Employee>() {
                            @Override
                            public void onResponse(Call<Employee> call, Response<Employee> response) {
                                // On success the returned employee replaces the stored one and is
                                // read back through the manager, so the views show what was saved.
                                if(response.isSuccessful()) {
                                    // Saving the tickets received
                                    employeeManager.saveEmployee(response.body());
                                    employee = employeeManager.getEmployee();
                                    homeTicketsCount.setText(employee.getTickets()+"");
                                    homeLastUpdate.setText(employee.getLastupdate());
                                    // Close the alert dialog
                                    dialog.dismiss();
                                    // Refresh the home data
                                    refreshHomeData();
                                    // Show the success alert dialog
                                    new SweetAlertDialog(HomeActivity.this, SweetAlertDialog.SUCCESS_TYPE)
                                            .setTitleText(getResources().getString(R.string.home_subscription_success_title))
                                            .setContentText(getResources().getString(R.string.home_subscription_success_message))
                                            .show();
                                } else if (response.code() == 422) {
                                    // A 422 keeps the dialog open; each error entry writes its
                                    // first message to mMessage, so when several fields fail only
                                    // the entry visited last stays on screen.
                                    ApiError error = Utils.convertErrors(response.errorBody());
                                    if (error != null) {
                                        for (Map.Entry<String, List<String>> entry : error.getErrors().entrySet()) {
                                            mMessage.setText(entry.getValue().get(0));
                                        }
                                    }
                                } else {
                                    // Show error message
                                    new SweetAlertDialog(HomeActivity.this, SweetAlertDialog.ERROR_TYPE)
                                            .setTitleText(getResources().getString(R.string.home_subscription_error_title))
                                            .setContentText(getResources().getString(R.string.home_subscription_error_message))
                                            .show();
                                }
                                // Runs after all three branches, including success, where the
                                // dialog is already dismissed.
                                mSubscribe.setEnabled(true);
                                progressBar.setVisibility(View.INVISIBLE);
                            }

                            @Override
                            public void onFailure(Call<Employee> call, Throwable t) {
                                // Cancelled by onDestroy: the screen is gone, so no error is shown on it.
                                if (call.isCanceled()) {
                                    return;
                                }
                                // Show error message and let the user try again
                                new SweetAlertDialog(HomeActivity.this, SweetAlertDialog.ERROR_TYPE)
                                        .setTitleText(getResources().getString(R.string.home_subscription_error_title))
                                        .setContentText(getResources().getString(R.string.home_subscription_error_message))
                                        .show();
                                mSubscribe.setEnabled(true);
                                progressBar.setVisibility(View.INVISIBLE);
                            }
                        });

                    }
                });

                generateOtp.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // Dial the USSD code that sends the OTP
                        String ussd = "*144*4*6#";
                        // Uri.encode turns '#' into %23; left raw it would start the URI fragment
                        // and be cut from the dialled number.
                        String ussdEncoded = Uri.encode(ussd);

                        Intent intent = new Intent(Intent.ACTION_CALL, Uri.parse("tel:" + ussdEncoded));
                        // ACTION_CALL needs CALL_PHONE; when it is not granted the handler returns
                        // and nothing is dialled.
                        if (ActivityCompat.checkSelfPermission(HomeActivity.this, Manifest
                                .permission.CALL_PHONE) != PackageManager.PERMISSION_GRANTED) {
                            return;
                        }
                        startActivity(intent);

                    }
                });

                mCancel.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        dialog.dismiss();
                    }
                });
            }
        });


    }

    /**
     * Called from onCreate and, through the binding, on each press of btnUpdateData.
     */
    @OnClick(R.id.btnUpdateData)
    public void refreshHomeData() {
        // Call the RefreshTicketsService Intent Service to update tickets count
        Intent i = new Intent(this, RefreshTicketsService.class);
        // The three services start independently and this method returns at once; the ticket views
        // change only when the receiver gets a broadcast whose result is 1.
        startService(i);

        // Call the RefreshSubscriptionConfigs Intent Service to update the subscription configs
        i = new Intent(this, RefreshSubscriptionConfigs.class);
        startService(i);

        // Refresh the version code
        i = new Intent(this, UpdateVersionService.class);
        startService(i);

    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.landing_menu, menu);
        // Returning true lets the inflated menu be displayed.
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        if (id == R.id.menuLogout) {
            // Logout clears the token, the employee and the subscription configs before opening
            // LoginActivity and closing this screen.
            tokenManager.deleteToken();
            employeeManager.deleteEmployee();
            subscriptionConfigManager.deleteSubscriptionConfigs();
            startActivity(new Intent(this, LoginActivity.class));
            finish();
        }

        if (id == R.id.menuChangePassword) {
            android.support.v7.app.AlertDialog.Builder mDialog = new android.support.v7.app.AlertDialog.Builder(HomeActivity.this);
            View mDialogView = getLayoutInflater().inflate(R.layout.dialog_change_password, null);
            final TextInputEditText pOldPassword = mDialogView.findViewById(R.id.passwordCurrentValue);
            final TextInputEditText pNewPassword = mDialogView.findViewById(R.id.passwordNewValue);
            Button changeButton = mDialogView.findViewById(R.id.passwordBtnChange);
            Button cancelButton = mDialogView.findViewById(R.id.passwordBtnCancel);

            mDialog.setView(mDialogView);
            final android.support.v7.app.AlertDialog dialog = mDialog.create();
            dialog.show();

            changeButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Takes both fields' text at click time with no local checks; field problems
                    // come back from the server in a 422 response.
                    callChangePassword = service.changePassword(pOldPassword.getText().toString(), pNewPassword.getText().toString());
                    callChangePassword.enqueue(new Callback<OrangeResponse>() {
                        @Override
                        public void onResponse(Call<OrangeResponse> call, Response<OrangeResponse> response) {
                            if (response.isSuccessful()) {
                                Log.w(TAG, "on Success change password");
                                // Close the alert dialog
                                dialog.dismiss();

                                // Show a success message
                                new SweetAlertDialog(HomeActivity.this, SweetAlertDialog.SUCCESS_TYPE)
                                        .setTitleText(getResources().getString(R.string.login_dialog_passwordchange_success_title))
                                        .setContentText(getResources().getString(R.string.login_dialog_passwordchange_success_message))
                                        .show();
                            } else if (response.code() == 422) {
                                Log.w(TAG, "on Failure change password 1");
                                // Only the keys "password" and "new_password" are shown, on the
                                // current and new password fields; other keys are ignored and the
                                // dialog stays open for correction.
                                ApiError error = Utils.convertErrors(response.errorBody());
                                if (error != null) {
                                    for (Map.Entry<String, List<String>> entry : error.getErrors().entrySet()) {
                                        if (entry.getKey().equals("password")) {
                                            pOldPassword.setError(entry.getValue().get(0));
                                        }
                                        if (entry.getKey().equals("new_password")) {
                                            pNewPassword.setError(entry.getValue().get(0));
                                        }
                                    }
                                }
                            } else {
                                Log.w(TAG, "on Failure change password 2");
                                // Any other HTTP status closes the dialog before the error alert
                                // appears.
                                dialog.dismiss();

                                // Show an error message
                                new SweetAlertDialog(HomeActivity.this, SweetAlertDialog.ERROR_TYPE)
                                        .setTitleText(getResources().getString(R.string.login_dialog_passwordchange_error_title))
                                        .setContentText(getResources().getString(R.string.login_dialog_passwordchange_error_message))
                                        .show();

                            }
                        }

                        @Override
                        public void onFailure(Call<OrangeResponse> call, Throwable t) {
                            // Cancelled by onDestroy: the screen is gone, so no error is shown on it.
                            if (call.isCanceled()) {
                                return;
                            }
                            // Close the alert dialog
                            dialog.dismiss();

                            // Show an error message
                            new SweetAlertDialog(HomeActivity.this, SweetAlertDialog.ERROR_TYPE)
                                    .setTitleText(getResources().getString(R.string.login_dialog_passwordchange_error_title))
                                    .setContentText(getResources().getString(R.string.login_dialog_passwordchange_error_message))
                                    .show();
                        }
                    });
                }
            });

            cancelButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    dialog.dismiss();
                }
            });

        }
        return false;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        // Cancelling delivers onFailure with isCanceled() true, which both callbacks check before
        // touching the screen; nulling drops the reference to the finished request.
        if (callSubscribe != null) {
            callSubscribe.cancel();
            callSubscribe = null;
        }
        if (callChangePassword != null) {
            callChangePassword.cancel();
            callChangePassword = null;
        }
    }

    @Override
    public void finish() {
        super.finish();
        // Applies the reverse slide on every finish, including the logout path.
        overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_right);
    }

    private void handleResult(Bundle bundle) {
        if (bundle != null) {
            // getInt returns 0 when "result" is absent, so only an explicit 1 reloads the views
            // from the stored employee.
            int result = bundle.getInt("result");
            if (result == 1) {
                homeTicketsCount.setText(employeeManager.getEmployee().getTickets()+"");
                homeLastUpdate.setText(employeeManager.getEmployee().getLastupdate());
            }
        }
    }

    @Override
    protected void onResume() {
        // Pairs with unregisterReceiver in onPause; each resume registers the receiver once more
        // for the "bf.orange.orangeresto" action.
        super.onResume();

        // Register the receiver of RefreshTicketsService to update total tickets
        registerReceiver(receiver, new IntentFilter("bf.orange.orangeresto"));
    }

    @Override
    protected void onPause() {
        // Must match the registration in onResume; unregistering a receiver that is not registered
        // throws IllegalArgumentException.
        super.onPause();

        // Unregister the receiver since no longer needed as the activity is going to pause
        unregisterReceiver(receiver);
    }

    @Override
    public void onStart() {
        super.onStart();
        // EventBus register needs at least one @Subscribe method, here onUpdateOrestoEvent;
        // unregistering in onStop stops update dialogs while the screen is hidden.
        EventBus.getDefault().register(this);
    }

    @Override
    public void onStop() {
        super.onStop();
        EventBus.getDefault().unregister(this);
    }

}
