/*
 * Declares the operations a switch connector offers, so callers that get one from ConnectorMngr
 * can run registration, login, purchase and the other transaction, report, contract and service
 * calls without knowing the implementation. Most card operations take a TransactionDataRequest and
 * return a TransactionDataResult. Purchase and check-in return a MobileResponse instead. The
 * service, SMS, recharge and balance calls send request objects and get back a Response.
 */
package com.sf.connectors;

import android.app.Activity;
import android.graphics.Bitmap;

import com.evtavia.RequestConsultaSaldo;
import com.evtavia.RequestRechargeTAE;
import com.evtavia.RequestSendSMS;
import com.evtavia.RequestServicePayEjecuta;
import com.evtavia.RequestServicePayInfo;
import com.evtavia.base.RequestBase;
import com.evtavia.base.Response;
import com.obsatro.upos.reader.TransactionData;
import com.obsatro.upos.reader.TransactionDataRequest;
import com.obsatro.upos.reader.TransactionDataResult;

import java.util.Map;

import ralmelin.mobile.messaging.MobileResponse;

public abstract interface ISwitchConnector
{
    /**
     * Interface fields are implicitly static and final, so every implementation and caller shares
     * these two string constants.
     */
    public static final String SHARED_PREFERENCES_URL = "SwitchWebServicesURL";
    public static final String SHARED_PREFERENCES_SERVICES_PAYMENTS_URL = "SwitchWebServicesServicesPaymentsURL";

    /**
     * ConnectorMngr calls this on every registered connector whenever its own flag is set.
     */
    public abstract void setBuildConfigDebug(boolean paramBoolean);

    /**
     * ConnectorMngr hands out one shared instance per ID, so a context set here is seen by every
     * caller holding that connector.
     */
    public abstract void setContext(Activity paramActivity);

    public abstract TransactionDataResult register(TransactionDataRequest paramTransactionDataRequest);

    public abstract TransactionDataResult registerFull(TransactionDataRequest paramTransactionDataRequest);

    public abstract TransactionDataResult registerFullMpos(TransactionDataRequest paramTransactionDataRequest);

    public abstract TransactionDataResult login(TransactionDataRequest paramTransactionDataRequest);

    public abstract TransactionDataResult initilizekeys(TransactionDataRequest paramTransactionDataRequest);

    /**
     * Unlike most card operations, purchase and check-in take a TransactionData rather than a
     * request, and they answer with a MobileResponse.
     */
    public abstract MobileResponse doPurchase(TransactionData paramTransactionData);

    public abstract TransactionDataResult doDevolution(TransactionDataRequest paramTransactionDataRequest);

    public abstract TransactionDataResult doCancelation(TransactionDataRequest paramTransactionDataRequest);

    public abstract TransactionDataResult doReautorizacion(TransactionDataRequest paramTransactionDataRequest);

    public abstract TransactionDataResult getInfoPOS(TransactionDataRequest paramTransactionDataRequest);

    public abstract TransactionDataResult registerTerminalUsers(TransactionDataRequest paramTransactionDataRequest);

    public abstract TransactionDataResult getReportTerminalsUser(TransactionDataRequest paramTransactionDataRequest);

    public abstract TransactionDataResult registerContract(TransactionData paramTransactionData);

    public abstract TransactionDataResult getReportContracts(TransactionData paramTransactionData);

    /**
     * This is the only operation that carries an image: a Bitmap is passed along with the request.
     */
    public abstract TransactionDataResult signTransaction(Bitmap paramBitmap, TransactionDataRequest paramTransactionDataRequest);

    public abstract TransactionDataResult getReportTransaction(TransactionDataRequest paramTransactionDataRequest);

    public abstract TransactionDataResult doOperHotel(TransactionData paramTransactionData, int paramInt);

    public abstract TransactionDataResult reverse(TransactionDataRequest paramTransactionDataRequest);

    public abstract MobileResponse doCheckin(TransactionData paramTransactionData);

    /**
     * Takes a plain string map, while each of the service calls below takes its own request type.
     */
    public abstract Response getCommerce(Map<String, String> paramMap);

    public abstract Response getListaServicios(RequestBase paramRequestBase);

    public abstract Response sendSMS(RequestSendSMS paramRequestSendSMS);

    public abstract Response sendRechargeTAE(RequestRechargeTAE paramRequestRechargeTAE);

    public abstract Response sendPayInfo(RequestServicePayInfo paramRequestServicePayInfo);

    public abstract Response sendPayEjecuta(RequestServicePayEjecuta paramRequestServicePayEjecuta);

    public abstract Response getBalance(RequestConsultaSaldo paramRequestConsultaSaldo);
}
