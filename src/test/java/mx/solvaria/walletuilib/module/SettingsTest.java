/*
 * Robolectric tests of the wallet settings reached from MainMenu's navigation drawer, driven
 * through the inherited AppScreens helpers for logging in, tapping, typing and waiting. The
 * settings helper logs in, fires the drawer's wallet-settings item and waits for the screen; the
 * tests then turn the fingerprint switch on against a shadow reader, change a password on
 * WalletGatewayServer, and pick an inactivity timeout that SettingsDataBase stores. The last test
 * shortens that timeout and uses real sleeps and touches to check that each touch restarts the
 * countdown before the session-closed dialog appears.
 */
package mx.solvaria.walletuilib.module;

import android.app.AlertDialog;
import android.hardware.fingerprint.FingerprintManager;
import android.os.SystemClock;
import android.support.design.widget.NavigationView;
import android.view.MotionEvent;
import android.widget.Switch;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowFingerprintManager;

import mx.solvaria.walletuilib.module.util.SettingsDataBase;
import mx.tellatec.AppScreens;
import mx.tellatec.Login;
import mx.tellatec.MainMenu;
import mx.tellatec.R;
import standin.WalletGatewayServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The wallet settings from MainMenu's drawer, and the automatic logout. */
@RunWith(RobolectricTestRunner.class)
public class SettingsTest extends AppScreens {

    /**
     * Fires the drawer item without opening the drawer, then waits until sw_fingerprint is in the
     * view tree, which marks the settings screen as loaded.
     */
    private static MainMenu settings(Login login) throws Exception {
        MainMenu menu = mainMenuAfterLogin(login);
        ((NavigationView) menu.findViewById(R.id.nav_view)).getMenu().performIdentifierAction(R.id.nav_wallet_settings, 0);
        waitFor(() -> menu.findViewById(R.id.sw_fingerprint) != null);
        return menu;
    }

    /**
     * Trimmed so whitespace around the title text does not affect the comparisons.
     */
    private static String title(MainMenu menu) {
        return ((TextView) menu.findViewById(R.id.tv_title_1)).getText().toString().trim();
    }

    private static boolean checked(MainMenu menu, int id) {
        return ((Switch) menu.findViewById(id)).isChecked();
    }

    /**
     * The condition passed to waitFor is already true, so the call returns at its first check; its
     * only effect is whatever waitFor does before checking.
     */
    private static void click(MainMenu menu, int id) throws Exception {
        tap(menu, id);
        waitFor(() -> true);
    }

    @Test
    public void fingerprintTurnedOnIsOfferedByLogin() throws Exception {
        MainMenu menu = settings(loginFromStart(MARIA, MARIA_PASSWORD));
        assertEquals("Configuración", title(menu));

        // The shadow reader still reports no hardware, so the switch stays off and the
        // not-compatible message is shown.
        click(menu, R.id.sw_fingerprint);
        assertFalse(checked(menu, R.id.sw_fingerprint));
        assertEquals(menu.getString(R.string.device_not_compatible), waitForMessage());

        // Detected hardware and one enrolled fingerprint make the device eligible, so the same tap
        // now turns the switch on.
        ShadowFingerprintManager reader = Shadow.extract(menu.getSystemService(FingerprintManager.class));
        reader.setIsHardwareDetected(true);
        reader.setDefaultFingerprints(1);
        click(menu, R.id.sw_fingerprint);
        assertTrue(checked(menu, R.id.sw_fingerprint));
        click(menu, R.id.btn_about);
        assertEquals("Version: 1.0", ((TextView) ShadowAlertDialog.getLatestAlertDialog().findViewById(R.id.tv_version_app)).getText().toString());

        // "Recordarme" was off: the finger logs in the last user all the same
        Login login = loginScreen();
        assertEquals(login.getString(R.string.msg_finger_place), waitForMessage());
        // The shadow reports success to the authentication Login started, and mainMenuAfterLogin
        // then expects the menu.
        reader.authenticationSucceeds();
        mainMenuAfterLogin(login);
    }

