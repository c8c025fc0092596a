package mx.solvaria.walletuilib.module;

import android.app.AlertDialog;
import android.content.Context;
import android.hardware.fingerprint.FingerprintManager;
import android.os.SystemClock;
import android.support.design.widget.TextInputEditText;
import android.view.MotionEvent;
import android.widget.Switch;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowFingerprintManager;

import mx.solvaria.walletuilib.R;
import mx.solvaria.walletuilib.module.fragments.cards.MainCards;
import mx.solvaria.walletuilib.module.fragments.settings.MainSettings;
import mx.solvaria.walletuilib.module.util.SettingsDataBase;
import standin.WalletGatewayServer;

import static mx.solvaria.walletuilib.module.WalletHost.MARIA;
import static mx.solvaria.walletuilib.module.WalletHost.dialogMessage;
import static mx.solvaria.walletuilib.module.WalletHost.pressDialog;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

/** The wallet settings (J43 to J45), shown by a caller as MainMenu shows its sections, and the automatic logout (J46). */
@RunWith(RobolectricTestRunner.class)
public class SettingsTest {

    private final Context ctx = RuntimeEnvironment.getApplication();

    private static boolean checked(WalletHost host, int id) {
        return ((Switch) host.findViewById(id)).isChecked();
    }

    @Test
    public void fingerprintSwitchNeedsAnEnrolledFinger() throws Exception {
        WalletHost host = WalletHost.loggedIn().show(new MainSettings());
        assertEquals("Configuración", WalletHost.text(host, R.id.tv_title_1));

        WalletHost.click(host, R.id.sw_fingerprint);
        assertFalse(checked(host, R.id.sw_fingerprint));
        assertEquals(ctx.getString(R.string.device_not_compatible), dialogMessage());
        assertFalse(SettingsDataBase.getFlagFinger(ctx));

        FingerprintManager fingerprints = (FingerprintManager) ctx.getSystemService(Context.FINGERPRINT_SERVICE);
        ShadowFingerprintManager shadow = Shadow.extract(fingerprints);
        shadow.setIsHardwareDetected(true);
        shadow.setDefaultFingerprints(1);
        WalletHost.click(host, R.id.sw_fingerprint);
        assertTrue(checked(host, R.id.sw_fingerprint));
        assertTrue(SettingsDataBase.getFlagFinger(ctx));
    }

    @Test
    public void inactivityChoiceIsKeptAndCanBeTurnedOff() throws Exception {
        WalletHost host = WalletHost.loggedIn().show(new MainSettings());
        WalletHost.click(host, R.id.btn_close_session);
        assertEquals("Cierre de sesión por inactividad", WalletHost.text(host, R.id.tv_title_1));

        WalletHost.click(host, R.id.sw_ten);
        assertEquals("600000", SettingsDataBase.getTimeInactivity(ctx));
        assertEquals("FLAG_INACTIVITY_TRUE", SettingsDataBase.getB_TimeInactivity(ctx));
        WalletHost.click(host, R.id.sw_five);
        assertEquals("300000", SettingsDataBase.getTimeInactivity(ctx));
        assertFalse(checked(host, R.id.sw_ten));

        // back to the settings and in again: the choice is shown
        WalletHost.click(host, R.id.itm_back);
        WalletHost.click(host, R.id.btn_close_session);
        assertTrue(checked(host, R.id.sw_five));

        WalletHost.click(host, R.id.sw_five);
        assertEquals("FLAG_INACTIVITY_FALSE", SettingsDataBase.getB_TimeInactivity(ctx));
    }

    @Test
    public void passwordChangesOnlyWithTheRightCurrentPassword() throws Exception {
        WalletHost host = WalletHost.loggedIn().show(new MainSettings());
        WalletHost.click(host, R.id.btn_change_password);

        ((TextInputEditText) host.findViewById(R.id.et_current_password)).setText("Clave999");
        ((TextInputEditText) host.findViewById(R.id.et_new_password)).setText("Nueva456");
        ((TextInputEditText) host.findViewById(R.id.et_confirm_password)).setText("Nueva456");
        WalletHost.click(host, R.id.btn_save_password);
        assertEquals("Usuario o contraseña incorrectos", dialogMessage());
        assertEquals("Clave123", WalletGatewayServer.password(MARIA));

        ((TextInputEditText) host.findViewById(R.id.et_current_password)).setText("Clave123");
        WalletHost.click(host, R.id.btn_save_password);
        assertEquals("Contraseña actualizada", dialogMessage());
        assertEquals("Nueva456", WalletGatewayServer.password(MARIA));
        assertEquals("Nueva456", SettingsDataBase.getPassword(ctx));

        // back on the settings, and the next request authenticates with the new password
        assertNotNull(host.findViewById(R.id.btn_change_password));
        host.show(new MainCards());
        WalletHost.click(host, R.id.sw_card);
        assertEquals("28", WalletGatewayServer.cardState(WalletHost.MARIA_PHONE));
    }

    @Test
    public void sessionClosesAfterTheChosenInactivity() throws Exception {
        SettingsDataBase.saveTimeInactivity(ctx, "2000");
        SettingsDataBase.saveB_TimerInactivity(ctx, "FLAG_INACTIVITY_TRUE");
        WalletHost host = WalletHost.loggedIn().show(new MainCards());

        // each touch starts the countdown again
        touch(host);
        Thread.sleep(1200);
        touch(host);
        Thread.sleep(1200);
        WalletHost.idle();
        assertFalse(WalletHost.dialog().isShowing());

        Thread.sleep(1300);
        WalletHost.idle();
        assertEquals(ctx.getString(R.string.msgError_inactivity_session), dialogMessage());
        pressDialog(AlertDialog.BUTTON_POSITIVE);
        assertTrue(host.isFinishing());
    }

    private static void touch(WalletHost host) {
        long now = SystemClock.uptimeMillis();
        host.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 10, 10, 0));
    }
}
