package mx.solvaria.walletuilib.module;

import android.app.Activity;
import android.app.AlertDialog;
import android.os.Bundle;
import android.support.design.widget.TextInputEditText;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.Switch;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.time.Duration;
import java.util.Map;

import mx.solvaria.walletuilib.R;
import mx.solvaria.walletuilib.module.fragments.OperationComplete;
import mx.solvaria.walletuilib.module.fragments.cards.Permits;
import mx.solvaria.walletuilib.module.fragments.loans.Loans;
import mx.tellatec.AppScreens;
import mx.tellatec.MainMenu;
import standin.WalletGatewayServer;

import static mx.solvaria.walletuilib.module.WalletHost.MARIA_PHONE;
import static mx.solvaria.walletuilib.module.WalletHost.click;
import static mx.solvaria.walletuilib.module.WalletHost.dialog;
import static mx.solvaria.walletuilib.module.WalletHost.dialogMessage;
import static mx.solvaria.walletuilib.module.WalletHost.pressDialog;
import static mx.solvaria.walletuilib.module.WalletHost.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The card section and the loans section as MainMenu's footer shows them, and the wallet result screens. */
@RunWith(RobolectricTestRunner.class)
public class CardsTest extends AppScreens {

    @Before
    public void tasksInOrder() {
        // Runnable::run runs each AsyncTask's background work on the thread that executes it, so a
        // gateway request started by a tap does not run on a pool thread alongside the test's
        // later steps.
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
    }

    /** The card section as the user reaches it: from the app's start, login, then the main menu's card footer. */
    private static MainMenu cards() throws Exception {
        // Each call logs in again from Intro; card state only carries over through the gateway,
        // which AppScreens resets before every test.
        MainMenu menu = mainMenuAfterLogin(loginFromStart(MARIA, MARIA_PASSWORD));
        click(menu, R.id.ib_card);
        return menu;
    }

    @Test
    public void loansFooterOpensTheLoansSection() throws Exception {
        MainMenu menu = mainMenuAfterLogin(loginFromStart(MARIA, MARIA_PASSWORD));
        click(menu, R.id.ib_loans);
        assertEquals("Préstamos", text(menu, R.id.title_action));
        // The section is found as a fragment in the menu's frm_down rather than as a newly started
        // activity.
        assertTrue(menu.getSupportFragmentManager().findFragmentById(R.id.frm_down) instanceof Loans);
    }

    private static int image(Activity screen) {
        // The shadow records the resource the drawable was built from, so the lock state is
        // compared as an R.drawable id rather than by pixels.
        return shadowOf(((ImageView) screen.findViewById(R.id.iv_card_dashboard)).getDrawable()).getCreatedFromResId();
    }

    @Test
    public void dashboardShowsCardHolderBalanceAndDailyTotals() throws Exception {
        MainMenu host = cards();

        assertEquals("Tarjeta", text(host, R.id.title_action));
        assertEquals("4000 12** **** 1234", text(host, R.id.tv_card_number_dashboard));
        assertEquals("MARIA FERNANDEZ", text(host, R.id.tv_cardholder_dashboard));
        assertEquals("$2,679.50", text(host, R.id.tv_available_balance_dashboard));
        assertEquals(R.drawable.card_enabled, image(host));
        // the terminal's totals of the day, from the payment switch
        assertTrue(text(host, R.id.tv_daily_balance).matches("\\$\\d+\\.\\d\\d"));
        assertTrue(text(host, R.id.tv_daily_transactions).matches("\\d+"));
        assertTrue(((Switch) host.findViewById(R.id.sw_card)).isChecked());
        assertEquals(View.VISIBLE, host.findViewById(R.id.btn_save_permits).getVisibility());
    }

    @Test
    public void lockThenUnlockTheCard() throws Exception {
        MainMenu host = cards();

        click(host, R.id.sw_card);
        // The gateway holds the card's state code: "28" after the switch is turned off, "01" again
        // once it is turned back on.
        assertEquals("28", WalletGatewayServer.cardState(MARIA_PHONE));
        assertEquals(R.drawable.card_disabled, image(host));
        // While the card is locked, the same button that saves permits becomes the theft report
        // entry, which theftReportIsConfirmedAndShowsItsCode depends on.
        assertEquals("Reportar robo o extravío", text(host, R.id.btn_save_permits));
        assertEquals(View.VISIBLE, host.findViewById(R.id.tv_info_lock_card).getVisibility());

        click(host, R.id.sw_card);
        assertEquals("01", WalletGatewayServer.cardState(MARIA_PHONE));
        assertEquals(R.drawable.card_enabled, image(host));
        assertEquals(View.VISIBLE, host.findViewById(R.id.btn_save_permits).getVisibility());
        assertEquals(View.GONE, host.findViewById(R.id.tv_info_lock_card).getVisibility());
    }

