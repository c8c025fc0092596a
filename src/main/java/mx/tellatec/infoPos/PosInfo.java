/*
 * Fragment shown inside MainMenu that asks the reader's switch connector for the terminal's
 * details and limits, stores part of them and displays them. onCreateView binds the views, copies
 * the user from the host activity and calls makeUpUI, which starts the first query; btnConsultar
 * repeats it. Each query runs in ExecuteSearchPOSInfo, whose onPostExecute parses the JSON reply,
 * saves five values through DBHelper, formats the limits into the views, and shows one error if
 * either the reply or the save failed. iError and sError carry that error state between onConsult
 * and the task.
 */
package mx.tellatec.infoPos;

import android.app.ProgressDialog;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.sf.upos.reader.GenericReader;
import com.sf.upos.reader.ReaderMngr;
import com.obsatro.upos.reader.TransactionDataRequest;
import com.obsatro.upos.reader.TransactionDataResult;

import java.text.DecimalFormat;

import mx.tellatec.MainMenu;
import mx.tellatec.R;
import mx.tellatec.util.DBHelper;
import mx.solvaria.walletuilib.module.activitys.BaseGBM;
import mx.solvaria.walletuilib.module.util.Auxiliar;

import ralmelin.mobile.messaging.TerminalDataResponse;

/**
 * The host activity must be both a BaseGBM and a MainMenu, because onCreateView casts
 * getActivity() to each.
 */
public class PosInfo extends Fragment {

    private static final String TAG = PosInfo.class.getSimpleName();

    private String m_user = "";
    private String m_userName = "";
    // Controles

    private DBHelper dbHelper;
    /**
     * Shows the error dialog built at the end of each query.
     */
    private Auxiliar auxiliar;
    private BaseGBM baseGBM;
    // Nombre de la actividad
    private TextView nombreActividad;
    // Controls
    private TextView tvUser, tvCveTerminal, tvTerminal, tvTerminalAlias, tvDireccion, tvMinTrans,
            tvMaxTrans, tvMaxDia, tvMaxMes, tvAreaOp;
    private TextView textView01, textView04, textView05, textView11, textView14, textView17,
            textView20, textView23, textView26, textView29;
    // Consultar
    private Button btnConsultar;

    /**
     * Appended directly after the area limit, so a limit of "5" is shown as "5Km." with no space.
     */
    private static final String KM_DOT = "Km.";

    /**
     * Prefix for each of the four formatted amount limits.
     */
    private static final String PESOS_SPACE = "$ ";

    /**
     * Error state of the latest query: onConsult resets iError to 0, and onPostExecute sets both
     * fields from the reply or from the database save.
     */
    private String sError = "";
    private int iError = 0;

    // Messages
    private TextView tvUserData, tvInfoMnu, tvServiciosMnu, tvDevMnu, tvCancelMnu, tvVentaMnu;

    // Menu
    private TextView tvExit;

    private MainMenu mainMenu;

