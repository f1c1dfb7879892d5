/*
 * Runs the landing screen for a signed-in user. It sends users with no access token to the login
 * screen, starts the background refresh services and shows the ticket balance. A bottom tab strip
 * swaps the restaurant and history fragments, and a city spinner saves the chosen city to the
 * "prefs" shared preferences and reloads the shown fragment. Menu items log out, open a
 * subscription dialog or open a password change dialog, and both dialogs enqueue Retrofit calls
 * that onDestroy cancels. A broadcast receiver, live between onResume and onPause, updates the
 * ticket count, and EventBus events, received between onStart and onStop, raise an update prompt
 * or fill in an OTP code.
 */
package bf.orange.orangeresto.ui;

import android.Manifest;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.design.widget.TextInputEditText;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ProgressBar;
import android.widget.Spinner;
import android.widget.TextView;

import bf.orange.orangeresto.R;
import bf.orange.orangeresto.entities.ApiError;
import bf.orange.orangeresto.entities.Employee;
import bf.orange.orangeresto.entities.OrangeResponse;
import bf.orange.orangeresto.events.OTPCodeEvent;
import bf.orange.orangeresto.events.UpdateOrestoEvent;
import bf.orange.orangeresto.network.ApiService;
import bf.orange.orangeresto.network.RetrofitBuilder;
import bf.orange.orangeresto.services.RefreshHistoryService;
import bf.orange.orangeresto.services.RefreshRestaurantsService;
import bf.orange.orangeresto.services.RefreshSubscriptionConfigs;
import bf.orange.orangeresto.services.RefreshTicketsService;
import bf.orange.orangeresto.services.UpdateVersionService;
import bf.orange.orangeresto.utils.Constants;
import bf.orange.orangeresto.utils.EmployeeManager;
import bf.orange.orangeresto.utils.SubscriptionConfigManager;
import bf.orange.orangeresto.utils.TokenManager;
import bf.orange.orangeresto.utils.UpdateOresto;
import bf.orange.orangeresto.utils.Utils;

import butterknife.BindView;
import butterknife.ButterKnife;

import cn.pedant.SweetAlert.SweetAlertDialog;

import com.gigamole.navigationtabstrip.NavigationTabStrip;
import com.github.ybq.android.spinkit.style.ThreeBounce;

