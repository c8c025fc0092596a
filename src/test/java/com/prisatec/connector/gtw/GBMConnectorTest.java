/*
 * Drives each wallet job through GBMConnector against WalletGatewayServer, with the seed data
 * reset before every test. The helpers rebuild the parameter maps the app sends. params() reads
 * the stored mail, password, device address and card synonym from SettingsDataBase, so most tests
 * call login() first; a successful login() writes the answer and credentials back, and the maps
 * that follow use them. Tests then check both the connector's Response and the server's own
 * balances, movements, mails, SMS and recharges, so a job passes only when the gateway really
 * applied it.
 */
package com.prisatec.connector.gtw;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.preference.PreferenceManager;

import com.evtavia.ArrayOfDtCampo;
import com.evtavia.RequestConsultaSaldo;
import com.evtavia.RequestRechargeTAE;
import com.evtavia.RequestSendSMS;
import com.evtavia.RequestServicePayEjecuta;
import com.evtavia.RequestServicePayInfo;
import com.evtavia.ResponseListServicesAvailableResponse;
import com.evtavia.ResponseSaldo;
import com.evtavia.ResponseServicePayEjecuta;
import com.evtavia.ResponseServicePayInfo;
import com.evtavia.base.RequestBase;
import com.prisatec.util.autorizacion.request.RequestAutorizar;
import com.prisatec.util.request.Authentication;
import com.prisatec.util.request.LoginRequest;
import com.prisatec.util.request.MessageRequest;
import com.prisatec.util.response.Response;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.math.BigDecimal;
import java.util.HashMap;
import java.util.Map;

import mx.solvaria.walletuilib.R;
import mx.solvaria.walletuilib.module.util.SettingsDataBase;
import standin.WalletGatewayServer;

/**
 * Each wallet job through GBMConnector as the app joins it (URL and keys from the resources, the
 * parameter map of BaseGBM and Login, the login answer stored by SettingsDataBase) against the
 * stand-in gateway and its seed data.
 */
@RunWith(RobolectricTestRunner.class)
public class GBMConnectorTest {

    private static final String MARIA = "maria@tellatec.mx", MARIA_PHONE = "+5491155550001";
    private static final String JUAN_PHONE = "+5491155550002";

    private Context ctx;
    private GBMConnector gbm;

    @Before
    public void setUp() throws Exception {
        WalletGatewayServer.start();
        // reset runs after start on every test, so each test begins from the same seed balance of
        // 2679.50 whatever ran before it.
        WalletGatewayServer.reset();
        ctx = RuntimeEnvironment.getApplication();
        // The gateway URL comes from the same string resource the connector is built with in the
        // app's resources, so these tests reach whatever that resource names.
        gbm = new GBMConnector(ctx.getString(R.string.DEFAULT_URL_GMB));
    }

    /** BaseGBM.buildAuthenticateMap and buildGenericParameters. */
    private Map<String, String> params() {
        Map<String, String> m = new HashMap<>();
        m.put("P_APLICATION_BUNDLE", ctx.getString(R.string.APPLICATION_BUNDLE));
        m.put("P_PUBLIC_KEY", ctx.getString(R.string.PUBLIC_KEY));
        m.put("P_TOKEN_SESSION", ctx.getString(R.string.TOKEN_SESSION));
        // P_MAIL, P_PASSWORD and P_CARD_NUMBER hold what the last successful login() stored, and
        // P_ORIGINATOR holds the saved device address. A saveOriginatorMac call in a test
        // therefore changes every map built after it.
        m.put("P_MAIL", SettingsDataBase.getMail(ctx));
        m.put("P_ORIGINATOR", SettingsDataBase.getOriginatorMac(ctx));
        m.put("P_PASSWORD", SettingsDataBase.getPassword(ctx));
        m.put("P_USER", SettingsDataBase.getMail(ctx));
        m.put("P_LATITUDE", "-123r431");
        m.put("P_LONGITUDE", "-543234223");
        m.put("P_CARD_NUMBER", SettingsDataBase.getCardSynonymous(ctx));
        return m;
    }