    /**
     * The running task stores itself here in onPreExecute so onDestroyView can cancel it; it stays
     * null until a query starts, and it points only to the newest task.
     */
    private ExecuteSearchPOSInfo infoTask;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

    }

    /**
     * cancel(false) lets doInBackground finish but keeps onPostExecute from running, so no views
     * are written after they are gone; the dialog is closed here because onPostExecute will not
     * close it.
     */
    @Override
    public void onDestroyView() {
        if (infoTask != null) {
            infoTask.cancel(false);
            infoTask.dialog.dismiss();
            infoTask = null;
        }
        super.onDestroyView();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        View rootView = inflater.inflate(R.layout.fragment_posinfo, container, false);

        this.dbHelper = new DBHelper(getActivity(), getResources().getString(R.string.db_Name),
                null, getResources().getInteger(R.integer.db_Version));
        this.auxiliar = new Auxiliar(getActivity());
        this.baseGBM = (BaseGBM) getActivity();
        // Sets the host activity's title through BaseGBM.
        baseGBM.setTextTitle(getResources().getString(R.string.message_configuration));
        this.btnConsultar = (Button) rootView.findViewById(R.id.btnConsultar);
        this.tvUser = (TextView) rootView.findViewById(R.id.tvUser);
        this.tvCveTerminal = (TextView) rootView.findViewById(R.id.tvCveTerminal);
        this.tvTerminal = (TextView) rootView.findViewById(R.id.tvTerminal);
        this.tvTerminalAlias = (TextView) rootView.findViewById(R.id.tvTerminalAlias);
        this.tvDireccion = (TextView) rootView.findViewById(R.id.tvDireccion);
        this.tvMinTrans = (TextView) rootView.findViewById(R.id.tvMinTrans);
        this.tvMaxTrans = (TextView) rootView.findViewById(R.id.tvMaxTrans);
        this.tvMaxDia = (TextView) rootView.findViewById(R.id.tvMaxDia);
        this.tvMaxMes = (TextView) rootView.findViewById(R.id.tvMaxMes);
        this.tvAreaOp = (TextView) rootView.findViewById(R.id.tvAreaOp);
        this.textView01 = (TextView) rootView.findViewById(R.id.tvSalir);
        this.textView04 = (TextView) rootView.findViewById(R.id.TextView04);
        this.textView05 = (TextView) rootView.findViewById(R.id.TextView05);
        this.textView11 = (TextView) rootView.findViewById(R.id.TextView11);
        this.textView14 = (TextView) rootView.findViewById(R.id.TextView14);
        this.textView17 = (TextView) rootView.findViewById(R.id.TextView17);
        this.textView20 = (TextView) rootView.findViewById(R.id.TextView20);
        this.textView23 = (TextView) rootView.findViewById(R.id.TextView23);
        this.textView26 = (TextView) rootView.findViewById(R.id.TextView26);
        this.textView29 = (TextView) rootView.findViewById(R.id.TextView29);
        this.tvExit = (TextView) rootView.findViewById(R.id.tvExit);

        // Agregamos los listener
        this.btnConsultar.setOnClickListener(new Button.OnClickListener() {
            public void onClick(View v) {
                onConsult();
            }
        });

        // This must run before makeUpUI, because makeUpUI starts the query that sends m_user.
        parseIntentParameters();

        makeUpUI();

        return rootView;
    }

    private void makeUpUI() {
        Log.d(TAG, "== makeUpUI() ==");
        TextView[] fontViews = new TextView[] { textView01, textView04, textView05, textView11,
                textView14, textView17, textView20, textView23, textView26, textView29, this.tvUser,
                this.tvCveTerminal, this.tvTerminal, this.tvTerminalAlias, this.tvDireccion,
                this.tvMinTrans, this.tvMaxTrans, this.tvMaxDia, this.tvMaxMes, this.tvAreaOp,
                this.tvUserData };
        TextView[] menuViews = new TextView[] { this.tvVentaMnu, this.tvCancelMnu, this.tvDevMnu,
                this.tvServiciosMnu, this.tvInfoMnu };
        // The first query starts as soon as the view is built, with no user action.
        onConsult();
    }

    // Salir de la aplicacion
    public void exitApp(View v) {
        auxiliar.closeApplication();
    }

    private void parseIntentParameters() {
        Log.d(TAG, "== parseIntentParameters() ==");
        // Obtener los datos del usuario desde la actividad
        mainMenu = (MainMenu) getActivity();
        this.m_user = mainMenu.m_user;
        this.m_userName = mainMenu.m_userName;
    }

    /**
     * Builds a request with the user and transaction type "mda", then starts a new task; every
     * call starts another task.
     */
    public void onConsult() {
        Log.d(TAG, "== onConsult() ==");

        TransactionDataRequest request = new TransactionDataRequest();
        request.setUser(this.m_user);
        request.setTransactionType("mda");
        // Each query reports only its own error.
        setErrorCode(0);
        // Search the POS information from the switch
        new ExecuteSearchPOSInfo().execute(request);

    }

    private String getErrorDescription() {
        return sError;
    }

    private void setErrorDescription(String _sError) {
        this.sError = _sError;
    }

    private int getErrorCode() {
        return iError;
    }

    private void setErrorCode(int _iError) {
        this.iError = _iError;
    }

    private class ExecuteSearchPOSInfo extends AsyncTask<TransactionDataRequest, Void, TransactionDataResult> {
        /**
         * Created with getActivity() when the task is constructed, which happens on the UI thread
         * in onConsult.
         */
        private final ProgressDialog dialog = new ProgressDialog(getActivity());

        // Initialize a progress dialog modal
        @Override
        protected void onPreExecute() {
            Log.d(TAG, "== ExecuteSearchPOSInfo.onPreExecute() ==");
            // Registered on the UI thread before the background work begins, so onDestroyView can
            // find this task and close its dialog.
            infoTask = this;
            Log.w(TAG, "constants!!");
            this.dialog.setMessage(getResources().getString(
                    R.string.message_get_information));
            this.dialog.setCancelable(false);
            this.dialog.setTitle(getResources().getString(
                    R.string.message_important));
            this.dialog.show();
        }

        // Request the POS information through the switch connector
        @Override
        protected TransactionDataResult doInBackground(TransactionDataRequest... params) {
            Log.d(TAG, "== ExecuteSearchPOSInfo.doInBackground() ==");
            // The reader is chosen by the DefaultReader preference, which falls back to "infinite"
            // when it is unset.
            SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(getActivity());
            GenericReader reader = (GenericReader) ReaderMngr.getReader(settings.getString("DefaultReader", "infinite"));
            reader.getSwitchConnector().setContext(getActivity());
            return reader.getSwitchConnector().getInfoPOS(params[0]);
        }

        // Close dialog and check the result of the transaction
        @Override
        protected void onPostExecute(TransactionDataResult result) {
            Log.d(TAG, "== ExecuteSearchPOSInfo.onPostExecute() ==");
            if (this.dialog.isShowing()) {
                this.dialog.dismiss();
            }
            TerminalDataResponse tdr = null;

            // On success the description field carries the JSON body rather than a message; on
            // failure it carries the error text shown at the end.
            if (result.getResponseCode() == 0) {
                // Parseador
                DecimalFormat df = Auxiliar.formatCurrency(getResources()
                        .getString(R.string.val_FormatCurrency));
                tdr = new TerminalDataResponse();
                tdr.fromJSON(result.getResponseCodeDescription());
                // Guardar datos en la base de datos
                String[] sPOSDetails = {
                        tdr.getTerminalInternalKey(), tdr.getPrintingTerminalAlias(),
                        tdr.getPrintingTerminalName(), tdr.getPrintingTerminalRFC(),
                        tdr.getPrintingTerminalAddress() };
                String[] sDetailsNames = new String[] { "IDPOS", "POSALIAS", "POSMERCHANT",
                        "POSRFC", "POSADDRESS" };
                // A failed save is recorded but does not stop the views from being filled; its
                // error is shown after them.
                boolean bValue = dbHelper.insertPOSDeatils(sDetailsNames, sPOSDetails);
                if (bValue == false) {
                    setErrorCode(dbHelper.getiError());
                    setErrorDescription(dbHelper.getErrorDescription());
                }
                // Set config values
                String sMinTrans = PESOS_SPACE
                        + df.format(Double.parseDouble(tdr.getTxLimitsMinTxn().toString()));
                String sMaxTrans = PESOS_SPACE
                        + df.format(Double.parseDouble(tdr.getTxLimitsMaxTxn().toString()));
                String sMaxTxnDay = PESOS_SPACE
                        + df.format(Double.parseDouble(tdr.getTxLimitsMaxDay().toString()));
                String sMaxTxnMonth = PESOS_SPACE
                        + df.format(Double.parseDouble(tdr.getTxLimitsMaxMonth().toString()));

                String sAreaLimit = tdr.getTxAreaLimit() + KM_DOT;
                tvUser.setText(m_user);
                tvCveTerminal.setText(tdr.getTerminalInternalKey());
                tvTerminal.setText(tdr.getPrintingTerminalName());
                tvTerminalAlias.setText(tdr.getPrintingTerminalAlias());
                tvDireccion.setText(tdr.getPrintingTerminalAddress());
                tvMinTrans.setText(sMinTrans);
                tvMaxTrans.setText(sMaxTrans);
                tvMaxDia.setText(sMaxTxnDay);
                tvMaxMes.setText(sMaxTxnMonth);
                tvAreaOp.setText(sAreaLimit);

            } else {
                // The reply's code replaces the 0 set in onConsult, so the check below shows this
                // description.
                setErrorCode(result.getResponseCode());
                setErrorDescription(result.getResponseCodeDescription());
            }
            // At most one message appears: either the reply error or the database save error from
            // this query.
            if (getErrorCode() != 0)
                auxiliar.messageErr(getErrorDescription());
        }

    }

}
