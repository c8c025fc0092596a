/*
 * Card dashboard that shows the masked card number, holder, last access, current date, available
 * balance and a card image, all taken from responses stored in SettingsDataBase. It re-queries the
 * balance when the transactions list asks for it. onCreateView registers this fragment as the
 * refresh listener of the DetailContent at index 1 of the fragment manager, then runs dashboard. A
 * refresh adds a sequence number to the activity's shared parameter map and runs RefreshBalance
 * off the main thread. That task saves the answer, redraws the fields and hands MainHome's
 * transactions back to DetailContent. The running task is kept in refreshTask so onDestroyView can
 * cancel it and close its dialog.
 */
package mx.solvaria.walletuilib.module.fragments;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.prisatec.util.response.Response;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.Map;

import mx.solvaria.walletuilib.R;
import mx.solvaria.walletuilib.module.activitys.BaseGBM;
import mx.solvaria.walletuilib.module.fragments.home.MainHome;
import mx.solvaria.walletuilib.module.util.Auxiliar;
import mx.solvaria.walletuilib.module.util.SettingsDataBase;
import mx.solvaria.walletuilib.module.util.Utils;

/**
 * A simple {@link Fragment} subclass.
 */
public class CardBalance extends Fragment implements DetailContent.OnRefreshListListener {
    private static final String TAG = CardBalance.class.getSimpleName();


    private View view;
    private TextView tv_card_number_dashboard;
    private TextView tv_cardholder_dashboard;
    private TextView tv_available_balance_dashboard;
    private TextView tv_last_access;
    private TextView tv_date_balance;
    private DateFormat dateFormat = new SimpleDateFormat("dd/MM/yyy");
    /**
     * Captured when the fragment object is created, so the shown date is that moment, even when a
     * refresh redraws the fields.
     */
    Date date = new Date();

    private ImageView iv_card_dashboard;
    private DetailContent detailContent;

    private BaseGBM baseGBM;
    public Auxiliar auxiliar;

    /**
     * Set by the task itself in onPreExecute, so it is non-null only once a refresh has started.
     */
    private RefreshBalance refreshTask;


