/*
 * Confirms and carries out a phone recharge for the service, company and amount passed in as
 * arguments. The user types the number twice, and sendRecharge accepts it only when both copies
 * have 10 characters and match; it then asks for confirmation in a dialog. Confirming runs
 * ExecuteSendRechargeTAE, which sends the recharge request off the main thread. On success it
 * keeps the authorization number and starts TransferCardToCardTask with card-to-card parameters
 * written into the activity's shared map. The screen moves to OperationComplete only when that
 * transfer also succeeds. Both tasks record themselves so that onDestroyView can cancel them and
 * close their dialogs.
 */
package mx.solvaria.walletuilib.module.fragments.rechargeTAE;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.prisatec.util.response.Response;
import com.evtavia.RequestRechargeTAE;
import com.evtavia.ResponseServiceRechargeTAE;
import com.evtavia.base.RequestBase;

import java.math.BigDecimal;
import java.util.Map;

import mx.com.quiin.contactpicker.Contact;
import mx.com.quiin.contactpicker.interfaces.ContactSelectionListener;
import mx.solvaria.walletuilib.R;
import mx.solvaria.walletuilib.module.activitys.BaseGBM;
import mx.solvaria.walletuilib.module.fragments.OperationComplete;
import mx.solvaria.walletuilib.module.util.Auxiliar;
import mx.solvaria.walletuilib.module.util.SettingsDataBase;

/**
 * The host activity must be a BaseGBM, since it supplies the connector, the shared parameter map
 * and the back-press and contact callbacks.
 */
public class RechargeTAE extends Fragment implements ContactSelectionListener, BaseGBM.OnActivityResultListener, BaseGBM.OnBackPressedListener {

    private static final String TAG = "RechargeTAE";