    /** Login.buildParametersLogin, and on success what Login stores. */
    private Response login(String mail, String password, String token) throws Exception {
        // The map starts from params() and then overrides the identity fields, so logging in as
        // another user or with a new password does not depend on what was stored before.
        Map<String, String> m = params();
        m.put("P_MAIL", mail);
        m.put("P_USER", mail);
        m.put("P_PASSWORD", password);
        m.put("P_PUSH_TOKEN", "");
        // A null token leaves P_ACTIVATION_TOKEN out of the map entirely, so the new-device test
        // can first get the gateway's request for a token.
        if (token != null) {
            m.put("P_ACTIVATION_TOKEN", token);
        }
        Response r = gbm.login(m);
        // Only a successful answer is stored, so a refused login leaves the earlier card, balance
        // and credentials in place.
        if (r.isSuccess()) {
            SettingsDataBase.saveLoginResponse(ctx, r);
            // Saving the credentials is what makes params() send this mail and password on the
            // jobs that follow.
            SettingsDataBase.saveCredentials(PreferenceManager.getDefaultSharedPreferences(ctx), mail, password, true);
        }
        return r;
    }

    private Response transfer(String destination, String amount) throws Exception {
        Map<String, String> m = params();
        // Each transfer reads its sequence number from SettingsDataBase at the moment of the call.
        m.put("P_TRANSACTION_SECUENCE", SettingsDataBase.getSecuenceNumber(ctx));
        m.put("P_DESTINATION_CARD", destination);
        m.put("P_CONCEPT", "Cena");
        m.put("P_AMOUNT", amount);
        return gbm.cardToCard(m);
    }

    @Test
    public void loginWithRightCredentialsStoresTheCard() throws Exception {
        // After login, the 16-digit card number, the phone as card synonym, the available balance
        // and the holder's name are all read back through SettingsDataBase, not from the Response.
        assertTrue(login(MARIA, "Clave123", null).isSuccess());
        assertEquals("4000123412341234", SettingsDataBase.getCardNumber(ctx));
        assertEquals(MARIA_PHONE, SettingsDataBase.getCardSynonymous(ctx));
        assertEquals(new BigDecimal("2679.50"), SettingsDataBase.getBalanceTransactions(ctx).getAvailableConsumptions());
        assertEquals("MARIA FERNANDEZ", SettingsDataBase.getStatusByCard(ctx).getCard().getPerson().getDenomination());
    }

    @Test
    public void loginWithWrongPasswordIsRefused() throws Exception {
        Response r = login(MARIA, "Clave999", null);
        assertFalse(r.isSuccess());
        // The gateway answers 10 for a wrong password; updatedPasswordReplacesTheOldOne expects
        // the same code for the replaced password.
        assertEquals("10", r.getError().getCode());
    }

    @Test
    public void newDeviceAsksForTheActivationTokenThenLogsIn() throws Exception {
        // The gateway does not know this device address. A login without a token gets 49, a wrong
        // token gets 50, and the right token logs in. From then on the device is known, so a plain
        // login succeeds.
        SettingsDataBase.saveOriginatorMac(ctx, "02:00:00:0a:0b:0c");
        assertEquals("49", login(MARIA, "Clave123", null).getError().getCode());
        assertEquals("50", login(MARIA, "Clave123", "000000").getError().getCode());
        assertTrue(login(MARIA, "Clave123", "482915").isSuccess());
        assertTrue(login(MARIA, "Clave123", null).isSuccess());
    }

    @Test
    public void forgotPasswordMailsIt() throws Exception {
        Map<String, String> m = params();
        m.put("P_MAIL", MARIA);
        assertTrue(gbm.forgotPassword(m).isSuccess());
        // The server records each mail as "address: text", and the whole line is matched.
        assertTrue(WalletGatewayServer.sentMails().contains(MARIA + ": Su contraseña es Clave123"));
    }

