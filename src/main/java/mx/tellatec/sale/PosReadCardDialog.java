/*
 * Runs one card sale through a card reader inside a full-screen dialog that cannot be cancelled.
 * display() puts the host activity, the POSSales fragment and the argument bundle in static
 * fields, then shows a new instance. That instance reads the amount in onViewCreated and starts a
 * reader transaction in onResume, with itself as the HALReaderCallback. A chip result comes back
 * through onFinishedTransaction. A swiped card comes back through onSwipedCard and is sent for
 * purchase on a background task. Success opens POSSignTransaction with the receipt data and
 * finishes the host activity, failure dismisses the dialog with an error, and onStop stops the
 * reader and tells the cancel listener.
 */
package mx.tellatec.sale;

import android.app.ActionBar;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.annotation.RequiresApi;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentManager;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.sf.upos.reader.GenericReader;
import com.sf.upos.reader.HALReaderCallback;
import com.sf.upos.reader.StatusReader;
import com.obsatro.upos.reader.TransactionData;
import com.obsatro.upos.reader.TransactionDataRequest;
import com.obsatro.upos.reader.TransactionDataResult;

import java.text.DecimalFormat;
import java.util.Map;

import mx.tellatec.MainMenu;
import mx.tellatec.R;
import mx.solvaria.walletuilib.module.util.Auxiliar;

import pl.droidsonroids.gif.GifImageView;

import ralmelin.mobile.messaging.MobileResponse;
import ralmelin.mobile.messaging.PrintingInfo;

/**
 * Serves as both the visible dialog and the reader callback, so the reader's events update these
 * views and decide where the sale goes next.
 */
public class PosReadCardDialog extends DialogFragment implements HALReaderCallback{
    private static final String TAG = "PosReadCardDialog";
    /**
     * These three statics are shared by every instance: display() writes them on the instance it
     * is called on, and the new dialog it shows reads them. So display() must run before that
     * dialog's onViewCreated, and a null bundle would make parseIntentParameters throw.
     */
    public static MainMenu activity;
    public static POSSales fragment;
    private static Bundle bundle;
    private Toolbar toolbar;
    private String m_amount = "";
    private String m_feeAmount = "";
    private String description ="";
    private double dTotal = 0.0;
    private TextView txt_description;
    private GifImageView img_write_card;
    private ProgressBar pbr_send_tran, pbr_write_card;
    private DecimalFormat format;
    /**
     * Filled by onSwipedCard before ExecuteSendSwipedCard is started, then read by its background
     * and post-execute steps.
     */
    private TransactionData m_swipedCardTD;

    private static final String NOT_IMPLEMENTED = "Funcionality not implemented";

    private static final int MAX_READING_TRYIES = 3;
    private static final String TRYIES_MESSAGE = "\nIntento %d de 3";
    /**
     * Set true only when the sale moves on to POSSignTransaction; onDestroy stops the reader only
     * when it is set.
     */
    private boolean bChangeActivityReadCard;

    /**
     * Called from onStop once the reader has been stopped, so the caller can reset its own state.
     */
    public interface OnCancelTransactionListener{
        void onFinishTrn();
    }

    private OnCancelTransactionListener onCancelTransactionListener;

    /**
     * Private, so the only way to set it is through display(), on the instance that display()
     * creates.
     */
    private void setOnCancelTransactionListener(OnCancelTransactionListener mListener){
        this.onCancelTransactionListener = mListener;
    }


    public PosReadCardDialog(){
    }

