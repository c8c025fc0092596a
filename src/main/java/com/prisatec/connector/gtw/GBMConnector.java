/*
 * Turns each ISwitchConnector call into a gateway web-service request and returns the gateway's
 * Response. Authorization calls hand a RequestAutorizar to InvokerWebServices. Map-based calls
 * build a typed sub-request from P_-prefixed keys and wrap it in a MessageRequest named by one of
 * the service-name constants. They then go through the private sendTransaction, which first
 * refreshes the shared authentication and credential objects from the same map. Service calls wrap
 * a request's JSON in the shared RequestServices. Most public methods turn a RuntimeException into
 * a failed Response with code 500, while the six service calls let every exception propagate.
 */
package com.prisatec.connector.gtw;

import com.prisatec.connector.ISwitchConnector;
import com.prisatec.connector.gtw.util.InvokerWebServices;
import com.prisatec.connector.gtw.util.InvokerWebServicesNewService;
import com.prisatec.util.autorizacion.request.RequestAutorizar;
import com.prisatec.util.loginAuthenticate;
import com.prisatec.util.request.Authentication;
import com.prisatec.util.request.BalanceTransactionsRequest;
import com.prisatec.util.request.CardToCardRequest;
import com.prisatec.util.request.ChangeStatusCardRequest;
import com.prisatec.util.request.Contact;
import com.prisatec.util.request.ForgotPasswordRequest;
import com.prisatec.util.request.LoginRequest;
import com.prisatec.util.request.Marca;
import com.prisatec.util.request.MarcaRequest;
import com.prisatec.util.request.MessageRequest;
import com.prisatec.util.request.StatusByCardRequest;
import com.prisatec.util.request.UpdatePasswordRequest;
import com.prisatec.util.request.UserRegistrationRequest;
import com.prisatec.util.response.Error;
import com.prisatec.util.response.Response;
import com.evtavia.RequestConsultaSaldo;
import com.evtavia.RequestRechargeTAE;
import com.evtavia.RequestSendSMS;
import com.evtavia.RequestServicePayEjecuta;
import com.evtavia.RequestServicePayInfo;
import com.evtavia.base.RequestBase;
import com.evtavia.base.RequestServices;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Map;

import org.apache.log4j.Logger;

public class GBMConnector implements ISwitchConnector {

    private final Logger log = Logger.getLogger(GBMConnector.class);
    /* Formato fecha */
    DateFormat dateFormat = new SimpleDateFormat("yyyyMMdd");
    /**
     * Paired with dateFormat's eight-digit year-month-day stamp; gives a six-digit 24-hour time,
     * so 2:30:05 PM becomes 143005.
     */
    DateFormat dateFormatTime = new SimpleDateFormat("HHmmss");
    private final String WRL_SERVICE_DEFAULT = "http://localhost:8080/GTWCredencial/webresources/";
    /**
     * Each public operation tags its MessageRequest with one of these names before sending;
     * REGISTER_CONTEXT is also written onto a request the caller supplies.
     */
    private static final String LOGIN = "login";
    private static final String REGISTER_USER = "registerUser";
    private static final String BALANCE_TRN = "getBalanceTrn";
    private static final String CHANGE_STATUS = "changeStatusByCard";
    private static final String CARD_TO_CARD = "cardToCard";
    private static final String FORGOT_PASSWORD = "forgotPassword";
    private static final String UPDATE_PASSWORD = "updatePassword";
    private static final String STATUS_BY_CARD = "statusByCard";
    private static final String STATUS_MARCA = "statusMarca";
    private static final String REGISTER_CONTEXT = "registerContext";
    private static final String LIST_SERVICES = "listServices";
    private static final String RECHARGE_TAE = "recharge_tae";
    private static final String PAY_INFO = "pay_info";
    private static final String PAY_EXECUTE = "pay_execute";
    private static final String BALANCE_SERVICES = "balance_services";
    private static final String SEND_SMS = "send_sms";
    private static final String REGISTER_CONTACT = "registerContact";
    private static final String CONTACTS = "getContacts";

