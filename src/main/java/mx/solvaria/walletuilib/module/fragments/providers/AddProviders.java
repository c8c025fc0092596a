/*
 * Form for registering a contact with an alias plus a card number and/or a phone with area code. A
 * tap on the schedule button validates the fields, writes them into the host activity's shared
 * parameter map and runs AddProviderTask. That task calls registerContac off the main thread
 * behind a non-cancelable progress dialog. On success the fragment pops the back stack, and on
 * failure Auxiliar shows the error. onDestroyView cancels a pending task and closes its dialog.
 */
package mx.solvaria.walletuilib.module.fragments.providers;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.design.widget.TextInputEditText;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import com.prisatec.util.response.Response;

import java.util.Map;

import mx.solvaria.walletuilib.R;
import mx.solvaria.walletuilib.module.activitys.BaseGBM;
import mx.solvaria.walletuilib.module.util.Auxiliar;
import mx.solvaria.walletuilib.module.util.FourDigitCardFormatWatcher;

public class AddProviders extends Fragment implements BaseGBM.OnBackPressedListener{

    private static final String TAG = "AddProviders";

    private BaseGBM baseGBM;
    private TextInputEditText  et_tarjeta, et_nombre, et_numero, et_codigo_area;
    private Button btn_agendar, btn_cancel;

    // Variables Capturadas
    private String tarjeta,alias,telefono,codigoArea;
    private Auxiliar auxiliar;
    /**
     * Filled from buildAuthenticateMap in onCreateView; the request itself is sent with
     * baseGBM.parameters instead.
     */
    public Map<String,String> parameters;
    Response response = null;
    /**
     * Set by the task's onPreExecute and cleared in onDestroyView, so a task still showing its
     * dialog can be stopped when the view goes away.
     */
    private AddProviderTask registerTask;

    public AddProviders() {}

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_add_providers, container, false);
        btn_agendar        = (Button) view.findViewById(R.id.btn_agend_provider);
        btn_cancel         = (Button) view.findViewById(R.id.btn_cancel_provider);
        et_codigo_area     = (TextInputEditText) view.findViewById(R.id.et_code_area_provider);
        et_nombre          = (TextInputEditText) view.findViewById(R.id.et_name_provider);
        et_numero          = (TextInputEditText) view.findViewById(R.id.et_number_provider);
        et_tarjeta         = (TextInputEditText) view.findViewById(R.id.et_card_provider);
        baseGBM  = (BaseGBM)getActivity();
        auxiliar = new Auxiliar(getActivity());

        baseGBM.visibleMenuBack(true);
        baseGBM.setOnBackPressedListener(this);
        parameters = ((BaseGBM)getActivity()).buildAuthenticateMap(); //AUTHENTICATE

        events();
        return view;
    }

    private void events(){
        btn_agendar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Each valid tap starts a new task; the modal, non-cancelable progress dialog
                // covers the form while a request runs.
                if(validacion())
                    new AddProviderTask().execute(buildParameters());
            }
        });
        btn_cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                doBack();
            }
        });
        et_tarjeta.addTextChangedListener(new FourDigitCardFormatWatcher());
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
    }

    @Override
    public void onDestroyView() {
        // cancel(false) lets a running doInBackground finish but keeps onPostExecute from running,
        // so the dialog has to be dismissed here.
        if (registerTask != null) {
            registerTask.cancel(false);
            registerTask.dialog.dismiss();
            registerTask = null;
        }
        super.onDestroyView();
    }

    /**
     * Runs every check so that all errors show at once, and focus ends on the last field that
     * requested it. Example: alias X, phone 123, empty area code and empty card returns false with
     * an error on the area-code field.
     */
    private Boolean validacion(){
        Boolean isValid = true;
        alias      = et_nombre.getText().toString();
        codigoArea = et_codigo_area.getText().toString();
        telefono   = et_numero.getText().toString();
        tarjeta    = et_tarjeta.getText().toString();

        // matches("") is true only for an empty string, so a field holding only spaces passes.
        if(alias.matches("")){
            et_nombre.setError(getResources().getString(R.string.msgError_miss_name));
            et_nombre.requestFocus();
            isValid = false;
        }else{
            et_nombre.setError(null);
        }

        // With neither phone nor card, the alert is shown and the area-code check below is
        // skipped, so an earlier area-code error stays on screen.
        if (telefono.matches("") && tarjeta.matches("")) {
            isValid = false;
            showAlertMissPhoneAndCard();
        }

        // A phone number requires an area code
        if (!telefono.matches("") || !tarjeta.matches("")) {
            // A card alone needs no area code; for example, card filled and phone empty clears any
            // area-code error.
            if (!telefono.matches("") && codigoArea.matches("")) {
                isValid = false;
                et_codigo_area.setError(getResources().getString(R.string.msgError_miss_code));
                et_codigo_area.requestFocus();
            }else {
                et_codigo_area.setError(null);
            }
        }

        return isValid;
    }
    private void showAlertMissPhoneAndCard(){
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setMessage(getString(R.string.ingrese_numero_tarjeta))
                .setPositiveButton("Aceptar", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int id) {
                        return;
                    }
                });
        AlertDialog dialog = builder.create();
        dialog.show();
    }

    @Override
    public void doBack() {
        Log.d(TAG,"== doBack() ==");
        // getFragmentManager returns null once the fragment is detached.
        if(getFragmentManager() != null){
            getFragmentManager().popBackStack();
        }

    }

    /**
     * Writes into the activity's shared map after buildGenericParameters, so later readers of
     * baseGBM.parameters see these keys. The phone is the area code followed by the number, so 55
     * and 123 give 55123; P_TYPE_REGISTER is always empty.
     */
    private Map<String, String> buildParameters() {
        baseGBM.buildGenericParameters();
        baseGBM.parameters.put("P_CARD_NUMBER", et_tarjeta.getText().toString());
        baseGBM.parameters.put("P_NAME_ALIAS", et_nombre.getText().toString());
        baseGBM.parameters.put("P_TYPE_REGISTER", "");
        baseGBM.parameters.put("P_TELEPHONE", et_codigo_area.getText().toString() + et_numero.getText().toString());
        return baseGBM.parameters;
    }

    private class  AddProviderTask extends AsyncTask<Map<String, String>, Void, Response> {
        /**
         * Built with the activity when the task is created, before onPreExecute runs.
         */
        private final ProgressDialog dialog = new ProgressDialog(getActivity());
        @Override
        protected void onPreExecute() {
            registerTask = this;
            dialog.setMessage(getResources().getString(R.string.dlg_add_provider));
            dialog.setCancelable(false);
            dialog.show();
        }
        @Override
        protected Response doInBackground(final Map<String, String>... params) {
            try {
                // Any exception becomes a failed Response with error code -1 and the exception
                // message, so onPostExecute still receives a Response in that case.
                response =  ((BaseGBM)getActivity()).gbmConnector(getActivity()).registerContac(params[0]);

            } catch (Exception e) {
                e.printStackTrace();
                response = new Response();
                response.setSuccess(false);
                response.setError(new com.prisatec.util.response.Error("-1", e.getMessage()));
            }
            return response;
        }
        @Override
        protected void onPostExecute(final Response responseP) {
            if (dialog != null && dialog.isShowing()) {
                dialog.dismiss();
            }

            // Success closes the form by popping the back stack; failure leaves the form open for
            // another try.
            if (responseP.isSuccess()) {
                getFragmentManager().popBackStack();

            } else {
                auxiliar.messageErr(responseP.getError().getMessage());
            }
        }
    }
}
