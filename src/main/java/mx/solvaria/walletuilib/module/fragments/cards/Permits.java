/*
 * Shows a card on/off switch and five permit switches and keeps them in step with a remote service
 * through two background tasks. Building the view reads the stored card status, sets the card
 * switch and layout from it, and sends a status-marca request in mode "F" whose answer sets the
 * permit switches. Flipping the card switch sends a state change. Saving with the card on sends
 * the switch flags in mode "V", and saving with it off opens a confirmation fragment. Each request
 * is built from this fragment's fields, written into the host activity's shared parameter map.
 */
package mx.solvaria.walletuilib.module.fragments.cards;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.constraint.ConstraintLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.Switch;
import android.widget.TextView;

import com.prisatec.util.response.Response;

import java.util.Map;

import mx.solvaria.walletuilib.R;
import mx.solvaria.walletuilib.module.activitys.BaseGBM;
import mx.solvaria.walletuilib.module.fragments.CardBalance;
import mx.solvaria.walletuilib.module.util.Auxiliar;
import mx.solvaria.walletuilib.module.util.SettingsDataBase;

/**
 * Create Fragment for show the status of card
 */
public class Permits extends Fragment {
    private static final String TAG = Permits.class.getSimpleName();

    private ConstraintLayout ctr_layout_permits, ctr_layout_dashboard;
    private Switch sw_card, sw_atm, sw_merchant, sw_trip, sw_ecommerce, sw_moto;
    private Button btn_save_permits;
    private TextView tv_info_lock_card, tv_daily_balance, tv_daily_transactions;
    /**
     * Only "F" or "V" once the view is built, and sent as P_IS_CHANGE. In
     * GetandChangeStatusMarcas, "F" applies the answer to the switches and "V" only reports a
     * saved configuration.
     */
    private String operationType;
    /**
     * Sent as P_NEW_STATE. This class sets it to "01" when the card switch is on and "28" when it
     * is off, and setControlValues picks the layout from it.
     */
    protected String codeStatusCard;
    /**
     * Each flag is "1" or "0" and mirrors its switch only after getStatusMarcas runs, so requests
     * sent before any save carry "1" for every permit.
     */
    private String flagAtm = "1";
    private String flagMerchant = "1";
    private String flagTrip = "1";
    private String flagEcommerce = "1";
    private String flagMoto = "1";
    private String dailyAmount = "";
    private String dailyTransactions = "";
    private Auxiliar auxiliar;
    private BaseGBM baseGBM;
    private CardBalance cardBalance;
    /**
     * Set by each task in onPreExecute, so only the latest task of each kind is held for
     * onDestroyView to cancel.
     */
    private GetandChangeStatusMarcas marcasTask;
    private ChangeStatusCard statusTask;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            dailyAmount = getArguments().getString("DAILY_AMOUNT");
            dailyTransactions = getArguments().getString("DAILY_TRANSACTIONS");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_permits, container, false);
        ctr_layout_permits = view.findViewById(R.id.ctr_layout_permits);
        ctr_layout_dashboard = view.findViewById(R.id.ctr_layout_dashboard);
        sw_card = view.findViewById(R.id.sw_card);
        sw_atm = view.findViewById(R.id.sw_atm);
        sw_merchant = view.findViewById(R.id.sw_merchant);
        sw_trip = view.findViewById(R.id.sw_trip);
        sw_ecommerce = view.findViewById(R.id.sw_ecommerce);
        sw_moto = view.findViewById(R.id.sw_moto);
        tv_info_lock_card = view.findViewById(R.id.tv_info_lock_card);
        btn_save_permits = view.findViewById(R.id.btn_save_permits);
        tv_daily_balance = view.findViewById(R.id.tv_daily_balance);
        tv_daily_transactions = view.findViewById(R.id.tv_daily_transactions);
        auxiliar = new Auxiliar(getActivity());
        // The host activity must be a BaseGBM, or this cast fails; its status cache, connector and
        // parameter map are used throughout.
        baseGBM = ((BaseGBM)getActivity());
        // A CardBalance tagged "Balance UP" must already be in this fragment manager, since
        // setControlParameters calls refreshCard on it at once.
        cardBalance = (CardBalance) getFragmentManager().findFragmentByTag("Balance UP");
        setControlParameters();
        return view;
    }

    private void setControlParameters(){
        // Reloads the saved status into the activity's cache, the same object ChangeStatusCard
        // later updates and saves back.
        baseGBM.statusByCardResponse = SettingsDataBase.getStatusByCard(getContext());
        // Only "01" counts as on; any other stored code shows the switch off and is handled as
        // "28".
        if (baseGBM.statusByCardResponse.getCard().getState().getCode().equals("01")){
            sw_card.setChecked(true);
            codeStatusCard = "01";
        } else {
            sw_card.setChecked(false);
            codeStatusCard = "28";
        }
        cardBalance.refreshCard(codeStatusCard);
        setControlValues();
        // A click listener rather than the checked-change one, so setChecked calls made in code,
        // such as the rollback in ChangeStatusCard, send no request. By the time onClick runs, the
        // switch already shows its new state.
        sw_card.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Turning the card on leaves operationType as the last call set it, so P_IS_CHANGE
                // carries that earlier "F" or "V".
                if (sw_card.isChecked()){
                    codeStatusCard = "01";
                } else {
                    codeStatusCard = "28";
                    operationType = "V";
                }
                new ChangeStatusCard().execute(buildParametersChangeStatus());
            }
        });
        sw_card.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
            }
        });
        btn_save_permits.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // With the card off, the button reads as a theft report and leads to ConfirmBlock
                // without sending a request.
                if (sw_card.isChecked()){
                    // The flags must be read before buildParametersChangeStatus copies them. That
                    // happens when the execute argument is evaluated, before the task starts.
                    getStatusMarcas();
                    operationType = "V";
                    new GetandChangeStatusMarcas().execute(buildParametersChangeStatus());
                } else {
                    codeStatusCard = "28";
                    operationType = "F";
                    initConfirmBlock();
                }
            }
        });
        // Default mode: a status-marca response is applied to the switches unless a save has set
        // "V". The switches start from the permits that the server holds.
        operationType = "F";
        new GetandChangeStatusMarcas().execute(buildParametersChangeStatus());
        tv_daily_balance.setText(dailyAmount);
        tv_daily_transactions.setText(dailyTransactions);
    }

    /**
     * Writes "1" for a checked switch and "0" otherwise. This includes switches disabled by
     * setStatusMarcas, which keep their last checked state.
     */
    private void getStatusMarcas(){

        if (sw_atm.isChecked()){
            flagAtm = "1";
        } else {
            flagAtm = "0";
        }

        if (sw_merchant.isChecked()){
            flagMerchant = "1";
        } else {
            flagMerchant = "0";
        }

        if (sw_trip.isChecked()){
            flagTrip = "1";
        } else {
            flagTrip = "0";
        }

        if (sw_ecommerce.isChecked()){
            flagEcommerce = "1";
        } else {
            flagEcommerce = "0";
        }

        if (sw_moto.isChecked()){
            flagMoto = "1";
        } else {
            flagMoto = "0";
        }

    }

    /**
     * Maps atm to the ATM switch, pos to merchant, exterior to trip, ecomerce to e-commerce and
     * telefonica to moto. "0" unchecks, "1" checks, and "N" disables the switch but leaves its
     * check as it was. Any other value leaves the switch untouched, nothing here enables a switch
     * again, and a null field throws a NullPointerException.
     */
    private void setStatusMarcas(Response response){
        if(response.getMarcaResponse().getMarca().getAtm().equals("0")){
            sw_atm.setChecked(false);
        } else if (response.getMarcaResponse().getMarca().getAtm().equals("1")){
            sw_atm.setChecked(true);
        } else if(response.getMarcaResponse().getMarca().getAtm().equals("N")){
            sw_atm.setEnabled(false);
        }
        if (response.getMarcaResponse().getMarca().getPos().equals("0")){
            sw_merchant.setChecked(false);
        } else if (response.getMarcaResponse().getMarca().getPos().equals("1")){
            sw_merchant.setChecked(true);
        } else if (response.getMarcaResponse().getMarca().getPos().equals("N")){
            sw_merchant.setEnabled(false);
        }
        if (response.getMarcaResponse().getMarca().getExterior().equals("0")){
            sw_trip.setChecked(false);
        }else if (response.getMarcaResponse().getMarca().getExterior().equals("1")){
            sw_trip.setChecked(true);
        }else if (response.getMarcaResponse().getMarca().getExterior().equals("N")){
            sw_trip.setEnabled(false);
        }
        if (response.getMarcaResponse().getMarca().getEcomerce().equals("0")){
            sw_ecommerce.setChecked(false);
        }else if (response.getMarcaResponse().getMarca().getEcomerce().equals("1")){
            sw_ecommerce.setChecked(true);
        }else if (response.getMarcaResponse().getMarca().getEcomerce().equals("N")){
            sw_ecommerce.setEnabled(false);
        }
        if (response.getMarcaResponse().getMarca().getTelefonica().equals("0")){
            sw_moto.setChecked(false);
        }else if (response.getMarcaResponse().getMarca().getTelefonica().equals("1")){
            sw_moto.setChecked(true);
        }else if (response.getMarcaResponse().getMarca().getTelefonica().equals("N")){
            sw_moto.setEnabled(false);
        }
    }

    /**
     * Replaces what frm_down holds with ConfirmBlock and adds the step to the back stack, so Back
     * returns here. The bundle it passes is empty.
     */
    private void initConfirmBlock(){
        Log.d(TAG, "== initConfirmBlock() ==");
        FragmentTransaction transaction = getFragmentManager().beginTransaction();
        Bundle bundle = new Bundle();
        ConfirmBlock fragment3 = new ConfirmBlock();
        fragment3.setArguments(bundle);
        transaction.replace(R.id.frm_down, fragment3, "Fragment One");
        transaction.addToBackStack(null);
        transaction.commit();
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
    }

    @Override
    public void onDestroyView() {
        // cancel(false) lets a running request finish but skips onPostExecute, so no result
        // reaches views that are gone. The dialog is closed here instead.
        if (marcasTask != null) {
            marcasTask.cancel(false);
            marcasTask.dialog.dismiss();
            marcasTask = null;
        }
        if (statusTask != null) {
            statusTask.cancel(false);
            statusTask.dialog.dismiss();
            statusTask = null;
        }
        super.onDestroyView();
    }

    @Override
    public void onDetach() {
        super.onDetach();
    }

    //Task background
    public class ChangeStatusCard extends AsyncTask<Map<String, String>, Void, Response> {
        /**
         * Built from the fragment's context when the task is created. It cannot be cancelled by
         * the user, so the screen stays blocked until the answer arrives or onDestroyView runs.
         */
        private final ProgressDialog dialog = new ProgressDialog(getContext());


        @Override
        protected void onPreExecute() {
            statusTask = this;
            this.dialog.setMessage(getResources().getString(R.string.dlg_refresh_parameters));
            this.dialog.setCancelable(false);
            this.dialog.show();
        }

        @Override
        protected Response doInBackground(Map<String, String>... maps) {

            Response response;
            try {
                // Any exception becomes a failed Response with code "-1" and the exception
                // message, which onPostExecute handles like any other failure.
                response = baseGBM.gbmConnector(getContext())
                        .changeStatusByCard(maps[0]);
            } catch (Exception e) {
                e.printStackTrace();
                response = new Response();
                response.setSuccess(false);
                response.setError(new com.prisatec.util.response.Error("-1", e.getMessage()));
            }

            return response;
        }

        @Override
        protected void onPostExecute(Response response) {
            if (dialog != null && dialog.isShowing()) {
                dialog.dismiss();
            }
            if (response.isSuccess()){
                // Stores the accepted code in the cached status and saves it, so the next
                // setControlParameters starts from it. A "21" code then skips the layout update.
                baseGBM.statusByCardResponse.getCard().getState().setCode(codeStatusCard);
                SettingsDataBase.saveStatusByCard(getContext(), baseGBM.statusByCardResponse);
                if (!codeStatusCard.equals("21"))
                    setControlValues();
            } else {
                auxiliar.messageErr(response.getError().getMessage());
                // The click already flipped the switch, so flipping it again restores the state
                // from before the click. setChecked does not fire the click listener, so no second
                // request is sent.
                if (sw_card.isChecked()){
                    sw_card.setChecked(false);
                } else {
                    sw_card.setChecked(true);
                }
            }
        }
    }

    public class GetandChangeStatusMarcas extends AsyncTask<Map<String, String>, Void, Response> {
        private final ProgressDialog dialog = new ProgressDialog(getContext());


        @Override
        protected void onPreExecute() {
            marcasTask = this;
            this.dialog.setMessage(getResources().getString(R.string.dlg_refresh_parameters));
            this.dialog.setCancelable(false);
            this.dialog.show();
        }

        @Override
        protected Response doInBackground(Map<String, String>... maps) {

            Response response;
            try {
                response = baseGBM.gbmConnector(getContext())
                        .statusMarca(maps[0]);
            } catch (Exception e) {
                e.printStackTrace();
                response = new Response();
                response.setSuccess(false);
                response.setError(new com.prisatec.util.response.Error("-1", e.getMessage()));
            }

            return response;
        }

        @Override
        protected void onPostExecute(Response response) {
            if (dialog != null && dialog.isShowing()) {
                dialog.dismiss();
            }

            // operationType is only ever "F" or "V" here, so the last branch is reached only when
            // the request fails.
            if (response.isSuccess() && operationType.equals("F")){
                setStatusMarcas(response);
            } else if (response.isSuccess() && operationType.equals("V")){
                auxiliar.messageOK(getResources().getString(R.string.save_config_success));
            } else {
                auxiliar.messageErr(response.getError().getMessage());
            }
        }
    }

    /**
     * Writes the seven request fields into the activity's shared map and returns that map itself,
     * so any other entries already in it go out too. Example: saving with the card on ("01") and
     * only ATM off sends P_IS_CHANGE "V", P_NEW_STATE "01", P_ATM "0" and "1" for the other four
     * permits.
     */
    public Map<String, String> buildParametersChangeStatus(){
        baseGBM.parameters.put("P_IS_CHANGE",operationType);
        baseGBM.parameters.put("P_NEW_STATE",codeStatusCard);
        baseGBM.parameters.put("P_EXTERIOR",flagTrip);
        baseGBM.parameters.put("P_ATM",flagAtm);
        baseGBM.parameters.put("P_POS",flagMerchant);
        baseGBM.parameters.put("P_ECOMERCE",flagEcommerce);
        baseGBM.parameters.put("P_TELEFONICA",flagMoto);
        return baseGBM.parameters;
    }

    public void setControlValues(){
        // "01" shows the dashboard and the button that saves the permits. "28" shows the lock
        // notice and turns the button into the theft report. Other codes change nothing.
        if (codeStatusCard.equals("01")){
            ctr_layout_dashboard.setVisibility(View.VISIBLE);
            tv_info_lock_card.setVisibility(View.GONE);
            btn_save_permits.setVisibility(View.VISIBLE);
            btn_save_permits.setBackground(getResources().getDrawable(R.drawable.animation_btn_general_green));
            btn_save_permits.setText("GUARDAR CONFIGURACION");
            // Passes the code to the balance fragment so both views show the same card state.
            cardBalance.refreshCard(codeStatusCard);
        }else if(codeStatusCard.equals("28")){
            ctr_layout_dashboard.setVisibility(View.GONE);
            tv_info_lock_card.setVisibility(View.VISIBLE);
            btn_save_permits.setVisibility(View.VISIBLE);
            btn_save_permits.setBackground(getResources().getDrawable(R.drawable.animation_btn_general_red));
            btn_save_permits.setText(getResources().getString(R.string.report_theft));
            cardBalance.refreshCard(codeStatusCard);
        }
    }
}
