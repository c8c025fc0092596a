package mx.solvaria.walletuilib.module;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.prisatec.connector.gtw.GBMConnector;
import com.prisatec.util.response.Response;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.util.HashMap;
import java.util.Map;

import mx.solvaria.walletuilib.R;
import mx.solvaria.walletuilib.module.activitys.BaseGBM;
import mx.solvaria.walletuilib.module.util.SettingsDataBase;
import standin.WalletGatewayServer;

import static org.robolectric.Shadows.shadowOf;

/**
 * A BaseGBM screen with the toolbar and the frm_main container, and the user's login as Login
 * makes it (GBMConnector.login, then what Login stores), against the stand-in gateway.
 */
public class WalletHost extends BaseGBM {

    /**
     * The seed user's mail and phone; the phone is also the key the gateway uses for her balance.
     */
    public static final String MARIA = "maria@tellatec.mx", MARIA_PHONE = "+5491155550001";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        LinearLayout root = new LinearLayout(this);
        root.setOrientation(LinearLayout.VERTICAL);
        // Inflating with root as parent attaches the toolbar to root, above the frame.
        getLayoutInflater().inflate(R.layout.toolbar_actions, root);
        FrameLayout frame = new FrameLayout(this);
        // The id frm_main lets fragments committed to that container land in this frame.
        frame.setId(R.id.frm_main);
        // Height 0 with weight 1 makes the frame fill whatever space the toolbar leaves.
        root.addView(frame, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 0, 1));
        setContentView(root);
        // Runs after setContentView, once the toolbar views are in the window.
        initBuildActionsMenuBar();
    }

    /** Gateway up with its seed, AsyncTasks run in order, the seed user logged in; then the host. */
    public static WalletHost loggedIn() throws Exception {
        // The reset restores the seed data, so each test starts from balances such as 2679.50
        // whatever earlier tests moved.
        WalletGatewayServer.start();
        WalletGatewayServer.reset();
        // With Runnable::run as the executor, each AsyncTask's background work runs on the calling
        // thread as soon as it is executed.
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        Response r = login(MARIA, "Clave123");
        // A refused login fails the test with the gateway's message before any screen is built.
        if (!r.isSuccess()) {
            throw new AssertionError(r.getError().getMessage());
        }
        return Robolectric.buildActivity(WalletHost.class).setup().get();
    }

    public static Response login(String mail, String password) throws Exception {
        Context ctx = RuntimeEnvironment.getApplication();
        // The login request carries an empty card number and an empty push token.
        Map<String, String> m = params(mail, password, "");
        m.put("P_PUSH_TOKEN", "");
        Response r = new GBMConnector(ctx.getString(R.string.DEFAULT_URL_GMB)).login(m);
        // The login response and credentials are stored only when the login succeeds, so a failed
        // attempt leaves earlier stored data in place.
        if (r.isSuccess()) {
            SettingsDataBase.saveLoginResponse(ctx, r);
            SettingsDataBase.saveCredentials(PreferenceManager.getDefaultSharedPreferences(ctx), mail, password, true);
        }
        return r;
    }

    /** BaseGBM's parameter map for another user of the gateway. */
    public static Map<String, String> params(String mail, String password, String card) {
        // Both P_MAIL and P_USER carry the mail, and the originator comes from the device's MAC as
        // SettingsDataBase reports it.
        Context ctx = RuntimeEnvironment.getApplication();
        Map<String, String> m = new HashMap<>();
        m.put("P_APLICATION_BUNDLE", ctx.getString(R.string.APPLICATION_BUNDLE));
        m.put("P_PUBLIC_KEY", ctx.getString(R.string.PUBLIC_KEY));
        m.put("P_TOKEN_SESSION", ctx.getString(R.string.TOKEN_SESSION));
        m.put("P_MAIL", mail);
        m.put("P_USER", mail);
        m.put("P_PASSWORD", password);
        m.put("P_ORIGINATOR", SettingsDataBase.getOriginatorMac(ctx));
        m.put("P_CARD_NUMBER", card);
        return m;
    }

    public static void idle() {
        // Runs every main-looper message already due without advancing the clock, so delayed
        // messages stay queued.
        shadowOf(android.os.Looper.getMainLooper()).idle();
    }

    public static String text(Activity screen, int id) {
        return ((TextView) screen.findViewById(id)).getText().toString().trim();
    }

    public static void click(Activity screen, int id) {
        screen.findViewById(id).performClick();
        idle();
    }

    /** The message of the dialog shown last. */
    public static String dialogMessage() {
        // Expects a dialog to have been shown; with none, getLatestAlertDialog gives null and the
        // call throws.
        return shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString();
    }

    public static void pressDialog(int which) {
        ShadowAlertDialog.getLatestAlertDialog().getButton(which).performClick();
        idle();
    }

    public static AlertDialog dialog() {
        return ShadowAlertDialog.getLatestAlertDialog();
    }
}
