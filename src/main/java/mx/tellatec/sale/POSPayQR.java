/*
 * A fragment that shows a QR for a sale and polls the switch for that sale's status. onCreateView
 * reads the arguments, device originator, stored card and a new retrieval reference, then buildQR
 * encodes them as a pipe-separated QR. buildQR then starts a Timer, and each tick runs on the UI
 * thread and starts an ExecuteSearchTransactions task when none is running. The task's
 * onPostExecute decides the outcome from the first authorization detail. Timer, polling flag and
 * running task are shared fields, and onDestroyView stops both the timer and the handling of late
 * results.
 */
package mx.tellatec.sale;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.Toast;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.MultiFormatWriter;
import com.google.zxing.WriterException;
import com.google.zxing.common.BitMatrix;
import com.journeyapps.barcodescanner.BarcodeEncoder;
import com.sf.upos.reader.GenericReader;
import com.sf.upos.reader.ReaderMngr;
import com.obsatro.upos.reader.TransactionDataRequest;
import com.obsatro.upos.reader.TransactionDataResult;

import java.util.Iterator;
import java.util.Timer;
import java.util.TimerTask;

import mx.tellatec.MainMenu;
import mx.tellatec.R;
import mx.tellatec.util.DBHelper;
import mx.tellatec.util.ExceptionHandler;
import mx.solvaria.walletuilib.module.activitys.BaseGBM;
import mx.solvaria.walletuilib.module.util.Auxiliar;
import mx.solvaria.walletuilib.module.util.SettingsDataBase;

import ralmelin.mobile.messaging.AuthDetail;
import ralmelin.mobile.messaging.AuthDetailList;

/**
 * Shows a QR for a sale and polls the switch every 5.5 s. Polling stops when the sale is paid, on
 * a decline, or after 10 polls.
 */
public class POSPayQR extends Fragment implements BaseGBM.OnBackPressedListener{
    private BaseGBM baseGBM;
    private static final String TAG = "POSPayQR";
    private String m_user = "",m_userName = "",p_desc ="",p_amount ="",p_user ="",p_card="",
            p_originator ="",p_retrival_ref="";
    Auxiliar auxiliar;
    ImageView img_back;
    ImageView qrCode;
    ImageView ivSearch;
    private DBHelper m_db;
    public SharedPreferences prefs;
    /**
     * Initial value sent as AUTHORIZATION_NUMBER when a finished poll has no authorization detail
     * to replace it.
     */
    private String numberAut = "88374";