    @Test
    public void registeredUserLogsInFromTheDeviceTheGatewayHandsBack() throws Exception {
        // The card must exist on the gateway before registration. Its number is sent with spaces
        // and still matches. The telephone given at registration, not the card's seeded phone,
        // becomes the synonym that login stores.
        WalletGatewayServer.addCard("4000555566667777", "+5491100000000", "ANA RUIZ", "90.00");
        Map<String, String> m = params();
        m.put("P_MAIL", "ana@tellatec.mx");
        m.put("P_PASSWORD", "Ana12345");
        m.put("P_CARD_NUMBER", "4000 5555 6666 7777");
        m.put("P_TELEPHONE", "+5491144443333");
        m.put("P_DNI", "28111222");
        Response r = gbm.registerUser(m);
        assertTrue(r.isSuccess());
        // The originator the gateway hands back is saved as the device address, so the next login
        // comes from a known device and needs no activation token.
        SettingsDataBase.saveOriginatorMac(ctx, r.getUserRegistrationResponse().getOriginator());
        assertTrue(login("ana@tellatec.mx", "Ana12345", null).isSuccess());
        assertEquals("+5491144443333", SettingsDataBase.getCardSynonymous(ctx));
        // Registering the same data a second time is refused with 21.
        assertEquals("21", gbm.registerUser(m).getError().getCode());
    }

    @Test
    public void balanceAndMovementsOfTheCard() throws Exception {
        login(MARIA, "Clave123", null);
        Map<String, String> m = params();
        m.put("P_TRANSACTION_SECUENCE", SettingsDataBase.getSecuenceNumber(ctx));
        Response r = gbm.getBalanceTransactions(m);
        // Movement amounts are strings with debits signed negative. The seed card lists -120.50
        // first and 300.00 second.
        assertEquals(new BigDecimal("2679.50"), r.getBalanceTransactionsResponse().getAvailableConsumptions());
        assertEquals("-120.50", r.getBalanceTransactionsResponse().getTransactions().get(0).getAmount());
        assertEquals("300.00", r.getBalanceTransactionsResponse().getTransactions().get(1).getAmount());
    }

    @Test
    public void transferMovesTheBalanceAndRecordsBothSides() throws Exception {
        login(MARIA, "Clave123", null);
        Response r = transfer(JUAN_PHONE, "100.00");
        assertTrue(r.isSuccess());
        String auth = r.getCardToCardResponse().getAuthorizationCode();
        // The transfer moves 100.00: the sender goes from 2679.50 to 2579.50 and the receiver goes
        // to 600.00, so the receiver started at 500.00. The sender's first listed movement carries
        // the authorization code the connector returned.
        assertEquals(new BigDecimal("2579.50"), WalletGatewayServer.balance(MARIA_PHONE));
        assertEquals(new BigDecimal("600.00"), WalletGatewayServer.balance(JUAN_PHONE));
        assertEquals(auth, WalletGatewayServer.movements(MARIA_PHONE).get(0).authorization);
        assertEquals("100.00", WalletGatewayServer.movements(JUAN_PHONE).get(0).amount);
    }

    @Test
    public void transferBeyondTheBalanceIsRefused() throws Exception {
        login(MARIA, "Clave123", null);
        // 3000.00 is more than the 2679.50 available, so the gateway answers 51 and the balance
        // stays as it was. The destination here is a card number rather than a phone.
        Response r = transfer("4000123412345678", "3000.00");
        assertEquals("51", r.getError().getCode());
        assertEquals(new BigDecimal("2679.50"), WalletGatewayServer.balance(MARIA_PHONE));
    }

    @Test
    public void lockedCardRefusesATransfer() throws Exception {
        login(MARIA, "Clave123", null);
        Map<String, String> m = params();
        // State 28 is written through changeStatusByCard and read back through statusByCard. With
        // the card in that state, a 10.00 transfer gets 62 and moves nothing.
        m.put("P_NEW_STATE", "28");
        assertTrue(gbm.changeStatusByCard(m).isSuccess());
        assertEquals("28", gbm.statusByCard(params()).getStatusByCardResponse().getCard().getState().getCode());
        assertEquals("62", transfer(JUAN_PHONE, "10.00").getError().getCode());
        assertEquals(new BigDecimal("2679.50"), WalletGatewayServer.balance(MARIA_PHONE));
    }

