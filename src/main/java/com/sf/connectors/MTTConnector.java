/*
 * Sends point-of-sale operations from an Android app to a remote switch and turns the replies into
 * result objects. Card, registration, report and hotel calls build a message through
 * MessageFactory, encrypt it with a key derived from the device originator, and post it with the
 * separately encrypted originator to the switch URL; the JSON reply is parsed as a MobileResponse,
 * and its fields are copied into a TransactionDataResult. Service-payment calls instead wrap the
 * request JSON in a typed envelope and post it, without getCryptedMessage, to a second URL,
 * returning the parsed Response. Both URLs come from shared preferences in setContext, which must
 * run before any send. Timeouts, transport errors and malformed replies come back as response code
 * -2 or as an unsuccessful Response instead of being thrown.
 */
package com.sf.connectors;

import android.annotation.TargetApi;
import android.app.Activity;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.preference.PreferenceManager;
import android.util.Base64;
import android.util.Log;

import com.evtavia.GetCommerceRequest;
import com.evtavia.RequestConsultaSaldo;
import com.evtavia.RequestRechargeTAE;
import com.evtavia.RequestSendSMS;
import com.evtavia.RequestServicePayEjecuta;
import com.evtavia.RequestServicePayInfo;
import com.evtavia.base.Request;
import com.evtavia.base.RequestBase;
import com.evtavia.base.RequestServices;
import com.evtavia.base.Response;
import com.sf.cipher.EncryptSensitiveData;
import com.sf.upos.reader.infinite.ProfileDatabaseInfinite;
import com.sf.utils.CipherSF;
import com.sf.utils.NetworkUtils;
import com.sf.utils.WebServiceInvoker;
import com.obsatro.upos.reader.TransactionData;
import com.obsatro.upos.reader.TransactionDataRequest;
import com.obsatro.upos.reader.TransactionDataResult;

import java.io.ByteArrayOutputStream;
import java.util.Map;

import ralmelin.mobile.messaging.MessageFactory;
import ralmelin.mobile.messaging.MobileResponse;
import ralmelin.mobile.messaging.PrintingInfo;

public class MTTConnector implements ISwitchConnector {

    /**
     * Map key that getCommerce requires in its parameters; its value becomes the affiliation of
     * the commerce lookup.
     */
    public static final String AFFILIATION = "AFFILIATION";

    /**
     * Fixed key for encrypting the originator in getCryptedOriginator, as opposed to the
     * per-device key from getMessageKey that encrypts message bodies.
     */
    private static final String ALPHA_VERSION = "YOUR_ORIGINATOR_KEY";
    private static final String TAG = MTTConnector.class.getSimpleName();
    /**
     * One encrypter shared by all instances, created in the static block; it encrypts card numbers
     * and track II data before they go into purchase, check-in and contract messages.
     */
    private final static EncryptSensitiveData encrypter;
    private static final String DEFAULT_POS_ENTRY_MODE = "9";
    private static final String DEFAULT_CURRCODE = "840";
    /**
     * Check-in messages send these fixed plan, quantity and grace values instead of the ones
     * carried by the TransactionData, which purchases pass through unchanged.
     */
    private static final int DEFAULT_PLAN_ID = 0;
    private static final int DEFAULT_QTY_PAY = 1;
    private static final int DEFAULT_GRACE_NUMBER = 0;
    /**
     * Empty tokens value sent in both purchase and check-in messages.
     */
    private static final String DEFAULT_TOKENS = "";
    private static final String DEFAULT_ZZZ = "";
    private static final int DEFAULT_CAPX = 1;
    /**
     * Fixed liq argument for the same two messages.
     */
    private static final String DEFAULT_LIQ = "1";
    /**
     * Description returned by signTransaction when the email is null or empty; no request is sent
     * in that case.
     */
    private static final String MESSAGE_INCORRECT_SIGN_PARAMETERS = "Firma o Email son incorrectos";

    static {
        encrypter = new EncryptSensitiveData();
    }

    /**
     * Posts a payload with the encrypted originator to a URL; every caller here treats a reply
     * equal to "ErrorTimeout" as the service being offline.
     */
    private final WebServiceInvoker wsInvoker = new WebServiceInvoker();
    /**
     * One cipher instance serves two keys: getCryptedOriginator and getCryptedMessage each call
     * setKey right before encrypt, so neither relies on the key the other left behind.
     */
    private final CipherSF cipherSF = new CipherSF();
    /**
     * Static, so an originator fetched by one connector is reused by every instance; getOriginator
     * reloads it while it is null or equals a fixed value.
     */
    private static String originator;
    /**
     * Card-switch URL read in setContext; execWS, doPurchase and doCheckin post to it.
     */
    private String urlWsdl;
    /**
     * Service-payment URL read in setContext; the methods that return Response post to it.
     */
    private String urlServicesPaymentsWsdl;
    private Activity contextActivity;
    /**
     * Gates the debug logging; setBuildConfigDebug also passes the flag to the invoker.
     */
    protected boolean buildConfigDebug;
    /**
     * Envelope, request and response of the latest service-payment call; each such method replaces
     * all three before sending, so nothing carries over between calls.
     */
    private RequestServices requestServices;
    private Request request;
    private Response response;

    /**
     * Validates the URLs, builds and encrypts the purchase message, and posts it; the reply JSON
     * becomes the MobileResponse. A timeout reply or any exception, such as a null URL, an
     * unparsable amount or a malformed reply, yields a MobileResponse with code -2 and the error
     * text as description.
     */
    @Override
    public MobileResponse doPurchase(TransactionData transactionData) {
        if (buildConfigDebug) Log.d(TAG, "== doPurchase() ==");
        try {
            validMTTUrl();
            // Arguments are evaluated left to right, so the message is encrypted before the
            // originator; each one resets the shared cipher key first.
            String sb = wsInvoker.sendWSRequest(urlWsdl, getCryptedPurchaseMessage(transactionData), getCryptedOriginator());
            MobileResponse mr;
            if (!sb.equals("ErrorTimeout")) {
                mr = buildMobileResponse(sb);
                // A non-negative code only triggers a console note; negative codes are returned
                // unchanged.
                if (mr.getResponseCode() >= 0) {
                    System.out.println("2. Respuesta recibida, no hay reverso por enviar..");
                }
            }else {
                // A timeout gets code -2, the same code as an exception, so callers can only tell
                // them apart by the description.
                mr = new MobileResponse();
                mr.setDescription("Servicio fuera de línea, intente mas tarde!");
                mr.setResponseCode(-2);
            }
            return mr;
        } catch (Exception e) {
            Log.e(TAG, "" + e.getMessage());
            e.printStackTrace();
            MobileResponse mr = new MobileResponse();
            // A null exception message becomes the text "null" through the string concatenation.
            mr.setDescription("" + e.getMessage());
            mr.setResponseCode(-2);
            return mr;
        }
    }