    /**
     * One instance shared by every map-based request; buildAutentication rewrites its four fields
     * from each call's params, so a key absent from one map sets that field to null instead of
     * keeping an older value.
     */
    private final Authentication authentication = new Authentication();
    /**
     * Replaced by a fresh instance in each map-based operation and in each service operation
     * (getListaServicios, sendRechargeTAE, etc.), so none of them sends a sub-request that a
     * previous call left on it.
     */
    private MessageRequest requestMessage = new MessageRequest();
    /**
     * Shared credential attached to every MessageRequest this class builds. Map-based calls set
     * all three of its fields from params; service calls overwrite only the session token, so they
     * send whatever key and bundle the last map-based call left, or the fresh object's initial
     * values.
     */
    private final loginAuthenticate credentialAutenticate = new loginAuthenticate();
    /**
     * Unlike requestMessage this holder is created once and reused; each service call overwrites
     * its message type and content before attaching it, so only those two fields are refreshed per
     * call.
     */
    private RequestServices requestServices = new RequestServices();

    InvokerWebServices invokerWebServices;
    InvokerWebServicesNewService invokerWebServicesNewService;

    /**
     * Both invokers receive the same base address, taken from the argument for this instance.
     */
    public GBMConnector(String wRL_SERVICE_DEFAULT) {
        invokerWebServices = new InvokerWebServices(wRL_SERVICE_DEFAULT);
        invokerWebServicesNewService = new InvokerWebServicesNewService(wRL_SERVICE_DEFAULT);
    }

    /**
     * Stamps the caller's authorization with transaction type 129, a sub-type chosen by
     * isbTransaction (1 when true, 0 when false), the current date and time and the service name
     * autorizar, then sends it through the older invoker. The object is changed in place, so these
     * values stay on it after the call.
     */
    public Response getSaldo_Sin_Con_Movimientos(RequestAutorizar autorizar) throws Exception {
        Response response = null;
        try {
            autorizar.setTipoTransaccion("129");
            if (autorizar.isbTransaction()) {
                autorizar.setSubTipoTransaccion("1");
            } else {
                autorizar.setSubTipoTransaccion("0");
            }

            autorizar.setFechaTransaccion(dateFormat.format(new Date()));
            autorizar.setHoraTransaccion(dateFormatTime.format(new Date()));
            autorizar.setNameService("autorizar");
            response = invokerWebServices.sendTransaction(autorizar);

        } catch (RuntimeException e) {
            e.printStackTrace();
            Error e1 = new Error();
            e1.setCode("500");
            e1.setMessage(e.getMessage());
            e1.setName("Error en el envio de la transacción al GTW");
            response = new Response();
            response.setError(e1);
            response.setSuccess(false);
        }

        return response;
    }

    /**
     * Sends the authorization exactly as given, setting no type, date, time or service name, so
     * the caller must fill these first, unlike getSaldo_Sin_Con_Movimientos.
     */
    @Override
    public Response executeRequest(RequestAutorizar autorizar) throws Exception {

        Response response = null;
        try {
            response = invokerWebServices.sendTransaction(autorizar);

        } catch (RuntimeException e) {
            e.printStackTrace();
            Error e1 = new Error();
            e1.setCode("500");
            e1.setMessage(e.getMessage());
            e1.setName("Error en el envio de la transacción al GTW");
            response = new Response();
            response.setError(e1);
            response.setSuccess(false);
        }

        return response;
    }

    /**
     * Works on the caller's MessageRequest and only overwrites its service name; it neither
     * refreshes authentication nor attaches credentialAutenticate, so the request goes out with
     * whatever credentials the caller put on it.
     */
    @Override
    public Response registerContex(MessageRequest request) throws Exception {
        Response response = null;
        try {
            request.setNameService(REGISTER_CONTEXT);
            response = invokerWebServicesNewService.sendTransaction(request);

        } catch (RuntimeException e) {
            e.printStackTrace();
            Error e1 = new Error();
            e1.setCode("500");
            e1.setMessage(e.getMessage());
            e1.setName("Error en el envio de la transacción al GTW");
            response = new Response();
            response.setError(e1);
            response.setSuccess(false);
        }

        return response;
    }

