/*
 * Runs the app's IntentServices directly under Robolectric against the mock server, and checks
 * what each one stores or shows. The tickets service updates the employee and the landing count.
 * The refresh services fill Room and the subscription configs. The version service offers an
 * update, and either downloads it and hands it to the package installer or postpones it. run()
 * calls onHandleIntent synchronously on the test thread, so its network calls are done when it
 * returns. The Room-backed services instead run on their own worker threads and are polled.
 */
package bf.orange.orangeresto;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.widget.TextView;

import bf.orange.orangeresto.services.RefreshHistoryService;
import bf.orange.orangeresto.services.RefreshRestaurantsService;
import bf.orange.orangeresto.services.RefreshSubscriptionConfigs;
import bf.orange.orangeresto.services.RefreshTicketsService;
import bf.orange.orangeresto.services.UpdateVersionService;
import bf.orange.orangeresto.ui.LandingActivity;
import bf.orange.orangeresto.utils.SubscriptionConfigManager;

import java.io.File;
import java.nio.file.Files;


import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;

public class ServicesTest extends AppTestBase {

    private static void run(Class<? extends android.app.IntentService> service) {
        // handleIntent runs the service's work on the calling thread. Room calls would be refused
        // here, because Robolectric's test thread is the main thread.
        Robolectric.buildIntentService(service, new Intent()).create().handleIntent();
    }

    @Test
    public void ticketsServiceSavesTheEmployeeAndItsBroadcastUpdatesTheLandingCount() throws Exception {
        signIn(3);
        LandingActivity landing = Robolectric.buildActivity(LandingActivity.class).setup().get();
        answer("/api/employee", 200, "{\"telephone\":\"70000000\",\"tickets\":9}");

        run(RefreshTicketsService.class);
        // A condition that is true at once makes waitFor idle the main looper for a single 10 ms
        // step. That delivers what the service posted for the landing screen.
        waitFor(() -> true);

        assertEquals("9", ((TextView) landing.findViewById(R.id.landingTiketsCount)).getText().toString());
        // The employee request carries the stored token as a Bearer header.
        assertEquals("Bearer token-1", request("/api/employee").getHeader("Authorization"));
    }

    @Test
    public void refreshServicesStoreRestaurantsHistoryAndConfigs() throws Exception {
        signIn(3);
        // The second restaurant has no name but is still stored, so Koupela ends up with two rows.
        answer("/api/restaurants", 200, "[{\"id\":1,\"name\":\"Le Karite\",\"city\":\"Koupela\"},{\"id\":2,\"city\":\"Koupela\"}]");
        answer("/api/history", 200, "[{\"id\":5,\"restaurant_name\":\"Le Karite\",\"tickets\":2}]");
        answer("/api/subscription-configs", 200, "{\"amount\":5000,\"tickets\":10}");

        // Room refuses the main thread: these two run on their own worker thread, as on a phone.
        Robolectric.buildIntentService(RefreshRestaurantsService.class).create().get().onStart(new Intent(), 1);
        Robolectric.buildIntentService(RefreshHistoryService.class).create().get().onStart(new Intent(), 1);
        run(RefreshSubscriptionConfigs.class);

        // Each poll queries through offMainThread, because Room refuses the main thread that
        // waitFor runs on.
        waitFor(() -> offMainThread(() -> App.db.restaurantDao().loadAllByCity("Koupela").size() == 2
                && App.db.historyDao().getAll().size() == 1));
        // Reading the history row also goes through the worker thread. Its ticket count of 2 comes
        // from the JSON reply.
        assertEquals(2, (int) offMainThread(() -> App.db.historyDao().getAll().get(0).getTickets()));
        assertEquals(5000, SubscriptionConfigManager.getInstance(null).getSubscriptionConfigs().getAmount());
        // getPath includes the query, which shows the restaurants call sends the signed-in
        // telephone.
        assertEquals("/api/restaurants?telephone=70000000", request("/api/restaurants").getPath());
    }

    @Test
    public void newerVersionIsOfferedInstalledOnConfirmAndPostponedOnCancel() throws Exception {
        signIn(3);
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        // "/api/version" reports version "2", and "/version/app.apk" serves the file that
        // confirming downloads.
        answer("/api/version", 200, "{\"value\":\"2\"}");
        answer("/version/app.apk", 200, "APK");

        run(UpdateVersionService.class);
        AlertDialog offer = ShadowAlertDialog.getLatestAlertDialog();
        // Confirming downloads the file in the background, so the installer start is polled for.
        offer.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        waitFor(() -> shadowOf(home).peekNextStartedActivity() != null);
        Intent installer = nextStartedActivity();
        assertEquals("application/vnd.android.package-archive", installer.getType());
        // The installer gets a FileProvider content URI under the "updates" path, not a file path.
        assertEquals("content://bf.orange.orangeresto.fileprovider/updates/app.apk", installer.getData().toString());
        // The downloaded body "APK" is written to app.apk in the cache directory.
        assertEquals("APK", new String(Files.readAllBytes(new File(home.getCacheDir(), "app.apk").toPath())));

        run(UpdateVersionService.class);
        offer = ShadowAlertDialog.getLatestAlertDialog();
        // Cancelling postpones the offer: the next run shows no new dialog, so the latest dialog
        // is still this one.
        offer.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        run(UpdateVersionService.class);
        assertSame(offer, ShadowAlertDialog.getLatestAlertDialog());
        // The postponement is kept as VERSIONING_COUNTER in the "prefs" file. The assertion pins
        // its value after one cancel and one further run.
        assertEquals(9, home.getSharedPreferences("prefs", Context.MODE_PRIVATE).getInt("VERSIONING_COUNTER", 0));

        // Clearing the counter ends the postponement. The unchanged latest dialog below then comes
        // from the server now reporting version "1".
        home.getSharedPreferences("prefs", Context.MODE_PRIVATE).edit().putInt("VERSIONING_COUNTER", 0).commit();
        answer("/api/version", 200, "{\"value\":\"1\"}");
        run(UpdateVersionService.class);
        assertSame(offer, ShadowAlertDialog.getLatestAlertDialog());
    }
}