    /**
     * Same send-and-parse path as doPurchase, but it first clears the stored reverse; building the
     * check-in message then stores a new one before the request goes out, so the reverse for this
     * check-in is already saved if the switch never answers.
     */
    @Override
    public MobileResponse doCheckin(TransactionData transactionData) {
        if (buildConfigDebug) Log.d(TAG, "== doCheckin() ==");
        try {
            validMTTUrl();
            // Cleared before building, so if building fails no stale reverse from an earlier
            // check-in remains.
            new ProfileDatabaseInfinite(contextActivity).saveRevers("");
            String sb = wsInvoker.sendWSRequest(urlWsdl, getCryptedCheckinMessage(transactionData), getCryptedOriginator());
            MobileResponse mr;
            if (!sb.equals("ErrorTimeout")) {
                mr = buildMobileResponse(sb);
                if (mr.getResponseCode() >= 0) {
                    System.out.println("Respuesta recibida, no hay reverso por enviar..");
                }
            }else {
                mr = new MobileResponse();
                mr.setDescription("Servicio fuera de línea, intente mas tarde!");
                mr.setResponseCode(-2);
            }
            return mr;
        } catch (Exception e) {
            Log.e(TAG, "" + e.getMessage());
            e.printStackTrace();
            MobileResponse mr = new MobileResponse();
            mr.setDescription("" + e.getMessage());
            mr.setResponseCode(-2);
            return mr;
        }
    }

    /**
     * Must run before any send: it stores the activity used for the originator and for reverse
     * storage, and loads both URLs from the default shared preferences. A missing URL makes
     * validMTTUrl throw here, and that exception reaches the caller uncaught.
     */
    @Override
    public void setContext(Activity contextActivity) {
        this.contextActivity = contextActivity;
        // A missing key yields null, which validMTTUrl below rejects.
        urlWsdl = PreferenceManager.getDefaultSharedPreferences(this.contextActivity).getString("SwitchWebServicesURL", null);
        urlServicesPaymentsWsdl = PreferenceManager.getDefaultSharedPreferences(this.contextActivity).getString("SwitchWebServicesServicesPaymentsURL", null);
        validMTTUrl();
    }

    /**
     * Keeps the invoker's logging in step with this connector's flag.
     */
    @Override
    public void setBuildConfigDebug(boolean isDebug) {
        this.buildConfigDebug = isDebug;
        wsInvoker.setBuildConfigDebug(isDebug);
    }

    /**
     * Builds the short registration message and returns the mapped result from execWS; exceptions
     * raised while building reach the caller because they occur before execWS is entered.
     */
    @Override
    public TransactionDataResult register(TransactionDataRequest transactionDataRequest) {
        if (buildConfigDebug) Log.d(TAG, "== register() ==");
        final String responseWS = getCryptedRegisterMessage(transactionDataRequest);
        TransactionDataResult tdr = execWS(responseWS);
        return tdr;
    }

    /**
     * Full registration with identification and address document fields; same send path as
     * register.
     */
    @Override
    public TransactionDataResult registerFull(TransactionDataRequest transactionDataRequest) {
        if (buildConfigDebug) Log.d(TAG, "== registerFull() ==");
        TransactionDataResult tdr = execWS(getCryptedRegisterMessageFull(transactionDataRequest));
        return tdr;
    }

    /**
     * Reverses by transaction ID and user only; the other fields of the request are not sent.
     */
    @Override
    public TransactionDataResult reverse(TransactionDataRequest transactionDataRequest) {
        if (buildConfigDebug) Log.d(TAG, "== reverse() ==");
        TransactionDataResult tdr = execWS(getCryptedReverseMessage(transactionDataRequest));
        return tdr;
    }

    /**
     * Checks the email first, so a null or empty email returns -2 with
     * MESSAGE_INCORRECT_SIGN_PARAMETERS without touching the network; otherwise the signature
     * bitmap is sent with the voucher data.
     */
    @Override
    public TransactionDataResult signTransaction(Bitmap sign, TransactionDataRequest transactionDataRequest) {
        if (buildConfigDebug) Log.d(TAG, "== signTransaction() ==");
        TransactionDataResult result = new TransactionDataResult();

        if (!areValidParemeterForSignTransaction(transactionDataRequest.getEmail())) {
            result.setResponseCode(-2);
            result.setResponseCodeDescription(MESSAGE_INCORRECT_SIGN_PARAMETERS);
            return result;
        }

        TransactionDataResult tdr = execWS(getCryptedSignTransactionMessage(sign, transactionDataRequest));
        return tdr;
    }

    /**
     * Refund; on code 0, setInfoData copies the amount and the receipt fields parsed from the
     * reply description into the result.
     */
    @Override
    public TransactionDataResult doDevolution(TransactionDataRequest transactionDataRequest) {
        if (buildConfigDebug) Log.d(TAG, "== doDevolution() ==");
        TransactionDataResult tdr = execWS(getCryptedDevolutionMessage(transactionDataRequest));
        setInfoData(transactionDataRequest, tdr);
        return tdr;
    }

    /**
     * Cancellation; follows the same steps as doDevolution, including setInfoData.
     */
    @Override
    public TransactionDataResult doCancelation(TransactionDataRequest transactionDataRequest) {
        if (buildConfigDebug) Log.d(TAG, "== doCancelation() ==");
        TransactionDataResult tdr = execWS(getCryptedCancelationMessage(transactionDataRequest));
        setInfoData(transactionDataRequest, tdr);
        return tdr;
    }

    /**
     * Returns the mapped login reply from execWS; nothing from it is kept in this connector.
     */
    @Override
    public TransactionDataResult login(TransactionDataRequest transactionDataRequest) {
        if (buildConfigDebug) Log.d(TAG, "== login() ==");
        TransactionDataResult tdr = execWS(getCryptedLoginMessage(transactionDataRequest));
        return tdr;
    }

    /**
     * Terminal information query over the common execWS path.
     */
    @Override
    public TransactionDataResult getInfoPOS(TransactionDataRequest transactionDataRequest) {
        if (buildConfigDebug) Log.d(TAG, "== getInfoPOS() ==");
        TransactionDataResult tdr = execWS(getCryptedInfoPOSMessage(transactionDataRequest));
        return tdr;
    }

    /**
     * Transaction report query over the common execWS path.
     */
    @Override
    public TransactionDataResult getReportTransaction(TransactionDataRequest transactionDataRequest) {
        if (buildConfigDebug) Log.d(TAG, "== getReportTransaction() ==");
        TransactionDataResult tdr = execWS(getCryptedReportMsg(transactionDataRequest));
        return tdr;
    }

