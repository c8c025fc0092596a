/*
 * Collects an amount, reference, concept and remito for a payment to the provider passed in by
 * arguments, confirms it and sends a card-to-card transfer. The amount field uses a key listener
 * and a TextWatcher together: the key listener flags a delete before the text changes, and
 * afterTextChanged rebuilds the value so digits enter from the cents side. The transfer button
 * runs validate, then a confirmation dialog whose accept starts TransferCardToCardTask with
 * parameters written into the activity's shared map. On success this screen is replaced by
 * OperationComplete. The scanner icon opens CameraScanner after a camera permission check, and the
 * scanned text is appended to the reference field.
 */
package mx.solvaria.walletuilib.module.fragments.providers;

import android.Manifest;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.pm.PackageManager;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.support.design.widget.TextInputEditText;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.content.ContextCompat;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.prisatec.util.response.Response;

import java.text.DecimalFormat;
import java.util.Map;

import mx.solvaria.walletuilib.R;
import mx.solvaria.walletuilib.module.activitys.BaseGBM;
import mx.solvaria.walletuilib.module.fragments.OperationComplete;
import mx.solvaria.walletuilib.module.fragments.services.CameraScanner;
import mx.solvaria.walletuilib.module.util.Auxiliar;
import mx.solvaria.walletuilib.module.util.SettingsDataBase;

public class PayProviders extends Fragment implements CameraScanner.OnSetResult {

    private static final String TAG = PayProviders.class.getSimpleName();

    private BaseGBM baseGBM;
    private Auxiliar auxiliar;
    public Map<String, String> parameters;

    /** Las variables para utilizar en el codigo mas de 1 vez */
    private Button btn_cancelar, btn_transferir;
    private Dialog dialogAct;
    private EditText et_amount;
    private TextInputEditText et_reference, et_concept, et_remito;
    private ImageView im_scanner;
    private TextView tv_name;

    Response response = null;
    private TransferCardToCardTask transferTask;

    /**
     * nombre, valor and cardNumber come from the arguments; amount, concepto, referencia and
     * remito are filled by validate and the transfer click, then read when the transfer parameters
     * are built.
     */
    private String nombre, valor, amount, concepto, referencia, remito, cardNumber;

    /**
     * Tags the camera permission request so onRequestPermissionsResult can recognise its answer.
     */
    private static final int PERMISSION_REQUEST_CODE = 200;

