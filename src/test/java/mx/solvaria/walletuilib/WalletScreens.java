package mx.solvaria.walletuilib;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.support.v7.widget.SwitchCompat;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Before;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;
import java.util.concurrent.Callable;

import mx.solvaria.walletuilib.module.activitys.BaseGBM;
import mx.solvaria.walletuilib.module.fragments.services.ChooseService;
import mx.tellatec.AppScreens;
import mx.tellatec.Login;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

/**
 * What the wallet screen tests share: the stand-ins up with their seed, the user logged in, the main
 * menu's payments page open, and a user's taps and typing on it.
 */
public abstract class WalletScreens extends AppScreens {

    protected static final String MARIA_PHONE = "+5491155550001";
    protected static final String JUAN_PHONE = "+5491155550002", JUAN_CARD = "4000123412345678";

    protected BaseGBM screen;

    /** Logs in from the app's start as a user who asks to be remembered, and opens the main menu's payments. */
    @Before
    public void openPayments() throws Exception {
        Login login = loginScreen();
        type(login, mx.tellatec.R.id.et_mail, MARIA);
        type(login, mx.tellatec.R.id.et_password, MARIA_PASSWORD);
        ((SwitchCompat) login.findViewById(mx.tellatec.R.id.sw_remember)).setChecked(true);
        tap(login, mx.tellatec.R.id.btn_login);
        screen = mainMenuAfterLogin(login);
        tap(mx.tellatec.R.id.ib_payments);
        waitFor(() -> ChooseService.responseListServicesAvailableResponse != null);
    }

    protected <T extends View> T view(int id) {
        shadowOf(getMainLooper()).idle();
        T v = screen.findViewById(id);
        assertTrue("no view " + screen.getResources().getResourceEntryName(id), v != null);
        return v;
    }

    protected void tap(int id) {
        view(id).performClick();
        shadowOf(getMainLooper()).idle();
    }

    protected void type(int id, String text) {
        ((TextView) view(id)).setText(text);
    }

    /** Types digit by digit, as the keyboard does into the amount fields that shift cents in. */
    protected void key(int id, String digits) {
        for (char c : digits.toCharArray()) {
            ((TextView) view(id)).append(String.valueOf(c));
        }
    }

    protected static void type(Dialog dialog, int id, String text) {
        ((TextView) dialog.findViewById(id)).setText(text);
    }

    protected static String text(View view) {
        return ((TextView) view).getText().toString();
    }

    protected static String text(View root, int id) {
        return text(root.findViewById(id));
    }

    /** The view of this class on the screen (with this text, if given), such as the scanner's camera. */
    protected <T extends View> T find(Class<T> type, String... text) {
        shadowOf(getMainLooper()).idle();
        T found = find(screen.getWindow().getDecorView(), type, text);
        assertTrue("no " + type.getSimpleName(), found != null);
        return found;
    }

    protected static <T extends View> T find(View v, Class<T> type, String... text) {
        if (type.isInstance(v) && v.isShown()
                && (text.length == 0 || text[0].equals(((TextView) v).getText().toString()))) {
            return type.cast(v);
        }
        for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
            T found = find(((ViewGroup) v).getChildAt(i), type, text);
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    /**
     * Runs the main looper, its clock going on, until the background work (AsyncTask) and the
     * screens' timers have led to the condition.
     */
    protected static void waitFor(Callable<Boolean> condition) throws Exception {
        long end = System.currentTimeMillis() + 20000;
        while (!condition.call()) {
            if (System.currentTimeMillis() > end) {
                fail("timed out");
            }
            Thread.sleep(20);
            shadowOf(getMainLooper()).idleFor(Duration.ofMillis(100));
        }
    }

    /** Answers the dialog shown last with its button (AlertDialog.BUTTON_POSITIVE, ...). */
    protected static void answer(int button) throws Exception {
        waitFor(() -> {
            Dialog d = ShadowDialog.getLatestDialog();
            return d instanceof AlertDialog && !(d instanceof ProgressDialog) && d.isShowing();
        });
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(button).performClick();
        shadowOf(getMainLooper()).idle();
    }

    /** The result screen (OperationSucessfull, after OperationComplete's two seconds): its code line. */
    protected String waitForResultCode() throws Exception {
        waitFor(() -> screen.findViewById(R.id.tv_code_result) != null || errorShown() != null);
        assertEquals(null, errorShown());
        return text(view(R.id.tv_code_result));
    }

    private static String errorShown() {
        Dialog d = ShadowDialog.getLatestDialog();
        if (d instanceof AlertDialog && !(d instanceof ProgressDialog) && d.isShowing()) {
            CharSequence m = shadowOf((AlertDialog) d).getMessage();
            return m == null ? null : m.toString();
        }
        return null;
    }
}