    @Override
    public Response registerUser(Map<String, String> params) throws Exception {
        Response response = null;
        requestMessage = new MessageRequest();
        UserRegistrationRequest request = new UserRegistrationRequest();

        try {
            // Registration carries card, telephone and push token but no date or time stamp,
            // unlike most other map-based requests.
            requestMessage.setNameService(REGISTER_USER);

            // Values are copied without checks; a missing key just leaves the field null in what
            // gets sent.
            request.setDni(params.get("P_DNI"));
            request.setCardNumber(params.get("P_CARD_NUMBER"));
            request.setTelephone(params.get("P_TELEPHONE"));
            request.setPushToken(params.get("P_PUSH_TOKEN"));
            request.setLatitude(params.get("P_LATITUDE"));
            request.setLongitude(params.get("P_LONGITUDE"));
            // The object attached here is the shared instance that sendTransaction then refills
            // from these same params.
            request.setAuthentication(authentication);
            requestMessage.setUserRegistrationRequest(request);
            response = sendTransaction(requestMessage, params);
        } catch (RuntimeException e) {
            e.printStackTrace();
            Error e1 = new Error();
            e1.setCode("500");
            e1.setMessage(e.getMessage());
            e1.setName("Error en el envio de la transacción al GTW");
            response = new Response();
            response.setError(e1);
            response.setSuccess(false);
        }

        return response;
    }

    @Override
    public Response login(Map<String, String> params) throws Exception {
        Response response = null;
        requestMessage = new MessageRequest();
        LoginRequest request = new LoginRequest();
        try {
            requestMessage.setNameService(LOGIN);
            request.setPushToken(params.get("P_PUSH_TOKEN"));
            request.setLatitude(params.get("P_LATITUDE"));
            request.setLongitude(params.get("P_LONGITUDE"));
            request.setDateTransaction(dateFormat.format(new Date()));
            request.setHourTransaction(dateFormatTime.format(new Date()));
            // The activation token is set only when the key exists and its value is non-empty;
            // otherwise the field keeps LoginRequest's default. A key mapped to null makes isEmpty
            // throw, and the catch below turns that into the 500 response.
            if (params.containsKey("P_ACTIVATION_TOKEN")) {
                if (!params.get("P_ACTIVATION_TOKEN").isEmpty()) {
                    request.setActivationToken(params.get("P_ACTIVATION_TOKEN"));
                }
            }
            request.setAuthentication(authentication);
            requestMessage.setLoginRequest(request);
            response = sendTransaction(requestMessage, params);
        } catch (RuntimeException e) {
            e.printStackTrace();
            Error e1 = new Error();
            e1.setCode("500");
            e1.setMessage(e.getMessage());
            e1.setName("Error en el envio de la transacción al GTW");
            response = new Response();
            response.setError(e1);
            response.setSuccess(false);
        }

        return response;
    }

    @Override
    public Response getBalanceTransactions(Map<String, String> params) throws Exception {
        Response response = null;
        requestMessage = new MessageRequest();
        BalanceTransactionsRequest request = new BalanceTransactionsRequest();

        try {
            requestMessage.setNameService(BALANCE_TRN);

            request.setLatitude(params.get("P_LATITUDE"));
            request.setLongitude(params.get("P_LONGITUDE"));
            request.setDateTransaction(dateFormat.format(new Date()));
            request.setHourTransaction(dateFormatTime.format(new Date()));
            // The sequence value is forwarded as a string with no parsing or format check.
            request.setTransactionSecuence(params.get("P_TRANSACTION_SECUENCE"));
            request.setCardNumber(params.get("P_CARD_NUMBER"));
            request.setAuthentication(authentication);
            requestMessage.setBalanceTransactionsRequest(request);
            response = sendTransaction(requestMessage, params);
        } catch (RuntimeException e) {
            e.printStackTrace();
            Error e1 = new Error();
            e1.setCode("500");
            e1.setMessage(e.getMessage());
            e1.setName("Error en el envio de la transacción al GTW");
            response = new Response();
            response.setError(e1);
            response.setSuccess(false);
        }

        return response;
    }

    @Override
    public Response changeStatusByCard(Map<String, String> params) throws Exception {
        Response response = null;
        requestMessage = new MessageRequest();
        ChangeStatusCardRequest request = new ChangeStatusCardRequest();

        try {
            requestMessage.setNameService(CHANGE_STATUS);

            request.setLatitude(params.get("P_LATITUDE"));
            request.setLongitude(params.get("P_LONGITUDE"));
            request.setDateTransaction(dateFormat.format(new Date()));
            request.setHourTransaction(dateFormatTime.format(new Date()));
            // P_NEW_STATE is forwarded as given; nothing here limits it to a set of states.
            request.setCardNumber(params.get("P_CARD_NUMBER"));
            request.setNewState(params.get("P_NEW_STATE"));
            request.setAuthentication(authentication);
            requestMessage.setChangeStatusCardRequest(request);
            response = sendTransaction(requestMessage, params);
        } catch (RuntimeException e) {
            e.printStackTrace();
            Error e1 = new Error();
            e1.setCode("500");
            e1.setMessage(e.getMessage());
            e1.setName("Error en el envio de la transacción al GTW");
            response = new Response();
            response.setError(e1);
            response.setSuccess(false);
        }

        return response;
    }

