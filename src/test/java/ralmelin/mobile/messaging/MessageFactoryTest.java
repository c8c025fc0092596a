/*
 * Checks that messages survive a write and read through JSON with the same field values. Each
 * MessageFactory request is first parsed as a MobileRequest envelope, where its message type is
 * checked, and the envelope's message text is then parsed into the matching message class. A
 * response is parsed from literal JSON twice on one object, to pin both the required-field error
 * and the state it leaves behind. Report and terminal messages are round-tripped through their own
 * toJSON to check list order and fields set by setters.
 */
package ralmelin.mobile.messaging;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.fail;

import java.sql.Timestamp;
import java.util.Iterator;

import org.junit.Test;

public class MessageFactoryTest {

    @Test
    public void loginRequestReadsBackFromItsJson() {
        MobileRequest request = new MobileRequest();
        request.fromJSON(MessageFactory.getLoginRequest("cajero1", "secreta", "482915"));
        assertEquals(MessageFactory.MSJ_TYPE_LOGIN_REQUEST, request.getMessageType());

        LoginRequest login = new LoginRequest();
        // The envelope's getMessage holds the login as its own JSON text, so it takes a second
        // fromJSON into LoginRequest.
        login.fromJSON(request.getMessage());
        assertEquals("cajero1", login.getUser());
        assertEquals("secreta", login.getPassword());
        assertEquals("482915", login.getToken());
    }

    /** The payload of a built request, as the switch reads it. */
    private static String payload(String request, int type) {
        MobileRequest envelope = new MobileRequest();
        envelope.fromJSON(request);
        // Checking the type here lets a wrong message type fail apart from a wrong field value.
        assertEquals(type, envelope.getMessageType());
        return envelope.getMessage();
    }

    @Test
    public void saleRequestsReadBackFromTheirJson() {
        PurchaseMessageTLV sale = new PurchaseMessageTLV();
        // Of the positional arguments, only amount 150.0, fee 10.0, user, reference 000123 and the
        // EMV tag string 5A08411111 are checked below.
        sale.fromJSON(payload(MessageFactory.getPurchaseMessageTLV(150.0, 10.0, 2, "cajero1", "19.4", "-99.1", "000123",
                "484", 0, 1, 0, "1", "", "", "", "5A08411111", "", "", "", "", ""), MessageFactory.MSG_TYPE_PURCHASE_TLV));
        // Joining the fields into one string makes one assertion whose failure shows every field
        // at once.
        assertEquals("150.0 10.0 cajero1 000123 5A08411111", sale.getAmount() + " " + sale.getFeeAmount() + " "
                + sale.getUser() + " " + sale.getRetrievalReferenceCode() + " " + sale.getEmvTags());

        CancelationMessage cancel = new CancelationMessage();
        // The test expects the two trailing nulls to be accepted and leaves them unchecked.
        cancel.fromJSON(payload(MessageFactory.getCancelationMessage("000124", "100001", 150.0, "cajero1", "000000000007",
                "9", "484", null, null), MessageFactory.MSJ_TYPE_CANCELATION));
        assertEquals("100001 150.0 000124 000000000007", cancel.getAuthorizationNumber() + " " + cancel.getAmount() + " "
                + cancel.getRetrievalReferenceCode() + " " + cancel.getNumberTracing());

        ReportRequest report = new ReportRequest();
        report.fromJSON(payload(MessageFactory.getReportRequestMessage("cajero1", "000123", "V", null), MessageFactory.MSJ_TYPE_REPORT));
        assertEquals("cajero1 000123 V", report.getUser() + " " + report.getTracingNumber() + " " + report.getTransactionType());

        Voucher voucher = new Voucher();
        // The name argument Ana is not read back; only email, authorization number and extended
        // reference are compared.
        voucher.fromJSON(payload(MessageFactory.getVoucherMessageToResignWithName("", "cliente@correo.mx", "100001",
                "000000000007", "cajero1", "V", "Ana"), MessageFactory.MSG_TYPE_SIGN_VOUCHER_EX_TEMPORAL));
        assertEquals("cliente@correo.mx 100001 000000000007", voucher.getEmail() + " " + voucher.getAuthorizationNumber()
                + " " + voucher.getRetrievalReferenceCodeExt());
    }

