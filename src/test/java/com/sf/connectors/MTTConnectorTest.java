/*
 * Runs each payment switch job through ConnectorMngr's connectors as the screens call them,
 * against PaymentSwitchServer. setUp stores the switch and service-payment URLs in the default
 * preferences, and connector() gives every connector the activity before use. sell, swipe, report
 * and revert build the requests the screens send. report parses the JSON list the switch returns
 * in the response description. The tests compare the switch's records (status, authorization,
 * tracing number) with what the sale or revert returned.
 */
package com.sf.connectors;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import com.evtavia.DtCampo;
import com.evtavia.RequestConsultaSaldo;
import com.evtavia.RequestRechargeTAE;
import com.evtavia.RequestSendSMS;
import com.evtavia.RequestServicePayEjecuta;
import com.evtavia.RequestServicePayInfo;
import com.evtavia.ResponseListServicesAvailableResponse;
import com.evtavia.ResponseSaldo;
import com.evtavia.ResponseServicePayEjecuta;
import com.evtavia.ResponseServicePayInfo;
import com.evtavia.base.GetCommerceResponse;
import com.evtavia.base.RequestBase;
import com.evtavia.base.Response;
import com.obsatro.upos.reader.TransactionData;
import com.obsatro.upos.reader.TransactionDataRequest;
import com.obsatro.upos.reader.TransactionDataResult;

import java.math.BigDecimal;
import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import mx.tellatec.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import ralmelin.mobile.messaging.AuthDetail;
import ralmelin.mobile.messaging.AuthDetailList;
import ralmelin.mobile.messaging.ContractDetailList;
import ralmelin.mobile.messaging.MobileResponse;
import ralmelin.mobile.messaging.PrintingInfo;
import ralmelin.mobile.messaging.RegisterMessageContract;
import ralmelin.mobile.messaging.TerminalDataResponse;
import ralmelin.mobile.messaging.TerminalsUsersList;
import standin.PaymentSwitchServer;

/**
 * The switch jobs through the connectors as the screens call them (ConnectorMngr, setContext with
 * an activity whose preferences hold the URLs that Intro writes), against the stand-in switch.
 */
@RunWith(RobolectricTestRunner.class)
public class MTTConnectorTest {

    private static final String PASSWORD = "Clave123";
    /**
     * The counter is static, so transaction IDs keep rising across all tests of the class. Each
     * sale or revert takes the next value, and the reversal test reads the current value to name
     * the last sale.
     */
    private static int rrc = 100;

    private PaymentSwitchServer server;
    private Activity activity;

    @Before
    public void setUp() {
        server = PaymentSwitchServer.start();
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(activity.getApplicationContext());
        // commit writes before it returns, so both URLs are in the preferences before any
        // connector is given the activity.
        sp.edit().putString("SwitchWebServicesURL", activity.getString(R.string.DEFAULT_URL)).commit();
        sp.edit().putString("SwitchWebServicesServicesPaymentsURL", activity.getString(R.string.DEFAULT_SERVICE_PAYMENTS_URL)).commit();
    }

    private ISwitchConnector connector(String id) {
        ISwitchConnector connector = ConnectorMngr.getConnectorByID(id);
        // setContext is called on every fetch, so whichever connector object ConnectorMngr returns
        // works with this test's activity.
        connector.setContext(activity);
        return connector;
    }

    /** A user of its own for each test, so that no test sees another's sales. */
    private String user(String name) {
        String user = name + "@tellatec.mx";
        // The check keeps a second call with the same name from adding the user twice.
        if (server.user(user) == null) {
            server.addUser(user, PASSWORD, "Cajero " + name);
        }
        return user;
    }

    /** A chip sale as the QPOS reader sends it: EMV tags with the PAN (5A) and expiry (5F24). */
    private MobileResponse sell(String user, String amount, String expiry) {
        TransactionData data = new TransactionData();
        data.setUser(user);
        data.setAmount(amount);
        data.setFeeAmount("0.00");
        data.setPosEntryMode(2);
        data.setTransactionID(String.valueOf(++rrc));
        data.setTransactionCurrencyCode("484");
        // "F" sends the sale without a recurring contract; contractIsRegisteredAndReported sends
        // "V" with a contract number and gets a contract recorded.
        data.setB_purchaseAndRecurringCharge("F");
        // The TLV is tag 5A, length 08 and the 8-byte PAN, then tag 5F24, length 03 and the expiry
        // as YYMMDD. "200131" lies in the past and is declined as expired; "301231" is accepted.
        data.setTlv("5A084111111111111111" + "5F2403" + expiry + "31");
        return connector(ConnectorMngr.CONNECTOR_ID_MTT_TLV).doPurchase(data);
    }

