package mx.tellatec;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.widget.TextView;

import org.junit.Before;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.util.concurrent.Callable;

import standin.PaymentSwitchServer;
import standin.WalletGatewayServer;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

/**
 * What the screen tests share: the stand-in servers up, and a user's taps and typing on the screens.
 */
public abstract class AppScreens {

    protected static final String MARIA = "maria@tellatec.mx", MARIA_PASSWORD = "Clave123";

    protected PaymentSwitchServer switchServer;

    @Before
    public void startServers() throws Exception {
        // MainMenu asks for the location as it opens; granted, its request doesn't queue up among
        // the screens that the tests follow.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        switchServer = PaymentSwitchServer.start();
        WalletGatewayServer.start();
        WalletGatewayServer.reset();
    }

    protected static <T extends Activity> T open(Class<T> screen, Intent intent) {
        return Robolectric.buildActivity(screen, intent).setup().get();
    }

    /** The next screen the app started, past permission requests (they name no screen); null if none yet. */
    private static Intent nextScreen(Activity from) {
        Intent started = shadowOf(from).peekNextStartedActivity();
        while (started != null && started.getComponent() == null) {
            shadowOf(from).getNextStartedActivity();
            started = shadowOf(from).peekNextStartedActivity();
        }
        return started;
    }

    /** The screen that the activity started last, of the expected class. */
    protected static <T extends Activity> T next(Activity from, Class<T> screen) {
        nextScreen(from);
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertEquals(screen.getName(), intent.getComponent().getClassName());
        return open(screen, intent);
    }

    protected static void type(Activity screen, int id, String text) {
        ((TextView) screen.findViewById(id)).setText(text);
    }

    protected static void tap(Activity screen, int id) {
        screen.findViewById(id).performClick();
    }

    /** Runs the main looper until the background work (AsyncTask) has led to the condition. */
    protected static void waitFor(Callable<Boolean> condition) throws Exception {
        long end = System.currentTimeMillis() + 20000;
        while (true) {
            shadowOf(getMainLooper()).idle();
            if (condition.call()) {
                return;
            }
            if (System.currentTimeMillis() > end) {
                fail("timed out");
            }
            Thread.sleep(20);
        }
    }

    /** The message dialog shown last, once the progress dialogs are gone. */
    protected static String waitForMessage() throws Exception {
        waitFor(() -> {
            Dialog d = ShadowDialog.getLatestDialog();
            return d instanceof AlertDialog && !(d instanceof ProgressDialog) && d.isShowing()
                    && shadowOf((AlertDialog) d).getMessage() != null;
        });
        return shadowOf((AlertDialog) ShadowDialog.getLatestDialog()).getMessage().toString();
    }

    /** The Login screen, opened from the app's first screen. */
    protected static Login loginScreen() {
        Intro intro = open(Intro.class, null);
        tap(intro, R.id.btn_login);
        return next(intro, Login.class);
    }

    /** Logs in from the app's start, as a user does, and answers the Login screen. */
    protected static Login loginFromStart(String mail, String password) {
        Login login = loginScreen();
        type(login, R.id.et_mail, mail);
        type(login, R.id.et_password, password);
        tap(login, R.id.btn_login);
        return login;
    }

    protected static MainMenu mainMenuAfterLogin(Login login) throws Exception {
        waitFor(() -> nextScreen(login) != null);
        return next(login, MainMenu.class);
    }
}