    /**
     * Runs only for code 0. The reply description is parsed as PrintingInfo JSON; if parsing
     * throws, only the tokens are skipped, and the remaining fields are still read from the
     * PrintingInfo as it stands. Example: a code 0 reply whose description is not JSON still gets
     * its amount copied from the request.
     */
    private void setInfoData(TransactionDataRequest transactionDataRequest, TransactionDataResult tdr) {
        if (buildConfigDebug) Log.d(TAG, "== setInfoData() ==");
        if (tdr.getResponseCode() != 0) return;
        tdr.setAmount(transactionDataRequest.getAmount());
        PrintingInfo printingInfo = new PrintingInfo();
        try {
            printingInfo.fromJSON(tdr.getResponseCodeDescription());
            tdr.setTokens(printingInfo.getTokenEx());
        } catch (Exception ex) {
            Log.d(TAG, "" + ex.getMessage());
        }
        tdr.setProductName(printingInfo.getProductName());
        tdr.setMaskedPAN(printingInfo.getCardNumber());
        tdr.setTransactionID(printingInfo.getRetrievalReferenceCode());
        tdr.setAuthorizationNumber(printingInfo.getAuthorizationNumber());
        tdr.setTracingNumber(printingInfo.getTracingNumber());
    }

    private void validMTTUrl() {
        if (urlWsdl == null) {
            throw new RuntimeException("Switch URL, doesn't defined in SharedPreferences");
        }
        if (!urlWsdl.startsWith("https")) {
            Log.w(TAG, "Throwing transactions throught a NON-SSL Connection");
        }
        if (urlServicesPaymentsWsdl == null) {
            throw new RuntimeException("Switch ServicePayments URL, doesn't defined in SharedPreferences");
        }
        if (!urlServicesPaymentsWsdl.startsWith("https")) {
            Log.w(TAG, "Throwing ServicePayments transactions throught a NON-SSL Connection");
        }
    }

    /**
     * True only for a non-null, non-empty email; whitespace such as " " passes.
     */
    private boolean areValidParemeterForSignTransaction(String email) {
        if (buildConfigDebug) {
            Log.d(TAG, "== areValidParemeterForSignTransaction() ==");
            Log.d(TAG, "--> " + (email != null && !"".equals(email)));
        }
        return !(email == null || "".equals(email));
    }

    /**
     * Builds the purchase message from the card data, encrypting the PAN and track II, and returns
     * it encrypted with the message key. Commas are removed from the amount and fee before
     * parsing, so "1,234.50" becomes 1234.5; a null amount or fee throws NullPointerException,
     * which doPurchase catches.
     */
    protected String getCryptedPurchaseMessage(TransactionData transactionData) {
        if (buildConfigDebug) {
            Log.d(TAG, "== getCryptedPurchaseMessage() ==");
            Log.d(TAG, "currencyCode --> " + transactionData.getTransactionCurrencyCode());
            // Only whether track II is present is logged, never its value.
            Log.d(TAG, "Valor del tr:" + (transactionData.getTrackIIEx() != null ? "****" : null));
        }
        // Clears ez on the caller's object, so the purchase message always carries an empty ez,
        // and the caller sees the field cleared afterwards.
        transactionData.setEz("");
        String message = MessageFactory.getPurchaseMessage(
                encrypter.encryptCardNumber(transactionData.getRawPAN()),
                transactionData.getExpirationDateEx(),
                encrypter.encryptTrackII(transactionData.getTrackIIEx()),
                transactionData.getEz(),
                Double.valueOf(transactionData.getAmount().replaceAll(",","")),
                Double.valueOf(transactionData.getFeeAmount().replaceAll(",","")), transactionData.getPosEntryMode(), transactionData.getUser(),
                transactionData.getLatitud(), transactionData.getLongitud(),
                transactionData.getTransactionID(), // Transaction Reference Number
                transactionData.getAppCryptogram(), transactionData.getAID(),
                transactionData.getTransactionCurrencyCode(), transactionData.getCardHolderName(),
                transactionData.getPlanId(), transactionData.getQuantityPay(), transactionData.getGraceNumber(), transactionData.getTerminalVerificationResult(),
                transactionData.getApplicationTransactionCounter(), transactionData.getApplicationInterchangeProfile(),
                transactionData.getUnpredictableNumber(), transactionData.getIssuerApplicationData(),
                transactionData.getCVMResults(), transactionData.getPanSequenceNumber(), DEFAULT_TOKENS, DEFAULT_LIQ, transactionData.getCVV(),
                transactionData.getReference1(), transactionData.getReference2(), transactionData.getCryptoInfoData(),
                transactionData.getMesa(), transactionData.getMesero(), transactionData.getTurno(), transactionData.getField1(), transactionData.getField2(), transactionData.getField3(),
                transactionData.getTlv());
        if (buildConfigDebug) Log.d(TAG, "--> size : " + (message != null ? message.length() : 0));
        return getCryptedMessage(message);
    }

    /**
     * Builds the check-in message with fixed plan, quantity and grace values, saves its reverse
     * form, and returns the encrypted message. Amount and fee are parsed without removing commas,
     * so "1,234.50" throws NumberFormatException, which doCheckin turns into code -2. reference1
     * is passed twice: once among the references and once as the final argument.
     */
    private String getCryptedCheckinMessage(TransactionData transactionData) {
        if (buildConfigDebug) Log.d(TAG, "== getCryptedReverseCheckinMessage() ==");
        String message = null;
        if(transactionData.getCrcey() != null) if (transactionData.getCrcey().equals(""));

        message = MessageFactory.getCheckInMessage(
                encrypter.encryptCardNumber(transactionData.getRawPAN()),
                transactionData.getExpirationDateEx(),
                encrypter.encryptTrackII(transactionData.getTrackIIEx()),
                transactionData.getEz(),
                Double.valueOf(transactionData.getAmount()),
                Double.valueOf(transactionData.getFeeAmount()), transactionData.getPosEntryMode(), transactionData.getUser(),
                transactionData.getLatitud(), transactionData.getLongitud(),
                transactionData.getTransactionID(), // Transaction Reference Number
                transactionData.getAppCryptogram(), transactionData.getAID(),
                transactionData.getTransactionCurrencyCode(), transactionData.getCardHolderName(),
                DEFAULT_PLAN_ID, DEFAULT_QTY_PAY, DEFAULT_GRACE_NUMBER, transactionData.getTerminalVerificationResult(),
                transactionData.getApplicationTransactionCounter(), transactionData.getApplicationInterchangeProfile(),
                transactionData.getUnpredictableNumber(), transactionData.getIssuerApplicationData(),
                transactionData.getCVMResults(), transactionData.getPanSequenceNumber(), DEFAULT_TOKENS, DEFAULT_LIQ, transactionData.getCVV(),
                transactionData.getReference1(), transactionData.getReference2(), transactionData.getCryptoInfoData(), transactionData.getReference1());

        System.out.println("Valor del room antes del objeto: " + transactionData.getReference1());
        // Stored reverse is the check-in message with its message type switched from 19 to 44
        String mtt = message.replaceAll("\"mT\":19", "\"mT\":44");
        // The reverse is stored as the unencrypted message text, because getCryptedMessage has not
        // run yet.
        new ProfileDatabaseInfinite(contextActivity).saveRevers(mtt);
        System.out.println("Se guarda la reversa del checkin: ");
        if (buildConfigDebug) Log.d(TAG, "--> size : " + message.length());
        return getCryptedMessage(message);
    }