    public CardBalance() {
        // Required empty public constructor
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
        }
    }

    @Override
    public void onDestroyView() {
        if (refreshTask != null) {
            // cancel(false) lets a request already running finish, but AsyncTask then calls
            // onCancelled instead of onPostExecute, so no views being destroyed are touched. That
            // is also why the dialog is dismissed here.
            refreshTask.cancel(false);
            refreshTask.dialog.dismiss();
            refreshTask = null;
        }
        super.onDestroyView();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.fragment_card_balance, container, false);
        iv_card_dashboard = (ImageView) view.findViewById(R.id.iv_card_dashboard);

        baseGBM = (BaseGBM) getActivity();
        try {
            // Relies on DetailContent being the second fragment the manager holds. If it is not,
            // the cast or index fails, the error is only logged, and detailContent stays null.
            detailContent = (DetailContent) getFragmentManager().getFragments().get(1);
            detailContent.setOnRefreshListListener(this);
        } catch (Exception e) {
            Log.d(TAG, "Error mandado desde Cards " + e.getMessage());

        }

        // Created before dashboard because setValuesFiled may show error messages through it.
        auxiliar = new Auxiliar(getActivity());

        dashboard();
        return view;
    }

    /**
     * llamado inicialisar campos
     * obtener setting
     * valores
     */
    private void dashboard() {
        // Order matters: views must be bound and the stored responses loaded into the activity
        // before setValuesFiled reads them.
        dashboardInitParameters();
        getConfiguration();
        setValuesFiled();
    }

    /**
     * inicialisars parametros dashboard
     */
    private void dashboardInitParameters() {
        tv_card_number_dashboard = (TextView) view.findViewById(R.id.tv_card_number_dashboard);
        tv_cardholder_dashboard = (TextView) view.findViewById(R.id.tv_cardholder_dashboard);
        tv_last_access = (TextView) view.findViewById(R.id.tv_last_access);
        tv_date_balance = (TextView) view.findViewById(R.id.tv_date_balance);
        tv_available_balance_dashboard = (TextView) view.findViewById(R.id.tv_available_balance_dashboard);

    }

    /**
     * consultar valores de responses guardadaos
     */
    private void getConfiguration() {
        // Both stored responses are copied into fields of the activity, which the rest of this
        // fragment and the refresh task read.
        baseGBM.statusByCardResponse = SettingsDataBase.getStatusByCard(getContext());
        baseGBM.balanceTransactionsResponse = SettingsDataBase.getBalanceTransactions(getContext());
    }

    /**
     * agrega valores a los TextView
     * verificar el estatus de la tarjeta
     */

    private void setValuesFiled() {
        // Masks the activity's card number and spaces it in groups of 4 for display.
        tv_card_number_dashboard.setText(Utils.addPadding(" ", Utils.maskCard(baseGBM.cardNumber), 4));
        tv_cardholder_dashboard.setText(baseGBM.statusByCardResponse.getCard().getPerson().getDenomination());
        tv_last_access.setText(baseGBM.statusByCardResponse.getAttention().getStart());

        // Three balance cases depend on state code "01", which also selects the active card image
        // below. Code "01" with no amount opens an error dialog that cannot be cancelled, and its
        // OK button closes the whole task through finishAffinity. Any other code with no amount
        // shows 0.00 and the locked message. Otherwise the amount is formatted as currency with
        // Locale.CANADA.
        if (baseGBM.statusByCardResponse.getCard().getState().getCode().equals("01") && baseGBM.balanceTransactionsResponse.getAvailableConsumptions() == null) {
            AlertDialog.Builder alertDialog = new AlertDialog.Builder(getContext());
            alertDialog.setTitle("Error");
            alertDialog.setMessage(getResources().getString(R.string.msg_error_processing));
            alertDialog.setCancelable(false);
            alertDialog.setPositiveButton(getResources().getString(R.string.msg_btnOK), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialogInterface, int i) {
                    getActivity().finishAffinity();
                }
            });
            alertDialog.show();
        } else if (!baseGBM.statusByCardResponse.getCard().getState().getCode().equals("01") && baseGBM.balanceTransactionsResponse.getAvailableConsumptions() == null) {
            tv_available_balance_dashboard.setText("0.00");
            auxiliar.messageErr(getResources().getString(R.string.msg_card_locked));
        } else {
            tv_available_balance_dashboard.setText(Auxiliar.formatCurrency(baseGBM.balanceTransactionsResponse.getAvailableConsumptions().toString(), Locale.CANADA));
        }

        // The card image and lock message depend only on the state code, apart from the balance
        // case chosen above.
        if (baseGBM.statusByCardResponse.getCard().getState().getCode().equals("01")) {
            iv_card_dashboard.setImageResource(R.drawable.card_avanta);
        } else {
            iv_card_dashboard.setImageResource(R.drawable.card_disable);
            auxiliar.messageErr(getResources().getString(R.string.msg_card_locked));
        }

        tv_date_balance.setText(dateFormat.format(date));
    }

    private void refreshParameters() {
        // A new task is built each time, since an AsyncTask instance can only be executed once.
        RefreshBalance task = new RefreshBalance();
        task.execute(buildParametersRefreshBalance());
    }

    /**
     * Se llena la estrucutura para enviar la solicitud
     */

    private Map<String, String> buildParametersRefreshBalance() {
        // Writes the stored sequence number into the activity's shared parameter map and returns
        // that same map, so the value stays there for later requests.
        baseGBM.parameters.put("P_TRANSACTION_SECUENCE", SettingsDataBase.getSecuenceNumber(getActivity()));
        return baseGBM.parameters;
    }

    /**
     * implementa interfase
     */

    @Override
    public void eventRefresh() {
        // Called by DetailContent when its list is pulled to refresh.
        refreshParameters();
    }





    /**
     * Se compara el estado de la tarjeta y se cambia la imagen
     * @param state
     */

    public void refreshCard(String state){
        // Same "01" test as setValuesFiled, but with a different pair of images; state must not be
        // null.
        if (state.equals("01")) {
            iv_card_dashboard.setImageResource(R.drawable.card_enabled);
        } else {
            iv_card_dashboard.setImageResource(R.drawable.card_disabled);
        }
    }
    /**
     * inics proceso en segundo plano
     * actualizar saldo
     */

    private class RefreshBalance extends AsyncTask<Map<String, String>, Void, Response> {
        /**
         * Built with the fragment's activity when the task is constructed, so the task must be
         * created while the fragment is attached.
         */
        private final ProgressDialog dialog = new ProgressDialog(getActivity());

        /**
         * invocar dialogo
         */

        @Override
        protected void onPreExecute() {
            // Published before the request starts so onDestroyView can reach this task and its
            // dialog.
            refreshTask = this;
            this.dialog.setMessage(getResources().getString(R.string.dlg_refresh_parameters));
            this.dialog.setCancelable(false);
            this.dialog.show();
        }

        /**
         * hacer actualizacion saldo
         * crear respond
         * @param params
         * @return
         */

        @Override
        protected Response doInBackground(Map<String, String>... params) {
            Response response;
            try {
                // Runs on a background thread; the only map passed is the one from
                // buildParametersRefreshBalance.
                response = baseGBM.gbmConnector(getActivity()).getBalanceTransactions(params[0]);
            } catch (final Exception e) {
                // Any failure becomes an unsuccessful Response with error code "-1" and the
                // exception's message, so onPostExecute always has something to report.
                e.printStackTrace();
                response = new Response();
                response.setSuccess(false);
                response.setError(new com.prisatec.util.response.Error("-1", e.getMessage()));
            }

            return response;
        }

        /**
         * correr actualizacion
         */

        @Override
        protected void onPostExecute(final Response response) {
            if (this.dialog != null && this.dialog.isShowing()) {
                this.dialog.dismiss();
            }
            if (response.isSuccess()) {
                // The answer is saved and then read back, so the activity holds the same stored
                // form that the dashboard loads at start.
                SettingsDataBase.saveBalanceTransactions(getActivity(), response.getBalanceTransactionsResponse());
                baseGBM.balanceTransactionsResponse = SettingsDataBase.getBalanceTransactions(getActivity());
                // A locked card's answer may carry no balance; setValuesFiled shows that case.
                if (baseGBM.balanceTransactionsResponse.getAvailableConsumptions() != null)
                    tv_available_balance_dashboard.setText(Auxiliar.formatCurrency(baseGBM.balanceTransactionsResponse.getAvailableConsumptions().toString(), Locale.CANADA));
                // Redraws every field, including the state-based image and messages, from the
                // refreshed data.
                setValuesFiled();
                // Assumes MainHome is the first fragment in the manager; its transactions replace
                // the list shown by detailContent.
                MainHome mainHome = (MainHome) getFragmentManager().getFragments().get(0);
                detailContent.refreshList(mainHome.getListTransactions());
            } else {
                // Shows the error message of a failed request, including the one built in
                // doInBackground.
                auxiliar.messageErr(response.getError().getMessage());
            }
        }
    }
}