    @Override
    public Response cardToCard(Map<String, String> params) throws Exception {
        Response response = null;
        requestMessage = new MessageRequest();
        CardToCardRequest request = new CardToCardRequest();

        try {
            requestMessage.setNameService(CARD_TO_CARD);
            request.setLatitude(params.get("P_LATITUDE"));
            request.setLongitude(params.get("P_LONGITUDE"));
            request.setDateTransaction(dateFormat.format(new Date()));
            request.setHourTransaction(dateFormatTime.format(new Date()));
            request.setTransactionSecuence(params.get("P_TRANSACTION_SECUENCE"));
            request.setCardNumber(params.get("P_CARD_NUMBER"));
            request.setDestinationCard(params.get("P_DESTINATION_CARD"));
            request.setConcept(params.get("P_CONCEPT"));
            // The amount stays the raw map string, so no parsing, sign or range check happens
            // before sending; P_MAIL_DESTINY feeds the notifyDestiny field.
            request.setAmount(params.get("P_AMOUNT"));
            request.setNotifyDestiny(params.get("P_MAIL_DESTINY"));
            request.setReference(params.get("P_REFERENCE"));
            request.setAuthentication(authentication);
            requestMessage.setCardToCardRequest(request);
            response = sendTransaction(requestMessage, params);
        } catch (RuntimeException e) {
            e.printStackTrace();
            Error e1 = new Error();
            e1.setCode("500");
            e1.setMessage(e.getMessage());
            e1.setName("Error en el envio de la transacción al GTW");
            response = new Response();
            response.setError(e1);
            response.setSuccess(false);
        }

        return response;
    }

    /*
     * Recordar contraseña
     */
    @Override
    public Response forgotPassword(Map<String, String> params) throws Exception {
        Response response = null;
        requestMessage = new MessageRequest();
        ForgotPasswordRequest request = new ForgotPasswordRequest();

        try {
            requestMessage.setNameService(FORGOT_PASSWORD);
            // Only location goes in this sub-request, with no date, time or card; the identity
            // sent comes from the authentication fields that sendTransaction fills.
            request.setLatitude(params.get("P_LATITUDE"));
            request.setLongitude(params.get("P_LONGITUDE"));
            request.setAuthentication(authentication);
            requestMessage.setForgotPasswordRequest(request);
            response = sendTransaction(requestMessage, params);

        } catch (RuntimeException e) {
            e.printStackTrace();
            Error e1 = new Error();
            e1.setCode("500");
            e1.setMessage(e.getMessage());
            e1.setName("Error en el envio de la transacción al GTW");
            response = new Response();
            response.setError(e1);
            response.setSuccess(false);
        }

        return response;
    }

    /*
     * Estado de la tarjeta
     */
    @Override
    public Response statusByCard(Map<String, String> params) throws Exception {
        Response response = null;
        requestMessage = new MessageRequest();
        StatusByCardRequest request = new StatusByCardRequest();

        try {
            requestMessage.setNameService(STATUS_BY_CARD);
            request.setLatitude(params.get("P_LATITUDE"));
            request.setLongitude(params.get("P_LONGITUDE"));
            request.setDateTransaction(dateFormat.format(new Date()));
            request.setHourTransaction(dateFormatTime.format(new Date()));
            request.setCardNumber(params.get("P_CARD_NUMBER"));
            request.setAuthentication(authentication);
            requestMessage.setStatusByCardRequest(request);
            response = sendTransaction(requestMessage, params);
        } catch (RuntimeException e) {
            e.printStackTrace();
            Error e1 = new Error();
            e1.setCode("500");
            e1.setMessage(e.getMessage());
            e1.setName("Error en el envio de la transacción al GTW");
            response = new Response();
            response.setError(e1);
            response.setSuccess(false);
        }

        return response;
    }

