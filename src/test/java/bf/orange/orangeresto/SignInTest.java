/*
 * Covers the way into the app: the launcher entry and its choice between login and landing, and
 * login and registration with their 422 field errors. It also covers the confirmation step that
 * stores the token and caches restaurants, and the SMS reader that fills the code. Each screen is
 * built with Robolectric, fields are filled through type(), and assertions read recorded request
 * bodies, started activities and the stored session. receiveSms is also used by LandingTest. It
 * encodes a GSM SMS-DELIVER PDU, broadcasts it as the system does, and idles the main looper so
 * receivers have run before it returns.
 */
package bf.orange.orangeresto;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.provider.Telephony;
import android.support.design.widget.TextInputLayout;
import android.view.View;
import android.widget.TextView;

import bf.orange.orangeresto.ui.ConfirmationActivity;
import bf.orange.orangeresto.ui.LandingActivity;
import bf.orange.orangeresto.ui.LoginActivity;
import bf.orange.orangeresto.ui.RegisterActivity;
import bf.orange.orangeresto.utils.Constants;
import bf.orange.orangeresto.utils.EmployeeManager;
import bf.orange.orangeresto.utils.TokenManager;

import cn.pedant.SweetAlert.SweetAlertDialog;

import com.android.internal.telephony.GsmAlphabet;

import java.io.ByteArrayOutputStream;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

public class SignInTest extends AppTestBase {

    /**
     * Used as the login reply. The app saves it as the employee before moving on to confirmation.
     */
    private static final String EMPLOYEE = "{\"firstname\":\"Awa\",\"telephone\":\"70000000\",\"tickets\":4}";

