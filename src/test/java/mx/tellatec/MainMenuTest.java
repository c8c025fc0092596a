/*
 * Logs in as MARIA, reaches the main menu, and checks the footer and three drawer items. Each
 * drawer test goes through choose, which opens the drawer and fires the item by its id. It leaves
 * the menu in a field, so the test can look at the dialogs and intents the menu produces.
 */
package mx.tellatec;

import android.app.Dialog;
import android.content.Intent;
import android.support.design.widget.NavigationView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import mx.solvaria.walletuilib.module.fragments.loans.MainLoans;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The main menu: its footer, and its drawer's About, privacy notice and exit. */
@RunWith(RobolectricTestRunner.class)
public class MainMenuTest extends AppScreens {

    private MainMenu menu;

    /**
     * Logs in afresh each time, taps the drawer button, and then fires the item through the
     * NavigationView's menu rather than by tapping its view.
     */
    private void choose(int item) throws Exception {
        menu = mainMenuAfterLogin(loginFromStart(MARIA, MARIA_PASSWORD));
        tap(menu, R.id.actions_menu);
        ((NavigationView) menu.findViewById(R.id.nav_view)).getMenu().performIdentifierAction(item, 0);
    }

    @Test
    public void footerOpensTheLoansAndMarksItsTab() throws Exception {
        menu = mainMenuAfterLogin(loginFromStart(MARIA, MARIA_PASSWORD));
        tap(menu, R.id.tv_loans);
        // The fragment change is posted, so the looper must idle before frm_main holds MainLoans.
        shadowOf(getMainLooper()).idle();
        assertTrue(menu.getSupportFragmentManager().findFragmentById(R.id.frm_main) instanceof MainLoans);
        // The tab in use is marked by its button no longer being clickable, while the other footer
        // buttons stay clickable.
        assertFalse(menu.findViewById(R.id.ib_loans).isClickable());
        assertTrue(menu.findViewById(R.id.ib_sale).isClickable());
    }

    @Test
    public void aboutShowsTheVersion() throws Exception {
        choose(R.id.nav_help);
        Dialog about = ShadowDialog.getLatestDialog();
        assertEquals("Version: 1.0", ((TextView) about.findViewById(R.id.tv_version_app)).getText().toString());
        about.findViewById(R.id.btn_acept_info).performClick();
        // The accept button must close the About dialog.
        assertFalse(about.isShowing());
    }

    @Test
    public void privacyNoticeOpensThePdf() throws Exception {
        choose(R.id.nav_term_conditions);
        Intent pdf = shadowOf(menu).getNextStartedActivity();
        // The notice opens as a started activity whose data is the DEFAULT_AVISO_PRIVACIDAD string
        // and whose type is PDF.
        assertEquals(menu.getString(R.string.DEFAULT_AVISO_PRIVACIDAD), pdf.getDataString());
        assertEquals("application/pdf", pdf.getType());
    }

    @Test
    public void exitClosesTheApp() throws Exception {
        choose(R.id.nav_exit);
        assertTrue(menu.isFinishing());
    }
}
