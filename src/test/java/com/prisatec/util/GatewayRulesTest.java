/*
 * Checks the rules beneath the wallet jobs. GBMConnector checks required fields before any network
 * call, connection failures and unknown services come back as error Responses, SettingsDataBase
 * stores a login answer and reads it back, and StringUtils checks mail addresses.
 */
package com.prisatec.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import com.prisatec.connector.gtw.GBMConnector;
import com.prisatec.connector.gtw.util.InvokerWebServicesNewService;
import com.prisatec.util.request.MessageRequest;
import com.prisatec.util.response.Response;
import com.prisatec.util.response.StatusByCardResponse;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.HashMap;
import java.util.Map;

import mx.solvaria.walletuilib.R;
import mx.solvaria.walletuilib.module.util.SettingsDataBase;
import standin.WalletGatewayServer;

/**
 * The rules of the gateway messages that the wallet jobs rest on: what the connector refuses
 * before sending, how failures come back, how a stored answer reads back, and the mail check.
 */
@RunWith(RobolectricTestRunner.class)
public class GatewayRulesTest {

    @Test
    public void incompleteParameterMapsAreRefusedBeforeSending() throws Exception {
        // This test starts nothing at this address, so the messages asserted below can only come
        // from checks the connector makes before sending.
        GBMConnector gbm = new GBMConnector("http://127.0.0.1:1/");
        Map<String, String> m = new HashMap<>();
        m.put("P_IS_CHANGE", "V");
        // The first call lacks the card synonym. The second sets the card but only one permit
        // flag, and its message names the permit flags.
        assertTrue(gbm.statusMarca(m).getError().getMessage().contains("cardSynoni invalido"));
        m.put("P_CARD_NUMBER", "+5491155550001");
        m.put("P_ATM", "1");
        assertTrue(gbm.statusMarca(m).getError().getMessage().contains("(exteriro,tel,ps,ecomerce,atm)"));
        assertTrue(gbm.registerContac(new HashMap<String, String>()).getError().getMessage().contains("NombreAlias"));
        Map<String, String> c = new HashMap<>();
        c.put("P_NAME_ALIAS", "Luz");
        Response r = gbm.registerContac(c);
        // Validation errors share code 500 with connection failures, so only the message tells the
        // two apart.
        assertEquals("500", r.getError().getCode());
        assertTrue(r.getError().getMessage().contains("telefono o carNumber"));
    }

    @Test
    public void gatewayFailuresComeBackAsErrorResponses() throws Exception {
        Context ctx = RuntimeEnvironment.getApplication();
        Map<String, String> m = new HashMap<>();
        m.put("P_TOKEN_SESSION", ctx.getString(R.string.TOKEN_SESSION));
        // With nothing listening, login returns a failed Response with code 500 instead of
        // throwing. The message is compared by its prefix only.
        Response down = new GBMConnector("http://127.0.0.1:1/").login(m);
        assertFalse(down.isSuccess());
        assertEquals("500", down.getError().getCode());
        assertTrue(down.getError().getMessage().startsWith("No fue posible establecer conexi"));

        WalletGatewayServer.start();
        // An unknown service name is sent straight through InvokerWebServicesNewService, which
        // skips GBMConnector's checks, and the gateway answers 404.
        MessageRequest unknown = new MessageRequest();
        unknown.setNameService("saldoGlobal");
        unknown.setAuthenticate(new loginAuthenticate());
        unknown.getAuthenticate().setTokenSession(ctx.getString(R.string.TOKEN_SESSION));
        Response r = new InvokerWebServicesNewService(ctx.getString(R.string.DEFAULT_URL_GMB)).sendTransaction(unknown);
        assertEquals("404", r.getError().getCode());
    }

    @Test
    public void storedCardStatusReadsBackAsChanged() {
        Context ctx = RuntimeEnvironment.getApplication();
        // The card status holds a 19-digit number, and getCardNumber reads back only its first 16
        // digits, 4000123412341234.
        Response login = (Response) new Response().fromJSON("{\"success\":true,\"loginResponse\":{\"cardNumber\":\"+5491155550001\","
                + "\"balanceTransactionsResponse\":{\"availableConsumptions\":10.5,\"transactions\":[{\"amount\":\"-2.00\",\"date\":\"20240131\"}]},"
                + "\"statusByCardResponse\":{\"card\":{\"number\":\"4000123412341234999\",\"state\":{\"code\":\"01\"}}}}}");
        SettingsDataBase.saveLoginResponse(ctx, login);
        assertEquals("4000123412341234", SettingsDataBase.getCardNumber(ctx));
        assertEquals("20240131", SettingsDataBase.getBalanceTransactions(ctx).getTransactions().get(0).getDate());

        StatusByCardResponse status = SettingsDataBase.getStatusByCard(ctx);
        status.getCard().getState().setCode("28");
        // The changed state reaches the preferences through saveStatusByCard before the second
        // read.
        SettingsDataBase.saveStatusByCard(ctx, status);
        assertEquals("28", SettingsDataBase.getStatusByCard(ctx).getCard().getState().getCode());
    }

    @Test
    public void mailAddressCheck() {
        // A dotted multi-part domain passes. A domain without a dot, a missing @, a leading space
        // and the empty string all fail.
        assertTrue(StringUtils.validaMailAddress("maria.fernandez@tellatec.com.mx"));
        assertFalse(StringUtils.validaMailAddress("maria@tellatec"));
        assertFalse(StringUtils.validaMailAddress("maria tellatec.mx"));
        assertFalse(StringUtils.validaMailAddress(" maria@tellatec.mx"));
        assertFalse(StringUtils.validaMailAddress(""));
    }
}
