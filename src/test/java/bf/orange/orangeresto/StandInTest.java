package bf.orange.orangeresto;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import bf.orange.orangeresto.ui.ConfirmationActivity;
import bf.orange.orangeresto.ui.LandingActivity;
import bf.orange.orangeresto.ui.LoginActivity;
import bf.orange.orangeresto.ui.RegisterActivity;
import bf.orange.orangeresto.utils.Constants;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

/**
 * The app against the stand-in API server of stubs/server, started at the address of the
 * oresto.url setting, from the launcher on, as an employee uses it.
 */
public class StandInTest extends AppTestBase {

    private Process standIn;
    private final BlockingQueue<String> printed = new LinkedBlockingQueue<>();

    @Override
    public void startServer() throws Exception {
        String java = System.getProperty("java.home") + File.separator + "bin" + File.separator + "java";
        standIn = new ProcessBuilder(java, "stubs/server/OrestoServer.java", "18080").redirectErrorStream(true).start();
        Thread reader = new Thread(() -> {
            try (BufferedReader out = new BufferedReader(new InputStreamReader(standIn.getInputStream(), "UTF-8"))) {
                for (String line; (line = out.readLine()) != null; ) {
                    printed.add(line);
                }
            } catch (Exception ignored) {
                // the stand-in stopped
            }
        });
        reader.setDaemon(true);
        reader.start();
        printedLine("listening");
    }

    @Override
    public void stopServer() throws Exception {
        standIn.destroy();
        standIn.waitFor();
    }

    private String printedLine(String part) throws InterruptedException {
        for (String line; (line = printed.poll(20, TimeUnit.SECONDS)) != null; ) {
            if (line.contains(part)) {
                return line;
            }
        }
        throw new AssertionError("the stand-in printed no " + part);
    }

    /** The SMS body that the stand-in printed for that telephone. */
    private String smsTo(String telephone) throws InterruptedException {
        String line = printedLine("SMS from " + Constants.SMS_ORIGIN + " to " + telephone + ": ");
        return line.substring(line.indexOf(": ") + 2);
    }

    private static <T extends Activity> T next(Activity from, Class<T> type) throws Exception {
        waitFor(() -> shadowOf(from).peekNextStartedActivity() != null);
        return Robolectric.buildActivity(type, nextStartedActivity()).setup().get();
    }

    /** Runs the services that the app started, each on its own worker thread as on a phone. */
    @SuppressWarnings("unchecked")
    private static void runStartedServices() throws Exception {
        for (Intent intent; (intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService()) != null; ) {
            Class<? extends android.app.IntentService> type = (Class<? extends android.app.IntentService>) Class.forName(intent.getComponent().getClassName());
            Robolectric.buildIntentService(type).create().get().onStart(intent, 1);
        }
    }

    @Test
    public void newEmployeeRegistersAndIsConfirmedByTheSmsCode() throws Exception {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        login.findViewById(R.id.go_to_register).performClick();
        RegisterActivity register = next(login, RegisterActivity.class);
        SignInTest.type(register, R.id.registration_telephone, "71111111");
        SignInTest.type(register, R.id.registration_password, "secret1");
        SignInTest.type(register, R.id.registration_passwordConfirm, "secret1");
        register.findViewById(R.id.btn_register).performClick();
        ConfirmationActivity confirmation = next(register, ConfirmationActivity.class);

        SignInTest.receiveSms(Constants.SMS_ORIGIN, smsTo("71111111"));

        next(confirmation, LandingActivity.class);
        waitFor(() -> offMainThread(() -> App.db.restaurantDao().loadAllByCity("Koupela").size()) == 2);
    }

    @Test
    public void seededEmployeePaysAMealSeesItAfterARefreshAndCannotSubscribeUnpaid() throws Exception {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        SignInTest.type(login, R.id.login_telephone, "70000000");
        SignInTest.type(login, R.id.login_password, "secret");
        login.findViewById(R.id.btn_login).performClick();
        ConfirmationActivity confirmation = next(login, ConfirmationActivity.class);
        String sms = smsTo("70000000");
        ((TextView) confirmation.findViewById(R.id.til_apikey)).setText(sms.substring(sms.indexOf(Constants.VERIFICATION_DELIMITER) + Constants.VERIFICATION_DELIMITER.length()));
        confirmation.findViewById(R.id.btn_confirm).performClick();
        LandingActivity landing = next(confirmation, LandingActivity.class);
        waitFor(() -> {
            ListView list = landing.findViewById(R.id.restaurant_list);
            return list.getAdapter() != null && list.getAdapter().getCount() == 2;
        });
        runStartedServices();
        TextView count = landing.findViewById(R.id.landingTiketsCount);
        waitFor(() -> count.getText().toString().equals("20"));

        ListView list = landing.findViewById(R.id.restaurant_list);
        list.getAdapter().getView(0, null, list).findViewById(R.id.restaurant_list_item_purchase).performClick();
        ((Spinner) ShadowDialog.getLatestDialog().findViewById(R.id.tickets_spinner)).setSelection(2);
        ShadowDialog.getLatestDialog().findViewById(R.id.purchaseOk).performClick();
        waitFor(() -> !(ShadowDialog.getLatestDialog() instanceof android.support.v7.app.AlertDialog));
        runStartedServices();

        waitFor(() -> count.getText().toString().equals("17"));
        waitFor(() -> offMainThread(() -> App.db.historyDao().getAll().size()) == 1);
        assertEquals(3, (int) offMainThread(() -> App.db.historyDao().getAll().get(0).getTickets()));

        shadowOf(landing).clickMenuItem(R.id.menuSubscription);
        ShadowDialog.getLatestDialog().findViewById(R.id.subscribeOk).performClick();
        TextView message = ShadowDialog.getLatestDialog().findViewById(R.id.subscriptionErrorMessage);
        waitFor(() -> message.getText().length() > 0);
        assertTrue(message.getText().toString().contains("non effectué"));
    }
}