    /**
     * Picks the hotel message by operType: 1 check-out, 2 adjust check-in, 3 adjust check-out, 4
     * cancel check-out, 5 cancel check-in, 6 reverse check-out, 7 adjust purchase. Any other value
     * leaves an empty message, which is still encrypted and sent.
     */
    private String getCryptedHotelMessage(TransactionData transactionData, int operType) {
        if (buildConfigDebug) Log.d(TAG, "== getCryptedHotelMessage() ==");
        String mobileMessage;
        Log.d(TAG,"== Valor del cuarto: "+transactionData.getReference1() + " con amount: " + transactionData.getAmount());
        mobileMessage ="";
        if(operType == 1){
            // Types 1, 2, 3, 6 and 7 parse the amount with Double.valueOf, so an amount with
            // commas throws before execWS and reaches the caller of doOperHotel.
            mobileMessage = MessageFactory
                    .getCheckOutMessage(Double.valueOf(transactionData.getAmount()), transactionData.getUser(),
                            transactionData.getTransactionID(), transactionData.getReference1());
        }else if (operType == 2){
            mobileMessage = MessageFactory
                    .getAdjustCheckInMessage(Double.valueOf(transactionData.getAmount()), transactionData.getUser(),
                            transactionData.getTransactionID(), transactionData.getReference1(), transactionData.getReference2());
        }else if (operType == 3){
            mobileMessage = MessageFactory
                    .getAdjustCheckOutMessage(Double.valueOf(transactionData.getAmount()), transactionData.getUser(),
                            transactionData.getTransactionID(), transactionData.getReference1(), transactionData.getReference2());
        }else if (operType == 4){
            // Both cancellations send amount 0.0 and never parse the amount; the check-out cancel
            // blanks reference1 and keeps reference2.
            mobileMessage = MessageFactory
                    .getCancelCheckOutMessage(0.0, transactionData.getUser(),
                            transactionData.getTransactionID(), "", transactionData.getReference2());
        } else if(operType ==5){
            // The check-in cancel keeps reference1 and blanks reference2.
            mobileMessage = MessageFactory
                    .getCancelCheckInMessage(0.0, transactionData.getUser(),
                            transactionData.getTransactionID(), transactionData.getReference1(),"");
        }else if(operType == 6){
            mobileMessage = MessageFactory
                    .getReverseCheckoutMessage(Double.valueOf(transactionData.getAmount()), transactionData.getUser(),
                            transactionData.getTransactionID(), transactionData.getReference1());
        } else if(operType == 7){
            mobileMessage = MessageFactory
                    .getAdjustPurchaseMessage(Double.valueOf(transactionData.getAmount()), transactionData.getUser(),
                            transactionData.getTransactionID(), transactionData.getReference1(), transactionData.getReference2());
        }else{
            mobileMessage ="";
        }
        // The message is printed in plain form, before encryption.
        System.out.println("Valor del room antes del objeto: "+ mobileMessage);
        return getCryptedMessage(mobileMessage);
    }


    /**
     * Encrypts the originator with the fixed ALPHA_VERSION key; the result accompanies every
     * request as the third argument to sendWSRequest.
     */
    private String getCryptedOriginator() {
        if (buildConfigDebug) Log.d(TAG, "== getCryptedOriginator() ==");
        cipherSF.setKey(ALPHA_VERSION);
        return cipherSF.encrypt(getOriginator());
    }

    /**
     * Parses the reply JSON into a MobileResponse; a parse failure is logged and replaced by a
     * RuntimeException with a user-facing message, which doPurchase, doCheckin and execWS each
     * catch and turn into code -2.
     */
    private MobileResponse buildMobileResponse(String responseWS) {
        if (buildConfigDebug) {
            Log.d(TAG, "== buildMobileResponse() ==");
            Log.d(TAG, "response : " + responseWS);
        }
        MobileResponse mobileResponse = new MobileResponse();
        try {
            mobileResponse.fromJSON(responseWS);
        } catch (Exception ex) {
            ex.printStackTrace();
            Log.e(TAG, "" + ex.getMessage());
            throw new RuntimeException("Error en el formato de la respuesta del servidor.\nFavor de reportar a Servicio a Clientes");
        }
        return mobileResponse;
    }

    /**
     * Key for message bodies: the originator with its colons removed, placed between "rgb" and
     * "P". Example: originator "a1:b2:c3" gives "rgba1b2c3P".
     */
    private String getMessageKey() {
        if (buildConfigDebug) Log.d(TAG, "== getMessageKey() ==");
        return "rgb" + getOriginator().replace(":", "") + "P";
    }

    /**
     * Loads the originator lazily from NetworkUtils using the stored activity and caches it in the
     * static field; a cached value equal to the fixed string in the condition is treated like null
     * and fetched again.
     */
    private String getOriginator() {
        if ((originator == null) || originator.equals("df:9c:2d:cb:88:4e")) {
            originator = NetworkUtils.getTokenOriginator(contextActivity);
        }
        return originator;
    }

    /**
     * Full registration message; the arguments are positional, so the getter order must follow the
     * factory's parameter list exactly.
     */
    private String getCryptedRegisterMessageFull(TransactionDataRequest transactionDataRequest) {
        if (buildConfigDebug) Log.d(TAG, "== getCryptedRegisterMessageFull() ==");
        String message = MessageFactory.getRegisterTerminalFull(
                transactionDataRequest.getMerchantID(),
                transactionDataRequest.getAffiliationID(),
                transactionDataRequest.getUserName(),
                transactionDataRequest.getEmail(),
                transactionDataRequest.getUser(),
                transactionDataRequest.getPassword(),
                transactionDataRequest.getFirstName(),
                transactionDataRequest.getLastName(),
                transactionDataRequest.getNumberTelephone(),
                transactionDataRequest.getNameMerchant(),
                transactionDataRequest.getCountBank(),
                transactionDataRequest.getCountClabeBank(),
                transactionDataRequest.getAddressHome(),
                transactionDataRequest.getInternalNaturalKeyReturn(),
                transactionDataRequest.getIdTypeIdentification(),//idTypeIdentification
                transactionDataRequest.getPhotoIdentificationA(),//photoIdentificationA
                transactionDataRequest.getNameIdentificationA(),//nameIdetificationA
                transactionDataRequest.getPhotoIdentificationB(),//photoIdentificationB
                transactionDataRequest.getNameIdentificationB(),//nameIdetificationB
                transactionDataRequest.getIdTypeAddress(),//idTypeAddress
                transactionDataRequest.getPhotoAddressA(),//photoAddressA
                transactionDataRequest.getNameAddressA(),//nameAddressA
                transactionDataRequest.getPhotoAddressB(),//photoAddressB
                transactionDataRequest.getNameAddressB(),//nameAddressB
                transactionDataRequest.getIdTypeMerchant(),//idTypeMerchant
                transactionDataRequest.getIdTypeDevice(),
                transactionDataRequest.getIdtokenPromotor());
        if (buildConfigDebug) Log.d(TAG, "--> size : " + (message != null ? message.length() : 0));
        return getCryptedMessage(message);
    }

