package mx.solvaria.walletuilib.module.fragments.services;

import android.Manifest;
import android.app.AlertDialog;
import android.app.Dialog;
import android.view.View;
import android.widget.Spinner;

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

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The services page, paying a bill, a scanned reference. */
@RunWith(RobolectricTestRunner.class)
public class PayServicesTest extends WalletScreens {

    @Test
    public void payABill() throws Exception {
        tap(R.id.ib_pay_services);
        // Position 1 picks a company. noCompanyChosenIsRefused leaves the spinner untouched and
        // gets the select-service error.
        this.<Spinner>view(R.id.spinnerServicio).setSelection(1);
        answer(AlertDialog.BUTTON_NEGATIVE); // "Capturar": types the reference
        type(R.id.numeroReferencia, "1234567890");
        tap(R.id.buttonConfirmaServicio);
        // The popup appears only after the lookup answers, so the looper keeps running until the
        // latest dialog holds the amount field.
        waitFor(() -> ShadowDialog.getLatestDialog().findViewById(R.id.montoService) != null);
        Dialog popup = ShadowDialog.getLatestDialog();
        assertEquals("350.00", text(popup.getWindow().getDecorView(), R.id.montoService));
        assertEquals("$8.00", text(popup.getWindow().getDecorView(), R.id.labelServiceAmount));
        type(popup, R.id.telVoucher, "5512345678");
        popup.findViewById(R.id.buttonPagaService).performClick();
        answer(AlertDialog.BUTTON_POSITIVE); // "Confirmar"
        String code = waitForResultCode();
        String auth = WalletGatewayServer.billAuthorization("7031", "1234567890");
        assertEquals(screen.getString(R.string.code) + auth, code);
        // 2329.50 is exactly 350.00 below 2679.50, the balance that moreThanTheBalanceIsRefused
        // expects to stay unchanged. So the $8.00 shown in the popup is not part of the expected
        // drop.
        assertEquals(new BigDecimal("2329.50"), WalletGatewayServer.balance(MARIA_PHONE));
        assertEquals(1, WalletGatewayServer.sentSms().size());
        // Sent SMS are recorded as "phone: text". The check ties the message to the number typed
        // in the popup and to the same authorization that the result code carries.
        assertTrue(WalletGatewayServer.sentSms().get(0).startsWith("5512345678: ")
                && WalletGatewayServer.sentSms().get(0).contains(auth));
    }

    @Test
    public void noCompanyChosenIsRefused() throws Exception {
        tap(R.id.ib_pay_services);
        type(R.id.numeroReferencia, "1234567890");
        tap(R.id.buttonConfirmaServicio);
        assertEquals(screen.getString(R.string.msg_error_select_service), waitForMessage());
        // A null authorization for this company and reference shows that no payment reached the
        // gateway.
        assertNull(WalletGatewayServer.billAuthorization("7031", "1234567890"));
    }

    @Test
    public void aScannedCodeFillsTheReference() throws Exception {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        tap(R.id.ib_pay_services);
        this.<Spinner>view(R.id.spinnerServicio).setSelection(1);
        answer(AlertDialog.BUTTON_NEGATIVE);
        tap(R.id.btn_image_help);
        find(ZXingScannerView.class).scan("12345678909876543210");
        // The scanned code has twenty digits, and the field must hold only the first ten of them.
        assertEquals("1234567890", text(view(R.id.numeroReferencia)));
    }

    // the services page turned while a typed reference's bill is looked up goes on without stopping the app
    @Test
    public void turningTheScreenWhileABillIsLookedUpDoesNotStopTheApp() throws Exception {
        tap(R.id.ib_pay_services);
        this.<Spinner>view(R.id.spinnerServicio).setSelection(1);
        answer(AlertDialog.BUTTON_NEGATIVE);
        type(R.id.numeroReferencia, "1234567890");
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run); // the query is sent on the tap, its answer handled later
        View confirm = view(R.id.buttonConfirmaServicio);
        // Posting the click instead of calling it queues the tap on the main looper, so it runs
        // only at idle().
        confirm.post(confirm::performClick);
        screen.recreate(); // handled after the tap, before the tap's answer
        // There is no assertion: the test passes if running the queued tap, the recreation and the
        // lookup's answer throws nothing.
        shadowOf(getMainLooper()).idle();
    }
}
