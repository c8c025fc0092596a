/*
 * Extends MTTConnector and overrides only its purchase-message hook, so purchases are built in the
 * TLV format through MessageFactory while every other connector operation is inherited unchanged.
 * ConnectorMngr registers one instance under the "mtt_tlv" ID.
 */
package com.sf.connectors;

import android.util.Log;

import com.obsatro.upos.reader.TransactionData;

import ralmelin.mobile.messaging.MessageFactory;

public class MTTConnectorTLV
        extends MTTConnector
{
    private static final String TAG = MTTConnectorTLV.class.getSimpleName();

    /**
     * Picks one of two MessageFactory builders from the getB_purchaseAndRecurringCharge flag, then
     * returns what the inherited getCryptedMessage produces from the built text.
     */
    @Override
    protected String getCryptedPurchaseMessage(TransactionData data)
    {
        if (buildConfigDebug) {
            Log.d(TAG, "== getCryptedPurchaseMessage() ==");
        }
        String purchaseMessage=null;
        // Only the exact value "V" selects the recurring builder. Any other value, including an
        // empty one, takes the plain path, and a null flag throws NullPointerException here.
        if(data.getB_purchaseAndRecurringCharge().equals("V"))
        {
            // Amount and fee arrive as strings and are parsed with Double.valueOf, so null or
            // non-numeric text throws before any message is built. This builder takes the same
            // first 21 arguments as the plain one, then the flag itself plus the contract, client,
            // mail, card-verify and recurring-schedule fields.
            purchaseMessage = MessageFactory.getPurchaseMessageTLVandRecurringCharge(
                    Double.valueOf(data.getAmount()).doubleValue(),
                    Double.valueOf(data.getFeeAmount()).doubleValue(),
                    data.getPosEntryMode(),
                    data.getUser(),
                    data.getLatitud(),
                    data.getLongitud(),
                    data.getTransactionID(),
                    data.getTransactionCurrencyCode(),
                    data.getPlanId(),
                    data.getQuantityPay(),
                    data.getGraceNumber(),
                    data.getLiquidation(),
                    data.getCVV(),
                    data.getReference1(),
                    data.getReference2(),
                    data.getTlv(),
                    data.getMsr1(),
                    data.getMsr2(),
                    data.getMsr3(),
                    "",
                    "",
                    data.getB_purchaseAndRecurringCharge(),
                    data.getNumberContract(),
                    data.getNameClient(),
                    data.getLast_name_client(),
                    data.getLast_second_name_client(),
                    data.getMail(),
                    data.getCardVerify(),
                    data.getFirstPeriodCharge(),
                    data.getDayRecurringCharge(),
                    data.getPeriodMonthRecurringCharge(),
                    data.getTypeOperation(),
                    data.getIdContract());
        }else
        {
            purchaseMessage = MessageFactory.getPurchaseMessageTLV(
                    Double.valueOf(data.getAmount()).doubleValue(),
                    Double.valueOf(data.getFeeAmount()).doubleValue(),
                    data.getPosEntryMode(),
                    data.getUser(),
                    data.getLatitud(),
                    data.getLongitud(),
                    data.getTransactionID(),
                    data.getTransactionCurrencyCode(),
                    data.getPlanId(),
                    data.getQuantityPay(),
                    data.getGraceNumber(),
                    data.getLiquidation(),
                    data.getCVV(),
                    data.getReference1(),
                    data.getReference2(),
                    data.getTlv(),
                    data.getMsr1(),
                    data.getMsr2(),
                    data.getMsr3(),
                    "",
                    "");
        }
        // Both builders' output goes through this same inherited step.
        return getCryptedMessage(purchaseMessage);
    }
}