    /**
     * Same fields as getCryptedRegisterMessageFull, passed to the Mpos factory method;
     * registerFullMpos sends it.
     */
    private String getCryptedRegisterMessageFullMpos(TransactionDataRequest transactionDataRequest) {
        if (buildConfigDebug) Log.d(TAG, "== getCryptedRegisterMessageFullMpos() ==");
        String message = MessageFactory.getRegisterTerminalFullMpos(
                transactionDataRequest.getMerchantID(),
                transactionDataRequest.getAffiliationID(),
                transactionDataRequest.getUserName(),
                transactionDataRequest.getEmail(),
                transactionDataRequest.getUser(),
                transactionDataRequest.getPassword(),
                transactionDataRequest.getFirstName(),
                transactionDataRequest.getLastName(),
                transactionDataRequest.getNumberTelephone(),
                transactionDataRequest.getNameMerchant(),
                transactionDataRequest.getCountBank(),
                transactionDataRequest.getCountClabeBank(),
                transactionDataRequest.getAddressHome(),
                transactionDataRequest.getInternalNaturalKeyReturn(),
                transactionDataRequest.getIdTypeIdentification(),//idTypeIdentification
                transactionDataRequest.getPhotoIdentificationA(),//photoIdentificationA
                transactionDataRequest.getNameIdentificationA(),//nameIdetificationA
                transactionDataRequest.getPhotoIdentificationB(),//photoIdentificationB
                transactionDataRequest.getNameIdentificationB(),//nameIdetificationB
                transactionDataRequest.getIdTypeAddress(),//idTypeAddress
                transactionDataRequest.getPhotoAddressA(),//photoAddressA
                transactionDataRequest.getNameAddressA(),//nameAddressA
                transactionDataRequest.getPhotoAddressB(),//photoAddressB
                transactionDataRequest.getNameAddressB(),//nameAddressB
                transactionDataRequest.getIdTypeMerchant(),//idTypeMerchant
                transactionDataRequest.getIdTypeDevice(),
                transactionDataRequest.getIdtokenPromotor());
        if (buildConfigDebug) Log.d(TAG, "--> size : " + (message != null ? message.length() : 0));
        return getCryptedMessage(message);
    }


    /**
     * Short registration message carrying only merchant, affiliation, name, email, user and
     * password.
     */
    private String getCryptedRegisterMessage(TransactionDataRequest transactionDataRequest) {
        if (buildConfigDebug) Log.d(TAG, "== getCryptedRegisterMessage() ==");
        String message = MessageFactory.getRegisterEx(
                transactionDataRequest.getMerchantID(),
                transactionDataRequest.getAffiliationID(),
                transactionDataRequest.getUserName(),
                transactionDataRequest.getEmail(),
                transactionDataRequest.getUser(),
                transactionDataRequest.getPassword());
        if (buildConfigDebug) Log.d(TAG, "--> size : " + (message != null ? message.length() : 0));
        return getCryptedMessage(message);
    }

    /**
     * Parses the recurring day and month period as integers before building; a null or non-numeric
     * value throws NumberFormatException, which reaches the caller of registerContract because it
     * happens before execWS. The card number is encrypted, while the amount is passed as the raw
     * string.
     */
    private String getCryptedRegisterContract(TransactionData transactionData) {
        if (buildConfigDebug) Log.d(TAG, "== getCryptedRegisterContract() ==");
        int dayCharge = Integer.parseInt(transactionData.getDayRecurringCharge());
        int monthCharge = Integer.parseInt(transactionData.getPeriodMonthRecurringCharge());
        String message = MessageFactory.registerContract(
                transactionData.getUser(),
                encrypter.encryptCardNumber(transactionData.getRawPAN()),
                transactionData.getNumberContract(),
                transactionData.getNameClient(),
                transactionData.getLast_name_client(),
                transactionData.getLast_second_name_client(),
                transactionData.getAmount(),
                transactionData.getMail(),
                transactionData.getCardVerify(),
                transactionData.getFirstPeriodCharge(),
                transactionData.getTypeOperation(),
                transactionData.getIdContract(),
                dayCharge,
                monthCharge);
        if (buildConfigDebug) Log.d(TAG, "--> " + message);
        return getCryptedMessage(message);
    }

    /**
     * Reverse message keyed by transaction ID and user; the other positions are sent as empty
     * strings and a fixed "V".
     */
    private String getCryptedReverseMessage(TransactionDataRequest transactionDataRequest) {
        if (buildConfigDebug) Log.d(TAG, "== getCryptedReverseMessage() ==");
        String message = MessageFactory.getReverseMessageEx(
                transactionDataRequest.getTransactionID(),
                "",
                transactionDataRequest.getUser(),
                "", "V");
        if (buildConfigDebug) Log.d(TAG, "--> " + message);
        return getCryptedMessage(message);
    }

    /**
     * Shared send path for the calls that return TransactionDataResult: it posts the already
     * encrypted message with the encrypted originator, then maps code, description, authorization
     * number, tokens and issuer name from the reply. A timeout reply, a transport error or bad
     * JSON returns code -2 with the exception message.
     */
    private TransactionDataResult execWS(String encryptedMessage) {
        if (buildConfigDebug) Log.d(TAG, "== execWS() ==");
        TransactionDataResult transactionDataResult = new TransactionDataResult();
        MobileResponse mobileResponse = null;
        try {
            String responseWS = wsInvoker.sendWSRequest(urlWsdl, encryptedMessage, getCryptedOriginator());
            // Thrown so that the catch below produces the same -2 result as any other failure.
            if (responseWS.equals("ErrorTimeout")) throw new RuntimeException("Servicio fuera de línea, intente mas tarde!");
            mobileResponse = buildMobileResponse(responseWS);
            transactionDataResult.setResponseCode(mobileResponse.getResponseCode());
            transactionDataResult.setResponseCodeDescription(mobileResponse.getDescription());
            transactionDataResult.setAuthorizationNumber(mobileResponse.getAuthorizationNumber());
            transactionDataResult.setTokens(mobileResponse.getTex());
            transactionDataResult.setIssuerName(mobileResponse.getIssuerScript());
        } catch (Exception ex) {
            Log.e(TAG, "" + ex.getMessage());
            transactionDataResult.setResponseCode(-2);
            // Unlike doPurchase, the description here is the raw message, so it can be null.
            transactionDataResult.setResponseCodeDescription(ex.getMessage());
            return transactionDataResult;
        }
        // Optional fields are copied in a separate try, so an exception here keeps the fields
        // already set instead of turning the result into -2.
        try {
            transactionDataResult.setARQC(mobileResponse.getArc());
            transactionDataResult.setProductType(mobileResponse.getIssuerAuthenticationData());
            transactionDataResult.setEmail(mobileResponse.getEmail());
        }catch (Exception e){}
        return transactionDataResult;
    }