    @Test
    public void launcherIsLoginWhichGoesOnToLandingOnlyWithAStoredToken() {
        // The package's launch intent must point at LoginActivity.
        Intent launch = context().getPackageManager().getLaunchIntentForPackage(context().getPackageName());
        assertEquals(LoginActivity.class.getName(), launch.getComponent().getClassName());

        // With RECEIVE_SMS denied, login asks for the permission and stays open.
        shadowOf(RuntimeEnvironment.getApplication()).denyPermissions(Manifest.permission.RECEIVE_SMS);
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        assertTrue(!login.isFinishing());
        assertEquals(Manifest.permission.RECEIVE_SMS, shadowOf(login).getLastRequestedPermission().requestedPermissions[0]);
        nextStartedActivity(); // the permission dialog

        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.RECEIVE_SMS);
        // A stored token plus the granted permission make login finish at once and open landing.
        signIn(2);
        login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        assertTrue(login.isFinishing());
        assertEquals(LandingActivity.class.getName(), nextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void loginSavesTheEmployeeAndOpensConfirmationWithBothExtras() throws Exception {
        answer("/api/login", 200, EMPLOYEE);
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        type(login, R.id.login_telephone, "70000000");
        type(login, R.id.login_password, "secret");

        login.findViewById(R.id.btn_login).performClick();

        waitFor(() -> shadowOf(login).peekNextStartedActivity() != null);
        Intent confirmation = nextStartedActivity();
        assertEquals(ConfirmationActivity.class.getName(), confirmation.getComponent().getClassName());
        assertEquals("70000000", confirmation.getStringExtra("telephone"));
        assertEquals("secret", confirmation.getStringExtra("password"));
        // Login posts the typed fields form-encoded, in this order.
        assertEquals("telephone=70000000&password=secret", request("/api/login").getBody().readUtf8());
        assertEquals("Awa", EmployeeManager.getInstance(context().getSharedPreferences("prefs", Context.MODE_PRIVATE)).getEmployee().getFirstname());
    }

    @Test
    public void loginShows422OnTheFieldsAndOtherFailuresInAnAlert() throws Exception {
        // An empty 500 reply gives an error alert. The empty fields do not stop the request from
        // being sent.
        answer("/api/login", 500, "");
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        login.findViewById(R.id.btn_login).performClick();
        waitFor(() -> ShadowDialog.getLatestDialog() instanceof SweetAlertDialog);
        assertEquals(SweetAlertDialog.ERROR_TYPE, ((SweetAlertDialog) ShadowDialog.getLatestDialog()).getAlerType());

        // A 422 reply puts each field's message on its TextInputLayout.
        answer("/api/login", 422, "{\"errors\":{\"telephone\":[\"inconnu\"],\"password\":[\"faux\"]}}");
        login.findViewById(R.id.btn_login).performClick();
        TextInputLayout telephone = login.findViewById(R.id.login_telephone);
        waitFor(() -> telephone.getError() != null);
        assertEquals("inconnu", telephone.getError().toString());
        assertEquals("faux", ((TextInputLayout) login.findViewById(R.id.login_password)).getError().toString());
        // Neither failure starts confirmation or any other activity.
        assertNull(nextStartedActivity());
    }

    @Test
    public void registrationShows422OnEachFieldAndItsLinkGoesBackToLogin() throws Exception {
        answer("/api/register", 422, "{\"errors\":{\"telephone\":[\"pris\"],\"password_confirmation\":[\"differente\"]}}");
        RegisterActivity register = Robolectric.buildActivity(RegisterActivity.class).setup().get();
        type(register, R.id.registration_telephone, "70000000");
        type(register, R.id.registration_password, "secret");
        // The confirmation differs from the password, and the server's "password_confirmation"
        // message lands on this field.
        type(register, R.id.registration_passwordConfirm, "secreT");

        register.findViewById(R.id.btn_register).performClick();

        TextInputLayout confirm = register.findViewById(R.id.registration_passwordConfirm);
        waitFor(() -> confirm.getError() != null);
        assertEquals("differente", confirm.getError().toString());
        assertEquals("pris", ((TextInputLayout) register.findViewById(R.id.registration_telephone)).getError().toString());
        assertEquals("telephone=70000000&password=secret&password_confirmation=secreT", request("/api/register").getBody().readUtf8());

        // The link opens login.
        register.findViewById(R.id.go_to_login).performClick();
        assertEquals(LoginActivity.class.getName(), nextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void confirmationStoresTheTokenCachesTheRestaurantsAndOpensLanding() throws Exception {
        // Leaves an employee stored but no token, as after login and before confirmation.
        signIn(0);
        TokenManager.getInstance(context().getSharedPreferences("prefs", Context.MODE_PRIVATE)).deleteToken();
        answer("/api/confirm", 422, "{\"errors\":{\"apikey\":[\"Code invalide\"]}}");
        // Restaurants fail at first, so the first successful confirmation cannot reach landing.
        answer("/api/restaurants", 500, "");
        // The same extras login passes on, which the confirm request has to include.
        Intent intent = new Intent(context(), ConfirmationActivity.class).putExtra("telephone", "70000000").putExtra("password", "secret");
        ConfirmationActivity confirmation = Robolectric.buildActivity(ConfirmationActivity.class, intent).setup().get();
        TextView code = confirmation.findViewById(R.id.til_apikey);

        // The first click, made with an empty code, gets the server's 422 message on the code
        // field.
        confirmation.findViewById(R.id.btn_confirm).performClick();
        waitFor(() -> code.getError() != null);
        assertEquals("Code invalide", code.getError().toString());
        // Consumes the failed confirm request, so the read further down returns a later one.
        request("/api/confirm");

        answer("/api/confirm", 200, "{\"token_type\":\"Bearer\",\"access_token\":\"abc\"}");
        code.setText("123456");
        confirmation.findViewById(R.id.btn_confirm).performClick();
        waitFor(() -> ShadowDialog.getLatestDialog() instanceof SweetAlertDialog);
        // Confirmation succeeded but the restaurant load failed, so an alert is shown, the spinner
        // is hidden and landing does not open.
        assertEquals(View.INVISIBLE, confirmation.findViewById(R.id.confirm_spin_kit).getVisibility());

        answer("/api/restaurants", 200, "[{\"id\":1,\"name\":\"Le Karite\",\"city\":\"Koupela\"}]");
        // The third click succeeds on both calls, so landing opens.
        confirmation.findViewById(R.id.btn_confirm).performClick();

        waitFor(() -> shadowOf(confirmation).peekNextStartedActivity() != null);
        assertEquals(LandingActivity.class.getName(), nextStartedActivity().getComponent().getClassName());
        // This is the oldest remaining confirm call, the second click's. It carries the same
        // fields as the third.
        assertEquals("telephone=70000000&password=secret&apikey=123456", request("/api/confirm").getBody().readUtf8());
        assertEquals("/api/restaurants?telephone=70000000", request("/api/restaurants").getPath());
        assertEquals("abc", TokenManager.getInstance(null).getToken().getAccessToken());
        // The restaurants from the reply are cached in Room, which is checked from the worker
        // thread.
        waitFor(() -> offMainThread(() -> App.db.restaurantDao().loadAllByCity("Koupela")).size() == 1);
    }

    @Test
    public void smsFromOrestoFillsTheConfirmationCodeAndOtherSendersDoNot() throws Exception {
        // Built without extras, because only the SMS reader is exercised.
        ConfirmationActivity confirmation = Robolectric.buildActivity(ConfirmationActivity.class).setup().get();
        TextView code = confirmation.findViewById(R.id.til_apikey);

        // The delimiter is present, but the sender is not SMS_ORIGIN, so the message is ignored.
        receiveSms("+22670000000", "Votre code de " + Constants.VERIFICATION_DELIMITER + "111111");
        // The right sender without the delimiter leaves the code field empty too.
        receiveSms(Constants.SMS_ORIGIN, "Bienvenue sur O'resto");
        assertEquals("", code.getText().toString());

        // Only the code after the delimiter is kept, and the trailing words are dropped.
        receiveSms(Constants.SMS_ORIGIN, "Votre code de " + Constants.VERIFICATION_DELIMITER + "654321 valable 5 min");
        assertEquals("654321", code.getText().toString());
    }

    /** Delivers an SMS as the phone does, as a hand-built GSM SMS-DELIVER PDU. */
    static void receiveSms(String sender, String body) throws Exception {
        ByteArrayOutputStream pdu = new ByteArrayOutputStream();
        pdu.write(0x00); // no service centre address
        pdu.write(0x04); // SMS-DELIVER
        // The packed result starts with a septet-count byte, which the alphanumeric branch below
        // skips.
        byte[] address = GsmAlphabet.stringToGsm7BitPacked(sender);
        // This is the ceiling of seven bits per character counted in four-bit semi-octets. A
        // 6-character sender gives (42 + 3) / 4 = 11.
        pdu.write((sender.length() * 7 + 3) / 4); // address length in semi-octets
        pdu.write(sender.startsWith("+") ? 0x91 : 0xD0); // international number or alphanumeric
        if (sender.startsWith("+")) {
            // Digits are written two per byte with nibbles swapped, padded with F when their count
            // is odd. "+22670000000" has 11 digits, so it becomes "226700000000F" minus the sign,
            // and "67" is written as 0x76.
            String digits = sender.substring(1) + (sender.length() % 2 == 0 ? "F" : "");
            for (int i = 0; i < digits.length(); i += 2) {
                pdu.write(Integer.parseInt("" + digits.charAt(i + 1) + digits.charAt(i), 16));
            }
        } else {
            pdu.write(address, 1, address.length - 1);
        }
        pdu.write(new byte[]{0x00, 0x00, 0x62, 0x21, 0x71, 0x01, 0x00, 0x00, 0x00}); // PID, DCS, time stamp
        // For 7-bit text the leading septet count of the packed body serves as the user-data
        // length.
        pdu.write(GsmAlphabet.stringToGsm7BitPacked(body));
        Intent sms = new Intent(Telephony.Sms.Intents.SMS_RECEIVED_ACTION)
                .putExtra("pdus", new Object[]{pdu.toByteArray()})
                .putExtra("format", "3gpp");
        // The broadcast is queued on the main looper, which the idle call below runs, so the
        // receivers have handled it on return.
        context().sendBroadcast(sms);
        shadowOf(android.os.Looper.getMainLooper()).idle();
    }

    static void type(android.app.Activity activity, int input, String text) {
        ((TextInputLayout) activity.findViewById(input)).getEditText().setText(text);
    }
}