    @Test
    public void hotelRequestsReadBackFromTheirJson() {
        AdjustCheckOut adjust = new AdjustCheckOut();
        adjust.fromJSON(payload(MessageFactory.getAdjustCheckOutMessage(850.0, "cajero1", "000125", "204", "100002"),
                MessageFactory.MSJ_TYPE_ADJUST_CHECK_OUT));
        assertEquals("850.0 204 100002", adjust.getAmount() + " " + adjust.getRoomNumber() + " " + adjust.getAuthorizationNumber());

        // No factory call builds this message here, so setters fill it and its own toJSON and
        // fromJSON carry the round trip.
        CheckOutCancelation cancel = new CheckOutCancelation();
        cancel.setUser("cajero1");
        cancel.setAuthorizationNumber("100003");
        cancel.setRetrievalReferenceCode("000126");
        CheckOutCancelation read = new CheckOutCancelation();
        read.fromJSON(cancel.toJSON());
        assertEquals("cajero1 100003 000126", read.getUser() + " " + read.getAuthorizationNumber() + " "
                + read.getRetrievalReferenceCode());
    }

    @Test
    public void responseRequiresTypeCodeAndOriginatorAndResetsWithoutThem() {
        MobileResponse response = new MobileResponse();
        // The JSON has no description key, and the expected text ends in a space, so description
        // must read back as an empty string, not null.
        response.fromJSON("{\"mT\":18,\"rC\":0,\"or\":\"df:9c:2d:cb:88:4e\",\"aN\":\"Comercio\"}");
        assertEquals("0 Comercio ", response.getResponseCode() + " " + response.getAuthorizationNumber() + " " + response.getDescription());
        try {
            // Reusing the object from the first parse lets the assertions after the catch show
            // what a failed fromJSON leaves behind.
            response.fromJSON("{\"mT\":18,\"rC\":0}");
            fail("a response without originator was read");
        } catch (RuntimeException e) {
            // The exact error text is compared, so changing that text will fail this test.
            assertEquals("originator is(are) required field(s).", e.getMessage());
        }
        // Response code and originator must go back to RESPONSE_CODE_NOT_OK and null, not keep the
        // values of the first parse.
        assertEquals(MobileResponse.RESPONSE_CODE_NOT_OK, response.getResponseCode());
        assertNull(response.getOriginator());
    }

    @Test
    public void reportListsReadBackNewestFirstAndKeepEachField() {
        AuthDetailList list = new AuthDetailList();
        for (int i = 1; i <= 2; i++) {
            AuthDetail detail = new AuthDetail();
            detail.setAuthorizationNumber("10000" + i);
            detail.setStatusDescription("APROBADA");
            detail.setType("V");
            // Timestamps of 1000 and 2000 ms make detail 100002 the newer one, so getOrderedList
            // must yield it first, the reverse of insertion order.
            detail.setDateTransaction(new Timestamp(1000L * i));
            list.Add(detail);
        }
        AuthDetailList read = new AuthDetailList();
        read.fromJSON(list.toJSON());
        Iterator<?> details = read.getOrderedList().values().iterator();
        assertEquals("100002", ((AuthDetail) details.next()).getAuthorizationNumber());
        assertEquals("100001", ((AuthDetail) details.next()).getAuthorizationNumber());

        TerminalDataResponse terminal = new TerminalDataResponse();
        // Starting from a parsed literal, the round trip below checks only the status description
        // and daily count set afterwards.
        terminal.fromJSON("{\"au\":1,\"tik\":\"T1\",\"ptn\":\"\",\"pta\":\"\",\"ptr\":\"\",\"ptad\":\"\",\"lik\":\"\","
                + "\"lmit\":\"1\",\"lmat\":\"5000\",\"lmad\":\"20000\",\"lmam\":\"200000\",\"lad\":\"\",\"tad\":50}");
        terminal.setDescStaus("ACTIVA");
        terminal.setCountTrDay("3");
        TerminalDataResponse readTerminal = new TerminalDataResponse();
        readTerminal.fromJSON(terminal.toJSON());
        assertEquals("ACTIVA 3", readTerminal.getDescStaus() + " " + readTerminal.getCountTrDay());
    }
}
