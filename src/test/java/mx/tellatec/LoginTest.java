package mx.tellatec;

import android.app.Dialog;
import android.preference.PreferenceManager;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import mx.solvaria.walletuilib.module.util.SettingsDataBase;
import standin.WalletGatewayServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Log in, the activation token, the fingerprint on a device without reader (with one: SettingsTest) and the forgotten password, through the Login screen. */
@RunWith(RobolectricTestRunner.class)
public class LoginTest extends AppScreens {

    @Test
    public void rightCredentialsReachMainMenu() throws Exception {
        Login login = loginFromStart(MARIA, MARIA_PASSWORD);
        MainMenu menu = mainMenuAfterLogin(login);
        // Login closes itself once the menu starts, so going back does not return to it.
        assertTrue(login.isFinishing());
        assertEquals(MARIA, PreferenceManager.getDefaultSharedPreferences(menu).getString("MAIL_IN_DEVICE", null));
        // The card number comes from the switch's answer for this user; the test types only the
        // mail and password.
        assertEquals("4000123412341234", PreferenceManager.getDefaultSharedPreferences(menu).getString("CARD_NUMBER", null));
    }

    @Test
    public void fingerprintOnADeviceWithoutReaderSaysSo() throws Exception {
        // With the fingerprint flag saved, the login tap leads to the not-compatible message even
        // with blank fields. Without the flag, emptyMailShowsTheFieldError gets a field error
        // instead.
        SettingsDataBase.saveFlagFinger(RuntimeEnvironment.getApplication(), true);
        loginFromStart("", "");
        assertEquals(RuntimeEnvironment.getApplication().getString(R.string.device_not_compatible), waitForMessage());
    }

    @Test
    public void wrongPasswordShowsTheSwitchError() throws Exception {
        Login login = loginFromStart(MARIA, "Otra999");
        assertEquals("Usuario o contraseña incorrectos", waitForMessage());
        // With location already granted, nothing started means the app stayed on Login.
        assertNull(shadowOf(login).peekNextStartedActivity());
    }

    @Test
    public void emptyMailShowsTheFieldError() {
        Login login = loginFromStart("", MARIA_PASSWORD);
        // No waitFor is needed, because the blank mail is caught on the tap itself. The null
        // latest dialog shows that no request or progress dialog was opened.
        assertEquals(login.getString(R.string.msgError_Mail), ((TextView) login.findViewById(R.id.et_mail)).getError().toString());
        assertNull(ShadowDialog.getLatestDialog());
    }

    @Test
    public void forgotPasswordSendsTheMail() throws Exception {
        Login login = loginFromStart("", "");
        tap(login, R.id.lb_forgot_my_password);
        Dialog popup = ShadowDialog.getLatestDialog();
        ((TextView) popup.findViewById(R.id.et_forgot_mail)).setText(MARIA);
        popup.findViewById(R.id.button_send).performClick();
        assertEquals(login.getString(R.string.message_sending_password), waitForMessage());
        // Sent mails are recorded as "address: text", so this checks both the recipient and the
        // password in the body.
        assertTrue(WalletGatewayServer.sentMails().contains(MARIA + ": Su contraseña es " + MARIA_PASSWORD));
    }

    @Test
    public void newDeviceIsActivatedWithTheTokenFromTheMail() throws Exception {
        String juan = "juan@tellatec.mx";
        // Juan is added to the switch only, so his first login needs the activation token that the
        // gateway mails to him.
        switchServer.addUser(juan, "Clave456", "Juan Perez");
        Login login = loginFromStart(juan, "Clave456");
        waitFor(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing()
                && ShadowDialog.getLatestDialog().findViewById(R.id.et_token_received_confirm) != null);
        Dialog popup = ShadowDialog.getLatestDialog();
        // The token is read from the gateway, which generated it, and must match the mailed one.
        String token = WalletGatewayServer.activationToken(juan);
        assertTrue(WalletGatewayServer.sentMails().contains(juan + ": Su token de activacion es " + token));

        ((TextView) popup.findViewById(R.id.et_token_received_confirm)).setText(token);
        popup.findViewById(R.id.button_send_token).performClick();
        mainMenuAfterLogin(login);
    }

    @Test
    public void deviceTheSwitchDoesNotKnowSendsTheTokenToTheSwitch() throws Exception {
        // The test gives MARIA a pending token on the switch, so this login asks for it like a new
        // device.
        switchServer.user(MARIA).activationToken = "731064";
        Login login = loginFromStart(MARIA, MARIA_PASSWORD);
        waitFor(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing()
                && ShadowDialog.getLatestDialog().findViewById(R.id.et_token_received_confirm) != null);
        Dialog popup = ShadowDialog.getLatestDialog();
        ((TextView) popup.findViewById(R.id.et_token_received_confirm)).setText("731064");
        popup.findViewById(R.id.button_send_token).performClick();
        mainMenuAfterLogin(login);
        // After the right token is sent, the switch's pending token is cleared.
        assertNull(switchServer.user(MARIA).activationToken);
    }
}
