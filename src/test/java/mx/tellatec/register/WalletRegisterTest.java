package mx.tellatec.register;

import android.content.Intent;
import android.widget.CheckBox;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import mx.solvaria.walletuilib.module.util.SettingsDataBase;
import mx.tellatec.AppScreens;
import mx.tellatec.R;
import standin.WalletGatewayServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.robolectric.Shadows.shadowOf;

/**
 * J8: the wallet registration screen, which nothing in the app opens, started by a caller with the
 * user's data; it registers the user and the card at the wallet gateway.
 */
@RunWith(RobolectricTestRunner.class)
public class WalletRegisterTest extends AppScreens {

    @Test
    public void userRegistersTheCardOnceTheTermsAreAccepted() throws Exception {
        WalletGatewayServer.addCard("4000123412349999", "+5491155559999", "CARLOS GOMEZ", "0.00");
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), RegisterConditions.class)
                .putExtra("com.MAIL_REGISTER", "carlos@tienda.mx")
                .putExtra("com.PASSWORD_REGISTER", "Tienda2024")
                .putExtra("CARD_NUMBER", "4000 1234 1234 9999")
                .putExtra("com.PHONE_NUMBER_REGISTER", "+5491155559999")
                .putExtra("com.DNI_NUMBER_REGISTER", "30123456");
        RegisterConditions conditions = open(RegisterConditions.class, intent);

        tap(conditions, R.id.btn_complete_register);
        assertEquals(conditions.getString(R.string.message_error_term_and_cond), waitForMessage());

        ((CheckBox) conditions.findViewById(R.id.chk_accept_terms)).setChecked(true);
        tap(conditions, R.id.btn_complete_register);
        waitFor(() -> shadowOf(conditions).peekNextStartedActivity() != null);
        next(conditions, RegisterSuccessful.class);
        assertEquals("Tienda2024", WalletGatewayServer.password("carlos@tienda.mx"));
        assertEquals("4000123412349999", SettingsDataBase.getCardNumber(conditions));
        assertEquals("+5491155559999", SettingsDataBase.getCardSynonymous(conditions));
        assertNotEquals(conditions.getString(R.string.DEFAULT_ORIGINATOR_MAC), SettingsDataBase.getOriginatorMac(conditions));
    }
}