    private List<AuthDetail> report(String user, String type) {
        TransactionDataRequest request = new TransactionDataRequest();
        request.setTransactionType(type);
        request.setUser(user);
        TransactionDataResult result = connector(ConnectorMngr.CONNECTOR_ID_MTT_TLV).getReportTransaction(request);
        // The description doubles as the assertion message, so a refused report shows the switch's
        // reason. On success the description carries the JSON list.
        assertEquals(result.getResponseCodeDescription(), 0, result.getResponseCode());
        AuthDetailList list = new AuthDetailList();
        list.fromJSON(result.getResponseCodeDescription());
        return new ArrayList<AuthDetail>(list.getOrderedList().values());
    }

    /** Cancels (C) or refunds (D) a listed sale with the fields DetailsFragment sends. */
    private TransactionDataResult revert(String user, AuthDetail sale, String type) {
        TransactionDataRequest request = new TransactionDataRequest();
        request.setTransactionID(String.valueOf(++rrc));
        request.setAuthorizationNumber(sale.getAuthorizationNumber());
        // The amount goes through a double, so a 95.50 sale is sent as "95.5".
        request.setAmount(String.valueOf(sale.getAuthorizationAmount()));
        request.setUser(user);
        // The sale's RRC ext is sent as the tracing number that identifies the original sale.
        request.setTracingNumber(sale.getAuthorizationRRCExt());
        request.setCurrencyCode("484");
        request.setTypeOperation(type);
        ISwitchConnector connector = connector(ConnectorMngr.CONNECTOR_ID_MTT_TLV);
        return "D".equals(type) ? connector.doDevolution(request) : connector.doCancelation(request);
    }

    @Test
    public void loginChecksUserAndPassword() {
        String user = user("login");
        TransactionDataRequest request = new TransactionDataRequest();
        request.setUser(user);
        request.setPassword(PASSWORD);
        TransactionDataResult result = connector(ConnectorMngr.CONNECTOR_ID_MTT).login(request);
        assertEquals(0, result.getResponseCode());
        // On login, the cashier's name comes back in the authorization number field.
        assertEquals("Cajero login", result.getAuthorizationNumber());

        request.setPassword("otra");
        result = connector(ConnectorMngr.CONNECTOR_ID_MTT).login(request);
        assertNotEquals(0, result.getResponseCode());
        assertEquals("Usuario o contraseña incorrectos", result.getResponseCodeDescription());
    }

    @Test
    public void approvedSaleIsListedInTheReport() {
        String user = user("venta");
        MobileResponse response = sell(user, "150.00", "301231");
        assertEquals(response.getDescription(), 0, response.getResponseCode());
        PrintingInfo voucher = new PrintingInfo();
        voucher.fromJSON(response.getDescription());
        // The voucher masks the PAN, keeping its first six and last four digits.
        assertEquals("411111******1111", voucher.getCardNumber());

        List<AuthDetail> sales = report(user, "V");
        assertEquals(1, sales.size());
        assertEquals(response.getAuthorizationNumber(), sales.get(0).getAuthorizationNumber());
        assertEquals("APROBADA", sales.get(0).getStatusDescription());
        assertEquals(150.0, sales.get(0).getAuthorizationAmount(), 0.001);
        // The tracing number printed on the voucher is the one the report lists as RRC ext.
        assertEquals(voucher.getTracingNumber(), sales.get(0).getAuthorizationRRCExt());
    }