    /**
     * Voucher re-sign message; a null bitmap sends an empty signature string rather than failing.
     */
    private String getCryptedSignTransactionMessage(Bitmap sign, TransactionDataRequest transactionDataRequest) {
        if (buildConfigDebug) Log.d(TAG, "== getCryptedSignTransactionMessage() ==");
        if (buildConfigDebug) Log.d(TAG, "TransactionType is " + transactionDataRequest.getTransactionType());
        final String serializedSign = sign != null ? buildSerializedSign(sign) : "";
        final String mobileMessage = MessageFactory.getVoucherMessageToResignWithName(
                serializedSign,
                transactionDataRequest.getEmail(),
                transactionDataRequest.getAuthorizationNumber(),
                transactionDataRequest.getTracingNumber(),
                transactionDataRequest.getUser(),
                transactionDataRequest.getTransactionType(),
                transactionDataRequest.getCardHolderName());
        if (buildConfigDebug) Log.d(TAG, "--> sign.size : " + mobileMessage.length());

        return getCryptedMessage(mobileMessage);
    }

    /**
     * Compresses the bitmap to PNG and Base64-encodes it with NO_WRAP, so the string has no line
     * breaks inside the message. PNG is lossless, so the quality argument of 100 has no effect.
     */
    @TargetApi(8)
    private String buildSerializedSign(Bitmap sign) {
        if (buildConfigDebug) Log.d(TAG, "== buildSerializedSign() ==");
        ByteArrayOutputStream stream = new ByteArrayOutputStream();
        sign.compress(Bitmap.CompressFormat.PNG, 100, stream);
        byte[] byteArray = stream.toByteArray();
        return Base64.encodeToString(byteArray, Base64.NO_WRAP);
    }

    /**
     * The login message carries user, password and field1.
     */
    private String getCryptedLoginMessage(TransactionDataRequest transactionDataRequest) {
        if (buildConfigDebug) Log.d(TAG, "== getCryptedLoginMessage() ==");
        String message = MessageFactory.getLoginRequest(transactionDataRequest.getUser(),
                transactionDataRequest.getPassword(), transactionDataRequest.getField1());
        if (buildConfigDebug) Log.d(TAG, "--> size : " + (message != null ? message.length() : 0));
        return getCryptedMessage(message);
    }

    /**
     * Encrypts a message body with the key from getMessageKey; every message-building method here
     * returns through it.
     */
    protected String getCryptedMessage(String message) {
        cipherSF.setKey(getMessageKey());
        return cipherSF.encrypt(message);
    }

    /**
     * Terminal data query built from the user and transaction type.
     */
    private String getCryptedInfoPOSMessage(TransactionDataRequest transactionDataRequest) {
        if (buildConfigDebug) Log.d(TAG, "== getCryptedInfoPOSMessage() ==");
        String message = MessageFactory.getTerminalData(transactionDataRequest.getUser(),
                transactionDataRequest.getTransactionType());
        if (buildConfigDebug) Log.d(TAG, "--> " + message);
        return getCryptedMessage(message);
    }

    /**
     * The amount is parsed without removing commas, so "1,000" throws NumberFormatException before
     * execWS; the entry mode is the literal "9".
     */
    private String getCryptedCancelationMessage(TransactionDataRequest tdr) {
        if (buildConfigDebug) Log.d(TAG, "== getCryptedCancelationMessage() ==");
        String message = MessageFactory.getCancelationMessage(
                tdr.getTransactionID(),
                tdr.getAuthorizationNumber(),
                Double.valueOf(tdr.getAmount()),
                tdr.getUser(),
                tdr.getTracingNumber(),
                "9" // PointOfServiceEntryMode
                ,tdr.getCurrencyCode()
                ,tdr.getLatitud()
                ,tdr.getLongitud());
        if (buildConfigDebug) Log.d(TAG, "--> " + message);
        return getCryptedMessage(message);
    }

    /**
     * Same fields as the cancellation message, passed to the devolution factory method.
     */
    private String getCryptedDevolutionMessage(TransactionDataRequest tdr) {
        if (buildConfigDebug) Log.d(TAG, "== getCryptedDevolutionMessage() ==");
        String message = MessageFactory.getDevolutionMessageEx(
                tdr.getTransactionID(),
                tdr.getAuthorizationNumber(),
                Double.valueOf(tdr.getAmount()),
                tdr.getUser(),
                tdr.getTracingNumber(),
                "9" // PointOfServiceEntryMode
                ,tdr.getCurrencyCode()
                ,tdr.getLatitud()
                ,tdr.getLongitud());
        if (buildConfigDebug) Log.d(TAG, "--> " + message);
        return getCryptedMessage(message);
    }

    /**
     * Report query built from user, tracing number, transaction type and report date.
     */
    private String getCryptedReportMsg(TransactionDataRequest tdr) {
        if (buildConfigDebug) Log.d(TAG, "== getCryptedReportMsg() ==");
        String message = MessageFactory.getReportRequestMessage(
                tdr.getUser(),
                tdr.getTracingNumber(),
                tdr.getTransactionType(),
                tdr.getReportDate());
        if (buildConfigDebug) Log.d(TAG, "--> " + message);
        return getCryptedMessage(message);

    }

    /**
     * Contract report; unlike getCryptedRegisterContract, it sends no recurring day or month and
     * no second surname, so nothing is parsed here.
     */
    private String getCryptedReportContractMsg(TransactionData tdr) {
        if (buildConfigDebug) Log.d(TAG, "== getCryptedReportContractMsg() ==");
        String message = MessageFactory.reportContracts(
                tdr.getUser(),
                encrypter.encryptCardNumber(tdr.getRawPAN()),
                tdr.getNumberContract(),
                tdr.getNameClient(),
                tdr.getLast_name_client(),
                tdr.getAmount(),
                tdr.getMail(),
                tdr.getCardVerify(),
                tdr.getFirstPeriodCharge(),
                tdr.getTypeOperation(),
                tdr.getIdContract());
        if (buildConfigDebug) Log.d(TAG, "--> size : " + (message != null ? message.length() : 0));
        return getCryptedMessage(message);

    }

    /**
     * Registers a terminal user from name, user, password, affiliation and merchant.
     */
    private String getCryptedRegisterTerminalsUsers(TransactionDataRequest tdr) {
        if (buildConfigDebug) Log.d(TAG, "== getCryptedRegisterTerminalsUsers() ==");
        String message =MessageFactory.getRegisterTerminalsUsers(
                tdr.getUserName(),
                tdr.getUser(),
                tdr.getPassword(),
                tdr.getAffiliationID(),
                tdr.getMerchantID());
        if (buildConfigDebug) Log.d(TAG, "--> size : " + (message != null ? message.length() : 0));
        return getCryptedMessage(message);

    }

