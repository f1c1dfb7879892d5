/*
 * Drives the landing and home screens end to end under Robolectric. Sessions come from signIn,
 * restaurants from the Room database, and server replies from the base class's path-keyed answers.
 * Each test opens a screen and acts on its widgets, dialogs or menu items. It then polls with
 * waitFor until asynchronous work reaches the UI, and checks the recorded requests, stored data,
 * and started services or activities. startedServices drains Robolectric's queue of started
 * services. A test therefore calls it once to discard earlier starts before looking at the
 * services that a given action starts.
 */
package bf.orange.orangeresto;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.support.v7.widget.RecyclerView;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import bf.orange.orangeresto.entities.History;
import bf.orange.orangeresto.entities.SubscriptionConfigs;
import bf.orange.orangeresto.services.RefreshHistoryService;
import bf.orange.orangeresto.services.RefreshRestaurantsService;
import bf.orange.orangeresto.services.RefreshSubscriptionConfigs;
import bf.orange.orangeresto.services.RefreshTicketsService;
import bf.orange.orangeresto.services.UpdateVersionService;
import bf.orange.orangeresto.ui.LandingActivity;
import bf.orange.orangeresto.ui.LoginActivity;
import bf.orange.orangeresto.utils.Constants;
import bf.orange.orangeresto.utils.EmployeeManager;
import bf.orange.orangeresto.utils.SubscriptionConfigManager;
import bf.orange.orangeresto.utils.TokenManager;

import cn.pedant.SweetAlert.SweetAlertDialog;

import com.gigamole.navigationtabstrip.NavigationTabStrip;

import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

public class LandingTest extends AppTestBase {

    /**
     * Seeds one Koupela restaurant and two Ouagadougou ones, and stores Koupela as the chosen
     * city. Landing should therefore first list exactly one restaurant.
     */
    private LandingActivity openLanding(int tickets) throws Exception {
        signIn(tickets);
        offMainThread(() -> {
            App.db.restaurantDao().insertAll(DataTest.restaurant(1, "Le Karite", "Koupela"),
                    DataTest.restaurant(2, "Chez Tanti", "Ouagadougou"), DataTest.restaurant(3, "Le Baobab", "Ouagadougou"));
            return null;
        });
        // commit() writes synchronously, so the city is already stored when setup() creates and
        // resumes the activity.
        context().getSharedPreferences("prefs", Context.MODE_PRIVATE).edit().putString("CITY", "Koupela").commit();
        return Robolectric.buildActivity(LandingActivity.class).setup().get();
    }

    private static int restaurantsShown(LandingActivity landing) {
        ListView list = landing.findViewById(R.id.restaurant_list);
        // Returns -1 while the list or its adapter does not exist yet, so "not loaded" is told
        // apart from a loaded but empty list.
        return list == null || list.getAdapter() == null ? -1 : list.getAdapter().getCount();
    }

    private static Set<String> startedServices() {
        Set<String> services = new HashSet<>();
        // Each call removes the services it reads from Robolectric's queue, so a second call sees
        // only services started since the first.
        for (Intent intent; (intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService()) != null; ) {
            services.add(intent.getComponent().getClassName());
        }
        return services;
    }

    private static Dialog dialog() {
        return ShadowDialog.getLatestDialog();
    }

    private static void waitForAlert(int type) throws Exception {
        // The dialog is fetched again on every poll, because the latest dialog may change between
        // checks.
        waitFor(() -> dialog() instanceof SweetAlertDialog && ((SweetAlertDialog) dialog()).getAlerType() == type);
    }

    @Test
    public void landingShowsTicketsAndRestaurantsOfTheStoredCityAndANewCityReloadsThem() throws Exception {
        LandingActivity landing = openLanding(7);

        // One row, because only "Le Karite" is in the stored city.
        waitFor(() -> restaurantsShown(landing) == 1);
        assertEquals("7", ((TextView) landing.findViewById(R.id.landingTiketsCount)).getText().toString());
        // The set holds distinct class names, so this counts five different services started while
        // landing opened.
        assertEquals(5, startedServices().size());
        ListView list = landing.findViewById(R.id.restaurant_list);
        // Building row 0's view makes Picasso load image "r1.png" from the server, which is the
        // request checked next.
        list.getAdapter().getView(0, null, list);
        assertEquals("/storage/restaurants/r1.png", request("/storage/restaurants/r1.png").getPath());

        ((Spinner) landing.findViewById(R.id.landingCity)).setSelection(0);
        // Position 0 selects Ouagadougou, as the stored CITY below shows. Its two restaurants
        // replace the list.
        waitFor(() -> restaurantsShown(landing) == 2);
        assertEquals("Ouagadougou", context().getSharedPreferences("prefs", Context.MODE_PRIVATE).getString("CITY", null));
    }