    @Test
    public void permitsSavedThenReadBack() throws Exception {
        login(MARIA, "Clave123", null);
        Map<String, String> m = params();
        // With "V", statusMarca writes the five permit flags; with "F" it only reads them back.
        // The read reuses the same map, so the values asserted are the ones written by the first
        // call.
        m.put("P_IS_CHANGE", "V");
        m.put("P_ATM", "0");
        m.put("P_POS", "1");
        m.put("P_EXTERIOR", "0");
        m.put("P_ECOMERCE", "1");
        m.put("P_TELEFONICA", "1");
        assertTrue(gbm.statusMarca(m).isSuccess());
        m.put("P_IS_CHANGE", "F");
        Response r = gbm.statusMarca(m);
        assertEquals("0", r.getMarcaResponse().getMarca().getAtm());
        assertEquals("0", r.getMarcaResponse().getMarca().getExterior());
        assertEquals("1", r.getMarcaResponse().getMarca().getPos());
    }

    @Test
    public void contactRegisteredThenListed() throws Exception {
        login(MARIA, "Clave123", null);
        Map<String, String> m = params();
        m.put("P_NAME_ALIAS", "Luz");
        m.put("P_TELEPHONE", "+5491166667777");
        assertTrue(gbm.registerContac(m).isSuccess());
        Response r = gbm.getContacts(params());
        // The seed user already has one contact, so the list grows to two and the new contact is
        // second.
        assertEquals(2, r.getContacts().size());
        assertEquals("+5491166667777", r.getContacts().get(1).getNumberTelephone());
    }

    @Test
    public void billPaymentChargesTheCard() throws Exception {
        login(MARIA, "Clave123", null);
        RequestServicePayInfo info = new RequestServicePayInfo();
        info.setIdServicio("7031");
        info.setReferencia("1234567890");
        // Bill payment takes two calls. sendPayInfo returns the bill's fields, the second of which
        // holds the amount 350.00, and sendPayEjecuta sends those fields back to pay. The card is
        // charged by a separate transfer to SERVICES_PHONE: 2679.50 - 350.00 = 2329.50.
        Response r = gbm.sendPayInfo(info);
        ArrayOfDtCampo campos = ((ResponseServicePayInfo) new ResponseServicePayInfo()
                .fromJSON(r.getContentResponseBase(), ResponseServicePayInfo.class)).getArrayOfDtCampo();
        assertEquals("350.00", campos.getDtCampo().get(1).getcValor());

        RequestServicePayEjecuta pay = new RequestServicePayEjecuta();
        pay.setIdServicio("7031");
        pay.setReferencia("1234567890");
        pay.setCampos(campos);
        ResponseServicePayEjecuta paid = (ResponseServicePayEjecuta) new ResponseServicePayEjecuta()
                .fromJSON(gbm.sendPayEjecuta(pay).getContentResponseBase(), ResponseServicePayEjecuta.class);
        // The authorization parsed from the answer must equal the one the gateway recorded for
        // this service and reference.
        assertEquals(paid.getNumeroAutorizacion(), WalletGatewayServer.billAuthorization("7031", "1234567890"));
        assertTrue(transfer(WalletGatewayServer.SERVICES_PHONE, "350.00").isSuccess());
        assertEquals(new BigDecimal("2329.50"), WalletGatewayServer.balance(MARIA_PHONE));

        RequestSendSMS voucher = new RequestSendSMS();
        voucher.setNumero("5512345678");
        voucher.setMensaje("Autorizacion " + paid.getNumeroAutorizacion());
        assertTrue(gbm.sendSMS(voucher).isSuccess());
        assertEquals(1, WalletGatewayServer.sentSms().size());
        // Paying the same reference again after it has been paid is refused with 19.
        assertEquals("19", gbm.sendPayEjecuta(pay).getError().getCode());
    }