    /** The mtt readers' sale (message 5): PAN and track II go in the own-method encoding. */
    private TransactionData swipe(String user, String amount, String room) {
        TransactionData data = new TransactionData();
        data.setUser(user);
        data.setAmount(amount);
        data.setFeeAmount("0.00");
        // Entry mode 1 sends the raw PAN and track II instead of sell's chip TLV. reference1
        // carries the room for the hotel jobs.
        data.setPosEntryMode(1);
        data.setRawPAN("5204730000001003");
        data.setExpirationDate("3012");
        data.setTrackII("5204730000001003=30121010000");
        data.setTransactionID(String.valueOf(++rrc));
        data.setTransactionCurrencyCode("484");
        data.setReference1(room);
        return data;
    }

    @Test
    public void swipedSaleOfTheMttReadersIsApproved() {
        MobileResponse response = connector(ConnectorMngr.CONNECTOR_ID_MTT).doPurchase(swipe(user("banda"), "75.00", ""));
        assertEquals(response.getDescription(), 0, response.getResponseCode());
        PrintingInfo voucher = new PrintingInfo();
        voucher.fromJSON(response.getDescription());
        assertEquals("520473******1003", voucher.getCardNumber());
        // The switch derives the product name from the PAN.
        assertEquals("MASTERCARD", voucher.getProductName());
    }

    @Test
    public void hotelCheckOutClosesTheRoomsCheckIn() {
        String user = user("hotel");
        ISwitchConnector mtt = connector(ConnectorMngr.CONNECTOR_ID_MTT);
        // Check-in for room 204 is 1000.00. A check-out of 1200.00 is refused and 850.00 is
        // accepted. A second check-out is refused because the check-in is already closed, and the
        // report shows it as CERRADA.
        assertEquals(0, mtt.doCheckin(swipe(user, "1000.00", "204")).getResponseCode());
        TransactionData checkOut = swipe(user, "1200.00", "204");
        assertNotEquals(0, mtt.doOperHotel(checkOut, 1).getResponseCode());
        checkOut.setAmount("850.00");
        assertEquals(0, mtt.doOperHotel(checkOut, 1).getResponseCode());
        assertNotEquals(0, mtt.doOperHotel(checkOut, 1).getResponseCode());
        assertEquals("CERRADA", report(user, "CI").get(0).getStatusDescription());
    }

    @Test
    public void saleIsDeclinedForAnExpiredCardAndOverTheTerminalLimit() {
        String user = user("rechazo");
        MobileResponse response = sell(user, "150.00", "200131");
        assertNotEquals(0, response.getResponseCode());
        assertEquals("Tarjeta Expirada", response.getDescription());

        // The per-transaction limit drops to 100, so a 150.00 sale with a valid expiry is
        // declined. The declined sale shows first in the report asked with an empty type.
        server.user(user).maxPerTransaction = 100;
        response = sell(user, "150.00", "301231");
        assertNotEquals(0, response.getResponseCode());
        assertEquals("DECLINADA", report(user, "").get(0).getStatusDescription());
    }

    @Test
    public void cancellationMarksTheSaleAndIsListed() {
        String user = user("cancela");
        sell(user, "80.00", "301231");
        // The cancellation gets its own authorization and tracing number and is listed under type
        // C. The sale is marked CANCELADA, and cancelling it again is refused.
        TransactionDataResult result = revert(user, report(user, "V").get(0), "C");
        assertEquals(result.getResponseCodeDescription(), 0, result.getResponseCode());

        assertEquals("CANCELADA", report(user, "V").get(0).getStatusDescription());
        AuthDetail cancellation = report(user, "C").get(0);
        assertEquals(result.getAuthorizationNumber(), cancellation.getAuthorizationNumber());
        assertEquals(result.getTracingNumber(), cancellation.getAuthorizationRRCExt());
        assertNotEquals(0, revert(user, report(user, "V").get(0), "C").getResponseCode());
    }

    @Test
    public void refundMarksTheSaleAsReturned() {
        String user = user("devolucion");
        sell(user, "95.50", "301231");
        TransactionDataResult result = revert(user, report(user, "V").get(0), "D");
        assertEquals(result.getResponseCodeDescription(), 0, result.getResponseCode());
        // A refund marks the sale DEVUELTA and is listed once under type D.
        assertEquals("DEVUELTA", report(user, "V").get(0).getStatusDescription());
        assertEquals(1, report(user, "D").size());
    }