    @Test
    public void rotatingOrLeavingLandingBeforeItsListsLoadKeepsOneFragmentAndDoesNotCrash() throws Exception {
        signIn(7);
        List<Throwable> crashes = new CopyOnWriteArrayList<>();
        // Crashes on any thread are collected instead of ending the run. The previous handler is
        // restored in the finally block.
        Thread.UncaughtExceptionHandler handler = Thread.getDefaultUncaughtExceptionHandler();
        Thread.setDefaultUncaughtExceptionHandler((thread, e) -> crashes.add(e));
        // loads releases the blocker task, and loaded signals that every task queued behind it has
        // run.
        CountDownLatch loads = new CountDownLatch(1);
        CountDownLatch loaded = new CountDownLatch(1);
        // The lists load one after another on AsyncTask's serial executor: this holds them back.
        AsyncTask.execute(() -> {
            try {
                // Blocks AsyncTask's serial executor, so the list loads queued after this task
                // wait.
                loads.await();
            } catch (InterruptedException ignored) {
                // the lists load now
            }
        });
        try {
            // Setup runs while the loads are held, so the screen has no list data yet.
            ActivityController<LandingActivity> controller = Robolectric.buildActivity(LandingActivity.class).setup();
            controller.recreate();
            shadowOf(android.os.Looper.getMainLooper()).idle();
            // Recreating must leave exactly one fragment, not the old one plus a new one.
            assertEquals(1, controller.get().getSupportFragmentManager().getFragments().size());

            ((NavigationTabStrip) controller.get().findViewById(R.id.nts_bottom)).setTabIndex(1, false);
            shadowOf(android.os.Looper.getMainLooper()).idle();
            // The activity is destroyed before any held load has finished.
            controller.pause().stop().destroy();
        } finally {
            // Releases the held tasks, so the pending loads now complete against destroyed
            // screens.
            loads.countDown();
            // Queued behind the released loads on the serial executor, this countDown runs only
            // after all of them have. The await below bounds the wait at 5 seconds.
            AsyncTask.execute(loaded::countDown);
            loaded.await(5, TimeUnit.SECONDS);
            Thread.setDefaultUncaughtExceptionHandler(handler);
        }
        // Runs main-looper tasks the loads posted after destruction, where a crash would show up.
        shadowOf(android.os.Looper.getMainLooper()).idle();
        // Comparing the list's text means any crash is printed in the failure message.
        assertEquals("[]", crashes.toString());
    }

    @Test
    public void historyTabShowsTheStoredHistory() throws Exception {
        // Checks that the history tab lists the rows stored in Room and starts the history refresh
        // service.
        LandingActivity landing = openLanding(7);
        History history = new History();
        history.id = 4;
        history.setRestaurant_name("Le Karite");
        history.setTickets(2);
        offMainThread(() -> {
            App.db.historyDao().insertAll(history);
            return null;
        });
        // Discards the services started when landing opened, so the check below sees only those
        // started by switching tabs.
        startedServices();

        ((NavigationTabStrip) landing.findViewById(R.id.nts_bottom)).setTabIndex(1, false);

        waitFor(() -> {
            RecyclerView list = landing.findViewById(R.id.history_list);
            return list != null && list.getAdapter().getItemCount() == 1;
        });
        // Switching to the history tab starts the history refresh service.
        assertTrue(startedServices().contains(RefreshHistoryService.class.getName()));
    }