    @Test
    public void airTimeRechargeChargesTheCard() throws Exception {
        login(MARIA, "Clave123", null);
        RequestRechargeTAE tae = new RequestRechargeTAE();
        tae.setIdServicio("1022");
        tae.setNumero("5512345678");
        tae.setAmount(new BigDecimal("50"));
        assertTrue(gbm.sendRechargeTAE(tae).isSuccess());
        // The gateway records each recharge as service, number and amount followed by more text,
        // so only the start is compared. The card is charged by the transfer that follows: 2679.50
        // - 50 = 2629.50.
        assertTrue(WalletGatewayServer.recharges().get(0).startsWith("1022 5512345678 50 "));
        assertTrue(transfer(WalletGatewayServer.SERVICES_PHONE, "50").isSuccess());
        assertEquals(new BigDecimal("2629.50"), WalletGatewayServer.balance(MARIA_PHONE));
    }

    @Test
    public void updatedPasswordReplacesTheOldOne() throws Exception {
        login(MARIA, "Clave123", null);
        Map<String, String> m = params();
        m.put("P_NEW_PASSWORD", "Nueva789");
        assertTrue(gbm.updatePassword(m).isSuccess());
        // After the change, the old password gets 10 like any wrong password.
        assertEquals("10", login(MARIA, "Clave123", null).getError().getCode());
        assertTrue(login(MARIA, "Nueva789", null).isSuccess());
    }

    @Test
    public void serviceCatalogueAndAccountBalance() throws Exception {
        // No login happens here; the catalogue and the services account balance are asked without
        // a stored session. The third service is 7031, the bill service used in
        // billPaymentChargesTheCard.
        Response r = gbm.getListaServicios(new RequestBase());
        ResponseListServicesAvailableResponse list = (ResponseListServicesAvailableResponse) new ResponseListServicesAvailableResponse()
                .fromJSON(r.getContentResponseBase(), ResponseListServicesAvailableResponse.class);
        assertEquals("7031", list.getListServicesAvailable().getcServicio().get(2).getIdServcio());

        RequestConsultaSaldo saldo = new RequestConsultaSaldo();
        saldo.setNumeroCuenta(WalletGatewayServer.SERVICES_PHONE);
        ResponseSaldo s = (ResponseSaldo) new ResponseSaldo().fromJSON(gbm.getBalance(saldo).getContentResponseBase(), ResponseSaldo.class);
        assertEquals(new BigDecimal("120.50"), s.getTotal());
    }

    @Test
    public void deviceContextRegisteredWithTheTokenAndOlderAuthorization() throws Exception {
        // registerContex takes a MessageRequest built by hand, carrying mail, password, device
        // address and activation token. Once that address is registered and saved, login()
        // succeeds without a token.
        Authentication a = new Authentication();
        a.setMail(MARIA);
        a.setPassword("Clave123");
        a.setOriginator("02:00:00:01:02:03");
        LoginRequest lr = new LoginRequest();
        lr.setAuthentication(a);
        lr.setActivationToken("482915");
        MessageRequest mr = new MessageRequest();
        mr.setLoginRequest(lr);
        assertTrue(gbm.registerContex(mr).isSuccess());
        SettingsDataBase.saveOriginatorMac(ctx, "02:00:00:01:02:03");
        assertTrue(login(MARIA, "Clave123", null).isSuccess());

        RequestAutorizar autorizar = new RequestAutorizar();
        // The older authorization request carries only the session token; the gateway answers 14
        // and leaves out the balance part.
        autorizar.getAuthenticate().setTokenSession(ctx.getString(R.string.TOKEN_SESSION));
        Response r = gbm.getSaldo_Sin_Con_Movimientos(autorizar);
        assertEquals("14", r.getError().getCode());
        assertNull(r.getBalanceTransactionsResponse());
    }
}
