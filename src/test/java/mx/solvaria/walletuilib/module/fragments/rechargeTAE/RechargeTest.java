package mx.solvaria.walletuilib.module.fragments.rechargeTAE;

import android.app.AlertDialog;
import android.os.Bundle;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.Button;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.math.BigDecimal;

import mx.solvaria.walletuilib.R;
import mx.solvaria.walletuilib.WalletScreens;
import standin.WalletGatewayServer;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/** Topping up a phone with air time, paid from the card. */
@RunWith(RobolectricTestRunner.class)
public class RechargeTest extends WalletScreens {

    /** Chooses TELCEL's 20.00 for a phone and goes on to the confirmation. */
    private void fillTopUp() {
        tap(R.id.ib_charge_phone);
        this.<RecyclerView>view(R.id.recycler).getChildAt(0).performClick(); // TELCEL
        find(Button.class, "20.00").performClick();
        type(R.id.code_area, "+52");
        type(R.id.et_phone, "5512345678");
        tap(R.id.btn_continue_tae);
    }

    @Test
    public void topUpAPhone() throws Exception {
        fillTopUp();
        tap(R.id.btn_recharge);
        String code = waitForResultCode();
        assertEquals(1, WalletGatewayServer.recharges().size());
        String[] recharge = WalletGatewayServer.recharges().get(0).split(" ");
        assertEquals("1020 5512345678 20.00", recharge[0] + " " + recharge[1] + " " + recharge[2]);
        assertEquals(screen.getString(R.string.code) + recharge[3], code);
        assertEquals(new BigDecimal("2659.50"), WalletGatewayServer.balance(MARIA_PHONE));
    }

    // ConfirmOperationRecharge's recharge and transfer answered after the screen turned (activity recreated) don't stop the app
    @Test
    public void turningTheScreenWhileATopUpRunsDoesNotStopTheApp() throws Exception {
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        fillTopUp();
        View confirm = view(R.id.btn_recharge);
        confirm.post(confirm::performClick);
        screen.recreate(); // handled after the tap, before the recharge's answer
        shadowOf(getMainLooper()).idle();

        openPayments();
        fillTopUp();
        View again = view(R.id.btn_recharge);
        again.post(again::performClick);
        again.post(screen::recreate); // handled after the recharge's answer, before the transfer's
        shadowOf(getMainLooper()).idle();
    }

    /** The other top-up screen, which nothing in the app opens: a caller hands it the service and amount. */
    @Test
    public void topUpFromTheScreenThatAsksThePhoneTwice() throws Exception {
        Bundle service = new Bundle();
        service.putString("ID_SERVICE", "1022");
        service.putString("COMPANY_NAME", "TELCEL");
        service.putString("AMOUNT_RECHARGE_TAE", "50.00");
        RechargeTAE recharge = new RechargeTAE();
        recharge.setArguments(service);
        screen.getSupportFragmentManager().beginTransaction()
                .replace(R.id.frm_down, recharge).addToBackStack(null).commit();
        type(R.id.numeroRecargatae, "5512345678");
        type(R.id.confirmaNumero, "5512345678");
        tap(R.id.btn_transf);
        answer(AlertDialog.BUTTON_POSITIVE);
        String code = waitForResultCode();
        String[] recharge50 = WalletGatewayServer.recharges().get(0).split(" ");
        assertEquals("1022 5512345678 50.00", recharge50[0] + " " + recharge50[1] + " " + recharge50[2]);
        assertEquals(screen.getString(R.string.code) + recharge50[3], code);
        assertEquals(new BigDecimal("2629.50"), WalletGatewayServer.balance(MARIA_PHONE));
    }
}