    /**
     * Although this is an instance method, the dialog it configures and shows is a new instance,
     * and that one is returned. The statics are written before show(), so the new instance finds
     * them when its views are created.
     */
    public PosReadCardDialog display(FragmentManager fragmentManager, POSSales fm, Bundle bd, OnCancelTransactionListener listener) {
        activity = (MainMenu) fm.getActivity();
        fragment = fm;
        bundle = bd;

        PosReadCardDialog dg = new PosReadCardDialog();
        dg.setOnCancelTransactionListener(listener);

        dg.show(fragmentManager, TAG);

        return dg;
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        // The views looked up here are kept in fields because changeDialog switches their text and
        // visibility later, from reader callbacks.
        View v = inflater.inflate(R.layout.dialog_pos_read_card, container, false);

        toolbar = (Toolbar) v.findViewById(R.id.toolbar);
        txt_description = (TextView) v.findViewById(R.id.txt_description);
        img_write_card = (GifImageView) v.findViewById(R.id.img_write_card);
        pbr_send_tran = (ProgressBar) v.findViewById(R.id.pbr_send_tran);
        pbr_write_card = (ProgressBar) v.findViewById(R.id.pbr_write_card);

        return  v;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onStart() {
        super.onStart();

        Dialog dialog = getDialog();
        if (dialog != null) {
            // Fills the screen with a white background. setCancelable(false) means back and
            // outside touches do not close it, so it closes only through the toolbar or the result
            // handlers.
            dialog.getWindow().setLayout(ActionBar.LayoutParams.MATCH_PARENT, ActionBar.LayoutParams.MATCH_PARENT);
            dialog.getWindow().setWindowAnimations(R.style.AppTheme_Slide);

            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.WHITE));
            dialog.setCancelable(false);
        }
    }

    /**
     * Compares the text by value. The literal "SendTransactionOnline" shows the send-transaction
     * string, the chip or swipe resource text is shown as given, and any other text leaves the
     * views unchanged. Both matching branches hide the card image and show the send progress bar.
     */
    private void changeDialog(String s){
        if (s.equals("SendTransactionOnline")) {
            txt_description.setText(getResources().getString(R.string.dlg_send_transaction));
            img_write_card.setVisibility(View.INVISIBLE);
            pbr_send_tran.setVisibility(View.VISIBLE);
            pbr_write_card.setVisibility(View.INVISIBLE);
        }
        else if (s.equals(getResources().getString(R.string.dlg_card_chip))
                || s.equals(getResources().getString(R.string.dlg_card_swipe))) {
            txt_description.setText(s);
            img_write_card.setVisibility(View.INVISIBLE);
            pbr_send_tran.setVisibility(View.VISIBLE);
            pbr_write_card.setVisibility(View.INVISIBLE);
        }
    }

    @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // Dismissing from the toolbar leads to onStop, which stops the reader and notifies the
        // cancel listener.
        toolbar.setTitle(getResources().getString(R.string.dlg_device));
        toolbar.setTitleTextColor(Color.WHITE);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dismiss();
            }
        });

        // onViewCreated comes before onResume, so dTotal is parsed here before startTransaction
        // reads it.
        parseIntentParameters();
    }

    private void parseIntentParameters(){
        Log.d(TAG, "== parseIntentParameters() ==");

        // A missing key keeps the empty-string default. An empty or non-numeric MONTO makes
        // Double.parseDouble throw NumberFormatException.
        if (bundle.containsKey("MONTO")) {
            m_amount    = bundle.getString("MONTO");
        }
        if (bundle.containsKey("PROPINA")) {
            m_feeAmount = bundle.getString("PROPINA");
        }
        if (bundle.containsKey("DESCRIPTION")) {
            description = bundle.getString("DESCRIPTION");
        }

        // MONTO already holds the tip (POSSales sends the total), PROPINA is its part of it.
        dTotal = Double.parseDouble(m_amount);

        // Kept so the navigation steps can render dTotal as the AMOUNT and AUTHORIZED_AMOUNT
        // extras.
        format = Auxiliar.formatCurrency(getResources().getString(R.string.val_FormatCurrency));

        Log.d(TAG, "<-- user: " + activity.m_user);
        Log.d(TAG, "<-- userName: " + activity.m_userName);
        Log.d(TAG, "<-- amount: " + m_amount);
        Log.d(TAG, "<-- feeAmount: " + m_feeAmount);
        Log.d(TAG, "<-- description: " + description);
    }

    /**
     * Builds the request from the host activity's user, its GPS position and the parsed amounts.
     * For example, MONTO "150.5" gives dTotal 150.5, sent as "150.5", while "100" is sent as
     * "100.0" because Double.toString is used. The tip goes through as its raw string, and the
     * description fills the waiter field and both references.
     */
    private void startTransaction() {
        Log.d(TAG, "== startTransaction() ==");

        final TransactionDataRequest data = new TransactionDataRequest();

        data.setUser(activity.m_user);
        data.setLatitud(activity.m_gpsLocator.getLatitud());
        data.setLongitud(activity.m_gpsLocator.getLongitud());
        data.setAmount(Double.toString(dTotal));
        data.setFeeAmount(m_feeAmount);
        data.setMesero(description);
        data.setReference1(description);
        data.setReference2(description);
        // The transaction ID is the database's next RRC, passed through formatString with filler
        // "0" and length 6.
        data.setTransactionID(activity.auxiliar.formatString(activity.m_db.getNewRRC(), "0",6, true));
        data.setB_purchaseAndRecurringCharge("F");
        data.setOperation("");
        // Uses the reader held statically by POSSales and registers this dialog for all of its
        // callbacks.
        POSSales.reader.startTransaction(getActivity(), data, 30000, this);
    }

    /**
     * Moves onto the UI thread before touching views or starting activities. If the fragment is
     * already detached, getActivity() is null and the result is only logged; a response code of 0
     * is the only success.
     */
    @Override
    public void onFinishedTransaction(final TransactionDataResult result) {
        Log.d(TAG, "== onFinishedTransaction() ==");
        Log.d(TAG, "<-- responseCode : " + result.getResponseCode());
        Log.d(TAG, "<-- result : " + result.toString());
        Log.d(TAG, "<-- getActivity()  : " + getActivity());

        if (getActivity() != null) {
            getActivity().runOnUiThread(new Runnable() {

                @Override
                public void run() {
                    Log.d(TAG, "== runOnUiThread.run() ==");
                    if (result.getResponseCode() == 0)
                    {
                        bChangeActivityReadCard = true;
                        navigateToNextActivity(result);
                    }
                    else
                    {
                        processError(result);
                    }
                }
            });
        }
        else
        {
            Log.d(TAG," == Error en el OnFinishTransaction");
        }
    }

    /**
     * Every response code gives the same outcome: the dialog is dismissed and the reader's
     * description is shown through the host activity's helper. That helper still has a window
     * after the dialog is gone.
     */
    private void processError(TransactionDataResult tdr) {
        Log.d(TAG, "== processError() ==");

        Log.d(TAG, "tdr.responseCode --> " + String.valueOf(tdr.getResponseCode()));
        switch (tdr.getResponseCode()) {
            case -5:
            case -4:
                dismiss();
                activity.auxiliar.messageErr(tdr.getResponseCodeDescription());
                break;
            default:
                dismiss();
                activity.auxiliar.messageErr(tdr.getResponseCodeDescription());
                break;
        }
    }

    /**
     * Copies the card, authorization, batch and tracing data from the reader result into extras
     * for the signing screen. Some values go under two keys, such as the masked PAN as CARD and
     * MASKED_CARD. The amount is the formatted dTotal, not a value taken from the result.
     */
    private void navigateToNextActivity(TransactionDataResult tdr) {
        Log.d(TAG, "== navigateToNextActivity() ==");

        Intent intentPinPad = new Intent(activity, POSSignTransaction.class);

        intentPinPad.putExtra("USER",                                       activity.m_user);
        intentPinPad.putExtra("USER",                                       activity.m_user);
        intentPinPad.putExtra("CARDHOLDER",                                 tdr.getCardHolderName());
        intentPinPad.putExtra("EXPDATE",                                    tdr.getExpirationDate());
        intentPinPad.putExtra("USERNAME",                                   activity.m_userName);
        intentPinPad.putExtra("USERNAME",                                   activity.m_userName);
        intentPinPad.putExtra("LOTE",                                       tdr.getBatNumberInternal());
        intentPinPad.putExtra("FOLIO",                                      tdr.getTracingNumber());
        intentPinPad.putExtra("RETRIEVAL_REFERENCE_NUMBER_EXT",             tdr.getTracingNumber());
        intentPinPad.putExtra("BRAND",                                      tdr.getProductName());
        intentPinPad.putExtra("RRC",                                        tdr.getTransactionID());
        intentPinPad.putExtra("AUT",                                        tdr.getAuthorizationNumber());
        intentPinPad.putExtra("AUTHORIZATION_NUMBER",                       tdr.getAuthorizationNumber());
        intentPinPad.putExtra("CARD",                                       tdr.getMaskedPAN());
        intentPinPad.putExtra("MASKED_CARD",                                tdr.getMaskedPAN());
        intentPinPad.putExtra("AMOUNT",                                     format.format(dTotal));
        intentPinPad.putExtra("AUTHORIZED_AMOUNT",                          format.format(dTotal));
        intentPinPad.putExtra("INVOKER",                                    2);
        intentPinPad.putExtra("AID",                                        tdr.getAID());
        intentPinPad.putExtra("ARQC",                                       tdr.getARQC());
        intentPinPad.putExtra("PRODUCTNAME",                                tdr.getProductName());
        intentPinPad.putExtra("ISSWIPE",                                    getReadingMethod(tdr.isSwiped()));
        intentPinPad.putExtra("ISSN",                                       tdr.getIssuerName());
        intentPinPad.putExtra("com.email.pan",                              tdr.getEmail());

        // The next screen is started before the host activity finishes, so the sale flow moves on
        // rather than just closing.
        startActivity(intentPinPad);

        activity.finish();
    }

    @Override
    public TransactionDataResult onBrokenTransaction(String transactionID) {
        Log.d(TAG, "== HALReaderCallback.onBrokenTransaction() ==");
        Log.d(TAG, "<-- transactionID : " + transactionID);

        final TransactionDataResult result2 = new TransactionDataResult();
        result2.setResponseCodeDescription(NOT_IMPLEMENTED);
        return result2;
    }

    @Override
    public void onSwipedCard(TransactionData swipedCardTD) {
        Log.d(TAG, "== onSwipedCard() ==");
        Log.d(TAG, "<-- getMaskedPAN :" + swipedCardTD.getMaskedPAN());
        Log.d(TAG, "<-- ExpirationDate : " + swipedCardTD.getExpirationDateEx());

        this.m_swipedCardTD = swipedCardTD;

        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Log.d(TAG, "== runInto() ==");
                changeDialog(getResources().getString(R.string.dlg_card_swipe));
                new ExecuteSendSwipedCard().execute();
            }
        });
    }

    /**
     * Sends a swiped-card purchase. onPreExecute and onPostExecute run on the UI thread, and
     * doInBackground runs the blocking doPurchase call. The cast requires POSSales.reader to be a
     * GenericReader, or a ClassCastException is thrown.
     */
    private class ExecuteSendSwipedCard extends AsyncTask<String, Void, MobileResponse> {
        private final ProgressDialog dialog = new ProgressDialog(getActivity());

        @Override
        protected void onPreExecute() {
            Log.d(TAG, "== ExecuteSendSwipedCard.onPreExecute() ==");
            changeDialog(getResources().getString(R.string.dlg_send_transaction));
        }

        @Override
        protected MobileResponse doInBackground(String... strings) {
            Log.d(TAG, "== ExecuteSendSwipedCard.onPreExecute() ==");

            // Sets the same operation type and recurring-charge flag "F" that startTransaction
            // puts on chip requests.
            m_swipedCardTD.setOperationType("");
            m_swipedCardTD.setB_purchaseAndRecurringCharge("F");
            MobileResponse mResponse = ((GenericReader) POSSales.reader).getSwitchConnector().doPurchase(m_swipedCardTD);

            return mResponse;
        }

        @Override
        protected void onPostExecute(MobileResponse mr) {
            Log.d(TAG, "== ExecuteSendSwipedCard.onPostExecute() ==");

            // On success, the response description holds JSON that PrintingInfo parses for the
            // batch, tracing number and product name. On failure, that same description is shown
            // as the error text.
            if (mr.getResponseCode() == 0) {
                Intent intent = new Intent(getActivity(), POSSignTransaction.class);
                intent.putExtra("USER", activity.m_user);
                intent.putExtra("USER", activity.m_user);
                intent.putExtra("USERNAME", activity.m_userName);
                intent.putExtra("USERNAME", activity.m_userName);
                intent.putExtra("CARDHOLDER", m_swipedCardTD.getCardHolderName());
                intent.putExtra("CARD", m_swipedCardTD.getMaskedPAN());
                intent.putExtra("MASKED_CARD", m_swipedCardTD.getMaskedPAN());
                intent.putExtra("EXPDATE", m_swipedCardTD.getExpirationDateEx());
                intent.putExtra("RRC", m_swipedCardTD.getTransactionID());
                intent.putExtra("AUTHORIZATION_NUMBER", mr.getAuthorizationNumber());
                intent.putExtra("AUTHORIZED_AMOUNT", format.format(dTotal));
                // This path handles only swiped cards, so ISSWIPE is always "0" here.
                intent.putExtra("ISSWIPE", getReadingMethod(true));
                intent.putExtra("com.email.pan", mr.getEmail());

                PrintingInfo pInfo = new PrintingInfo();
                pInfo.fromJSON(mr.getDescription());

                intent.putExtra("LOTE", pInfo.getBatNumberInternal());
                intent.putExtra("RETRIEVAL_REFERENCE_NUMBER_EXT", pInfo.getTracingNumber());
                intent.putExtra("BRAND", pInfo.getProductName());
                intent.putExtra("PRODUCTNAME", pInfo.getProductName());
                intent.putExtra("INVOKER", 2);
                startActivity(intent);

                // The flag is set before finish() so that onDestroy stops the reader.
                bChangeActivityReadCard = true;
                activity.finish();
            }
            else
            {
                dismiss();
                activity.auxiliar.messageErr(mr.getDescription());
            }
        }
    }

    /**
     * Maps the swipe flag to the string code the signing screen expects: true gives "0" and false
     * gives "1".
     */
    private String getReadingMethod(boolean bIsSwipe){
        Log.d(TAG, "== getReadingMethod() ==");
        String sReadingMOdeFinal = bIsSwipe ? "0" : "1";
        Log.d(TAG, "--> " + sReadingMOdeFinal);

        return  sReadingMOdeFinal;
    }

    @Override
    public void onReaderDetected(String readerInfo) {
        Log.d(TAG, "== onReaderDetected() ==");
        Log.d(TAG, "readerInfo --> " + readerInfo);
    }

    @Override
    public void onReaderConnected() {
        Log.d(TAG, "== onReaderConnected() ==");
    }

    /**
     * Marks the POSSales fragment as disconnected and shows the disconnected reader icon. It
     * reconnects, with this dialog as the callback, only when the fragment's bStopConnected is
     * true.
     */
    @Override
    public void onReaderNotConnected() {
        Log.d(TAG, " == onReaderNotConnected ()==");
        fragment.bConnected = false;
        activity.tv_vincular_device.setBackgroundResource(R.drawable.img_reader_disconnected);
        Log.d(TAG, "bStopConnected ==" + fragment.bStopConnected );

        if (fragment.bStopConnected)
            POSSales.reader.connect(getActivity(), this);
    }

    @Override
    public void onStopReader() {
        Log.d(TAG, "== onStopReader() ==");
    }

    @Override
    public void onStopScan() {
        Log.d(TAG, "== onStopScan() ==");
    }

    @Override
    public void onBatteryInfo(String percentage) {
        Log.d(TAG, "== onBatteryInfo() ==");
        Log.d(TAG, "batteryPercentage --> " + percentage);
    }

    /**
     * Passes the reader's status text to changeDialog, so only texts that changeDialog recognises
     * change the screen.
     */
    @Override
    public void updateDialog(String text) {
        Log.d(TAG, "== onBatteryInfo() ==");
        Log.d(TAG, "text ==>" + text);
        changeDialog(text);
    }

    @Override
    public void onFinishedInit(Map<String, String> a) {

    }

    @Override
    public void onStatusReader(StatusReader statusReader) {
    }
    @Override
    public void onTestResult(boolean result) {

    }

    /**
     * Runs each time the dialog resumes, so each resume starts a new reader transaction.
     */
    @Override
    public void onResume() {
        super.onResume();
        Log.d(TAG, "== onResume() ==");
        startTransaction();
    }

    /**
     * Stops the reader only after a successful hand-off to the signing screen, and only if the
     * shared reader exists.
     */
    @Override
    public void onDestroy() {
        Log.d(TAG, "== onResume () ==");
        super.onDestroy();

        if(bChangeActivityReadCard)
            if (POSSales.reader!= null)
                POSSales.reader.stop(activity, this);
    }

    @Override
    public void onPause() {
        Log.d(TAG, "== onPause () ==");
        super.onPause();
    }

    /**
     * Runs on every dismiss and also when the host finishes after success. Whenever a reader
     * exists, it stops the reader, resets the fragment's device UI and then calls the cancel
     * listener.
     */
    @Override
    public void onStop() {
        Log.d(TAG, "== onStop () ==");
        super.onStop();

        if (POSSales.reader!= null) {
            POSSales.reader.stop(activity, this);
            fragment.deviceDisconectedUi();
            if(onCancelTransactionListener != null)
                onCancelTransactionListener.onFinishTrn();
        }
    }
}