    /**
     * Set by the key listener on a delete key press and read by afterTextChanged, which clears it
     * through resetVariables after every edit.
     */
    private Boolean bRightShift = false;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_pay_providers, container, false);

        /** Recibir los argumentos de las otras fragment. */
        if (getArguments() != null) {
            // A missing key leaves its field null, so the label would then end in "null".
            nombre = getArguments().getString("NOMBRE_PROVIDER");
            valor = getArguments().getString("VALOR_PROVIDER");
            cardNumber = getArguments().getString("CARD_NUMBER_PROVIDER");
        }


        // The host activity must be a BaseGBM; the casts here throw ClassCastException otherwise.
        parameters = ((BaseGBM) getActivity()).buildAuthenticateMap();
        auxiliar = new Auxiliar(getActivity());
        baseGBM = (BaseGBM) getActivity();
        baseGBM.visibleMenuBack(true);

        /** Para SCANEAR */
        im_scanner = (ImageView) view.findViewById(R.id.im_scanner);

        et_amount = (EditText) view.findViewById(R.id.et_amount_pay_provider);
        et_concept = (TextInputEditText) view.findViewById(R.id.et_concept);
        et_remito = (TextInputEditText) view.findViewById(R.id.et_remito);
        et_reference = (TextInputEditText) view.findViewById(R.id.et_reference);

        btn_cancelar = (Button) view.findViewById(R.id.btn_cancel_pay_provider);
        btn_transferir = (Button) view.findViewById(R.id.btn_transf_pay_provider);
        tv_name = (TextView) view.findViewById(R.id.tv_name_provider);
        SetValuesAndEvents();

        return view;
    }

    private void SetValuesAndEvents() {
        tv_name.setText("Monto a transferir a " + nombre);

        /** Consumir el evento TEXTCHANGED del TextInputs */
        et_amount.addTextChangedListener(tw);

        /** Consumir el evento KEYDOWN del TextInputs */
        et_amount.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                Log.d(TAG, "== etAmount.onKey() ==");
                // Only the down event of the delete key sets the flag. Returning false leaves the
                // key to normal handling, so the character is still removed and the TextWatcher
                // then sees the flag.
                if (event.getAction() == KeyEvent.ACTION_DOWN) {
                    switch (keyCode) {
                        case KeyEvent.KEYCODE_DEL:
                            bRightShift = true;
                            break;
                    }
                }
                return false;
            }
        });


        /**
         *  Boton de TRANSFERIR
         */
        btn_transferir.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (validate()){
                    // The dollar sign is dropped so the amount goes out as a plain number.
                    amount = et_amount.getText().toString().replace("$", "");
                    validateoperation();
                }
            }
        });

        im_scanner.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
               show_camera_scanner();
            }
        });

        btn_cancelar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Cancel goes through the activity's own back handling instead of popping the
                // fragment directly.
                getActivity().onBackPressed();
            }
        });
    }


    /**
     * Metodo para validar los campos
     */
    private Boolean validate() {
        // Every field is checked even after one fails, so all errors show at once. Each failing
        // field requests focus in turn, so the last failing field in the order amount, reference,
        // concept, remito keeps focus. For example, amount "0.50" parses to 0.5, which is below 1
        // and gets the amount error.
        Boolean valid = true;
        amount = et_amount.getText().toString().replace("$", "");
        referencia = et_reference.getText().toString();
        concepto = et_concept.getText().toString();
        remito = et_remito.getText().toString();
        // Validar que no esten vacios los o campos

        if (Double.valueOf(amount) < 1) {
            et_amount.setError(getString(R.string.ingrese_monto));
            et_amount.requestFocus();
            valid = false;
        } else {
            et_amount.setError(null);
        }

        // matches("") is true only for an empty string, so text made only of spaces passes.
        if (referencia.matches("")) {
            et_reference.setError(getString(R.string.ingrese_referencia));
            et_reference.requestFocus();
            valid = false;
        } else {
            et_reference.setError(null);
        }

        if (concepto.matches("")) {
            et_concept.setError(getString(R.string.ingrese_concepto));
            et_concept.requestFocus();
            valid = false;
        } else {
            et_concept.setError(null);
        }

        if (remito.matches("")) {
            et_remito.setError(getString(R.string.ingrese_remito));
            et_remito.requestFocus();
            valid = false;
        } else {
            et_remito.setError(null);
        }

        return valid;
    }

    /**
     * Parametros completos para las transferencias a proveedores
     */
    private Map<String, String> buildParametersCardToCard() {

        // The generic fields go into the activity's shared map first and the transfer fields are
        // added on top; the map returned is that same shared object.
        baseGBM.buildGenericParameters();
        baseGBM.parameters.put("P_TRANSACTION_SECUENCE",
                SettingsDataBase.getSecuenceNumber(getActivity()));
        baseGBM.parameters.put("P_MAIL_DESTINY", "");
        // The destination is the VALOR_PROVIDER argument (its dashes already removed when it came
        // from a device contact), or the provider's card when it has no phone.
        baseGBM.parameters.put("P_DESTINATION_CARD", valor == null || valor.isEmpty() ? cardNumber : valor);
        // The concept is read from the field at build time, while reference and amount use the
        // values stored by validate and the click handler.
        baseGBM.parameters.put("P_CONCEPT", et_concept.getText().toString());
        baseGBM.parameters.put("P_REFERENCE", referencia);
        baseGBM.parameters.put("P_AMOUNT", amount);

        return baseGBM.parameters;
    }

    /**
     * Called by CameraScanner with the decoded text; append keeps any reference already typed and
     * adds the scan after it.
     */
    @Override
    public void setResult(String result) {
        /** En este metodo llega el resultado del scanner, el texto que decodifica. */
        Toast.makeText(getActivity(), "Valor ->" + result, Toast.LENGTH_LONG).show();
        /** Se agrega al editText de referencia*/
        et_reference.append(result);
    }

    /**
     * Replaces this screen with OperationComplete, passing the operation type and the
     * authorization code returned by the transfer.
     */
    private void initFragmentTransfer(String operationType, String cardToCardResponse) {
        FragmentTransaction ft = getFragmentManager().beginTransaction();
        Bundle args = new Bundle();
        args.putString("TYPE_OPERATION_POS", operationType);
        args.putString("AUTHORIZATION_NUMBER", cardToCardResponse);
        OperationComplete fragment = new OperationComplete();
        fragment.setArguments(args);
        ft.replace(R.id.frm_down, fragment,
                "Detail Content UP")
                .addToBackStack(null);
        ft.commit();
    }

    private void validateoperation() {
        // Only the accept button starts the transfer; the cancel button just closes the dialog.
        android.app.AlertDialog.Builder builder = new android.app.AlertDialog.Builder(getActivity());
        builder.setMessage(getString(R.string.confirmar_operacion))
                .setPositiveButton("Aceptar", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {

                        InputMethodManager inputManager = (InputMethodManager) getActivity().
                                getSystemService(Context.INPUT_METHOD_SERVICE);

                        // The keyboard is hidden, then the parameters are built at accept time and
                        // the task is started.
                        inputManager.hideSoftInputFromWindow(getView().getWindowToken(), 0);
                        new TransferCardToCardTask().execute(buildParametersCardToCard());
                    }
                })
                .setNegativeButton("Cancelar", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int id) {
                    }
                });
        builder.create();
        builder.show();
    }

    @Override
    public void onDestroyView() {
        // Cancels a running transfer so its onPostExecute does not open OperationComplete on a
        // destroyed view, and closes its progress dialog.
        if (transferTask != null) {
            transferTask.cancel(false);
            transferTask.dialog.dismiss();
            transferTask = null;
        }
        super.onDestroyView();
    }

    /** Valida permisos para la aplicacion */
    private boolean checkPermission() {
        int result = ContextCompat.checkSelfPermission(getActivity(), android.Manifest.permission.CAMERA);
        if (result == PackageManager.PERMISSION_GRANTED) {
            return true;
        } else {
            return false;
        }
    }

    public void show_camera_scanner(){
        Log.d(TAG, "== show_camera_scanner() ==");
        // Without the camera permission, only the request is made. The scanner opens once it is
        // granted.
        if (checkPermission()) {
            initFragmentCameraScanner();
        } else {
            requestPermission();
        }
    }

    /**Solicita el permiso para utilizar la camara*/
    private void requestPermission() {
        // Fragment.requestPermissions routes the answer back to this fragment's
        // onRequestPermissionsResult with PERMISSION_REQUEST_CODE.
        requestPermissions(new String[]
                {android.Manifest.permission.CAMERA}, PERMISSION_REQUEST_CODE);
    }

    private void initFragmentCameraScanner() {
        FragmentTransaction ft = getFragmentManager().beginTransaction();
        // add keeps the PayProviders view alive beneath the scanner, so setResult can still write
        // to et_reference; the callback is set before the commit.
        CameraScanner fragment = new CameraScanner();
        fragment.setOnSetResult(this);
        ft.add(R.id.frm_down, fragment,
                "Detail Content UP")
                .addToBackStack(null);
        ft.commit();
    }

    /** Mensajes en pantalla */
    private void showMessageOKCancel(String message, DialogInterface.OnClickListener okListener) {
        new android.support.v7.app.AlertDialog.Builder(getActivity())
                .setMessage(message)
                .setPositiveButton("OK", okListener)
                .setNegativeButton("Cancel", null)
                .create()
                .show();
    }

    /** Resultado de la solicitud de permiso de camara */
    @Override
    public void onRequestPermissionsResult(final int requestCode, final String[] permissions, final int[] grantResults) {
        // Only this fragment's request code is handled, and an empty result array skips all
        // handling. Only grantResults[0], the camera, is inspected. On a denial on API 23 or later
        // with a rationale due, a dialog offers to ask again for camera and fine location under
        // the same code, which lands back here.
        switch (requestCode) {
            case PERMISSION_REQUEST_CODE:
                if (grantResults.length > 0) {
                    try {
                        boolean cameraAccepted = grantResults[0] == PackageManager.PERMISSION_GRANTED;
                        if (cameraAccepted) {
                            Toast.makeText(getActivity(), "Permiso Exitoso ", Toast.LENGTH_SHORT).show();
                            initFragmentCameraScanner();
                        } else {
                            Toast.makeText(getActivity(), "Permiso Denegado ", Toast.LENGTH_SHORT).show();

                            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                                if (shouldShowRequestPermissionRationale(Manifest.permission.CAMERA)) {
                                    showMessageOKCancel("You need to allow access to both the permissions",
                                            new DialogInterface.OnClickListener() {
                                                @Override
                                                public void onClick(DialogInterface dialog, int which) {
                                                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                                                        requestPermissions(new String[]{Manifest.permission.CAMERA, Manifest.permission.ACCESS_FINE_LOCATION},
                                                                PERMISSION_REQUEST_CODE);
                                                    }
                                                }
                                            });
                                    return;
                                }
                            }
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
                break;
        }
    }


    /**
     * Metodo para transferencia de pagos a proveedores
     **/
    private class TransferCardToCardTask extends AsyncTask<Map<String, String>, Void, Response> {

        /**
         * Created with the task object, so the fragment must be attached when the task is
         * constructed.
         */
        private final ProgressDialog dialog = new ProgressDialog(getActivity());

        @Override
        protected void onPreExecute() {
            transferTask = this;
            this.dialog.setMessage(getResources().getString(R.string.dlg_transfer_card_to_card));
            this.dialog.setCancelable(false);
            this.dialog.show();
        }

        @Override
        protected Response doInBackground(Map<String, String>... map) {
            try {
                // Exceptions become a failed Response with code "-1" and the exception message,
                // shown by onPostExecute.
                response = ((BaseGBM) getActivity()).gbmConnector(getActivity())
                        .cardToCard(map[0]);
            } catch (Exception e) {
                e.printStackTrace();
                response = new Response();
                response.setSuccess(false);
                response.setError(new com.prisatec.util.response.Error("-1", e.getMessage()));
            }
            return response;
        }

        @Override
        protected void onPostExecute(final Response response) {

            if (dialog != null && dialog.isShowing()) {
                dialog.dismiss();
            }

            if (response.isSuccess()) {
                // The authorization code from the card-to-card response is the number shown by
                // OperationComplete.
                initFragmentTransfer("OPERATION_PROVIDER", response.getCardToCardResponse().getAuthorizationCode());
            } else {
                auxiliar.messageErr(response.getError().getMessage());
            }
        }
    }


    /**Manejar las cifras recibidas del textFields*/
    private TextWatcher tw = new TextWatcher() {

        // beforeTextChanged holds the whole text before the edit; currentTextChanging holds the
        // first inserted character, or null after a deletion.
        String beforeTextChanged, currentTextChanging;

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            // count is the number of characters inserted, zero for a pure deletion; with several
            // pasted characters only the first is kept.
            if (count != 0) {
                try {
                    currentTextChanging = "" + s.charAt(start);
                    Log.d(TAG, currentTextChanging);

                } catch (Exception ex) {
                    Log.e(TAG, "" + ex.getMessage());
                }
            }
        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            beforeTextChanged = s.toString();
        }

        @Override
        public void afterTextChanged(Editable s) {

            try {
                // Removing the watcher first stops the setText below from calling afterTextChanged
                // again; the finally block always adds it back.
                et_amount.removeTextChangedListener(this);
                Double dAmount;
                if (bRightShift) {
                    et_amount.removeTextChangedListener(this);
                    try {
                        /** Al borrar, la cifra se recorre un digito a la derecha */
                        dAmount = Double.valueOf(et_amount.getText().toString()) * 100;
                        // Example: deleting the last digit of "12.34" leaves "12.3", so 12.3 * 100
                        // = 1230 and 1230 / 1000 = 1.23. An empty field fails to parse and gives
                        // 0.00.
                        dAmount = dAmount / 1000;
                    } catch (NumberFormatException exc) {
                        dAmount = 0.0;
                        Log.e(TAG, "" + exc.getMessage());
                    }

                } else
                    dAmount = (Double.valueOf(beforeTextChanged) * 10) + (Double.valueOf(currentTextChanging)) / 100;

                // The pattern forces two decimals, and replacing a comma with a dot keeps the
                // decimal separator as a dot where the locale uses a comma; 12.34 becomes "12.34".
                String value = new DecimalFormat("#####0.00").format(dAmount).replace(",", ".");
                et_amount.setText(value);

                // Moves the cursor to the end so the next typed digit is appended.
                et_amount.setSelection(value.length());


            } catch (Exception exc) {
                // Any parse failure, such as an empty previous text, resets the field to "0.00".
                et_amount.setText("0.00");
            } finally {
                et_amount.addTextChangedListener(this);
                resetVariables();
            }
        }

        /**
         * Reset al valor de las variables  necesarias para cada operacion
         */
        private void resetVariables() {
            // Clearing the state here means each edit is computed only from what its own callbacks
            // recorded.
            beforeTextChanged = "";
            currentTextChanging = null;
            bRightShift = false;
        }
    };
}
