package mx.tellatec.infoPos;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.support.design.widget.NavigationView;
import android.view.View;
import android.widget.TextView;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import mx.tellatec.AppScreens;
import mx.tellatec.MainMenu;
import mx.tellatec.R;
import standin.PaymentSwitchServer;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

/** The terminal's data and limits, as the switch holds them. */
@RunWith(RobolectricTestRunner.class)
public class PosInfoTest extends AppScreens {

    /**
     * MARIA's user object on the switch. Changes to its fields show up in the switch's next
     * answer.
     */
    private PaymentSwitchServer.User terminal;
    private double maxPerDay;

    /**
     * Puts the saved per-day limit back, since the switch's user outlives this test.
     */
    @After
    public void restoreLimits() {
        terminal.maxPerDay = maxPerDay;
    }

    private static String text(MainMenu menu, int id) {
        return ((TextView) menu.findViewById(id)).getText().toString();
    }

    private MainMenu terminalInfo() throws Exception {
        terminal = switchServer.user(MARIA);
        // Saved before any test changes it, for restoreLimits.
        maxPerDay = terminal.maxPerDay;
        MainMenu menu = mainMenuAfterLogin(loginFromStart(MARIA, MARIA_PASSWORD));
        ((NavigationView) menu.findViewById(R.id.nav_view)).getMenu().performIdentifierAction(R.id.nav_configuration, 0);
        // The page fills in after the switch answers, so the looper runs until the terminal code
        // is no longer empty.
        waitFor(() -> menu.findViewById(R.id.tvCveTerminal) != null && text(menu, R.id.tvCveTerminal).length() > 0);
        return menu;
    }

    @Test
    public void terminalInfoShowsTheSwitchDataAndLimits() throws Exception {
        MainMenu menu = terminalInfo();

        assertEquals(MARIA, text(menu, R.id.tvUser));
        assertEquals("T0000001", text(menu, R.id.tvCveTerminal));
        assertEquals("Comercio Demo", text(menu, R.id.tvTerminal));
        assertEquals("Caja 1", text(menu, R.id.tvTerminalAlias));
        assertEquals("Av. Reforma 100 Col. Centro CDMX", text(menu, R.id.tvDireccion));
        // Limits come formatted as "$ " with thousands separators and two decimals, so 20000 shows
        // as "$ 20,000.00".
        assertEquals("$ 1.00", text(menu, R.id.tvMinTrans));
        assertEquals("$ 5,000.00", text(menu, R.id.tvMaxTrans));
        assertEquals("$ 20,000.00", text(menu, R.id.tvMaxDia));
        assertEquals("$ 200,000.00", text(menu, R.id.tvMaxMes));
        assertEquals("50Km.", text(menu, R.id.tvAreaOp));

        terminal.maxPerDay = 25000;
        tap(menu, R.id.btnConsultar);
        // After the limit is raised on the switch, a new query must show 25000 as "$ 25,000.00".
        waitFor(() -> text(menu, R.id.tvMaxDia).equals("$ 25,000.00"));
    }

    @Test
    public void aQueryThatFailsLeavesNoErrorForTheNextOne() throws Exception {
        MainMenu menu = terminalInfo();
        SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(menu);
        String url = settings.getString("SwitchWebServicesURL", null);
        // Port 1 on the local host refuses the connection, so the query fails. commit() writes the
        // URL before the tap reads it.
        settings.edit().putString("SwitchWebServicesURL", "http://127.0.0.1:1/").commit();
        tap(menu, R.id.btnConsultar);
        waitForMessage();
        ShadowDialog.getLatestDialog().dismiss();

        settings.edit().putString("SwitchWebServicesURL", url).commit();
        terminal.maxPerDay = 25000;
        tap(menu, R.id.btnConsultar);
        waitFor(() -> text(menu, R.id.tvMaxDia).equals("$ 25,000.00"));
        Dialog last = ShadowDialog.getLatestDialog();
        // No message alert may still be showing once the good answer has arrived.
        assertFalse(last instanceof AlertDialog && !(last instanceof ProgressDialog) && last.isShowing());
    }

    @Test
    public void turningTheScreenWhileTheSwitchAnswersDoesNotStopTheApp() throws Exception {
        MainMenu menu = terminalInfo();
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run); // the query is sent on the tap, its answer handled later
        View consult = menu.findViewById(R.id.btnConsultar);
        // Posting queues the tap, so it runs at idle() rather than at once.
        consult.post(consult::performClick);
        menu.recreate(); // handled after the tap, before the tap's answer
        // There is no assertion: the test passes if the queued query and its answer after
        // recreation throw nothing.
        shadowOf(getMainLooper()).idle();
    }
}