    /*
     * Modificacion password
     */
    @Override
    public Response updatePassword(Map<String, String> params) throws Exception {
        Response response = null;
        requestMessage = new MessageRequest();
        UpdatePasswordRequest request = new UpdatePasswordRequest();

        try {
            requestMessage.setNameService(UPDATE_PASSWORD);
            request.setLatitude(params.get("P_LATITUDE"));
            request.setLongitude(params.get("P_LONGITUDE"));
            request.setDateTransaction(dateFormat.format(new Date()));
            request.setHourTransaction(dateFormatTime.format(new Date()));
            // The new password travels in the sub-request, while P_PASSWORD reaches the shared
            // authentication through buildAutentication.
            request.setNewPassword(params.get("P_NEW_PASSWORD"));
            request.setAuthentication(authentication);
            requestMessage.setUpdatePasswordRequest(request);
            response = sendTransaction(requestMessage, params);
        } catch (RuntimeException e) {
            e.printStackTrace();
            Error e1 = new Error();
            e1.setCode("500");
            e1.setMessage(e.getMessage());
            e1.setName("Error en el envio de la transacción al GTW");
            response = new Response();
            response.setError(e1);
            response.setSuccess(false);
        }

        return response;
    }

    /**
     * Copies P_PUBLIC_KEY, P_APLICATION_BUNDLE and P_TOKEN_SESSION into setPrivate_key_RSA,
     * setApplication_bundle and setTokenSession; an absent key sets null, clearing what an earlier
     * call stored.
     */
    private void buildCredentialAutenticate(Map<String, String> params) {
        credentialAutenticate.setPrivate_key_RSA(params.get("P_PUBLIC_KEY"));
        credentialAutenticate.setApplication_bundle(params.get("P_APLICATION_BUNDLE"));
        credentialAutenticate.setTokenSession(params.get("P_TOKEN_SESSION"));

    }

    /**
     * P_MAIL, P_ORIGINATOR, P_PASSWORD and P_USER overwrite the shared authentication; an absent
     * key sets null.
     */
    private void buildAutentication(Map<String, String> params) {
        authentication.setMail(params.get("P_MAIL"));
        authentication.setOriginator(params.get("P_ORIGINATOR"));
        authentication.setPassword(params.get("P_PASSWORD"));
        authentication.setUser(params.get("P_USER"));

    }

    /**
     * Last step of every map-based call. Both builds run before the send, so the authentication
     * the caller attached and the credential attached here hold this call's values rather than the
     * previous call's.
     */
    private Response sendTransaction(MessageRequest request, Map<String, String> params) throws Exception {
        buildAutentication(params);
        buildCredentialAutenticate(params);
        request.setAuthenticate(credentialAutenticate);
        return invokerWebServicesNewService.sendTransaction(request);
    }

    /**
     * All six service calls follow these steps. They set message type 73 on the shared
     * requestServices and store the caller's request, serialized by toJson, as its content. They
     * attach it under the operation's name to a fresh MessageRequest and send it with
     * credentialAutenticate, whose session token is set to the fixed value 123. Nothing is caught,
     * so any failure reaches the caller.
     */
    @Override
    public Response getListaServicios(RequestBase request) throws Exception {

        requestMessage = new MessageRequest();
        requestServices.setMessageType("73");
        requestServices.setContentRequestBase(request.toJson());
        requestMessage.setRequestServices(requestServices);
        requestMessage.setNameService(LIST_SERVICES);
        // Only the session token is replaced; the next map-based call overwrites it again from
        // P_TOKEN_SESSION.
        credentialAutenticate.setTokenSession("123");
        requestMessage.setAuthenticate(credentialAutenticate);

        return invokerWebServicesNewService.sendTransaction(requestMessage);
    }

    /**
     * Same steps as getListaServicios, under RECHARGE_TAE with the recharge request's JSON.
     */
    @Override
    public Response sendRechargeTAE(RequestRechargeTAE requestRechargeTAE) throws Exception {
        requestMessage = new MessageRequest();
        requestServices.setMessageType("73");
        requestServices.setContentRequestBase(requestRechargeTAE.toJson());
        requestMessage.setRequestServices(requestServices);
        requestMessage.setNameService(RECHARGE_TAE);
        credentialAutenticate.setTokenSession("123");
        requestMessage.setAuthenticate(credentialAutenticate);
        return invokerWebServicesNewService.sendTransaction(requestMessage);
    }