    @Test
    public void savedPermitsReachTheGatewayAndComeBack() throws Exception {
        MainMenu host = cards();

        // ATM and phone/mail-order switches are turned off; the moto switch is stored under the
        // gateway key "telefonica", and untouched "pos" stays "1".
        click(host, R.id.sw_atm);
        click(host, R.id.sw_moto);
        click(host, R.id.btn_save_permits);
        assertEquals("Configuración guardada", dialogMessage());
        Map<String, String> permits = WalletGatewayServer.permits(MARIA_PHONE);
        assertEquals("0", permits.get("atm"));
        assertEquals("0", permits.get("telefonica"));
        assertEquals("1", permits.get("pos"));

        // the section opened again shows what the gateway holds
        click(host, R.id.ib_loans);
        // Leaving for loans and coming back rebuilds the card section, so the switches below show
        // what the gateway returned, not the old views' state.
        click(host, R.id.ib_card);
        assertFalse(((Switch) host.findViewById(R.id.sw_atm)).isChecked());
        assertFalse(((Switch) host.findViewById(R.id.sw_moto)).isChecked());
        assertTrue(((Switch) host.findViewById(R.id.sw_trip)).isChecked());
    }

    @Test
    public void theftReportIsConfirmedAndShowsItsCode() throws Exception {
        MainMenu host = cards();
        // Locking first is required, since only a locked card turns btn_save_permits into the
        // theft report.
        click(host, R.id.sw_card);
        click(host, R.id.btn_save_permits);

        click(host, R.id.btn_confirm_block);
        assertEquals("El bloqueo por robo o extravío es definitivo. ¿Desea continuar?", dialogMessage());
        pressDialog(AlertDialog.BUTTON_POSITIVE);

        // The definitive block leaves the gateway at the same state code as a plain lock.
        assertEquals("28", WalletGatewayServer.cardState(MARIA_PHONE));
        assertEquals("Su tarjeta fue bloqueada de forma definitiva", text(host, R.id.tv_info_result));
        // The code changes per run, so only its format is checked, e.g. "Código: 4821".
        assertTrue(text(host, R.id.tv_code_result).matches("Código: \\d+"));
        click(host, R.id.btn_return_to_main);
        // Returning leads back to the card section with the card switch off.
        assertTrue(host.getSupportFragmentManager().findFragmentById(R.id.frm_down) instanceof Permits);
        assertFalse(((Switch) host.findViewById(R.id.sw_card)).isChecked());
    }

    // Permits' and ConfirmBlock's requests answered after the screen turned (activity recreated) don't stop the app
    @Test
    public void turningTheScreenWhileACardRequestRunsDoesNotStopTheApp() throws Exception {
        MainMenu host = cards();
        View save = host.findViewById(R.id.btn_save_permits);
        save.post(save::performClick);
        host.recreate(); // handled after the tap, before the tap's answer
        // The queued tap runs and its answer reaches a destroyed activity; the test has no
        // assertions and passes as long as nothing throws.
        WalletHost.idle();

        // The old host was recreated, so the section is reached again through a fresh login.
        host = cards();
        click(host, R.id.sw_card);
        click(host, R.id.btn_save_permits);
        click(host, R.id.btn_confirm_block);
        // The button is clicked directly so that recreate follows immediately after the block
        // confirmation's request starts.
        dialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        host.recreate();
        WalletHost.idle();
    }

    @Test
    public void resultScreensShowTheCodeAndMailTheVoucherToAValidAddress() throws Exception {
        MainMenu host = cards();
        // a finished transfer shows its result as the wallet's payment screens show it
        Bundle args = new Bundle();
        // These arguments are the ones the payment screens pass; the fragment is put into frm_down
        // directly.
        args.putString("TYPE_OPERATION_POS", "OPERATION_TRANSFER");
        args.putString("AUTHORIZATION_NUMBER", "100001");
        OperationComplete result = new OperationComplete();
        result.setArguments(args);
        host.getSupportFragmentManager().beginTransaction().replace(R.id.frm_down, result).commit();
        // Runs the queued transaction commit so the fragment's views exist.
        WalletHost.idle();
        assertEquals("Transferencia exitosa", text(host, R.id.tv_mensaje));
        // The result texts appear only after a delay, so the Robolectric clock is advanced 2
        // seconds; before that tv_mensaje shows the transfer title.
        shadowOf(android.os.Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        assertEquals("Operación realizada con éxito", text(host, R.id.tv_info_result));
        // The code is "Código: " followed by AUTHORIZATION_NUMBER, so 100001 gives "Código:
        // 100001".
        assertEquals("Código: 100001", text(host, R.id.tv_code_result));

        click(host, R.id.im_email);
        AlertDialog mail = dialog();
        ((TextInputEditText) mail.findViewById(R.id.eti_mail)).setText("maria@");
        mail.findViewById(R.id.btnAceptar).performClick();
        assertEquals("Correo electrónico inválido", dialogMessage());
        assertTrue(mail.isShowing());

        ((TextInputEditText) mail.findViewById(R.id.eti_mail)).setText("maria@tellatec.mx");
        ((Button) mail.findViewById(R.id.btnAceptar)).performClick();
        // A valid address sends the voucher and closes the mail dialog.
        assertEquals("El comprobante fue enviado a su correo", dialogMessage());
        assertFalse(mail.isShowing());
    }
}
