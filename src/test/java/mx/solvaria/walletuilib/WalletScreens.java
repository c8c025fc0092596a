package mx.solvaria.walletuilib;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v4.app.Fragment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.prisatec.connector.gtw.GBMConnector;
import com.prisatec.util.response.Response;

import org.junit.Before;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.Callable;

import mx.solvaria.walletuilib.module.activitys.BaseGBM;
import mx.solvaria.walletuilib.module.fragments.services.ChooseService;
import mx.solvaria.walletuilib.module.fragments.services.MainPayments;
import mx.solvaria.walletuilib.module.util.SettingsDataBase;
import standin.WalletGatewayServer;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

/**
 * What the wallet screen tests share: the stand-in gateway up with its seed, the user logged in and
 * stored as Login leaves it, the main menu's services page open, and a user's taps and typing.
 */
public abstract class WalletScreens {

    protected static final String MARIA = "maria@tellatec.mx", MARIA_PHONE = "+5491155550001";
    protected static final String JUAN_PHONE = "+5491155550002", JUAN_CARD = "4000123412345678";

    protected BaseGBM screen;

    /**
     * Hosts the wallet pages as MainMenu does until MainMenu compiles: its layout (toolbar and
     * frm_main) and the page with the menu's shared arguments in frm_main.
     */
    public static class MenuHost extends BaseGBM {
        @Override
        protected void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            setContentView(mx.tellatec.R.layout.activity_main_menu);
            initBuildActionsMenuBar();
            Fragment page = new MainPayments();
            Bundle arguments = new Bundle();
            arguments.putString("DAILY_AMOUNT", "");
            arguments.putString("DAILY_TRANSACTIONS", "");
            page.setArguments(arguments);
            getSupportFragmentManager().beginTransaction()
                    .replace(mx.tellatec.R.id.frm_main, page, "Fragment One").addToBackStack(null).commit();
        }
    }

    @Before
    public void openServices() throws Exception {
        WalletGatewayServer.start();
        WalletGatewayServer.reset();
        login("Clave123");
        screen = Robolectric.buildActivity(MenuHost.class).setup().get();
        waitFor(() -> ChooseService.responseListServicesAvailableResponse != null);
    }

    /** Login.buildParametersLogin against the gateway, then what Login stores on success. */
    protected static void login(String password) throws Exception {
        Context ctx = RuntimeEnvironment.getApplication();
        Map<String, String> m = new HashMap<>();
        m.put("P_APLICATION_BUNDLE", ctx.getString(R.string.APPLICATION_BUNDLE));
        m.put("P_PUBLIC_KEY", ctx.getString(R.string.PUBLIC_KEY));
        m.put("P_TOKEN_SESSION", ctx.getString(R.string.TOKEN_SESSION));
        m.put("P_MAIL", MARIA);
        m.put("P_USER", MARIA);
        m.put("P_PASSWORD", password);
        m.put("P_ORIGINATOR", SettingsDataBase.getOriginatorMac(ctx));
        m.put("P_PUSH_TOKEN", "");
        Response r = new GBMConnector(ctx.getString(R.string.DEFAULT_URL_GMB)).login(m);
        assertTrue(r.isSuccess());
        SettingsDataBase.saveLoginResponse(ctx, r);
        SettingsDataBase.saveCredentials(PreferenceManager.getDefaultSharedPreferences(ctx), MARIA, password, true);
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

    protected static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    /** Runs the main looper until the background work (AsyncTask) has led to the condition. */
    protected static void waitFor(Callable<Boolean> condition) throws Exception {
        long end = System.currentTimeMillis() + 20000;
        while (true) {
            shadowOf(getMainLooper()).idleFor(Duration.ofMillis(100));
            if (condition.call()) {
                return;
            }
            if (System.currentTimeMillis() > end) {
                fail("timed out");
            }
            Thread.sleep(20);
        }
    }

    /** The dialog shown last once the progress dialogs are gone. */
    protected static AlertDialog waitForDialog() throws Exception {
        waitFor(() -> {
            Dialog d = ShadowDialog.getLatestDialog();
            return d instanceof AlertDialog && !(d instanceof ProgressDialog) && d.isShowing();
        });
        return (AlertDialog) ShadowDialog.getLatestDialog();
    }

    protected static String waitForMessage() throws Exception {
        return shadowOf(waitForDialog()).getMessage().toString();
    }

    /** Answers the dialog shown last with its button (AlertDialog.BUTTON_POSITIVE, ...). */
    protected static void answer(int button) throws Exception {
        AlertDialog d = waitForDialog();
        d.getButton(button).performClick();
        shadowOf(getMainLooper()).idle();
    }

    /** The result screen (OperationSucessfull) after OperationComplete's two seconds: its code line. */
    protected String waitForResultCode() throws Exception {
        waitFor(() -> screen.findViewById(R.id.tv_code_result) != null || isShowingError());
        assertEquals(null, errorShown());
        return text(screen.getWindow().getDecorView(), R.id.tv_code_result);
    }

    private static boolean isShowingError() {
        return errorShown() != null;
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
