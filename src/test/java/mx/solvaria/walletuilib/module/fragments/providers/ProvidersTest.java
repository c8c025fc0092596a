/*
 * Robolectric tests of the providers screens, driven through the inherited WalletScreens helpers
 * on the logged-in wallet screen. A provider is added from the list, keyed by phone and card or by
 * card alone, and then paid from the refreshed list; payTheNewProvider checks the result screen
 * and both balances on the gateway. The cancel, rotation and scanner tests start from the seeded
 * contact, Juan Perez. The rotation test recreates the activity while each providers request is
 * pending and passes if nothing throws.
 */
package mx.solvaria.walletuilib.module.fragments.providers;

import android.Manifest;
import android.app.AlertDialog;
import android.view.View;
import android.widget.ListView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.math.BigDecimal;

import me.dm7.barcodescanner.zxing.ZXingScannerView;
import mx.solvaria.walletuilib.R;
import mx.solvaria.walletuilib.WalletScreens;
import standin.WalletGatewayServer;

import static android.app.AlertDialog.BUTTON_POSITIVE;
import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

/** The providers list, adding a provider (keyed as the keyboard does, by phone or by card alone) and paying it; the scanner on the payment. */
@RunWith(RobolectricTestRunner.class)
public class ProvidersTest extends WalletScreens {

    /**
     * The hardware store is registered with both a phone and a card, while the stationery shop is
     * added by card alone.
     */
    private static final String FERRETERIA_PHONE = "+5491155550003", FERRETERIA_CARD = "4000123499990000",
            LUNA_CARD = "4000999988887777";

    /**
     * Waits until the list exists and shows exactly count rows: 1 for the seeded provider, and 2
     * after an addition.
     */
    private ListView providers(int count) throws Exception {
        waitFor(() -> screen.findViewById(R.id.all_providers_list) != null
                && ((ListView) screen.findViewById(R.id.all_providers_list)).getCount() == count);
        return view(R.id.all_providers_list);
    }

    /** Opens the add form from the providers list; the area code and number are keyed as the keyboard does. */
    private void addProvider(String name, String areaCode, String number, String card) throws Exception {
        // The add button is tapped only after the list has loaded its one provider.
        tap(R.id.ib_provedores);
        providers(1);
        tap(R.id.im_agregar_proveedor);
        type(R.id.et_name_provider, name);
        key(R.id.et_code_area_provider, areaCode);
        key(R.id.et_number_provider, number);
        key(R.id.et_card_provider, card);
    }

    /** Pays 250.00 to the second provider of the list and checks that both balances moved. */
    private void payTheNewProvider(String name, String card) throws Exception {
        // Saving the form returns to the list, which must now have the new provider second.
        tap(R.id.btn_agend_provider);
        ListView list = providers(2);
        assertEquals(name, text(list.getChildAt(1), R.id.tv_row_name_provider));

        // The new provider is at position 1, with row id 1.
        list.performItemClick(list.getChildAt(1), 1, 1);
        // The amount is keyed as digits, and the gateway balance of 250.00 shows that 25000 is
        // read as cents.
        key(R.id.et_amount_pay_provider, "25000");
        type(R.id.et_reference, "F-2231");
        type(R.id.et_concept, "Material");
        type(R.id.et_remito, "R-17");
        tap(R.id.btn_transf_pay_provider);
        // Confirms the payment dialog, which starts the transfer.
        answer(BUTTON_POSITIVE);
        String code = waitForResultCode();
        assertEquals(screen.getString(R.string.msg_operation_success), text(view(R.id.tv_info_result)));
        // The code shown is the code label followed by the authorization of the newest movement,
        // index 0, on the provider's card.
        assertEquals(screen.getString(R.string.code) + WalletGatewayServer.movements(card).get(0).authorization, code);
        assertEquals(new BigDecimal("250.00"), WalletGatewayServer.balance(card));
        // Maria's balance: 2679.50 − 250.00 = 2429.50.
        assertEquals(new BigDecimal("2429.50"), WalletGatewayServer.balance(MARIA_PHONE));
    }