    /**
     * Same steps as getListaServicios, under PAY_INFO with the payment-info request's JSON.
     */
    @Override
    public Response sendPayInfo(RequestServicePayInfo payInfo) throws Exception {
        requestMessage = new MessageRequest();
        requestServices.setMessageType("73");
        requestServices.setContentRequestBase(payInfo.toJson());
        requestMessage.setRequestServices(requestServices);
        requestMessage.setNameService(PAY_INFO);
        credentialAutenticate.setTokenSession("123");
        requestMessage.setAuthenticate(credentialAutenticate);
        return invokerWebServicesNewService.sendTransaction(requestMessage);
    }

    /**
     * Same steps as getListaServicios, under PAY_EXECUTE with the payment-execution request's
     * JSON.
     */
    @Override
    public Response sendPayEjecuta(RequestServicePayEjecuta payEjecuta) throws Exception {
        requestMessage = new MessageRequest();
        requestServices.setMessageType("73");
        requestServices.setContentRequestBase(payEjecuta.toJson());
        requestMessage.setRequestServices(requestServices);
        requestMessage.setNameService(PAY_EXECUTE);
        credentialAutenticate.setTokenSession("123");
        requestMessage.setAuthenticate(credentialAutenticate);
        return invokerWebServicesNewService.sendTransaction(requestMessage);
    }

    /**
     * Same steps as getListaServicios, under BALANCE_SERVICES with the balance query's JSON.
     */
    @Override
    public Response getBalance(RequestConsultaSaldo consultaSaldo) throws Exception {
        requestMessage = new MessageRequest();
        requestServices.setMessageType("73");
        requestServices.setContentRequestBase(consultaSaldo.toJson());
        requestMessage.setRequestServices(requestServices);
        requestMessage.setNameService(BALANCE_SERVICES);
        credentialAutenticate.setTokenSession("123");
        requestMessage.setAuthenticate(credentialAutenticate);
        return invokerWebServicesNewService.sendTransaction(requestMessage);
    }

    /**
     * Same steps as getListaServicios, under SEND_SMS with the SMS request's JSON.
     */
    @Override
    public Response sendSMS(RequestSendSMS requestSendSMS) throws Exception {
        requestMessage = new MessageRequest();
        requestServices.setMessageType("73");
        requestServices.setContentRequestBase(requestSendSMS.toJson());
        requestMessage.setRequestServices(requestServices);
        requestMessage.setNameService(SEND_SMS);
        credentialAutenticate.setTokenSession("123");
        requestMessage.setAuthenticate(credentialAutenticate);
        return invokerWebServicesNewService.sendTransaction(requestMessage);
    }

    /**
     * STATUS Y MARCA
     */
    @Override
    public Response statusMarca(Map<String, String> params) throws Exception {
        Response response = null;
        requestMessage = new MessageRequest();
        MarcaRequest request = new MarcaRequest();

        try {
            requestMessage.setNameService(STATUS_MARCA);
            request.setLatitude(params.get("P_LATITUDE"));
            request.setLongitude(params.get("P_LONGITUDE"));
            request.setDateTransaction(dateFormat.format(new Date()));
            request.setHourTransaction(dateFormatTime.format(new Date()));
            request.setAuthentication(authentication);
            // Only key presence is checked, so a key mapped to null or an empty string still
            // passes and is sent as is.
            if (params.containsKey("P_CARD_NUMBER")) {
                request.setCardNumber(params.get("P_CARD_NUMBER"));
            } else {
                throw new RuntimeException("Error en los parametros enviados , cardSynoni invalido!");
            }
            // The comparison is case-sensitive, so v or an empty string counts as no change. A
            // missing P_IS_CHANGE makes equals throw NullPointerException, which the catch
            // converts into the 500 response.
            if (params.get("P_IS_CHANGE").equals("V")) {
                request.setIsChange(true);
                Marca marca = new Marca();
                // All five keys must be present together; if even one is missing nothing is sent,
                // and the thrown message becomes the error response.
                if (params.containsKey("P_EXTERIOR") && params.containsKey("P_ATM")
                        && params.containsKey("P_ECOMERCE") && params.containsKey("P_TELEFONICA")
                        && params.containsKey("P_POS")) {
                    marca.setExterior(params.get("P_EXTERIOR"));
                    marca.setAtm(params.get("P_ATM"));
                    marca.setEcomerce(params.get("P_ECOMERCE"));
                    marca.setTelefonica(params.get("P_TELEFONICA"));
                    marca.setPos(params.get("P_POS"));
                    request.setMarca(marca);
                } else {
                    throw new RuntimeException("Error en los parametros enviados (exteriro,tel,ps,ecomerce,atm)");
                }
            }
            requestMessage.setMarcaRequest(request);
            response = sendTransaction(requestMessage, params);
        } catch (RuntimeException e) {
            e.printStackTrace();
            Error e1 = new Error();
            e1.setCode("500");
            e1.setMessage(e.getMessage());
            e1.setName("Error en el envio de la transacción al GTW");
            response = new Response();
            response.setError(e1);
            response.setSuccess(false);
        }

        return response;
    }