    @Test
    public void voucherGoesToAValidEmailOnly() {
        String user = user("comprobante");
        sell(user, "20.00", "301231");
        AuthDetail sale = report(user, "V").get(0);
        TransactionDataRequest request = new TransactionDataRequest();
        request.setEmail("cliente@correo.mx");
        request.setAuthorizationNumber(sale.getAuthorizationNumber());
        request.setUser(user);
        request.setTracingNumber(sale.getAuthorizationRRCExt());
        request.setTransactionType("V");
        // With a valid address, signTransaction succeeds, and the user's next sale comes back
        // carrying that mail.
        assertEquals(0, connector(ConnectorMngr.CONNECTOR_ID_MTT_TLV).signTransaction(null, request).getResponseCode());
        assertEquals("cliente@correo.mx", sell(user, "25.00", "301231").getEmail());

        request.setEmail("cliente-sin-dominio");
        // An address without a domain and an empty address are both refused.
        assertNotEquals(0, connector(ConnectorMngr.CONNECTOR_ID_MTT_TLV).signTransaction(null, request).getResponseCode());
        request.setEmail("");
        assertNotEquals(0, connector(ConnectorMngr.CONNECTOR_ID_MTT_TLV).signTransaction(null, request).getResponseCode());
    }

    @Test
    public void terminalInfoShowsLimitsAndTheDaysSales() {
        String user = user("terminal");
        sell(user, "40.00", "301231");
        sell(user, "60.00", "301231");
        TransactionDataRequest request = new TransactionDataRequest();
        request.setUser(user);
        request.setTransactionType("mda");
        TransactionDataResult result = connector(ConnectorMngr.CONNECTOR_ID_MTT_TLV).getInfoPOS(request);
        assertEquals(0, result.getResponseCode());
        TerminalDataResponse terminal = new TerminalDataResponse();
        terminal.fromJSON(result.getResponseCodeDescription());
        assertEquals(server.user(user).terminalKey, terminal.getTerminalInternalKey());
        assertEquals(5000.0, terminal.getTxLimitsMaxTxn(), 0.001);
        // The day's figures add up the two sales: 40.00 + 60.00 = 100.00 over a count of 2.
        assertEquals("100.00", terminal.getAmounDay());
        assertEquals("2", terminal.getCountTrDay());
    }

    @Test
    public void registeredTerminalUsersAreReported() {
        TransactionDataRequest request = new TransactionDataRequest();
        request.setMerchantID(PaymentSwitchServer.SEED_MERCHANT);
        request.setUser("alta.mpos@tellatec.mx");
        request.setPassword(PASSWORD);
        request.setEmail("alta.mpos@tellatec.mx");
        ISwitchConnector mtt = connector(ConnectorMngr.CONNECTOR_ID_MTT);
        assertEquals(0, mtt.registerFullMpos(request).getResponseCode());
        // Registering the same mPOS user again is refused.
        assertNotEquals(0, mtt.registerFullMpos(request).getResponseCode());

        request.setUser("alta.registro@tellatec.mx");
        assertEquals(0, mtt.register(request).getResponseCode());
        request.setUser("alta.completa@tellatec.mx");
        assertEquals(0, mtt.registerFull(request).getResponseCode());
        request.setUser("alta.usuario@tellatec.mx");
        assertEquals(0, mtt.registerTerminalUsers(request).getResponseCode());
        // Each registration call registers its own user under the same merchant, password and
        // mail. The last user then logs in with the shared password.
        assertEquals(0, mtt.login(request).getResponseCode());

        TransactionDataResult result = mtt.getReportTerminalsUser(request);
        TerminalsUsersList list = new TerminalsUsersList();
        list.fromJSON(result.getResponseCodeDescription());
        List<String> names = new ArrayList<String>();
        for (Object terminal : list.getOrderedList().values()) {
            // In this report, getNameLast holds each terminal user's login, which is what lets the
            // four registrations be found.
            names.add(((TerminalDataResponse) terminal).getNameLast());
        }
        assertTrue(names.toString(), names.containsAll(java.util.Arrays.asList("alta.mpos@tellatec.mx",
                "alta.registro@tellatec.mx", "alta.completa@tellatec.mx", "alta.usuario@tellatec.mx")));
    }