import java.util.Arrays;
import java.util.List;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class LandingActivity extends AppCompatActivity {
    private static final String TAG = "LandingActivity";

    /**
     * Static, so the tab listener reaches it as LandingActivity.fragmentManager; onCreate assigns
     * it, so it holds the manager of the most recently created instance.
     */
    public static FragmentManager fragmentManager;
    private NavigationTabStrip navigationTabStrip;
    private ViewPager mViewPager;
    /**
     * Kept with callChangePassword so onDestroy can cancel a request still in flight; each click
     * overwrites it, so only the latest call is cancelled.
     */
    Call<Employee> callSubscribe;
    Call<OrangeResponse> callChangePassword;
    Button mSubscribe;
    ProgressBar progressBar;
    /**
     * Assigned each time the subscription dialog is built; onOTPCodeEvent writes a received code
     * into it.
     */
    EditText mOTP;
    /**
     * Filled by ButterKnife.bind in onCreate, which must run before the spinner is first used.
     */
    @BindView(R.id.landingCity)
    Spinner spinnerCity;
    EmployeeManager employeeManager;
    TokenManager tokenManager;
    /**
     * Snapshot read once in onCreate; the subscribe request sends its telephone, and a
     * subscription that saves a new employee does not replace it.
     */
    Employee employee;

    TextView landingTicketsCount;

    ApiService service;

    FrameLayout landingActivityContainer;

    SubscriptionConfigManager subscriptionConfigManager;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_landing);

        // initUI must run first, because setUI and setListener both use the pager and tab strip it
        // looks up.
        initUI();
        setUI();
        setListener();

        ButterKnife.bind(this);


        this.tokenManager = TokenManager.getInstance(getSharedPreferences("prefs", MODE_PRIVATE));

        // No stored access token means no signed-in user, so the login screen opens and this
        // activity finishes; finish does not return, so the rest of onCreate still runs in this
        // pass.
        if (this.tokenManager.getToken().getAccessToken() == null) {
            this.startActivity(new Intent(this, LoginActivity.class));
            this.overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
            this.finish();
        }

        // The same list appears in cityChanged, and the two must stay in the same order because
        // positions are shared. Example: a stored "Ouahigouya" gives position 2, and selecting
        // position 2 stores "Ouahigouya" again. With no stored CITY the default, the first entry,
        // gives position 0.
        String[] items = new String[]{"Ouagadougou", "Bobo-Dioulasso", "Ouahigouya", "Koupela"};
        String city = this.getSharedPreferences("prefs", MODE_PRIVATE)
                .getString("CITY", "Ouagadougou");
        int position = Arrays.asList(items).indexOf(city);

        ArrayAdapter<String> adapter = new ArrayAdapter<String>(this, R.layout.spinner_item_city, items);
        adapter.setDropDownViewResource(R.layout.spinner_item_city_black);
        spinnerCity.setAdapter(adapter);
        spinnerCity.setSelection(position);
        spinnerCity.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
                cityChanged(i);
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {

            }
        });

        // Authenticated service built from the token manager; both dialogs send their requests
        // through it.
        this.service = RetrofitBuilder.createServiceWithAuth(ApiService.class, this.tokenManager);

        this.subscriptionConfigManager = SubscriptionConfigManager.getInstance(getSharedPreferences("prefs", MODE_PRIVATE));
        this.employeeManager = EmployeeManager.getInstance(getSharedPreferences("prefs", MODE_PRIVATE));

        landingTicketsCount = findViewById(R.id.landingTiketsCount);

        this.employee = this.employeeManager.getEmployee();

        // Starts every refresh service; the ticket count is shown next from the stored employee
        // and later updated by the receiver.
        refreshData();

        landingActivityContainer = findViewById(R.id.landingActivityContainer);

        landingTicketsCount.setText(this.employeeManager.getEmployee().getTickets() + "");

        fragmentManager = getSupportFragmentManager();
        // add is used for the first fragment; the tab handlers later use replace on the same
        // container. A restored activity already holds its fragment again.
        if (savedInstanceState == null) {
            fragmentManager
                    .beginTransaction()
                    .add(R.id.landingActivityContainer, new RestaurantFragment())
                    .commit();
        }
    }

    /**
     * Maps the spinner position back through the same list, for example 1 to "Bobo-Dioulasso".
     * commit writes synchronously, so the fragment rebuilt below reads the new city.
     */
    private void cityChanged(int position) {
        String[] items = new String[]{"Ouagadougou", "Bobo-Dioulasso", "Ouahigouya", "Koupela"};
        String city = items[position];
        this.getSharedPreferences("prefs", MODE_PRIVATE)
                .edit()
                .putString("CITY", city)
                .commit();

        // Reload the current fragment so it picks up the new city
        Fragment currentFragment = getSupportFragmentManager().findFragmentById(R.id.landingActivityContainer);
        // Detaching and attaching the same instance in one transaction tears down and rebuilds its
        // view without making a new fragment.
        fragmentManager
                .beginTransaction()
                .detach(currentFragment)
                .attach(currentFragment)
                .commit();
    }

    /**
     * onEndTabSelected acts once a tab change finishes: index 0 shows restaurants and index 1
     * shows history, and any other index does nothing. Both handled tabs also start the ticket
     * refresh, so the balance stays current on either screen.
     */
    private void setListener() {
        navigationTabStrip.setOnTabStripSelectedIndexListener(new NavigationTabStrip.OnTabStripSelectedIndexListener() {
            @Override
            public void onStartTabSelected(String title, int index) {

            }

            @Override
            public void onEndTabSelected(String title, int index) {
                if (index == 0) {
                    Intent refreshTicketIntent = new Intent(LandingActivity.this, RefreshTicketsService.class);
                    startService(refreshTicketIntent);

                    Intent refreshRestaurantIntent = new Intent(getApplicationContext(), RefreshRestaurantsService.class);
                    startService(refreshRestaurantIntent);

                    // replace removes whatever fragment the container holds before adding the new
                    // one.
                    LandingActivity.fragmentManager
                            .beginTransaction()
                            .replace(R.id.landingActivityContainer, new RestaurantFragment())
                            .commit();

                } else if (index == 1) {
                    Intent refreshTicketIntent = new Intent(LandingActivity.this, RefreshTicketsService.class);
                    startService(refreshTicketIntent);

                    Intent refreshHistoryIntent = new Intent(getApplicationContext(), RefreshHistoryService.class);
                    startService(refreshHistoryIntent);

                    LandingActivity.fragmentManager
                            .beginTransaction()
                            .replace(R.id.landingActivityContainer, new HistoryFragment())
                            .commit();
                }
            }
        });
    }

    private void initUI() {
        mViewPager = findViewById(R.id.vp);
        navigationTabStrip = findViewById(R.id.nts_bottom);
    }

    private void setUI() {
        // The pager holds three blank pages. instantiateItem adds a plain View and returns that
        // same view as the page key, which is why isViewFromObject can compare the view with the
        // key by equality.
        mViewPager.setAdapter(new PagerAdapter() {
            @Override
            public boolean isViewFromObject(View view, Object object) {
                return view.equals(object);
            }

            @Override
            public void destroyItem(View container, int position, Object object) {
                ((ViewPager) container).removeView((View) object);
            }

            @Override
            public Object instantiateItem(ViewGroup container, int position) {
                View view = new View(LandingActivity.this.getBaseContext());
                container.addView(view);
                return view;
            }

            @Override
            public int getCount() {
                return 3;
            }
        });

        navigationTabStrip.setTabIndex(0, true);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.landing_menu, menu);
        return true;
    }

    /**
     * Each menu id is checked with a separate if, and the method returns false for every item.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        if (id == R.id.menuLogout) {
            // Token, employee and subscription configs are all cleared before login opens, so a
            // new landing screen finds no token and redirects again.
            this.tokenManager.deleteToken();
            this.employeeManager.deleteEmployee();
            this.subscriptionConfigManager.deleteSubscriptionConfigs();
            startActivity(new Intent(LandingActivity.this, LoginActivity.class));
            finish();
        }

        if (id == R.id.menuSubscription) {
            AlertDialog.Builder builder = new AlertDialog.Builder(LandingActivity.this);
            View view = getLayoutInflater().inflate(R.layout.dialog_subscription, null);
            mOTP = view.findViewById(R.id.subscriptionCodeOTP);
            TextView amount = view.findViewById(R.id.subscriptionAmount);
            TextView tickets = view.findViewById(R.id.subscriptionTickets);
            TextView telephone = view.findViewById(R.id.subscribeEmployeeTelephone);
            final TextView mMessage = view.findViewById(R.id.subscriptionErrorMessage);
            TextView otpCode = view.findViewById(R.id.paymentOTPUssd);
            // The USSD text is PAYMENT_USSD, then the configured amount, then "#"; for an amount
            // of 2000 it reads PAYMENT_USSD followed by "2000#". The dial button builds the same
            // string.
            otpCode.setText(Constants.PAYMENT_USSD + Integer.toString(this.subscriptionConfigManager.getSubscriptionConfigs().getAmount()) + "#");
            amount.setText(this.subscriptionConfigManager.getSubscriptionConfigs().getAmount() + "");
            tickets.setText(this.subscriptionConfigManager.getSubscriptionConfigs().getTickets() + "");
            telephone.setText(EmployeeManager.getInstance(this.getSharedPreferences("prefs", MODE_PRIVATE)).getEmployee().getTelephone() + "");
            mMessage.setText("");
            mSubscribe = view.findViewById(R.id.subscribeOk);
            Button mCall = view.findViewById(R.id.generateOtpBtn);
            Button mCancel = view.findViewById(R.id.subscribeCancel);
            progressBar = view.findViewById(R.id.subscriptionSpinkit);
            ThreeBounce threeBounce = new ThreeBounce();
            progressBar.setIndeterminateDrawable(threeBounce);

            builder.setView(view);
            final AlertDialog dialog = builder.create();
            dialog.show();


            mSubscribe.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The button stays disabled, with the progress bar shown, until the request
                    // ends. Every branch of onResponse re-enables it, and so does onFailure unless
                    // the call was cancelled, so repeated taps cannot queue overlapping
                    // subscriptions.
                    mSubscribe.setEnabled(false);
                    progressBar.setVisibility(View.VISIBLE);
                    // Sends the snapshot employee's telephone, the OTP as typed and the configured
                    // amount.
                    callSubscribe = LandingActivity.this.service.subscribe(LandingActivity.this.employee.getTelephone(), mOTP.getText().toString(),
                            LandingActivity.this.subscriptionConfigManager.getSubscriptionConfigs().getAmount());
                    callSubscribe.enqueue(new Callback<Employee>() {
                        @Override
                        public void onResponse(Call<Employee> call, Response<Employee> response) {
                            if (response.isSuccessful()) {
                                // On success the returned employee replaces the stored one, and
                                // tickets and history are refreshed before the dialog closes.
                                LandingActivity.this.employeeManager.saveEmployee(response.body());
                                Intent refreshTicketIntent = new Intent(LandingActivity.this, RefreshTicketsService.class);
                                startService(refreshTicketIntent);

                                Intent refreshHistoryIntent = new Intent(LandingActivity.this, RefreshHistoryService.class);
                                startService(refreshHistoryIntent);

                                dialog.dismiss();
                                new SweetAlertDialog(LandingActivity.this, SweetAlertDialog.SUCCESS_TYPE)
                                        .setContentText(getResources().getString(R.string.home_subscription_success_message))
                                        .show();

                            } else if (response.code() == 422) {
                                // For a 422 the error body is parsed, and each entry overwrites
                                // mMessage, so the first message of the last entry iterated stays
                                // shown. The dialog remains open for another try, and a null parse
                                // result shows nothing.
                                ApiError errors = Utils.convertErrors(response.errorBody());
                                if (errors != null) {
                                    for (Map.Entry<String, List<String>> error : errors.getErrors().entrySet()) {
                                        mMessage.setText(error.getValue().get(0));
                                    }
                                }
                            } else {
                                new SweetAlertDialog(LandingActivity.this, SweetAlertDialog.ERROR_TYPE)
                                        .setTitleText(getResources().getString(R.string.home_subscription_error_title))
                                        .setContentText(getResources().getString(R.string.home_subscription_error_message))
                                        .show();
                            }
                            mSubscribe.setEnabled(true);
                            progressBar.setVisibility(View.INVISIBLE);
                        }

                        @Override
                        public void onFailure(Call<Employee> call, Throwable t) {
                            // Cancelled by onDestroy: the screen is gone, so no error is shown on it.
                            if (call.isCanceled()) {
                                return;
                            }
                            new SweetAlertDialog(LandingActivity.this, SweetAlertDialog.ERROR_TYPE)
                                    .setTitleText(getResources().getString(R.string.home_subscription_error_title))
                                    .setContentText(getResources().getString(R.string.home_subscription_error_message))
                                    .show();
                            mSubscribe.setEnabled(true);
                            progressBar.setVisibility(View.INVISIBLE);
                        }
                    });
                }
            });

            mCall.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The amount is read at click time, so it reflects the configs as they stand
                    // then.
                    int finalAmount = LandingActivity.this.subscriptionConfigManager.getSubscriptionConfigs().getAmount();
                    // From Marshmallow on, CALL_PHONE is a runtime permission. When it is missing,
                    // this click only requests it (request code 101), so dialing happens only on a
                    // click made once the permission is already granted.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                        int MAKE_CALL_PERMISSION_REQUEST_CODE = 101;
                        if (ActivityCompat.checkSelfPermission(LandingActivity.this, Manifest.permission.CALL_PHONE) != PackageManager.PERMISSION_GRANTED) {
                            String[] PERMISSIONS = {Manifest.permission.CALL_PHONE};
                            ActivityCompat.requestPermissions(LandingActivity.this, PERMISSIONS, MAKE_CALL_PERMISSION_REQUEST_CODE);
                        } else {

                            // Uri.encode turns "#" into "%23"; a raw "#" would start a URI
                            // fragment and be cut from the number.
                            Intent intent = new Intent(Intent.ACTION_CALL, Uri
                                    .parse("tel:" + Uri.encode(Constants.PAYMENT_USSD + Integer.toString(finalAmount) + "#")));
                            startActivity(intent);
                        }

                    } else {

                        // Before Marshmallow the permission is granted at install time, so the
                        // call is placed directly.
                        Intent intent = new Intent(Intent.ACTION_CALL, Uri
                                .parse("tel:" + Uri.encode(Constants.PAYMENT_USSD + Integer.toString(finalAmount) + "#")));
                        startActivity(intent);
                    }
                }
            });

            mCancel.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });
        }

        if (id == R.id.menuChangePassword) {
            AlertDialog.Builder builder = new AlertDialog.Builder(LandingActivity.this);
            View view = getLayoutInflater().inflate(R.layout.dialog_change_password, null);
            final TextInputEditText pOldPassword = view.findViewById(R.id.passwordCurrentValue);
            final TextInputEditText pNewPassword = view.findViewById(R.id.passwordNewValue);
            Button btnChange = view.findViewById(R.id.passwordBtnChange);
            Button btnCancel = view.findViewById(R.id.passwordBtnCancel);
            builder.setView(view);
            final AlertDialog dialog = builder.create();
            dialog.show();

            btnChange.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Old and new passwords are sent exactly as typed; nothing is checked locally
                    // first.
                    callChangePassword = LandingActivity.this.service.changePassword(pOldPassword.getText().toString(), pNewPassword.getText().toString());
                    callChangePassword.enqueue(new Callback<OrangeResponse>() {
                        @Override
                        public void onResponse(Call<OrangeResponse> call, Response<OrangeResponse> response) {
                            if (response.isSuccessful()) {
                                dialog.dismiss();
                                new SweetAlertDialog(LandingActivity.this, SweetAlertDialog.SUCCESS_TYPE)
                                        .setTitleText(getResources().getString(R.string.login_dialog_passwordchange_success_title))
                                        .setContentText(getResources().getString(R.string.login_dialog_passwordchange_success_message))
                                        .show();
                            } else if (response.code() == 422) {
                                // For a 422 only the keys "password" and "new_password" are shown,
                                // each as the first message on its own field; other keys are
                                // ignored and the dialog stays open.
                                ApiError errorResponse = Utils.convertErrors(response.errorBody());
                                if (errorResponse != null) {
                                    for (Map.Entry<String, List<String>> error : errorResponse.getErrors().entrySet()) {
                                        if (error.getKey().equals("password")) {
                                            pOldPassword.setError(error.getValue().get(0));
                                        }
                                        if (error.getKey().equals("new_password")) {
                                            pNewPassword.setError(error.getValue().get(0));
                                        }
                                    }
                                }
                            } else {
                                // Any other status closes the dialog and shows a generic error.
                                dialog.dismiss();
                                new SweetAlertDialog(LandingActivity.this, SweetAlertDialog.ERROR_TYPE)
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
                            dialog.dismiss();
                            new SweetAlertDialog(LandingActivity.this, SweetAlertDialog.ERROR_TYPE)
                                    .setTitleText(getResources().getString(R.string.login_dialog_passwordchange_error_title))
                                    .setContentText(getResources().getString(R.string.login_dialog_passwordchange_error_message))
                                    .show();
                        }
                    });
                }
            });

            btnCancel.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });
        }

        return false;
    }

    /**
     * startService returns at once, so the order here is only the order of start requests, not of
     * completion.
     */
    public void refreshData() {
        Intent refreshRestaurantsIntent = new Intent(this, RefreshRestaurantsService.class);
        startService(refreshRestaurantsIntent);

        Intent refreshTicketsIntent = new Intent(this, RefreshTicketsService.class);
        startService(refreshTicketsIntent);

        Intent refreshSubscriptionConfigsIntent = new Intent(this, RefreshSubscriptionConfigs.class);
        startService(refreshSubscriptionConfigsIntent);

        Intent refreshHistoryIntent = new Intent(this, RefreshHistoryService.class);
        startService(refreshHistoryIntent);

        Intent refreshVersionIntent = new Intent(this, UpdateVersionService.class);
        startService(refreshVersionIntent);
    }

    /**
     * Receives broadcasts matching the filter registered in onResume and passes their extras on.
     */
    private BroadcastReceiver receiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            Bundle serviceBundle = intent.getExtras();
            handleTicketsUpdate(serviceBundle);
        }
    };

    /**
     * Bundle.getInt returns 0 for a missing key, so only an explicit result of 1 re-reads the
     * ticket count from EmployeeManager; a null bundle or any other code is ignored.
     */
    private void handleTicketsUpdate(Bundle data) {
        if (data != null) {
            int resultCode = data.getInt("result");
            if (resultCode == 1) {
                Log.d(TAG, "handleTicketsUpdate");
                landingTicketsCount.setText(employeeManager.getEmployee().getTickets() + "");
            }
        }
    }

    /**
     * MAIN mode delivers the event on the UI thread, which showing a dialog requires.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onUpdateOrestoEvent(UpdateOrestoEvent event) {
        new android.app.AlertDialog.Builder(this)
                .setTitle(getResources().getString(R.string.versioning_dialog_title))
                .setMessage(getResources().getString(R.string.versioning_dialog_message))
                .setIcon(R.drawable.ic_launcher)
                .setPositiveButton(getResources().getString(R.string.versioning_dialog_confirm), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Confirming hands the update URL to UpdateOresto with the application
                        // context set.
                        UpdateOresto ota = new UpdateOresto(LandingActivity.this);
                        ota.setContext(getApplicationContext());
                        ota.execute(Constants.UPDATE_VERSION_URL);
                    }
                })
                .setNegativeButton(getResources().getString(R.string.versioning_dialog_cancel), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Declining stores 5 under VERSIONING_COUNTER, written synchronously by
                        // commit.
                        getSharedPreferences("prefs", MODE_PRIVATE).edit()
                                .putInt("VERSIONING_COUNTER", 5).commit();
                    }
                }).show();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onOTPCodeEvent(OTPCodeEvent event) {
        // Fills the subscription dialog's OTP field; mOTP is assigned only once that dialog has
        // been built.
        mOTP.setText(event.getOtpCode());
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Registration is paired with unregistering in onPause, so ticket broadcasts sent while
        // the screen is paused are not received.
        registerReceiver(receiver, new IntentFilter("bf.orange.orangeresto"));
    }

    @Override
    protected void onPause() {
        super.onPause();
        unregisterReceiver(receiver);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (callSubscribe != null) {
            // Cancelling makes Retrofit call onFailure with isCanceled true; the field is nulled
            // so the reference is dropped.
            callSubscribe.cancel();
            callSubscribe = null;
        }
        if (callChangePassword != null) {
            callChangePassword.cancel();
            callChangePassword = null;
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        // Paired with unregistering in onStop, so events reach this activity only while it is
        // started.
        EventBus.getDefault().register(this);
    }

    @Override
    public void onStop() {
        super.onStop();
        EventBus.getDefault().unregister(this);
    }

}