    @Test
    public void payingAMealShowsItsAnswerAndRefreshes() throws Exception {
        LandingActivity landing = openLanding(7);
        waitFor(() -> restaurantsShown(landing) == 1);
        ListView list = landing.findViewById(R.id.restaurant_list);

        // Opens the purchase dialog for row 0, the Koupela restaurant. dialog() returns that
        // newest dialog.
        list.getAdapter().getView(0, null, list).findViewById(R.id.restaurant_list_item_purchase).performClick();
        // The answer can be set after the dialog opens, because nothing is sent before OK is
        // clicked.
        answer("/api/purchase", 422, "{\"errors\":{\"tickets\":[\"Solde insuffisant\"]}}");
        dialog().findViewById(R.id.purchaseOk).performClick();
        TextView error = dialog().findViewById(R.id.purchaseErrorResponse);
        // The 422 message for the "tickets" field is shown in the dialog's error text.
        waitFor(() -> error.getText().length() > 0);
        assertEquals("Solde insuffisant", error.getText().toString());
        // An empty 500 reply brings up an error alert instead of a field message.
        answer("/api/purchase", 500, "");
        dialog().findViewById(R.id.purchaseOk).performClick();
        waitForAlert(SweetAlertDialog.ERROR_TYPE);

        list.getAdapter().getView(0, null, list).findViewById(R.id.restaurant_main_layout).performClick();
        ((Spinner) dialog().findViewById(R.id.tickets_spinner)).setSelection(1);
        // Position 1 of the tickets spinner was selected just above. The body checked below shows
        // that it sends tickets=2.
        answer("/api/purchase", 200, "{\"value\":\"2 repas payés chez Le Karite\"}");
        // Drains older service starts, so the count below covers only the refresh that follows a
        // successful purchase.
        startedServices();
        dialog().findViewById(R.id.purchaseOk).performClick();

        waitForAlert(SweetAlertDialog.SUCCESS_TYPE);
        assertEquals("2 repas payés chez Le Karite", ((SweetAlertDialog) dialog()).getContentText());
        assertEquals(5, startedServices().size());
        // Skips the 422 and 500 purchases, so the third read is the successful one.
        request("/api/purchase");
        request("/api/purchase");
        // The body combines telephone 70000000 from signIn, restaurant_telephone 25300001 from
        // restaurant id 1, and the two tickets chosen.
        assertEquals("telephone=70000000&restaurant_telephone=25300001&tickets=2", request("/api/purchase").getBody().readUtf8());
    }

    @Test
    public void subscriptionShowsTheUssdCodeTakesTheSmsOtpAndSavesTheEmployee() throws Exception {
        LandingActivity landing = openLanding(7);
        SubscriptionConfigs configs = new SubscriptionConfigs();
        // Amount 5000 and 10 tickets are what the dialog is expected to show, and the amount
        // reappears in the subscribe request.
        configs.setAmount(5000);
        configs.setTickets(10);
        SubscriptionConfigManager.getInstance(null).saveSubscriptionConfigs(configs);

        shadowOf(landing).clickMenuItem(R.id.menuSubscription);
        // The displayed USSD code embeds the configured amount 5000.
        assertEquals("*144*4*6*5000#", ((TextView) dialog().findViewById(R.id.paymentOTPUssd)).getText().toString());
        assertEquals("10", ((TextView) dialog().findViewById(R.id.subscriptionTickets)).getText().toString());
        // An SMS from OM_ORIGIN fills the OTP field with the digits it carries.
        SignInTest.receiveSms(Constants.OM_ORIGIN, "Votre code OTP:4321");
        assertEquals("4321", ((TextView) dialog().findViewById(R.id.subscriptionCodeOTP)).getText().toString());

        dialog().findViewById(R.id.generateOtpBtn).performClick();
        // The first click has no CALL_PHONE permission, so the app asks for it instead of
        // dialling.
        assertEquals(Manifest.permission.CALL_PHONE, shadowOf(landing).getLastRequestedPermission().requestedPermissions[0]);
        // Discards the activity started for the permission request, so the next read is the dial
        // intent.
        nextStartedActivity();
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CALL_PHONE);
        dialog().findViewById(R.id.generateOtpBtn).performClick();
        // In the tel: URI, "#" appears encoded as %23.
        assertEquals("tel:*144*4*6*5000%23", nextStartedActivity().getData().toString());

        answer("/api/subscribe", 422, "{\"errors\":{\"otp\":[\"Paiement non effectué\"]}}");
        dialog().findViewById(R.id.subscribeOk).performClick();
        TextView message = dialog().findViewById(R.id.subscriptionErrorMessage);
        waitFor(() -> message.getText().length() > 0);
        assertEquals("Paiement non effectué", message.getText().toString());
        // The body carries the telephone from signIn, the OTP read from the SMS, and the
        // configured amount.
        assertEquals("telephone=70000000&otp=4321&amount=5000", request("/api/subscribe").getBody().readUtf8());