    /**
     * Lists the terminal users for the given user.
     */
    private String getCryptedReportTerminalsUsers(TransactionDataRequest tdr) {
        if (buildConfigDebug) Log.d(TAG, "== getCryptedReportTerminalsUsers() ==");
        String message = MessageFactory.getTerminalsUsers(tdr.getUser());
        if (buildConfigDebug) Log.d(TAG, "--> " + message);
        return getCryptedMessage(message);

    }

    /**
     * Key initialization; on code 0, setInfoData fills the receipt fields from the reply, just as
     * it does for refunds.
     */
    @Override
    public TransactionDataResult initilizekeys(TransactionDataRequest transactionDataRequest) {
        if (buildConfigDebug) Log.d(TAG, "== initilizekeys() ==");
        TransactionDataResult tdr = execWS(getCryptedInitializationMessage(transactionDataRequest));
        setInfoData(transactionDataRequest, tdr);
        return tdr;
    }

    /**
     * Initialization message built from the request tokens and user.
     */
    private String getCryptedInitializationMessage(TransactionDataRequest transactionDataRequest) {
        if (buildConfigDebug) Log.d(TAG, "== getCryptedInitializationMessage() == t: " + transactionDataRequest.getTokens() + "u:" + transactionDataRequest.getUser());
        String message = MessageFactory.getInitializationMessage(transactionDataRequest.getTokens(),
                transactionDataRequest.getUser());
        if (buildConfigDebug) Log.d(TAG, "--> " + message);
        return getCryptedMessage(message);
    }

    /**
     * Sends the hotel message chosen by operType; there is no debug log and no setInfoData, so
     * only the fields set by execWS are filled.
     */
    @Override
    public TransactionDataResult doOperHotel(TransactionData transactionData, int operType) {
        TransactionDataResult tdr = execWS(getCryptedHotelMessage(transactionData, operType));
        return tdr;
    }

    /**
     * Always throws UnsupportedOperationException.
     */
    @Override
    public TransactionDataResult doReautorizacion(TransactionDataRequest transactionDataRequest) {
        throw new UnsupportedOperationException("Not supported yet.");
    }

    /**
     * Terminal user listing over the common execWS path.
     */
    @Override
    public TransactionDataResult getReportTerminalsUser(TransactionDataRequest tdr) {
        if (buildConfigDebug) Log.d(TAG, "== getReportTerminalsUser() ==");
        TransactionDataResult rest = execWS(getCryptedReportTerminalsUsers(tdr));
        return rest;
    }

    /**
     * Terminal user registration over the common execWS path.
     */
    @Override
    public TransactionDataResult registerTerminalUsers(TransactionDataRequest tdr) {
        if (buildConfigDebug) Log.d(TAG, "== registerTerminalUsers() ==");
        TransactionDataResult rest = execWS(getCryptedRegisterTerminalsUsers(tdr));
        return rest;
    }

    /**
     * A parse failure in the contract message escapes this method, because it occurs before
     * execWS.
     */
    @Override
    public TransactionDataResult registerContract(TransactionData tdr) {
        if (buildConfigDebug) Log.d(TAG, "== registerContract() ==");
        TransactionDataResult rest = execWS(getCryptedRegisterContract(tdr));
        return rest;
    }

    /**
     * Contract report over the common execWS path.
     */
    @Override
    public TransactionDataResult getReportContracts(TransactionData tdr) {
        if (buildConfigDebug) Log.d(TAG, "== getReportContracts() ==");
        TransactionDataResult rest = execWS(getCryptedReportContractMsg(tdr));
        return rest;
    }

    /**
     * Service-payment path: the request JSON goes into a RequestServices envelope with message
     * type "73", the envelope JSON goes into a Request with a fixed key, and the Request JSON is
     * posted to the service-payment URL. The reply is parsed into the Response field and returned;
     * a timeout or exception gives success false with an Error holding the message.
     * requestBase.toJson() is logged before the try, so a null requestBase throws out of the
     * method.
     */
    @Override
    public Response getListaServicios(RequestBase requestBase) {
       Log.d(TAG, "== getListaServicios() ==");
       Log.d(TAG, "requestBase =>"+requestBase.toJson());
        requestServices = new RequestServices();
        request = new Request();
        response = new Response();
        try {
            requestServices.setMessageType("73");
            requestServices.setContentRequestBase(requestBase.toJson());
            request.setData(requestServices.toJson());
            // Every service-payment call sets this same fixed key string.
            request.setKey("1234567890");
            // Only the originator is encrypted here; the request JSON does not pass through
            // getCryptedMessage.
            String sb = wsInvoker.sendWSRequest(urlServicesPaymentsWsdl, request.toJson(),getCryptedOriginator());
            Log.d(TAG, "response =>"+sb);
            if (!sb.equals("ErrorTimeout")) {
                // The result of fromJSON is cast back to Response and replaces the field.
                response = (Response) response.fromJSON(sb);
            }else{
                response.setSuccess(false);
                response.setError(new com.evtavia.base.Error("Servicio fuera de línea, intente mas tarde!"));
            }
        } catch (Exception e) {
            Log.e(TAG, "" + e.getMessage());
            response.setSuccess(false);
            response.setError(new com.evtavia.base.Error(e.getMessage()));
        }
        return response;
    }

    /**
     * Same envelope path as getListaServicios, with message type "70"; a null argument throws from
     * the first log line, before the try.
     */
    @Override
    public Response sendRechargeTAE(RequestRechargeTAE requestRechargeTAE) {
        Log.d(TAG, "== sendRechargeTAE() ==");
        Log.d(TAG, "requestRechargeTAE =>"+requestRechargeTAE.toJson());
        requestServices = new RequestServices();
        request = new Request();
        response = new Response();
        try {
            requestServices.setMessageType("70");
            requestServices.setContentRequestBase(requestRechargeTAE.toJson());
            request.setData(requestServices.toJson());
            request.setKey("1234567890");
            String sb = wsInvoker.sendWSRequest(urlServicesPaymentsWsdl, request.toJson(),getCryptedOriginator());
            Log.d(TAG, "response =>"+sb);
            if (!sb.equals("ErrorTimeout")) {
                response = (Response) response.fromJSON(sb);
            }else{
                response.setSuccess(false);
                response.setError(new com.evtavia.base.Error("Servicio fuera de línea, intente mas tarde!"));
            }
        } catch (Exception e) {
            Log.e(TAG, "" + e.getMessage());
            response.setSuccess(false);
            response.setError(new com.evtavia.base.Error(e.getMessage()));

        }
        return response;
    }