    /**
     * Polling timer. A cancelled Timer rejects new tasks, so a fresh one is made each time the
     * view is built.
     */
    Timer timer = new Timer();
    private ExecuteSearchTransactions executeSearchTransactions;
    /**
     * Set true just before scheduling and false on expiry or view teardown; onPostExecute drops
     * results while it is false.
     */
    private boolean polling;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // This replaces the default handler for every thread in the process, not only this
        // fragment's.
        Thread.setDefaultUncaughtExceptionHandler(new ExceptionHandler(getActivity()));
    }

    @Override
    public View onCreateView(final LayoutInflater inflater, final ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.activity_pay_qr, container, false);
        qrCode = (ImageView)view.findViewById(R.id.imageView);
        ((BaseGBM) getActivity()).setTextTitle(getArguments().getString("TITLE"));
        baseGBM = (BaseGBM) getActivity();
        baseGBM.setOnBackPressedListener(POSPayQR.this);
        parseIntentParameters();
        buildQR();
        return view;
    }
    /**
     * Reached from the expiry dialog with a null View. It cancels the timer before POSSales
     * replaces this fragment.
     */
    public void onBackInfo(View v) {
        Log.d(TAG, "== onConsult() ==");
        if(timer != null){
            Log.d(TAG, "== TIMER() ==");
            timer.cancel();
            initFragment(new POSSales());
        }

    }
    private void initFragment(Fragment fragment) {
        Log.d(TAG, "== initMainHome() ==");
        FragmentManager myFM = getFragmentManager();
        FragmentTransaction fragmentTransaction = myFM.beginTransaction();
        // The replaced fragment's view is destroyed, so onDestroyView also runs and clears
        // polling.
        fragmentTransaction.replace(R.id.frm_main, fragment, "Fragment One").addToBackStack(null);
        fragmentTransaction.commit();
    }
    public void exitApp(View v) {
        auxiliar.closeApplication();
    }
    /**
     * Parsing every involved parameter in the intent to get values (if there's any).
     */
    private void parseIntentParameters() {
        Log.d(TAG, "== parseIntentParameters() ==");
        prefs = PreferenceManager.getDefaultSharedPreferences(getActivity());
        auxiliar = new Auxiliar(getActivity());
        m_db = new DBHelper(getActivity(), getResources().getString(R.string.db_Name), null, getResources().getInteger(R.integer.db_Version));
        if (!getArguments().isEmpty()) {
            m_user = getArguments().getString("USER");
            m_userName = getArguments().getString("USERNAME");
            p_amount = getArguments().getString("MONTO");
            p_desc = getArguments().getString("DESCRIPTION");
            // This same value goes into the QR and is sent as the tracing number on every poll,
            // which is what ties the polls to this QR.
            p_retrival_ref = auxiliar.formatString(m_db.getNewRRC(),"0", 6, true);
        }
        // The device's originator, as SettingsDataBase keeps it for the wallet gateway.
        p_originator = SettingsDataBase.getOriginatorMac(getActivity());
        // p_card stays "" when no card was stored, which makes buildQR fall back to the message
        // text.
        if(prefs.contains("CARD_NUMBER")){
            p_card = prefs.getString("CARD_NUMBER","CARD_NUMBER");
        }
    }

    private void buildQR(){
        // format: m_user | p_desc | p_amount | p_card | p_originator | p_retrival_ref
        String txtQrCode = m_user+"|" + p_desc  + "|" + p_amount +  "|" + p_card+"|" + p_originator + "|" +p_retrival_ref ;
        // The fields are required except p_desc, so an empty description still gives a sale QR,
        // such as "u1||10.00|card|orig|000123". If any required field is empty, the QR encodes the
        // message below instead.
        if(   !p_amount.equals("") && !m_user.equals("") &&
              !p_card.equals("") && !p_originator.equals("") &&  !p_retrival_ref.equals("")                )
        {

        }
        else
        {
            txtQrCode = "Without information for the QR, consult the CAT!";
        }
        Log.i(TAG,"txtQrEncript => length " + txtQrCode.length());
        MultiFormatWriter multiFormatWriter = new MultiFormatWriter();
        try {
            // Encoded as a 200×200 pixel QR; if encoding throws, the image stays empty but polling
            // still starts below.
            BitMatrix bitMatrix = multiFormatWriter.encode(txtQrCode, BarcodeFormat.QR_CODE,200,200);
            BarcodeEncoder barcodeEncoder = new BarcodeEncoder();
            Bitmap bitmap = barcodeEncoder.createBitmap(bitMatrix);
            qrCode.setImageBitmap(bitmap);
        } catch (WriterException e) {
            e.printStackTrace();
        }
        try {
            TimerTask timerTask = new TimerTask() {

                // Counts timer ticks, not requests: a tick where the previous request is still
                // running starts none, yet still counts. The first tick fires at 0 ms, so the
                // 10th, which expires the QR, comes at 9 × 5.5 s = 49.5 s.
                int tic = 0;

                @Override
                public void run() {
                    // The tick body runs on the UI thread because AsyncTask.execute and the
                    // dialogs must be called from it.
                    getActivity().runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            tic += 1;
                            // Polls the transaction status; the QR expires after 10 polls
                            try {
                                // A new request starts on a tick only once the previous one has
                                // returned. Results that arrive after polling stops are ignored.
                                if (executeSearchTransactions == null || executeSearchTransactions.getStatus() == AsyncTask.Status.FINISHED) {
                                    executeSearchTransactions = new ExecuteSearchTransactions();
                                    executeSearchTransactions.execute();
                                }
                                // The check comes after the request start, so the 10th tick may
                                // still launch a poll; since polling is already false, its result
                                // is ignored.
                                if(tic == 10){
                                    polling = false;
                                    timer.cancel();
                                    // 1. Instantiate an AlertDialog.Builder with its constructor
                                    AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
                                    builder.setTitle("EXPIRED transfer!");
                                    // 2. Chain together various setter methods to set the dialog characteristics
                                    builder.setMessage("I expire the QR, please verify payment or consult the CAT!")
                                            .setPositiveButton("OK", new DialogInterface.OnClickListener() {
                                        public void onClick(DialogInterface dialog, int id) {
                                            onBackInfo(null);
                                        }
                                    });
                                    // Create the AlertDialog object and show it
                                    AlertDialog dialogError = builder.create();
                                    dialogError.show();
                                    return;
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    });
                }

            };
            // Cancelling here also stops any timer left from an earlier build of this fragment's
            // view before a new one is made.
            timer.cancel();
            timer = new Timer();
            polling = true;
            timer.schedule(timerTask, 0, 5500);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
    @Override
    public void onDestroyView() {
        super.onDestroyView();
        Log.d(TAG, "== onDestroyView() ==");
        Log.d(TAG, "== Saliendo del fragment POSPayQR ==");
        polling = false;
        timer.cancel();
    }
    @Override
    public void doBack() {
        Log.d(TAG, "== doBack() ==");
        showMessage();
    }
    private void showMessage() {
        // 1. Instantiate an AlertDialog.Builder with its constructor
        AlertDialog.Builder builder = new AlertDialog.Builder(getContext());
        builder.setTitle("Attention");
        builder.setMessage("Do you want to cancel the payment transaction with QR code?");
        builder.setCancelable(false);
        // Confirm does not cancel the timer itself. Polling stops through onDestroyView when
        // POSSales replaces this view; Cancel only closes the dialog and polling goes on.
        builder.setPositiveButton("Confirm", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                initFragment(new POSSales());
            }
        });
        // Set the alert dialog negative button text and click listener
        builder.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {

            }
        });
        builder.show();
    }

    @SuppressLint("StaticFieldLeak")
    private class ExecuteSearchTransactions extends AsyncTask<String, Long, TransactionDataResult> {
        /**
         * A new progress dialog is shown for each poll and dismissed when its result arrives,
         * whether or not the result is then used.
         */
        private final ProgressDialog dialog = new ProgressDialog(getActivity());
        @Override
        protected void onPreExecute() {
            try {
                dialog.setMessage("Getting information please wait...");
                dialog.setCancelable(false);
                dialog.setTitle("Important");
                dialog.show();
            } catch (Exception e) {
                e.printStackTrace();
            }

        }
        @Override
        protected TransactionDataResult doInBackground(String... strings) {
            // The reader comes from the "DefaultReader" preference, with "infinite" when the
            // preference is unset.
            GenericReader reader = (GenericReader) ReaderMngr.getReader(PreferenceManager.getDefaultSharedPreferences(getActivity()).getString("DefaultReader", "infinite"));
            reader.getSwitchConnector().setContext(getActivity());
            TransactionDataRequest req = new TransactionDataRequest();
            // A sale report request, keyed by user and retrieval reference; the same "V" is passed
            // on to MainMenu as TYPE_OPERATION_POS.
            req.setTransactionType("V");
            req.setUser(m_user);
            req.setTracingNumber(p_retrival_ref);
            return reader.getSwitchConnector().getReportTransaction(req);
        }
        @Override
        @SuppressLint("WrongConstant")
        protected void onPostExecute(final TransactionDataResult result) {
            if (dialog.isShowing()) {
                dialog.dismiss();
            }
            if (!polling) {
                return;
            }
            // Any code other than 0 only shows a toast, and polling continues until the 10th tick.
            switch (result.getResponseCode()){
                case 0:
                    AuthDetailList authDetailList = new AuthDetailList();
                    // On code 0 the description is JSON for an AuthDetailList; only the first
                    // entry of its ordered list is used.
                    authDetailList.fromJSON(result.getResponseCodeDescription());
                    Iterator authDetailIterator = authDetailList.getOrderedList().values().iterator();
                    AuthDetail authDetail = null;
                    if(authDetailIterator.hasNext()){
                        authDetail = (AuthDetail) authDetailIterator.next();
                    }
                    if (authDetail != null) {
                        numberAut = authDetail.getAuthorizationNumber();
                    }
                    // An empty list yields status "", which falls to the final else branch:
                    // MainMenu opens with numberAut's initial value.
                    String status = authDetail != null ? authDetail.getStatusDescription() : "";
                    Log.d(TAG, "authDetail --> "+status);
                    // "DECLINADA" stops the timer and sends the user back to POSSales;
                    // "PROCESANDO" only prompts and leaves polling running; any other status is
                    // handled as paid.
                    if(status.equals("DECLINADA")){
                        timer.cancel();
                        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
                        builder.setTitle("Attention");
                        // 2. Chain together various setter methods to set the dialog characteristics
                        builder.setMessage("Transaction Not APPROVED")
                                .setPositiveButton("OK", new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog, int id) {
                                        initFragment(new POSSales());
                                    }
                                });
                        // Create the AlertDialog object and show it
                        AlertDialog dialogError = builder.create();
                        dialogError.show();
                    }else{
                        if(status.equals("PROCESANDO")){
                            Toast.makeText(getActivity(),"Please Scan",0).show();
                        }else{
                            // The timer is stopped before leaving, so no further tick starts a
                            // poll while MainMenu opens and the host activity finishes.
                            timer.cancel();
                            Intent in = new Intent(getActivity(), MainMenu.class);
                            in.putExtra("USER", m_user);
                            in.putExtra("USERNAME", m_userName);
                            in.putExtra("AUTHORIZATION_NUMBER",numberAut);
                            in.putExtra("TYPE_OPERATION_POS","V");
                            in.putExtra("B_SIGN","B_SIGN");
                            startActivity(in);
                            getActivity().finish();
                        }
                    }
                    break;
                default:
                    Toast.makeText(getActivity(),"Please Scan",0).show();
                    break;
            }
        }
    }
}