        answer("/api/subscribe", 200, "{\"telephone\":\"70000000\",\"tickets\":17}");
        dialog().findViewById(R.id.subscribeOk).performClick();
        waitForAlert(SweetAlertDialog.SUCCESS_TYPE);
        // A successful reply's ticket count, 17, is saved in the stored employee.
        assertEquals(17, EmployeeManager.getInstance(null).getEmployee().getTickets());
    }

    @Test
    public void changingThePasswordShows422OnBothFieldsThenSuccess() throws Exception {
        LandingActivity landing = openLanding(7);
        shadowOf(landing).clickMenuItem(R.id.menuChangePassword);
        // The "password" and "new_password" keys map to the current-password and new-password
        // inputs.
        answer("/api/password", 422, "{\"errors\":{\"password\":[\"faux\"],\"new_password\":[\"court\"]}}");

        dialog().findViewById(R.id.passwordBtnChange).performClick();
        TextView current = dialog().findViewById(R.id.passwordCurrentValue);
        // Waits only for the first field, because both errors come from the same reply.
        waitFor(() -> current.getError() != null);
        assertEquals("faux", current.getError().toString());
        assertEquals("court", ((TextView) dialog().findViewById(R.id.passwordNewValue)).getError().toString());

        answer("/api/password", 200, "{\"value\":\"Mot de passe modifié\"}");
        dialog().findViewById(R.id.passwordBtnChange).performClick();
        waitForAlert(SweetAlertDialog.SUCCESS_TYPE);
    }

    @Test
    public void logoutClearsTheSessionAndOpensLogin() throws Exception {
        // Checks that logout clears the token, the employee and the subscription configs, then
        // opens login and finishes landing.
        LandingActivity landing = openLanding(7);
        SubscriptionConfigs configs = new SubscriptionConfigs();
        // A non-zero amount is stored first, so the 0 read after logout shows the configs were
        // cleared.
        configs.setAmount(5000);
        SubscriptionConfigManager.getInstance(null).saveSubscriptionConfigs(configs);

        shadowOf(landing).clickMenuItem(R.id.menuLogout);

        // The token object is still returned after logout, but its access token is null.
        assertNull(TokenManager.getInstance(null).getToken().getAccessToken());
        assertNull(EmployeeManager.getInstance(null).getEmployee().getTelephone());
        assertEquals(0, SubscriptionConfigManager.getInstance(null).getSubscriptionConfigs().getAmount());
        assertEquals(LoginActivity.class.getName(), nextStartedActivity().getComponent().getClassName());
        assertTrue(landing.isFinishing());
    }

    @Test
    public void homeShowsTicketsAndLastUpdateRefreshesAndSubscribes() throws Exception {
        signIn(5);
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        TextView count = home.findViewById(R.id.homeTiketsCount);
        assertEquals("5", count.getText().toString());
        // The stored last-update string is shown exactly as signIn saved it.
        assertEquals("2026-12-17 10:00:00", ((TextView) home.findViewById(R.id.homeLastUpdate)).getText().toString());
        // Discards the services started when home opened, so the set below comes from the refresh
        // button alone.
        startedServices();

        home.findViewById(R.id.btnUpdateData).performClick();
        Set<String> services = startedServices();
        // The refresh starts the tickets, configs and version services, but not the restaurants
        // service.
        assertTrue(services.contains(RefreshTicketsService.class.getName()) && services.contains(RefreshSubscriptionConfigs.class.getName())
                && services.contains(UpdateVersionService.class.getName()) && !services.contains(RefreshRestaurantsService.class.getName()));

        home.findViewById(R.id.btn_subscribe).performClick();
        // Registered after the dialog opens but before OK is clicked, in time for the request.
        answer("/api/subscribe", 200, "{\"telephone\":\"70000000\",\"tickets\":15,\"lastupdate\":\"2026-12-17 11:00:00\"}");
        dialog().findViewById(R.id.subscribeOk).performClick();
        // The reply's ticket count of 15 replaces the 5 shown, without reopening home.
        waitFor(() -> count.getText().toString().equals("15"));
    }
}