    /**
     * Same envelope path, with message type "71".
     */
    @Override
    public Response sendPayInfo(RequestServicePayInfo requestServicePayInfo) {
        Log.d(TAG, "== sendPayInfo() ==");
        Log.d(TAG, "requestServicePayInfo =>"+requestServicePayInfo.toJson());
        requestServices = new RequestServices();
        request = new Request();
        response = new Response();
        try {
            requestServices.setMessageType("71");
            requestServices.setContentRequestBase(requestServicePayInfo.toJson());
            request.setData(requestServices.toJson());
            request.setKey("1234567890");
            String sb = wsInvoker.sendWSRequest(urlServicesPaymentsWsdl, request.toJson(),getCryptedOriginator());
            Log.d(TAG, "response =>"+sb);
            if (!sb.equals("ErrorTimeout")) {
                response = (Response) response.fromJSON(sb);
            }else{
                response.setSuccess(false);
                response.setError(new com.evtavia.base.Error("Servicio fuera de línea, intente mas tarde!"));
            }
        } catch (Exception e) {
            Log.e(TAG, "" + e.getMessage());
            response.setSuccess(false);
            response.setError(new com.evtavia.base.Error(e.getMessage()));
        }
        return response;
    }

    /**
     * Same envelope path, with message type 72 converted by String.valueOf.
     */
    @Override
    public Response sendPayEjecuta(RequestServicePayEjecuta requestServicePayEjecuta) {
        Log.d(TAG, "== sendPayEjecuta() ==");
        Log.d(TAG, "requestServicePayEjecuta =>"+requestServicePayEjecuta.toJson());
        requestServices = new RequestServices();
        request = new Request();
        response = new Response();
        try {
            requestServices.setMessageType(String.valueOf(72));
            requestServices.setContentRequestBase(requestServicePayEjecuta.toJson());
            request.setData(requestServices.toJson());
            request.setKey("1234567890");
            String sb = wsInvoker.sendWSRequest(urlServicesPaymentsWsdl, request.toJson(),getCryptedOriginator());
            Log.d(TAG, "response =>"+sb);
            if (!sb.equals("ErrorTimeout")) {
                response = (Response) response.fromJSON(sb);
            }else{
                response.setSuccess(false);
                response.setError(new com.evtavia.base.Error("Servicio fuera de línea, intente mas tarde!"));
            }
        } catch (Exception e) {
            Log.e(TAG, "" + e.getMessage());
            response.setSuccess(false);
            response.setError(new com.evtavia.base.Error(e.getMessage()));
        }
        return response;
    }

    /**
     * Same envelope path, with message type 74.
     */
    @Override
    public Response sendSMS(RequestSendSMS requestsendSMS) {
        Log.d(TAG, "== sendSMS() ==");
        Log.d(TAG, "requestsendSMS =>"+requestsendSMS.toJson());
        requestServices = new RequestServices();
        request = new Request();
        response = new Response();
        try {
            requestServices.setMessageType(String.valueOf(74));
            requestServices.setContentRequestBase(requestsendSMS.toJson());
            request.setData(requestServices.toJson());
            request.setKey("1234567890");
            String sb = wsInvoker.sendWSRequest(urlServicesPaymentsWsdl, request.toJson(),getCryptedOriginator());
            Log.d(TAG, "response =>"+sb);
            if (!sb.equals("ErrorTimeout")) {
                response = (Response) response.fromJSON(sb);
            }else{
                response.setSuccess(false);
                response.setError(new com.evtavia.base.Error("Servicio fuera de línea, intente mas tarde!"));
            }
        } catch (Exception e) {
            Log.e(TAG, "" + e.getMessage());
            response.setSuccess(false);
            response.setError(new com.evtavia.base.Error(e.getMessage()));
        }
        return response;

    }

    /**
     * Same envelope path, with message type 75.
     */
    @Override
    public Response getBalance(RequestConsultaSaldo requestConsultaSaldo) {
        Log.d(TAG, "== getBalance() ==");
        Log.d(TAG, "requestsendSMS =>"+requestConsultaSaldo.toJson());
        requestServices = new RequestServices();
        request = new Request();
        response = new Response();
        try {
            requestServices.setMessageType(String.valueOf(75));
            requestServices.setContentRequestBase(requestConsultaSaldo.toJson());
            request.setData(requestServices.toJson());
            request.setKey("1234567890");
            String sb = wsInvoker.sendWSRequest(urlServicesPaymentsWsdl, request.toJson(),getCryptedOriginator());
            Log.d(TAG, "response =>"+sb);
            if (!sb.equals("ErrorTimeout")) {
                response = (Response) response.fromJSON(sb);
            }else{
                response.setSuccess(false);
                response.setError(new com.evtavia.base.Error("Servicio fuera de línea, intente mas tarde!"));
            }
        } catch (Exception e) {
            Log.e(TAG, "" + e.getMessage());
            response.setSuccess(false);
            response.setError(new com.evtavia.base.Error(e.getMessage()));
        }
        return response;
    }

    /**
     * Validates the map inside the try: a null or empty map, or one without the AFFILIATION key,
     * produces an unsuccessful Response with that message instead of throwing. Otherwise the
     * affiliation value is sent in a GetCommerceRequest with message type 86, along the same
     * envelope path.
     */
    @Override
    public Response getCommerce(Map<String,String> parameters) {
        requestServices = new RequestServices();
        request = new Request();
        response = new Response();
        try {
            if (parameters==null || parameters.isEmpty())
                throw new RuntimeException("Map parameters invalid!");
            if (!parameters.containsKey(AFFILIATION))
                throw new RuntimeException("Afiliacion invalida, verifique!");
            GetCommerceRequest getCommerceRequest = new GetCommerceRequest();
            getCommerceRequest.setAffiliation(parameters.get(AFFILIATION));
            requestServices.setMessageType(String.valueOf(86));
            requestServices.setContentRequestBase(getCommerceRequest.toJson());
            request.setData(requestServices.toJson());
            request.setKey("1234567890");
            String sb = wsInvoker.sendWSRequest(urlServicesPaymentsWsdl, request.toJson(),getCryptedOriginator());
            Log.d(TAG, "response =>"+sb);
            if (!sb.equals("ErrorTimeout")) {
                response = (Response) response.fromJSON(sb);
            }else{
                response.setSuccess(false);
                response.setError(new com.evtavia.base.Error("Servicio fuera de línea, intente mas tarde!"));
            }
        } catch (Exception e) {
            Log.e(TAG, "" + e.getMessage());
            response.setSuccess(false);
            response.setError(new com.evtavia.base.Error(e.getMessage()));
        }
        return response;
    }

    /**
     * Mpos variant of registerFull; same send path through execWS.
     */
    @Override
    public TransactionDataResult registerFullMpos(TransactionDataRequest transactionDataRequest) {
        if (buildConfigDebug) Log.d(TAG, "== registerFullMpos() ==");
        TransactionDataResult tdr = execWS(getCryptedRegisterMessageFullMpos(transactionDataRequest));
        return tdr;
    }
}