    private BaseGBM baseGBM;
    private Auxiliar auxiliar;
    /**
     * Written by whichever task last ran in the background. Each task also returns it to its own
     * onPostExecute.
     */
    private Response response;
    private ImageView logo;
    private TextView company;
    private EditText numeroTelefono;
    private EditText confirmaTelefono;
    private EditText amountSelected;
    private Button btnConfirmar;
    private ImageButton btnContact;
    private String numTelefonico;
    private String confTelefonico;
    /**
     * Set from the recharge task's result and read later, when the transfer task succeeds, so it
     * carries data from the first step to the second.
     */
    private String numeroAutorizacion;
    private String amountRecharge;
    private String companyName;
    private String idService;
    /**
     * Each is set in its task's onPreExecute, so it stays null until that task actually starts.
     * onDestroyView uses them to cancel and dismiss.
     */
    private ExecuteSendRechargeTAE rechargeTask;
    private TransferCardToCardTask transferTask;


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_recharge_tae, container, false);
        logo = view.findViewById(R.id.iv_logo);
        company = view.findViewById(R.id.tv_company_name);
        numeroTelefono = view.findViewById(R.id.numeroRecargatae);
        confirmaTelefono = view.findViewById(R.id.confirmaNumero);
        amountSelected = view.findViewById(R.id.et_amount);
        btnConfirmar = view.findViewById(R.id.btn_transf);
        btnContact = view.findViewById(R.id.btn_contacts);

        baseGBM = (BaseGBM) getActivity();
        baseGBM.setOnBackPressedListener(this);
        auxiliar = new Auxiliar(getActivity());
        baseGBM.setOnActivityResult(this);
        eventosEditText();

        btnContact.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                ((BaseGBM) getActivity()).launchContactPicker(view);
            }
        });

        btnConfirmar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                sendRecharge();
            }
        });

        // Without arguments, idService, companyName and amountRecharge stay null and the amount
        // field stays editable.
        if (getArguments()!=null){
            idService = getArguments().getString("ID_SERVICE");
            companyName =  getArguments().getString("COMPANY_NAME");
            company.setText(getArguments().getString("COMPANY_NAME"));
            amountRecharge = getArguments().getString("AMOUNT_RECHARGE_TAE");
            amountSelected.setText(getArguments().getString("AMOUNT_RECHARGE_TAE"));
            // The amount comes only from the arguments. Disabling the field keeps the shown value
            // equal to amountRecharge, which is the value that is sent.
            amountSelected.setEnabled(false);
        }

        return view;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
    }

    @Override
    public void onDestroyView() {
        // cancel(false) lets a running request finish, but AsyncTask then skips onPostExecute, so
        // no result reaches a fragment whose views are gone. The dialog is dismissed here because
        // that callback will not do it.
        if (rechargeTask != null) {
            rechargeTask.cancel(false);
            rechargeTask.dialog.dismiss();
            rechargeTask = null;
        }
        if (transferTask != null) {
            transferTask.cancel(false);
            transferTask.dialog.dismiss();
            transferTask = null;
        }
        super.onDestroyView();
    }

    @Override
    public void onDetach() {
        super.onDetach();
    }

    private void eventosEditText(){
        numeroTelefono.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {}

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {}

            @Override
            public void afterTextChanged(Editable editable) {
                // Exactly 10 characters moves focus to the confirmation field. Fewer shows the
                // digit-count error, and more than 10 changes nothing.
                if (editable.length() == 10) {
                    confirmaTelefono.requestFocus();
                }else if (editable.length() < 10) {
                    numeroTelefono.setError(getResources().getString(R.string.msg_error_number_max_digits));
                }
            }
        });

        confirmaTelefono.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {}

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {}

            @Override
            public void afterTextChanged(Editable editable) {
                // At 10 characters the two fields are compared: a match hides the keyboard, and a
                // mismatch marks the confirmation field. Fewer than 10 shows the digit-count
                // error.
                if (editable.length() == 10) {
                    if (numeroTelefono.getText().toString().equals(confirmaTelefono.getText().toString())) {
                        InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
                        imm.hideSoftInputFromWindow(confirmaTelefono.getWindowToken(), 0);
                    } else {
                        confirmaTelefono.setError(getResources().getString(R.string.msg_error_number_not_match));
                    }
                }  else if (editable.length() < 10) {
                    confirmaTelefono.setError(getResources().getString(R.string.msg_error_number_max_digits));
                }
            }
        });
    }

    private void sendRecharge(){
        numTelefonico = numeroTelefono.getText().toString();
        confTelefonico = confirmaTelefono.getText().toString();
        // Length and equality are checked again here because the watchers only show errors and do
        // not block the button. For example, "5512345678" typed twice passes, while a 9-digit pair
        // fails.
        if (numeroTelefono.length() == 10 && confirmaTelefono.length() == 10 && numTelefonico.equals(confTelefonico)) {
            AlertDialog.Builder confirmRecharge = new AlertDialog.Builder(getActivity());
            confirmRecharge.setTitle(getResources().getString(R.string.title_important));
            // The message is built from three string resources, with the amount, the number and
            // the company inserted between them.
            confirmRecharge.setMessage(getResources().getString(R.string.msg_confirm_recharge_part_one)
                    + amountRecharge + getResources().getString(R.string.msg_confirm_recharge_part_two)
                    + numTelefonico + getResources().getString(R.string.msg_confirm_recharge_part_three)
                    + companyName);
            confirmRecharge.setCancelable(false);
            confirmRecharge.setPositiveButton(getResources().getString(R.string.confirm), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int i) {
                    // A new task is created on each confirmation because an AsyncTask instance can
                    // run only once. It is given no parameters and reads the fragment's fields
                    // instead.
                    new ExecuteSendRechargeTAE().execute();
                }
            });
            confirmRecharge.setNegativeButton(getResources().getString(R.string.msg_btnCancel), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                }
            });
            confirmRecharge.show();
        } else {
           // The same not-match message is shown for a wrong length as for differing numbers.
           auxiliar.messageErr(getResources().getString(R.string.msg_error_number_not_match));
        }
    }

    @Override
    public void onContactSelected(Contact contact, String number) {

    }

    @Override
    public void onContactDeselected(Contact contact, String number) {

    }

    @Override
    public void onSelectedContact(String name, String number) {
        numeroTelefono.setText(number);
    }

    @Override
    public void doBack() {
        getActivity().getSupportFragmentManager().popBackStack();
    }

    private class ExecuteSendRechargeTAE extends AsyncTask<RequestBase, Void, Response> {

        /**
         * Created when the task is constructed, which happens on the main thread inside the
         * dialog's click handler.
         */
        final ProgressDialog dialog = new ProgressDialog(getActivity());

        @Override
        protected void onPreExecute() {
            Log.d(TAG, "== ExecuteSendRechargeTAE.onPreExecute() ==");
            // Recording the task lets onDestroyView cancel it and close this dialog.
            rechargeTask = this;
            dialog.setMessage(getResources().getString(R.string.dlg_recharge));
            dialog.setCancelable(false);
            dialog.setTitle(getResources().getString(R.string.title_important));
            dialog.show();
        }

        @Override
        protected Response doInBackground(RequestBase... requestBases) {
            Log.d(TAG, "== ExecuteSendRechargeTAE.doInBackground() ==");
            RequestRechargeTAE requestRechargeTAE = new RequestRechargeTAE();
            requestRechargeTAE.setContrasena("YOUR_WS_PASSWORD");
            requestRechargeTAE.setUsuario("YOUR_WS_USER");
            requestRechargeTAE.setNumero(numTelefonico);
            requestRechargeTAE.setIsEnturaNumSeri(true);
            requestRechargeTAE.setAmount(new BigDecimal(amountRecharge));
            requestRechargeTAE.setIdServicio(idService);

            // Any exception from the connector becomes a failed Response with code "-1" and the
            // exception's message, so onPostExecute handles errors through the same path as a
            // failed reply.
            try{
                response = baseGBM.gbmConnector(getActivity()).sendRechargeTAE(requestRechargeTAE);
            }catch (Exception ex){
                ex.printStackTrace();
                response = new Response();
                response.setSuccess(false);
                response.setError(new com.prisatec.util.response.Error("-1", ex.getMessage()));
            }

            return response;
        }

        @Override
        protected void onPostExecute(Response response) {
            if (dialog.isShowing()) {
                dialog.dismiss();
            }

            // The transfer starts only after the recharge succeeds. The authorization number is
            // parsed from the response's JSON content and kept in a field because
            // TransferCardToCardTask needs it once its own request has finished.
            if (response.isSuccess()) {
                numeroAutorizacion = ((ResponseServiceRechargeTAE) new ResponseServiceRechargeTAE().fromJSON(
                        response.getContentResponseBase(), ResponseServiceRechargeTAE.class)).getNumeroAutorizacion();
                TransferCardToCardTask transferCardToCardTask = new TransferCardToCardTask();
                transferCardToCardTask.execute(buildParametersCardToCard());
            }else{
                auxiliar.messageErr(response.getError().getMessage());
            }
        }
    }

    private void initFragmentOperationSucefull(String typeOperation, String numeroAutorizacion){
        // Replaces frm_down with OperationComplete and adds the change to the back stack.
        // TYPE_OPERATION_POS tells that screen which kind of operation finished.
        FragmentTransaction fragmentManager = getFragmentManager().beginTransaction();
        Bundle parameters = new Bundle();
        parameters.putString("TYPE_OPERATION_POS", typeOperation);
        parameters.putString("AUTHORIZATION_NUMBER", numeroAutorizacion);
        OperationComplete operationComplete = new OperationComplete();
        operationComplete.setArguments(parameters);
        fragmentManager.replace(R.id.frm_down, operationComplete, "Detail Content UP").addToBackStack(null);
        fragmentManager.commit();
    }

    private Map<String, String> buildParametersCardToCard(){

        // Entries are written into the activity's own parameters map and that same map is
        // returned, so any keys already in it are sent as well.
        baseGBM.parameters.put("P_TRANSACTION_SECUENCE", SettingsDataBase.getSecuenceNumber(getActivity()));
        baseGBM.parameters.put("P_CARD_NUMBER", SettingsDataBase.getCardSynonymous(getActivity()));
        baseGBM.parameters.put("P_DESTINATION_CARD", "+5490000000000");
        // The concept text joins the company and the amount: company "X" with amount "50" gives
        // "Recarga X $ 50". BigDecimal keeps the written scale, so "50.00" stays "50.00".
        baseGBM.parameters.put("P_CONCEPT","Recarga "+companyName+" $ "+new BigDecimal(amountRecharge));
        baseGBM.parameters.put("P_AMOUNT", amountRecharge);

        return baseGBM.parameters;
    }

    private class TransferCardToCardTask extends AsyncTask<Map<String, String>, Void, Response> {
        private final ProgressDialog dialog = new ProgressDialog(getActivity());

        @Override
        protected void onPreExecute() {
            // Recorded like the recharge task so that onDestroyView can cancel it and dismiss its
            // dialog.
            transferTask = this;
            dialog.setMessage(getResources().getString(R.string.dlg_transfer_card_to_card));
            dialog.setCancelable(false);
            dialog.show();
        }

        @Override
        protected Response doInBackground(Map<String, String>... params) {
            try {
                // params[0] is the map from buildParametersCardToCard. Failures become a Response
                // with code "-1", as in the recharge task.
                response = ((BaseGBM) getActivity()).gbmConnector(getActivity()).cardToCard(params[0]);
            } catch (Exception ex) {
                ex.printStackTrace();
                response = new Response();
                response.setSuccess(false);
                response.setError(new com.prisatec.util.response.Error("-1", ex.getMessage()));
            }
            return response;
        }

        @Override
        protected void onPostExecute(Response response) {
            if (dialog != null && dialog.isShowing()) {
                dialog.dismiss();
            }
            // Success shows a toast and opens the completion screen with the authorization number
            // kept from the recharge. Failure shows the error through the activity's Auxiliar.
            if (response.isSuccess()) {
                Toast.makeText(getActivity(),"PERFECTO",Toast.LENGTH_LONG).show();
                initFragmentOperationSucefull("OPERATION_RECHARGE", numeroAutorizacion);
            } else {
                ((BaseGBM)getActivity()).auxiliar.messageErr(response.getError().getMessage());
            }
        }
    }
}