    @Test
    public void addAProviderAndPayIt() throws Exception {
        WalletGatewayServer.addCard(FERRETERIA_CARD, FERRETERIA_PHONE, "FERRETERIA SUR", "0.00");
        addProvider("Ferreteria Sur", "+549", "1155550003", FERRETERIA_CARD);
        // The card number is shown in groups of four digits.
        assertEquals("4000 1234 9999 0000", text(view(R.id.et_card_provider)));
        payTheNewProvider("Ferreteria Sur", FERRETERIA_CARD);
    }

    @Test
    public void aProviderWithACardAloneIsPaidToItsCard() throws Exception {
        WalletGatewayServer.addCard(LUNA_CARD, "+5491155550004", "PAPELERIA LUNA", "0.00");
        // Empty area code and number leave the card as the only destination.
        addProvider("Papeleria Luna", "", "", LUNA_CARD);
        payTheNewProvider("Papeleria Luna", LUNA_CARD);
    }

    @Test
    public void cancellingThePaymentGoesBackToTheProviders() throws Exception {
        tap(R.id.ib_provedores);
        tap(R.id.im_contacts);
        ListView all = providers(1);
        all.performItemClick(all.getChildAt(0), 0, 0); // Juan Perez
        tap(R.id.btn_cancel_pay_provider);
        providers(1);
        // The payment form is gone and the list is back.
        assertNull(screen.findViewById(R.id.btn_cancel_pay_provider));
    }

    // ContactsProviders', AllProviders', AddProviders' and PayProviders' requests answered after the screen turned (activity recreated) don't stop the app
    @Test
    public void turningTheScreenWhileAProvidersRequestRunsDoesNotStopTheApp() throws Exception {
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run); // the request is sent on the tap, its answer handled later
        View open = view(R.id.ib_provedores);
        open.post(open::performClick);
        screen.recreate(); // handled after the tap, before the tap's answer
        shadowOf(getMainLooper()).idle();

        // After each recreate the new activity is taken back to the payments screen before the
        // next request is tried.
        openPayments();
        tap(R.id.ib_provedores);
        // The click is made directly rather than posted, so the contacts request is sent before
        // the screen is recreated.
        view(R.id.im_contacts).performClick();
        screen.recreate();
        shadowOf(getMainLooper()).idle();

        openPayments();
        tap(R.id.ib_provedores);
        ListView list = providers(1);
        list.performItemClick(list.getChildAt(0), 0, 0); // Juan Perez
        key(R.id.et_amount_pay_provider, "25000");
        type(R.id.et_reference, "F-2231");
        type(R.id.et_concept, "Material");
        type(R.id.et_remito, "R-17");
        tap(R.id.btn_transf_pay_provider);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(BUTTON_POSITIVE).performClick();
        screen.recreate();
        shadowOf(getMainLooper()).idle();

        openPayments();
        tap(R.id.ib_provedores);
        tap(R.id.im_agregar_proveedor);
        type(R.id.et_name_provider, "Papeleria Luna");
        key(R.id.et_card_provider, LUNA_CARD);
        View add = view(R.id.btn_agend_provider);
        add.post(add::performClick);
        screen.recreate();
        shadowOf(getMainLooper()).idle();
    }

    @Test
    public void aScannedCodeFillsThePaymentsReference() throws Exception {
        // The camera permission is granted up front, so the scanner can open without a permission
        // prompt.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        tap(R.id.ib_provedores);
        tap(R.id.im_contacts);
        ListView all = providers(1);
        all.performItemClick(all.getChildAt(0), 0, 0); // Juan Perez
        tap(R.id.im_scanner);
        // The scanner view is handed a decoded value, which the payment form puts in its reference
        // field.
        find(ZXingScannerView.class).scan("7501234567");
        assertEquals("7501234567", text(view(R.id.et_reference)));
    }
}