    @Test
    public void contractIsRegisteredAndReported() {
        String user = user("contrato");
        TransactionData data = new TransactionData();
        data.setUser(user);
        data.setRawPAN("5555444433331111");
        data.setNumberContract("CT-01");
        data.setNameClient("Ana");
        data.setLast_name_client("Pérez");
        data.setLast_second_name_client("Gómez");
        data.setAmount("299.00");
        data.setMail("ana@correo.mx");
        data.setCardVerify("");
        // The first charge is calculated from the first period and the day of charge: "203001"
        // with "15" gives "20300115".
        data.setFirstPeriodCharge("203001");
        data.setTypeOperation("A");
        data.setDayRecurringCharge("15");
        data.setPeriodMonthRecurringCharge("1");
        ISwitchConnector mtt = connector(ConnectorMngr.CONNECTOR_ID_MTT);
        assertEquals(0, mtt.registerContract(data).getResponseCode());

        TransactionData sale = new TransactionData();
        sale.setUser(user);
        sale.setAmount("299.00");
        sale.setFeeAmount("0.00");
        sale.setTransactionID(String.valueOf(++rrc));
        sale.setTlv("5A085555444433331111" + "5F2403301231");
        // With "V" and a contract number, the sale also records contract CT-02. That contract has
        // no calculated first charge, so its line ends in a space.
        sale.setB_purchaseAndRecurringCharge("V");
        sale.setNumberContract("CT-02");
        sale.setDayRecurringCharge("1");
        sale.setPeriodMonthRecurringCharge("1");
        assertEquals(0, connector(ConnectorMngr.CONNECTOR_ID_MTT_TLV).doPurchase(sale).getResponseCode());
        // With the contract number cleared, the report returns every contract of the user, and
        // both CT-01 and CT-02 are expected in it.
        data.setNumberContract("");

        ContractDetailList list = new ContractDetailList();
        list.fromJSON(mtt.getReportContracts(data).getResponseCodeDescription());
        List<String> contracts = new ArrayList<String>();
        for (Object item : list.getList().values()) {
            RegisterMessageContract contract = (RegisterMessageContract) item;
            contracts.add(contract.getNumberContract() + " " + contract.getCardNumber() + " " + contract.getFirstPeriodCharge_calculate());
        }
        assertTrue(contracts.toString(), contracts.contains("CT-01 555544******1111 20300115"));
        assertTrue(contracts.toString(), contracts.contains("CT-02 555544******1111 "));

        // the report carries the card number encrypted, as the register does
        final List<String> messages = new ArrayList<String>();
        // The subclass captures each message before getCryptedMessage encrypts it. The raw PAN is
        // absent from the captured message, so the card number is already encrypted inside it.
        MTTConnector recording = new MTTConnector() {
            @Override
            protected String getCryptedMessage(String message) {
                messages.add(message);
                return super.getCryptedMessage(message);
            }
        };
        recording.setContext(activity);
        recording.getReportContracts(data);
        assertFalse(messages.get(0), messages.get(0).contains("5555444433331111"));
    }

    @Test
    public void keysAreInitialisedAndAnUnansweredSaleIsReversed() {
        String user = user("reverso");
        TransactionDataRequest request = new TransactionDataRequest();
        request.setUser(user);
        TransactionDataResult result = connector(ConnectorMngr.CONNECTOR_ID_MTT).initilizekeys(request);
        assertEquals(0, result.getResponseCode());
        assertEquals(server.user(user).token, result.getTokens());

        sell(user, "30.00", "301231");
        // rrc is not incremented here, so the reversal names the ID of the sale just made, and the
        // report then shows that sale as CANCELADA.
        request.setTransactionID(String.valueOf(rrc));
        assertEquals(0, connector(ConnectorMngr.CONNECTOR_ID_MTT).reverse(request).getResponseCode());
        assertEquals("CANCELADA", report(user, "V").get(0).getStatusDescription());
    }

