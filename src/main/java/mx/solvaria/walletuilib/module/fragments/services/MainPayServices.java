/*
 * Runs a service-payment screen: the user picks a company from a spinner, types or scans a
 * reference of that company's exact length, and queries the amount and commission. From the
 * returned fields it builds a popup where the amount can be edited and a phone number entered, and
 * on confirmation it posts the payment with those fields. When the payment succeeds it may send an
 * SMS receipt, then runs a card-to-card transfer and opens the completion screen with the
 * authorization number. State passes between steps in fields: company, serviceId, longReferencia,
 * listdtCampo, the commission and amount strings, and the payment response. Each step therefore
 * depends on the step before it having succeeded.
 */
package mx.solvaria.walletuilib.module.fragments.services;

import android.app.AlertDialog;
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
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.content.ContextCompat;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextWatcher;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.prisatec.util.response.Response;
import com.evtavia.ArrayOfDtCampo;
import com.evtavia.DtCampo;
import com.evtavia.RequestSendSMS;
import com.evtavia.RequestServicePayEjecuta;
import com.evtavia.RequestServicePayInfo;
import com.evtavia.ResponseListServicesAvailableResponse;
import com.evtavia.ResponseServicePayEjecuta;
import com.evtavia.ResponseServicePayInfo;
import com.evtavia.Service;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

import me.dm7.barcodescanner.zxing.ZXingScannerView;

import mx.solvaria.walletuilib.R;
import mx.solvaria.walletuilib.module.activitys.BaseGBM;
import mx.solvaria.walletuilib.module.fragments.OperationComplete;
import mx.solvaria.walletuilib.module.fragments.OperationSucessfull;
import mx.solvaria.walletuilib.module.util.Auxiliar;
import mx.solvaria.walletuilib.module.util.SettingsDataBase;
import mx.tellatec.util.SettingDataBaseMPOS;

/**
 * Implements the back-press listener so BaseGBM can route the back button to doBack. It also
 * implements the scanner callback so a CameraScanner can hand decoded text to setResult.
 */