    @Test
    public void changedPasswordLogsInAndTheOldOneIsRefused() throws Exception {
        String juan = "juan@tellatec.mx";
        // Juan must exist on the switch server and have this device activated under its originator
        // MAC before his login can succeed.
        switchServer.addUser(juan, "Clave456", "Juan Perez");
        WalletGatewayServer.activateDevice(juan, SettingsDataBase.getOriginatorMac(RuntimeEnvironment.getApplication()));
        MainMenu menu = settings(loginFromStart(juan, "Clave456"));
        click(menu, R.id.btn_change_password);

        // Clave999 is not Juan's current password, so the gateway refuses the change with the same
        // message as a failed login.
        type(menu, R.id.et_current_password, "Clave999");
        type(menu, R.id.et_new_password, "Nueva789");
        type(menu, R.id.et_confirm_password, "Nueva789");
        click(menu, R.id.btn_save_password);
        assertEquals("Usuario o contraseña incorrectos", waitForMessage());

        // Only the current password is retyped; the new and confirm fields keep Nueva789 from the
        // first attempt.
        type(menu, R.id.et_current_password, "Clave456");
        click(menu, R.id.btn_save_password);
        // Waits until the gateway has actually stored the new password before the success message
        // is checked.
        waitFor(() -> "Nueva789".equals(WalletGatewayServer.password(juan)));
        assertEquals(menu.getString(R.string.msg_password_changed), waitForMessage());

        Login old = loginFromStart(juan, "Clave456");
        assertEquals("Usuario o contraseña incorrectos", waitForMessage());
        // After the refused login, the Login screen stays open rather than finishing.
        assertFalse(old.isFinishing());
        mainMenuAfterLogin(loginFromStart(juan, "Nueva789"));
    }

    @Test
    public void chosenInactivityClosesTheSession() throws Exception {
        MainMenu menu = settings(loginFromStart(MARIA, MARIA_PASSWORD));
        click(menu, R.id.btn_close_session);
        assertEquals("Cierre de sesión por inactividad", title(menu));

        // The values are milliseconds: sw_ten stores 600000 (10 × 60 × 1000), and a second tap
        // leaves the flag FLAG_INACTIVITY_FALSE.
        click(menu, R.id.sw_ten);
        assertEquals("600000", SettingsDataBase.getTimeInactivity(menu));
        click(menu, R.id.sw_ten);
        assertEquals("FLAG_INACTIVITY_FALSE", SettingsDataBase.getB_TimeInactivity(menu));
        // Turning sw_ten on again and then tapping sw_five stores 300000 with the flag true, and
        // sw_ten goes off, so only one choice is on at a time.
        click(menu, R.id.sw_ten);
        click(menu, R.id.sw_five);
        assertEquals("300000", SettingsDataBase.getTimeInactivity(menu));
        assertEquals("FLAG_INACTIVITY_TRUE", SettingsDataBase.getB_TimeInactivity(menu));
        assertFalse(checked(menu, R.id.sw_ten));

        // back to the settings and in again: the choice is shown
        click(menu, R.id.itm_back);
        click(menu, R.id.btn_close_session);
        assertTrue(checked(menu, R.id.sw_five));

        // five minutes are too long for a test: the countdown, restarted by each touch, is cut short
        SettingsDataBase.saveTimeInactivity(menu, "2000");
        touch(menu);
        Thread.sleep(1200);
        touch(menu);
        Thread.sleep(1200);
        waitFor(() -> true);
        assertFalse(sessionClosedShown(menu));
        waitFor(() -> sessionClosedShown(menu));
        // The positive button of the session-closed dialog ends the session, and the test waits
        // until MainMenu is finishing.
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        waitFor(menu::isFinishing);
    }

    private static boolean sessionClosedShown(MainMenu menu) {
        // Null before any dialog has been shown, hence the check; it also requires the latest
        // dialog to be showing with the inactivity message.
        AlertDialog shown = ShadowAlertDialog.getLatestAlertDialog();
        return shown != null && shown.isShowing()
                && menu.getString(R.string.msgError_inactivity_session).equals(String.valueOf(shadowOf(shown).getMessage()));
    }

    private static void touch(MainMenu menu) {
        // The current uptime is used as both the down time and the event time of an ACTION_DOWN at
        // (10, 10), sent through the activity's dispatchTouchEvent.
        long now = SystemClock.uptimeMillis();
        menu.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 10, 10, 0));
    }
}