    @Test
    public void billIsPaidFromTheMerchantsBalance() {
        // The bill is for service 7031 at this reference, owing 120.
        server.addBill("7031", "5500001111", 120);
        ISwitchConnector mtt = connector(ConnectorMngr.CONNECTOR_ID_MTT);
        RequestBase catalogue = new RequestBase();
        Response response = mtt.getListaServicios(catalogue);
        assertTrue(response.isSuccess());
        ResponseListServicesAvailableResponse services = (ResponseListServicesAvailableResponse) new ResponseListServicesAvailableResponse()
                .fromJSON(response.getContentResponseBase(), ResponseListServicesAvailableResponse.class);
        // The fourth entry of the catalogue is checked by its company name.
        assertEquals("FACTURA IUSACELL", services.getListServicesAvailable().getcServicio().get(3).getCompania());

        RequestServicePayInfo info = new RequestServicePayInfo();
        info.setIdServicio("7031");
        info.setReferencia("5500001111");
        ResponseServicePayInfo owed = (ResponseServicePayInfo) new ResponseServicePayInfo()
                .fromJSON(mtt.sendPayInfo(info).getContentResponseBase(), ResponseServicePayInfo.class);
        DtCampo amount = owed.getArrayOfDtCampo().getDtCampo().get(1);
        // The second field of the bill holds the amount owed.
        assertEquals("MONTO 120.00", amount.getcCampo() + " " + amount.getcValor());

        RequestConsultaSaldo balance = new RequestConsultaSaldo();
        balance.setUserComercio(PaymentSwitchServer.SEED_USER);
        BigDecimal before = ((ResponseSaldo) new ResponseSaldo().fromJSON(
                mtt.getBalance(balance).getContentResponseBase(), ResponseSaldo.class)).getBolsa();
        RequestServicePayEjecuta pay = new RequestServicePayEjecuta();
        pay.setIdServicio("7031");
        pay.setReferencia("5500001111");
        pay.setUserComercio(PaymentSwitchServer.SEED_USER);
        response = mtt.sendPayEjecuta(pay);
        assertTrue(response.isSuccess());
        ResponseServicePayEjecuta paid = (ResponseServicePayEjecuta) new ResponseServicePayEjecuta()
                .fromJSON(response.getContentResponseBase(), ResponseServicePayEjecuta.class);
        assertTrue(paid.getNumeroAutorizacion().length() > 0);
        BigDecimal after = ((ResponseSaldo) new ResponseSaldo().fromJSON(
                mtt.getBalance(balance).getContentResponseBase(), ResponseSaldo.class)).getBolsa();
        // The merchant's balance drops by 128.00 for the 120.00 bill, 8.00 more than the amount
        // owed.
        assertEquals(128.0, before.subtract(after).doubleValue(), 0.001);
        // Once paid, the reference has no debt left, and a second payment is refused with that
        // message.
        assertEquals("La referencia no tiene adeudo", mtt.sendPayEjecuta(pay).getError().getMessage());
    }

    @Test
    public void airTimeAndSmsAreSentAndTheMerchantIsFound() {
        ISwitchConnector mtt = connector(ConnectorMngr.CONNECTOR_ID_MTT);
        RequestRechargeTAE airTime = new RequestRechargeTAE();
        airTime.setIdServicio("1020");
        airTime.setNumero("5512345678");
        airTime.setUserComercio(PaymentSwitchServer.SEED_USER);
        assertTrue(mtt.sendRechargeTAE(airTime).isSuccess());
        airTime.setNumero("55123");
        // The same recharge is refused once the number has only five digits.
        assertEquals("Número telefónico inválido", mtt.sendRechargeTAE(airTime).getError().getMessage());

        RequestSendSMS sms = new RequestSendSMS();
        sms.setNumero("5512345678");
        sms.setMensaje("Recarga de $20 aplicada");
        assertTrue(mtt.sendSMS(sms).isSuccess());

        Map<String, String> parameters = new HashMap<String, String>();
        parameters.put(MTTConnector.AFFILIATION, "7654321");
        // The merchant is looked up by affiliation. The answer is parsed with Gson and gives the
        // commercial name and a list of branch offices.
        GetCommerceResponse merchant = new Gson().fromJson(mtt.getCommerce(parameters).getContentResponseBase(), GetCommerceResponse.class);
        assertEquals("Comercio Demo", merchant.getCommercialName());
        assertEquals("Av. Reforma 100 Col. Centro CDMX", merchant.getListBranchOffices().get(0).getAddres());
    }
}