public class MainPayServices extends Fragment implements BaseGBM.OnBackPressedListener, CameraScanner.OnSetResult  {
    private final static String TAG = "MainPayServices";
    public TextInputEditText inputReferencia;
    private Spinner spinnerServicio;
    private Button btnConfirmar;
    private BaseGBM baseGBM;
    public static String VALUE_REFERENCE = "";
    public static String referencia = "";
    private String m_user = "";
    private String m_userName = "";
    private View v;
    private ImageButton ib_scanner;
    private String mail;
    private String password;
    /**
     * Request code passed to requestPermissions. onRequestPermissionsResult acts only on results
     * that carry this code.
     */
    private static final int PERMISSION_REQUEST_CODE = 200;
    private String sError = "";
    private int iError = 0;
    private Response response;
    ResponseServicePayEjecuta responseServicePAyEjecuta;
    private Window myWindow;
    private Dialog dialog;
    /**
     * Spinner entry last reported by onItemSelected, including the prompt entry. It is null until
     * the first selection and is read for the popup title, the confirmation text and the transfer
     * concept.
     */
    private Company company;
    private PopupWindow popupWindow;
    private LayoutInflater layoutInflater;
    private View popupView;
    /**
     * Service id of the last real company selection. It is sent in the pay-info, pay-execute and
     * SMS requests.
     */
    private String serviceId;
    private ListView m_listview;
    /**
     * Spinner items: index 0 is the prompt entry, followed by one entry per company in name order.
     */
    private ArrayList<Company> categories;
    private TextView labelRefService,labelMontoComision;
    private TextInputEditText inputMontoServicio,inputTelVoucher;
    private static final String KM_DOT = "Km.";
    /**
     * Commission and amount values copied from the pay-info fields. They are not reset, so a query
     * whose response lacks one of those fields keeps the value from an earlier query.
     */
    private String comisionResponse;
    private String montoResponse;
    private static final String PESOS_SPACE = "$ ";
    private ZXingScannerView mScannerView;
    /**
     * Exact reference length of the selected service. It drives the watcher's keyboard hiding, its
     * error text, the length filter and the check in sendPopUpServicio, and it stays 0 until a
     * company is chosen.
     */
    private int longReferencia;
    private ResponseServicePayInfo responseServicePayInfo;
    /**
     * Field list from the last pay-info response. buildEnviaPagoExecute edits this same list in
     * place and sends it as the payment fields.
     */
    List<DtCampo> listdtCampo;
    CustomArrayAdapter dataAdapterCompania;
    /**
     * Each task stores itself here in onPreExecute so that onDestroyView can cancel it and close
     * its progress dialog.
     */
    private ExecuteSendPayInfo payInfoTask;
    private ExecuteServicePay payTask;
    private TransferCardToCardTask transferTask;


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // This local view shadows the field v, which is assigned only when the payment popup is
        // inflated.
        final View v = inflater.inflate(R.layout.fragment_main_pay_services, container, false);
        Log.d(TAG, "== onCreate() ==");
        inputReferencia = (TextInputEditText) v.findViewById(R.id.numeroReferencia);
        spinnerServicio = (Spinner) v.findViewById(R.id.spinnerServicio);
        btnConfirmar = (Button) v.findViewById(R.id.buttonConfirmaServicio);
        ib_scanner = (ImageButton) v.findViewById(R.id.btn_image_help);
        // Stored credentials and identity are read once per view creation; m_user goes out as the
        // terminal serial and m_userName as the commerce user in every request.
        this.password = SettingsDataBase.getPassword(getActivity());
        this.mail = SettingsDataBase.getMail(getActivity());
        this.m_user = SettingDataBaseMPOS.getUser(getActivity());
        this.m_userName = SettingDataBaseMPOS.getNameUser(getActivity());
        // The cast requires the host activity to be a BaseGBM; any other host throws
        // ClassCastException here.
        this.baseGBM = (BaseGBM) getActivity();
        this.baseGBM.visibleMenuBack(true);
        this.baseGBM.setOnBackPressedListener(this);
        setUIControls();
        eventosReferencia();
        // setLocalEnvironment creates baseGBM.auxiliar, which every error message in this fragment
        // goes through. It must run before any path that can report an error.
        setLocalEnvironment();
        cancelaproceso();
        // Reads the service list that ChooseService holds in a static field, so that list must
        // already be loaded before this fragment's view is created.
        buildSpinner(ChooseService.responseListServicesAvailableResponse);
        return v;
    }


    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
    }

    /**
     * cancel(false) lets a running background call finish, but AsyncTask then skips onPostExecute,
     * so no result touches this destroyed view. Dismissing each dialog keeps its window from
     * outliving the view, and clearing the fields stops a later pass from cancelling the same task
     * again.
     */
    @Override
    public void onDestroyView() {
        if (payInfoTask != null) {
            payInfoTask.cancel(false);
            payInfoTask.dialog.dismiss();
            payInfoTask = null;
        }
        if (payTask != null) {
            payTask.cancel(false);
            payTask.dialog.dismiss();
            payTask = null;
        }
        if (transferTask != null) {
            transferTask.cancel(false);
            transferTask.dialog.dismiss();
            transferTask = null;
        }
        super.onDestroyView();
    }

    private void cancelaproceso () {
            // The dialog appears only when the reference already holds two or more characters;
            // both buttons just close it, since an AlertDialog button click dismisses the dialog.
            if(inputReferencia.getText().length()>1){
                AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
                builder.setTitle("Importante");
                builder.setMessage("Confirma cancelacion del proeceso ?");
                builder.setCancelable(false);
                builder.setPositiveButton(
                        "Confirmar",
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {}
                        });
                builder.setNegativeButton(
                        "Cancelar",
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {
                                dialog.dismiss();
                            }
                        });
                builder.show();
            }
    }


    private void eventosReferencia () {
        inputReferencia.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {}
            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {}
            @Override
            public void afterTextChanged(Editable editable) {
                // When the text reaches the exact length the keyboard is hidden; any other length
                // shows an error once a company exists. Example: with longReferencia 12 and five
                // digits typed, the field shows that the reference must be 12 digits.
                if (editable.length() == longReferencia){
                    InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
                    imm.hideSoftInputFromWindow(inputReferencia.getWindowToken(), 0);
                }else if (company != null){ // none yet while a turned screen restores the typed text
                    inputReferencia.setError("La referecia "+company.getName()+" debe ser de "+longReferencia+" digitos");
                }
                // The length filter is rebuilt on every change, so the empty setText made on a new
                // selection swaps in the new company's cap before the user types.
                InputFilter[] FilterArray = new InputFilter[1];
                FilterArray[0] = new InputFilter.LengthFilter(longReferencia);
                inputReferencia.setFilters(FilterArray);
            }
        });
        btnConfirmar.setOnClickListener(new Button.OnClickListener() {
            @Override
            public void onClick(View view) {
                sendPopUpServicio();
            }
        });
        ib_scanner.setOnClickListener(new ImageButton.OnClickListener() {
            @Override
            public void onClick(View view) {
                show_camera_scanner();
            }
        });
    }


    /**
     * Keys services by company name in a TreeMap, which sorts the spinner alphabetically and keeps
     * only the last service seen for a repeated name. Services in the RECARGAS category are left
     * out. Example: A (category X), B (RECARGAS), A again gives a single entry A that maps to the
     * second A.
     */
    private void buildSpinner (ResponseListServicesAvailableResponse responseListServicesAvailableResponse) {
        // Companias de servicios (sin recargas), ordenadas por nombre
        Map<String,Service> map = new TreeMap<String, Service>();
        for (int i=0; i<responseListServicesAvailableResponse.getListServicesAvailable().getcServicio().size();i++){
            if(!responseListServicesAvailableResponse.getListServicesAvailable().getcServicio().get(i).getCategoria().equals("RECARGAS") ){
                map.put(responseListServicesAvailableResponse.getListServicesAvailable().getcServicio().get(i).getCompania(),responseListServicesAvailableResponse.getListServicesAvailable().getcServicio().get(i));
            }
        }
        categories = new ArrayList<Company>();
        // Prompt entry at index 0. sendPopUpServicio checks its name, and since the map has no
        // entry for it, selecting it skips the service setup below.
        categories.add(new Company("SELECCIONE", "jgcvhgv"));
        Iterator it = map.entrySet().iterator();
        while (it.hasNext()) {
            Map.Entry pairs = (Map.Entry)it.next();
            categories.add(new Company(((Service)pairs.getValue()).getCompania(),((Service)pairs.getValue()).getImage64()));
        }
        dataAdapterCompania = new CustomArrayAdapter(getActivity(), R.layout.spinner_item_custom_services, categories);
        spinnerServicio.setAdapter(dataAdapterCompania);

        spinnerServicio.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                    @Override
                    public void onItemSelected(AdapterView<?> adapterView, View view, int position, long id) {
                        // The map lookup by name returns null only for the prompt entry. For a
                        // real company, longReferencia is set before the text is cleared, so the
                        // watcher already sees the new length.
                        company = (Company) spinnerServicio.getItemAtPosition(position);
                        Service service =  map.get(company.getName());
                        if(service != null){
                            longReferencia = service.getLongReferencia();
                            inputReferencia.setFadingEdgeLength(longReferencia);
                            serviceId = service.getIdServcio();
                            inputReferencia.setText("");

                            // After each real selection, this offers to scan the receipt barcode
                            // or type the reference. Escanear goes through the camera permission
                            // check in show_camera_scanner.
                            AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
                            builder.setTitle("Importante");
                            builder.setMessage("Si cuenta con su recibo, puede escanear el codigo de barras.");
                            builder.setCancelable(false);
                            builder.setPositiveButton(
                                    "Escanear",
                                    new DialogInterface.OnClickListener() {
                                        public void onClick(DialogInterface dialog, int id) {
                                            show_camera_scanner();;
                                        }
                                    });
                            builder.setNegativeButton(
                                    "Capturar",
                                    new DialogInterface.OnClickListener() {
                                        public void onClick(DialogInterface dialog, int id) {
                                            dialog.dismiss();
                                        }
                                    });

                            builder.show();
                        }


                    }

                    @Override
                    public void onNothingSelected(AdapterView<?> adapterView) {
                    }
                });
    }


    protected void setUIControls() {
        Log.d(TAG, "== setUIControls() ==");
    }


    public void sendPopUpServicio() {
        // Requires a real selection and a reference of exactly longReferencia characters before
        // querying. Example: with longReferencia 10 and "12345" typed, the error message shows the
        // required 10 digits instead.
        String option = spinnerServicio.getSelectedItem().toString();
        String numReferencia = inputReferencia.getText().toString();
        if (option.equals("SELECCIONE") || option.equals(null)){
            this.baseGBM.auxiliar.messageErr(getResources().getString(R.string.msg_error_select_service));
        }else if (numReferencia.length() == longReferencia){
            buildandsendPayInfo();
        }else{
            this.baseGBM.auxiliar.messageErr(getResources().getString(R.string.msg_error_reference) + longReferencia + getResources().getString(R.string.digits));
        }
    }


    /**
     * Back press pops this fragment's back stack, which also removes a scanner or result screen
     * added on top.
     */
    @Override
    public void doBack() {
        FragmentManager manager = getFragmentManager();
        manager.popBackStack();
    }

    /**
     * Called by CameraScanner with the decoded text. Setting the text runs the length filter and
     * the watcher, so the length checks apply to scanned codes as well.
     */
    @Override
    public void setResult(String data) {
        Toast.makeText(getActivity(),"Valor ->"+data,Toast.LENGTH_LONG).show();
        inputReferencia.setText(data);
    }

    /**
     * Query uses the reference currently typed and the serviceId from the last selection. The flag
     * set to true sends m_user as the terminal serial.
     */
    private void buildandsendPayInfo () {
        RequestServicePayInfo requestServicePayInfo = new RequestServicePayInfo();
        requestServicePayInfo.setReferencia(inputReferencia.getText().toString());
        requestServicePayInfo.setIdServicio(serviceId);
        requestServicePayInfo.setUsuario("WS_USER_PLACEHOLDER");
        requestServicePayInfo.setContrasena("WS_PASSWORD_PLACEHOLDER");
        requestServicePayInfo.setIsEnturaNumSeri(true);
        requestServicePayInfo.setNumSerieTerminal(m_user);
        requestServicePayInfo.setUserComercio(m_userName);
        new ExecuteSendPayInfo().execute(requestServicePayInfo);
    }

    /**
     * Proceso asincrono para consultar la informacion de pago del servicio
     */
    private class ExecuteSendPayInfo  extends AsyncTask<RequestServicePayInfo, Void, Response> {
        /**
         * The progress dialog is built when the task is constructed, which needs the fragment
         * attached to its activity.
         */
        final ProgressDialog dialog = new ProgressDialog(getActivity());

        @Override
        protected void onPreExecute() {
            Log.d(TAG, "== ExecuteSearchGetListServices.onPreExecute() ==");
            payInfoTask = this;
            this.dialog.setMessage(getResources().getString(R.string.msg_get_info));
            this.dialog.setCancelable(false);
            this.dialog.setTitle(getResources().getString(R.string.title_important));
            this.dialog.show();
        }

        @Override
        protected Response doInBackground(RequestServicePayInfo... requestServicePayInfos) {
            Response response = new Response();
            try {
                // Any exception from the connector becomes a failed Response with code "-1" and
                // the exception message, so onPostExecute reports it through the normal error
                // path.
                response = ((BaseGBM) getActivity()).gbmConnector.sendPayInfo(requestServicePayInfos[0]);
            } catch (Exception e) {
                e.printStackTrace();
                response = new Response();
                response.setSuccess(false);
                response.setError(new com.prisatec.util.response.Error("-1",e.getMessage()));
            }
            return response;
        }

        @Override
        protected void onPostExecute(Response response) {
            if(this.dialog.isShowing()){
                this.dialog.dismiss();
            }
            if(response.isSuccess()){
                responseServicePayInfo = new ResponseServicePayInfo();
                // Parses the JSON body, keeps its field list for the payment step, and takes the
                // last COMISION and MONTO values. Example: [MONTO=150.00, COMISION=10.00] gives
                // montoResponse "150.00" and comisionResponse "10.00".
                responseServicePayInfo = (ResponseServicePayInfo) responseServicePayInfo.fromJSON(response.getContentResponseBase(),responseServicePayInfo.getClass());
                listdtCampo = responseServicePayInfo.getArrayOfDtCampo().getDtCampo();
                for (DtCampo item:listdtCampo) {
                    if(item.getcCampo().equals("COMISION")){
                        comisionResponse = item.getcValor();
                    }
                    if(item.getcCampo().equals("MONTO")){
                        montoResponse = item.getcValor();
                    }
                }
                showPooUpService ();
            }else{
                baseGBM.auxiliar.messageErr(response.getError().getMessage());
            }
        }
    }


    /**
     * Genera popUp para capturar el monto a pagar del servicio
     */
    public void showPooUpService () {
        Log.d(TAG, "== showAddTerminals() ==");
        getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // The dialog is kept in a field so the popup's Cancel button and the payment
                // confirmation can dismiss it; touches outside the popup do not close it.
                dialog = launcherPopupService();
                dialog.setCanceledOnTouchOutside(false);
                dialog.show();
            }
        });
    }

    /**
     * Genera estructura de popUp para showPooUpService()
     */

    private Dialog launcherPopupService () {
        Log.d(TAG, "== buildTransactionRegisterTerminal() ==");
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        LayoutInflater inflater = getLayoutInflater();
        // The title uses company, so a selection must exist; it always does once pay info has been
        // queried.
        builder.setTitle(getResources().getString(R.string.pagar)+company.getName());
        v = inflater.inflate(R.layout.popup_service_pay, null);

        labelRefService = (TextView) v.findViewById(R.id.labelServiceReference);
        labelMontoComision = (TextView) v.findViewById(R.id.labelServiceAmount);
        inputMontoServicio = (TextInputEditText) v.findViewById(R.id.montoService);
        inputTelVoucher = (TextInputEditText) v.findViewById(R.id.telVoucher);

        Button buttonPagarService = (Button) v.findViewById(R.id.buttonPagaService);
        Button buttonCancelService = (Button) v.findViewById(R.id.buttonCancelService);

        buttonPagarService.setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View v) {  realizaPagoServicio(); }
        });

        buttonCancelService.setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View v) { dialog.dismiss(); }
        });

        // Fills the popup from the last pay-info query: the reference, the commission with a "$"
        // prefix, and the amount as editable text. Example: comisionResponse "10.00" shows as
        // "$10.00".
        labelRefService.setText(inputReferencia.getText());
        labelMontoComision.setText("$"+comisionResponse);
        inputMontoServicio.setText(montoResponse);

        builder.setView(v);
        return dialog = builder.create();
    }


    private void setLocalEnvironment() {
        Log.d(TAG, "== setLocalEnvironment() ==");
        // A new Auxiliar is set on the host activity each time this view is created; error
        // messages here go through it.
        this.baseGBM.auxiliar = new Auxiliar(getActivity());
        this.layoutInflater = (LayoutInflater) getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        this.popupView = layoutInflater.inflate(R.layout.popup_service_pay, null);
        this.popupWindow = new PopupWindow(this.popupView, ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);

        hideKeyboard();
    }


    protected void hideKeyboard() {
        Log.d(TAG, "== hideKeyboard() ==");
        myWindow = getActivity().getWindow();
        Auxiliar.hideKeyboard(myWindow);
    }

    private boolean checkPermission() {
        return ( ContextCompat.checkSelfPermission(getActivity(), android.Manifest.permission.CAMERA) == PackageManager.PERMISSION_GRANTED);
    }

    /**
     * With camera permission the scanner opens at once. Otherwise the system prompt is shown, and
     * the flow continues in onRequestPermissionsResult.
     */
    public void show_camera_scanner () {
        Log.d(TAG, "== show_camera_scanner() ==");
        if (checkPermission()) {
            initFragmentCameraScanner();

        } else {
            requestPermission();
        }
    }

    private void requestPermission() {
        requestPermissions(new String[]{android.Manifest.permission.CAMERA}, PERMISSION_REQUEST_CODE);
    }

    /**
     * Adds the scanner on top of the frm_down container with a back-stack entry, so back removes
     * it. Registering this fragment first lets the scanner return its result to setResult.
     */
    private void initFragmentCameraScanner () {
        FragmentManager fm = getFragmentManager();
        FragmentTransaction transaction = fm.beginTransaction();
        CameraScanner cameraScanner = new CameraScanner();
        cameraScanner.setOnSetResult(this);
        transaction.add(R.id.frm_down, cameraScanner, "Detail Content UP").addToBackStack(null);
        transaction.commit();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        switch (requestCode) {
            case PERMISSION_REQUEST_CODE:
                // An empty result array, from an interrupted request, leaves the screen unchanged.
                // A grant opens the scanner. A denial shows a toast, and when the system advises a
                // rationale, a dialog offers to ask again.
                if (grantResults.length > 0) {
                    try {
                        boolean cameraAccepted = grantResults[0] == PackageManager.PERMISSION_GRANTED;
                        if (cameraAccepted) {
                            Toast.makeText(getActivity(), "Permiso Exitoso ", Toast.LENGTH_SHORT).show();
                            initFragmentCameraScanner();
                        } else {
                            Toast.makeText(getActivity(), "Permiso Denegado ", Toast.LENGTH_SHORT).show();
                            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                                if (shouldShowRequestPermissionRationale(android.Manifest.permission.CAMERA)) {
                                    showMessageOKCancel("You need to allow access to both the permissions",
                                            new DialogInterface.OnClickListener() {
                                                @Override
                                                public void onClick(DialogInterface dialog, int which) {
                                                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                                                        requestPermissions(new String[]{android.Manifest.permission.CAMERA, android.Manifest.permission.ACCESS_FINE_LOCATION},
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

    private void showMessageOKCancel(String message, DialogInterface.OnClickListener okListener) {
        new android.support.v7.app.AlertDialog.Builder(getActivity())
                .setMessage(message)
                .setPositiveButton("OK", okListener)
                .setNegativeButton("Cancel", null)
                .create()
                .show();
    }

    /**
     * An empty amount is rejected. Otherwise the user must confirm a summary of amount,
     * commission, reference and company. Confirm starts the payment and closes the popup, while
     * Cancel closes only the confirmation and keeps the popup open.
     */
    private void realizaPagoServicio() {
        if (inputMontoServicio.length() != 0) {
            AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
            builder.setTitle("Importante");
            builder.setMessage("Confirma el pago de $"+inputMontoServicio.getText()+" con una comision de $"+labelMontoComision.getText()+" con la referencia "+inputReferencia.getText()+" de la compañia "+company.getName());
            builder.setCancelable(false);
            builder.setPositiveButton(
                    "Confirmar",
                    new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int id) {
                            buildEnviaPagoExecute();
                            MainPayServices.this.dialog.dismiss();
                        }
                    });
            builder.setNegativeButton(
                    "Cancelar",
                    new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int id) {
                            dialog.dismiss();
                        }
                    });
            builder.show();
        }else{
            baseGBM.auxiliar.messageErr("Debe capturar un monto valido.");
        }

    }

    /**
     * Resets the spinner to the prompt entry and clears the reference, which runs the watcher
     * again.
     */
    private void clearViewService () {
        spinnerServicio.setSelection(0);
        inputReferencia.setText("");
    }

    /**
     * Method initFragmentOperationSucefull (String option, String anotherOption) que realiza el replace al view para mostrar el resultado de la
     * transaccion
     */
    private void initFragmentOperationSucefull (String option, String anotherOption) {
        FragmentManager fm = getFragmentManager();
        FragmentTransaction transaction = fm.beginTransaction();
        Bundle mBundle = new Bundle();
        mBundle.putString("TYPE_OPERATION_POS", option);
        mBundle.putString("AUTHORIZATION_NUMBER", anotherOption);

        OperationComplete operationComplete = new  OperationComplete();
        operationComplete.setArguments(mBundle);
        transaction.replace(R.id.frm_down, operationComplete, "Detail Content UP").addToBackStack(null);
        transaction.commit();

    }


    /**
     * Builds the payment from the pay-info fields, replacing every MONTO entry with one holding
     * the typed amount. Iterator.remove avoids ConcurrentModificationException while the list is
     * filtered. Example: [MONTO=150.00, COMISION=10.00] with "200" typed becomes [COMISION=10.00,
     * MONTO=200].
     */
    private void buildEnviaPagoExecute() {
        RequestServicePayEjecuta requestServicePayEjecuta = new RequestServicePayEjecuta();
        ArrayOfDtCampo arrayOfDtCampo = new ArrayOfDtCampo();
        requestServicePayEjecuta.setUsuario("WS_USER_PLACEHOLDER");
        requestServicePayEjecuta.setContrasena("WS_PASSWORD_PLACEHOLDER");
        requestServicePayEjecuta.setIdServicio(serviceId);
        requestServicePayEjecuta.setReferencia(inputReferencia.getText().toString());
        requestServicePayEjecuta.setIsEnturaNumSeri(true);
        requestServicePayEjecuta.setNumSerieTerminal(m_user);
        requestServicePayEjecuta.setUserComercio(m_userName);
        Iterator<DtCampo> itCampo = listdtCampo.iterator();
        while (itCampo.hasNext()) {
            if ("MONTO".equals(itCampo.next().getcCampo())) {
                itCampo.remove();
            }
        }
        DtCampo dtCampo = new DtCampo();
        dtCampo.setcCampo("MONTO");
        dtCampo.setcValor(inputMontoServicio.getText().toString());
        listdtCampo.add(dtCampo);
        arrayOfDtCampo.setDtCampo(listdtCampo);
        requestServicePayEjecuta.setCampos(arrayOfDtCampo);
        new ExecuteServicePay().execute(requestServicePayEjecuta);
    }



    /**
     * Method String eliminarAcentos(String string) que retorna la cadena sin acentos
     * ni simbolo ~
     *
     * @return String
     */
    public static String eliminarAcentos(String string) {
        if (string == null) {
            return null;
        }
        String original = "ÁáÉéÍíÓóÚúÑñÜü";
        String ascii = "AaEeIiOoUuNnUu";
        char[] stringArray = string.toCharArray();
        for (int i = 0; i < stringArray.length; i++) {
            int pos = original.indexOf(stringArray[i]);
            if (pos > -1) {
                stringArray[i] = ascii.charAt(pos);
            }
        }
        return new String(stringArray);
    }


    /**
     * Method buildParametersCardToCard() que arma los parametros de la transferencia tarjeta a tarjeta
     * del pago del servicio
     * @return Map<String, String>
     */
    private Map<String, String> buildParametersCardToCard () {
        // Writes into BaseGBM's shared parameters map and returns that map, so earlier keys stay
        // and these five are overwritten on each call. Example: company "AGUA" and amount "200"
        // give the concept "P. S. AGUA $ 200".
        baseGBM.parameters.put("P_TRANSACTION_SECUENCE", SettingsDataBase.getSecuenceNumber(getActivity()));
        baseGBM.parameters.put("P_CARD_NUMBER", SettingsDataBase.getCardSynonymous(getActivity()));
        baseGBM.parameters.put("P_DESTINATION_CARD", "+5490000000000");
        baseGBM.parameters.put("P_CONCEPT", "P. S. "+company.getName()+" $ "+inputMontoServicio.getText().toString());
        baseGBM.parameters.put("P_AMOUNT", inputMontoServicio.getText().toString());
        return baseGBM.parameters;
    }

    /**
     * Class TransferCardToCardTask extends AsyncTask<Map<String, String>,Void,Response>
     * ejecuta el pago transferencia tarjeta a tarjeta
     */
    private class TransferCardToCardTask extends AsyncTask<Map<String, String>, Void, Response> {

        private final ProgressDialog dialog = new ProgressDialog(getActivity());

        @Override
        protected void onPreExecute() {
            transferTask = this;
            this.dialog.setMessage(getResources().getString(R.string.dlg_transfer_card_to_card));
            this.dialog.setCancelable(false);
            this.dialog.show();
        }

        @Override
        protected Response doInBackground(Map<String, String>[] mapParameter) {
            try {
                // The result is stored in the fragment's response field as well as returned;
                // exceptions become a failed Response with code "-1".
                response = baseGBM.gbmConnector(getActivity()).cardToCard(mapParameter[0]);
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
            if (this.dialog != null && this.dialog.isShowing()) {
                this.dialog.dismiss();
            }
            // On success this opens the completion screen with the authorization number that
            // ExecuteServicePay stored. The transfer therefore has to be started only after a
            // successful payment.
            if (response.isSuccess()) {
                Toast.makeText(getActivity(),"PERFECTO",Toast.LENGTH_LONG).show();
                initFragmentOperationSucefull("OPERATION_SERVICES", responseServicePAyEjecuta.getNumeroAutorizacion());
            }else{
                baseGBM.auxiliar.messageErr(response.getError().getMessage());
            }
        }
    }

    /**
     * Method initFragmentTransfer () que muestra el fragment OperationSucessfull con el numero de autorizacion
     */
    private void initFragmentTransfer () {
        FragmentManager fm = getFragmentManager();
        FragmentTransaction transaction = fm.beginTransaction();
        Bundle mBundle = new Bundle();
        mBundle.putString("TYPE_OPERATION_POS", "OPERATION_RECHARGE");
        mBundle.putString("AUTHORIZATION_NUMBER", responseServicePAyEjecuta.getNumeroAutorizacion());
        OperationSucessfull operationSucessfull = new OperationSucessfull();
        operationSucessfull.setArguments(mBundle);
        transaction.replace(R.id.frm_down, operationSucessfull, "Detail Content UP").addToBackStack(null);
        transaction.commit();
    }

    /********************************** Ejecucion del Pago del Servicio ***************************************************/

    /**
     * Class ExecuteServicePay extends AsyncTask<RequestServicePayEjecuta, Void, Response>
     * Proceso de tipo Asincrono del paso de ejecucion del pago (pay_execute)
     */
    private class ExecuteServicePay extends AsyncTask<RequestServicePayEjecuta, Void, Response> {
        final ProgressDialog dialog = new ProgressDialog(getActivity());

        @Override
        protected void onPreExecute() {
            Log.d(TAG, "== ExecuteServicePay.onPreExecute() ==");
            payTask = this;
            this.dialog.setMessage("Realizando pago por favor espere...");
            this.dialog.setCancelable(false);
            this.dialog.setTitle("Importante");
            this.dialog.show();

        }

        @Override
        protected Response doInBackground(RequestServicePayEjecuta... requestServicePayEjecuta) {
            Response response = new Response();
            try {
                // Uses the connector that BaseGBM gives for this activity. As in the other tasks,
                // exceptions become a failed Response with code "-1".
                response = baseGBM.gbmConnector(getActivity()).sendPayEjecuta(requestServicePayEjecuta[0]);
            } catch (Exception e) {
                e.printStackTrace();
                response = new Response();
                response.setSuccess(false);
                response.setError(new com.prisatec.util.response.Error("-1",e.getMessage()));
            }
            return response;
        }

        @Override
        protected void onPostExecute(Response response) {
            if(this.dialog.isShowing()){
                this.dialog.dismiss();
            }

            if(response.isSuccess()){
                responseServicePAyEjecuta = new ResponseServicePayEjecuta();
                // The payment response is kept in a field because the transfer task later reads
                // its authorization number.
                responseServicePAyEjecuta = (ResponseServicePayEjecuta) responseServicePAyEjecuta.fromJSON(response.getContentResponseBase(),responseServicePAyEjecuta.getClass());
                responseServicePAyEjecuta.getNumeroAutorizacion();
                //Envia  comprobante
                if(inputTelVoucher.getText().toString().length() == 10){
                    RequestSendSMS requestSendSMS = new RequestSendSMS();
                    requestSendSMS.setUsuario("WS_USER_PLACEHOLDER");
                    requestSendSMS.setContrasena("WS_PASSWORD_PLACEHOLDER");
                    requestSendSMS.setIdServicio(serviceId);
                    requestSendSMS.setMensaje(eliminarAcentos(responseServicePAyEjecuta.getCodigoDescripcion()+" " + " , Autorización :"
                            + responseServicePAyEjecuta.getNumeroAutorizacion()+", " + responseServicePAyEjecuta.getLeyenda()));
                    requestSendSMS.setNumero(inputTelVoucher.getText().toString());
                    ExecuteSendSMS executeSendSMS = new ExecuteSendSMS ();
                    executeSendSMS.execute(requestSendSMS);
                }

                //Llamada al proceso de Transferencia de Servicio
                MainPayServices.TransferCardToCardTask transferCardToCardTask = new MainPayServices.TransferCardToCardTask();
                transferCardToCardTask.execute(buildParametersCardToCard());
            }else{
                baseGBM.auxiliar.messageErr(response.getError().getMessage());
            }
        }

    }

    /**
     * Class ExecuteSendSMS extends AsyncTask<RequestSendSMS, Void, Response> para el envio del comprobante
     */
    private class ExecuteSendSMS extends AsyncTask<RequestSendSMS, Void, Response> {
        /**
         * This task is not stored in a field, so onDestroyView does not cancel it or close its
         * dialog.
         */
        final ProgressDialog dialog = new ProgressDialog(getActivity());

        @Override
        protected void onPreExecute() {
            Log.d(TAG, "== ExecuteSendSMS.onPreExecute() ==");
            this.dialog.setMessage("Enviando Comprobante...");
            this.dialog.setCancelable(false);
            this.dialog.setTitle("Importante");
            this.dialog.show();

        }

        @Override
        protected Response doInBackground(RequestSendSMS... requestSendSMS) {
            Response response;
            try {
                response = baseGBM.gbmConnector(getActivity()).sendSMS(requestSendSMS[0]);
            } catch (Exception e) {
                e.printStackTrace();
                response = new Response();
                response.setSuccess(false);
                response.setError(new com.prisatec.util.response.Error("-1",e.getMessage()));
            }
            return response;
        }

        @Override
        protected void onPostExecute(Response response) {
            if(this.dialog.isShowing()){
                this.dialog.dismiss();
            }

            // Only a failed send is reported; a successful receipt just closes the progress
            // dialog.
            if(response != null && !response.isSuccess()){
                baseGBM.auxiliar.messageErr(response.getError().getMessage());
            }
        }
    }
}
