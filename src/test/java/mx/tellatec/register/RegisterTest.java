/*
 * Drives the registration screens from Intro and checks what they leave behind. The first test
 * fills the personal and bank forms and accepts the terms. It then reads back the user record in
 * PaymentSwitchServer, the password in WalletGatewayServer and the card number and originator MAC
 * in SettingsDataBase, and logs in with the new account. The second test takes the card-holder
 * button, which leads straight to Login. Before reading a server or opening the next screen, each
 * step waits for the current screen's background work to start that screen.
 */
package mx.tellatec.register;

import android.content.Intent;
import android.widget.CheckBox;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import mx.solvaria.walletuilib.module.util.SettingsDataBase;
import mx.tellatec.AppScreens;
import mx.tellatec.Intro;
import mx.tellatec.Login;
import mx.tellatec.R;
import standin.PaymentSwitchServer;
import standin.WalletGatewayServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.robolectric.Shadows.shadowOf;

/**
 * A merchant registers by e-mail at the switch and at the wallet gateway, from the app's
 * start, and then logs in; a card holder logs in through "Tengo tarjeta".
 */
@RunWith(RobolectricTestRunner.class)
public class RegisterTest extends AppScreens {

    /** Intro's "Registrarse". */
    private static TypeRegister typeRegister() {
        // Intro is opened without an intent; its register button starts the TypeRegister screen
        // that both tests branch from.
        Intro intro = open(Intro.class, null);
        tap(intro, R.id.btn_register);
        return next(intro, TypeRegister.class);
    }

    @Test
    public void merchantRegistersWithTheDataEnteredThenLogsIn() throws Exception {
        TypeRegister type = typeRegister();
        tap(type, R.id.btn_register_email);
        RegisterDataClient client = next(type, RegisterDataClient.class);
        type(client, R.id.et_name_complete_register, "Carlos Gomez");
        type(client, R.id.et_mail_register, "carlos@tienda.mx");
        type(client, R.id.et_mail_confirm_register, "carlos@tienda.mx");
        type(client, R.id.et_password_register, "Tienda2024");
        type(client, R.id.et_password_register_confirm, "Tienda2024");
        tap(client, R.id.btn_send_1);

        RegisterDataBank bank = next(client, RegisterDataBank.class);
        type(bank, R.id.et_dni_register, "30123456");
        type(bank, R.id.et_phone_number_register, "+5491155559999");
        type(bank, R.id.et_phone_number_register_confirm, "+5491155559999");
        type(bank, R.id.et_card_number_register, "4000123412349999");
        // The field adds a space after every fourth digit as the number is typed, so 16 digits
        // read back as four groups; the unspaced number is what gets stored.
        assertEquals("4000 1234 1234 9999", ((TextView) bank.findViewById(R.id.et_card_number_register)).getText().toString());
        type(bank, R.id.et_cuil_register, "20301234569");
        type(bank, R.id.et_razon_register, "Tienda Gomez");
        ((CheckBox) bank.findViewById(R.id.checkTerminos)).setChecked(true);
        tap(bank, R.id.btn_send_2);
        // The switch registration runs in the background, and the user record is asserted only
        // once it has started the next screen.
        waitFor(() -> shadowOf(bank).peekNextStartedActivity() != null);

        PaymentSwitchServer.User merchant = switchServer.user("carlos@tienda.mx");
        assertEquals("Tienda2024", merchant.password);
        assertEquals("Carlos Gomez", merchant.name);
        assertEquals("+5491155559999", merchant.phone);

        RegisterConditions conditions = next(bank, RegisterConditions.class);
        tap(conditions, R.id.btn_complete_register);
        // Completing without the terms box checked shows the terms error and starts nothing, so
        // the same screen is used again below.
        assertEquals(conditions.getString(R.string.message_error_term_and_cond), waitForMessage());

        ((CheckBox) conditions.findViewById(R.id.chk_accept_terms)).setChecked(true);
        tap(conditions, R.id.btn_complete_register);
        waitFor(() -> shadowOf(conditions).peekNextStartedActivity() != null);
        assertEquals("Tienda2024", WalletGatewayServer.password("carlos@tienda.mx"));
        assertEquals("4000123412349999", SettingsDataBase.getCardNumber(conditions));
        // The stored originator MAC must be something other than the string resource's default.
        assertNotEquals(conditions.getString(R.string.DEFAULT_ORIGINATOR_MAC), SettingsDataBase.getOriginatorMac(conditions));

        RegisterSuccessful done = next(conditions, RegisterSuccessful.class);
        tap(done, R.id.btn_send_3);
        Intent toLogin = shadowOf(done).getNextStartedActivity();
        // The success screen goes back to Login with ACCESS_TYPE set to LOGIN, and the new account
        // must then reach the main menu with the password chosen above.
        assertEquals("LOGIN", toLogin.getStringExtra("ACCESS_TYPE"));

        mainMenuAfterLogin(loginFromStart("carlos@tienda.mx", "Tienda2024"));
    }

    @Test
    public void cardHolderLogsInThroughTengoTarjeta() throws Exception {
        TypeRegister type = typeRegister();
        // This button skips the forms and opens Login directly, where the existing MARIA account
        // from AppScreens logs in.
        tap(type, R.id.btn_register_avanta);
        Login login = next(type, Login.class);
        type(login, R.id.et_mail, MARIA);
        type(login, R.id.et_password, MARIA_PASSWORD);
        tap(login, R.id.btn_login);
        mainMenuAfterLogin(login);
    }
}