    /**
     * Sends only location, date and time, in a MarcaRequest under the getContacts name; identity
     * comes from the authentication and credential refreshed by sendTransaction.
     */
    @Override
    public Response getContacts(Map<String, String> params) throws Exception {
        Response response = null;
        requestMessage = new MessageRequest();
        MarcaRequest request = new MarcaRequest();

        try {
            requestMessage.setNameService(CONTACTS);
            request.setLatitude(params.get("P_LATITUDE"));
            request.setLongitude(params.get("P_LONGITUDE"));
            request.setDateTransaction(dateFormat.format(new Date()));
            request.setHourTransaction(dateFormatTime.format(new Date()));
            request.setAuthentication(authentication);
            requestMessage.setMarcaRequest(request);
            response = sendTransaction(requestMessage, params);
        } catch (RuntimeException e) {
            e.printStackTrace();
            Error e1 = new Error();
            e1.setCode("500");
            e1.setMessage(e.getMessage());
            e1.setName("Error en el envio de la transacción al GTW");
            response = new Response();
            response.setError(e1);
            response.setSuccess(false);
        }

        return response;
    }

    /**
     * Needs P_NAME_ALIAS plus at least one of P_CARD_NUMBER and P_TELEPHONE; with both present
     * both are set. The Contact goes on the message itself, beside a MarcaRequest that carries
     * only location, date and time.
     */
    @Override
    public Response registerContac(Map<String, String> params) throws Exception {
        Response response = null;
        requestMessage = new MessageRequest();
        MarcaRequest request = new MarcaRequest();

        try {
            requestMessage.setNameService(REGISTER_CONTACT);
            request.setLatitude(params.get("P_LATITUDE"));
            request.setLongitude(params.get("P_LONGITUDE"));
            request.setDateTransaction(dateFormat.format(new Date()));
            request.setHourTransaction(dateFormatTime.format(new Date()));
            request.setAuthentication(authentication);
            requestMessage.setMarcaRequest(request);

            Contact contact = new Contact();
            // Each rule violation throws before anything is sent, and the catch puts the thrown
            // text, such as the alias message, into the failed Response.
            if (params.containsKey("P_NAME_ALIAS")) {
                contact.setNameAlias(params.get("P_NAME_ALIAS"));
            } else {
                throw new RuntimeException("Error en los parametros enviados , NombreAlias invalido!");
            }

            // A map holding only the alias and P_TELEPHONE yields a contact with a telephone and
            // no card number; a map holding only the alias reaches the else branch and is
            // rejected.
            if (params.containsKey("P_CARD_NUMBER") || params.containsKey("P_TELEPHONE")) {
                if (params.containsKey("P_TELEPHONE")) {
                    contact.setNumberTelephone(params.get("P_TELEPHONE"));
                }

                if (params.containsKey("P_CARD_NUMBER")) {
                    contact.setCardNumber(params.get("P_CARD_NUMBER"));
                }
                requestMessage.setContact(contact);
            } else {
                throw new RuntimeException("Error en los parametros enviados , telefono o carNumber invalido!");
            }

            response = sendTransaction(requestMessage, params);
        } catch (RuntimeException e) {
            e.printStackTrace();
            Error e1 = new Error();
            e1.setCode("500");
            e1.setMessage(e.getMessage());
            e1.setName("Error en el envio de la transacción al GTW");
            response = new Response();
            response.setError(e1);
            response.setSuccess(false);
        }

        return response;
    }

}
