/*
 * Runs the point-of-sale amount screen. A keypad fragment builds the sale amount, the tip buttons
 * pick a percentage, and calculaMontos derives the tip and total into fields that both payment
 * paths read. Continuing opens a chooser. Its card path checks permissions, Bluetooth, a stored
 * DEVICE_ID and a live reader connection before opening PosReadCardDialog. Its QR path swaps in
 * POSPayQR with the same sale bundle. The reader is a static field that is created on resume,
 * connected when a device is paired, and stopped and cleared on stop and destroy. Reader callbacks
 * update bConnected, the link icon and the scan dialog's shared device list.
 */
package mx.tellatec.sale;

import static android.Manifest.permission.ACCESS_FINE_LOCATION;
import static android.Manifest.permission.BLUETOOTH;
import static android.Manifest.permission.BLUETOOTH_ADMIN;
import static android.Manifest.permission.READ_PHONE_STATE;

import android.Manifest;
import android.bluetooth.BluetoothAdapter;
import android.content.Context;
import android.content.DialogInterface;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.os.VibrationEffect;
import android.os.Vibrator;
import android.support.annotation.NonNull;
import android.support.design.widget.NavigationView;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AlertDialog;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import com.sf.upos.reader.HALReaderCallback;
import com.sf.upos.reader.IHALReader;
import com.sf.upos.reader.ReaderMngr;
import com.sf.upos.reader.StatusReader;
import com.obsatro.upos.reader.TransactionData;
import com.obsatro.upos.reader.TransactionDataResult;

import java.text.DecimalFormat;
import java.util.Map;

import mx.melnevan.android.ui.fragments.Keyboard;
import mx.melnevan.android.ui.utils.KeyboardValue;
import mx.tellatec.MainMenu;
import mx.tellatec.R;
import mx.tellatec.util.StringUtils;
import mx.solvaria.walletuilib.module.util.Auxiliar;

/**
 * Registers itself as the listener for the keypad, the tip buttons, the reader callbacks and
 * read-card cancellation, so all those events land on this one instance and share its amount and
 * connection fields.
 */
public class POSSales extends Fragment implements View.OnClickListener,
        Keyboard.KeyboardListener,
        HALReaderCallback,
        NavigationView.OnNavigationItemSelectedListener,
        PosReadCardDialog.OnCancelTransactionListener {

    /**
     * Request code passed to requestPermissions and matched in onRequestPermissionsResult; results
     * carrying any other code are ignored.
     */
    private static final int PERMISSION_REQUEST_CODE = 200;
    private String TAG = POSSales.class.getSimpleName();

    private View view, v;
    private MainMenu mainMenu;
    private EditText etAmount;
    private Button buttonContinue,
                btn_percent_0, btn_percent_5, btn_percent_10,
                btn_percent_15, btn_percent_20, btn_percent_25;
    private EditText et_description;

    private String typeDevice;

    private InputMethodManager imm;
    private DecimalFormat decFormat;
    private KeyboardValue keyboardValue;
    /**
     * Tip percentage chosen by the tip buttons; only 0, 5, 10, 15, 20 or 25 are assigned, and it
     * starts at 0 to match the 0% button highlighted in setUIControls.
     */
    private int iProp=0;
    /**
     * dMonto is the base amount parsed from the amount field, dMontoProp the tip and dMontoTotal
     * their sum; calculaMontos rewrites them, and the continue button, onSaleEvent and readCard
     * test dMonto against zero.
     */
    private double dMonto=0, dMontoIVA=0, dMontoProp=0, dMontoTotal=0,dMontoComision=0;


    /**
     * Static, so the reader instance is shared by every POSSales instance; connectedDeviceOn
     * creates it lazily, and onStop and onDestroy stop it and set it back to null.
     */
    public static IHALReader reader;

    private LayoutInflater layoutInflater;
    private PopupWindow popupWindow;
    private ImageView img_lector, img_QR;
    private View popupView;
    private boolean bChangeActivityReadCard;

    public POSSales() { }

    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    /**
     * Inflates the layout, then runs setup in order: setUIControls binds the views that
     * initLocalVariables attaches listeners to, and only then is the keypad fragment added.
     */
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
        Bundle savedInstanceState) {

        view = inflater.inflate(R.layout.fragment_possales, container, false);
        // The fragment assumes its host activity is MainMenu; any other host fails this cast.
        mainMenu = (MainMenu) getActivity();

        Log.d(TAG, "== onCreate() ==");

        mainMenu.setConfigMenu(mainMenu);
        setUIControls();
        initLocalVariables();
        initFragmentKeyboard();

        mainMenu.setBackgroundBackApp();

        mainMenu.setTextTitle("");
        return view;
    }

    /**
     * Inicializo el fragmento keyboard
     */
    private void initFragmentKeyboard() {

        Log.d(TAG, "== initFragmentKeyboard() ==");

        FragmentManager fragmentManagerUp = getFragmentManager();
        FragmentTransaction fragmentTransaction = fragmentManagerUp.beginTransaction();

        /* Creamos el objeto del la clase fragmento que será agregagado*/
        Keyboard keyboard = new Keyboard();
        // Keys from the keypad fragment come back to onKeyPressed, onDeleteKeyPressed and
        // onClearKeyPressed on this instance.
        keyboard.setOnListenerKey(this);

        /* Agregamos el objeto que a través transaction y la clase fragment**/
        fragmentTransaction.add(R.id.fragKeyboard, keyboard, "Fragment Keyboard");

        /* Finalizamos la transacción con commit()**/
        fragmentTransaction.commit();
    }

    /**
     * Wires the continue and device-link actions and prepares the currency formatter; it must run
     * after setUIControls so that buttonContinue is already bound.
     */
    protected void initLocalVariables() {

        Log.d(TAG, "== initLocalVariables() ==");
        mainMenu.tv_vincular_device.setVisibility(View.VISIBLE);

        buttonContinue.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // dMonto holds the base amount without tip, so a zero entry is rejected even when
                // a tip percentage is selected; with a nonzero amount the payment chooser opens.
                if(dMonto!=0){
                    select_type_sale();
                }else{
                    /* Muestro mensaje de error de Monto 0*/
                    mainMenu.auxiliar.messageErr(getResources().getString(R.string.message_error_amount));
                }
            }
        });

        // When a DEVICE_ID is stored in preferences, the link indicator shows device details,
        // passing the saved id and the current bConnected flag; otherwise it opens the scan dialog
        // to pair a reader.
        mainMenu.tv_vincular_device.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                bChangeActivityReadCard = true;

                /* Verficamos si el dispositivo ya está vinculado
                 * If already linked*/
                if (mainMenu.sharedPreferences.contains("DEVICE_ID")) {

                    String deviceID = mainMenu.sharedPreferences.getString("DEVICE_ID", "");

                    Bundle args = new Bundle();
                    args.putString("DEVICE_ID", deviceID);
                    args.putBoolean("CONNECTED", bConnected);

                    PosDeviceInfo.display(getFragmentManager(), POSSales.this, args);

                /*Si no está vinculado, mostramos el dialog para realizar la vinculación*/
                } else {
                    PosScanDeviceDialog.display(getFragmentManager(), POSSales.this, new Bundle());
                }
            }
        });

        /* Inicializamos el administrador de teclados y el formateador de importes*/
        imm = (InputMethodManager) mainMenu.getSystemService(mainMenu.INPUT_METHOD_SERVICE);
        // decFormat is used only for the amount logs in calculaMontos; resetting dMonto here makes
        // the screen start with no amount.
        decFormat = Auxiliar.formatCurrency(getResources().getString(R.string.val_FormatCurrency));
        dMonto = 0;
    }

    /**
     * Shows a non-cancelable chooser dialog, so the user leaves it only through one of its two
     * images; img_click then attaches the handlers that dismiss it.
     */
    private void select_type_sale()
    {
        layoutInflater = getLayoutInflater();
        popupView = layoutInflater.inflate(R.layout.popup_select_type_sale,
                (ViewGroup) null);
        AlertDialog.Builder alertDialog2 = new AlertDialog.Builder(getActivity());
        alertDialog2.setView(popupView);

        alertDialog2.setCancelable(false);

        popupWindow = new PopupWindow(popupView);

        /* Buscamos los controles*/
        img_lector = (ImageView) popupView.findViewById(R.id.img_lector);
        img_QR = (ImageView) popupView.findViewById(R.id.img_QR);

        /*
         * En esta lineea creamos una instancia del alertDialog,
         * que será utilizada para cerrar el AlertDialog al presionar el boton.
         */
        AlertDialog alertDialog = alertDialog2.create();

        alertDialog.show();

        /* Se llama el metodo onClick, se le enviara como parametro la instancia del alertDialog*/
        final AlertDialog tempDialog = alertDialog;
        img_click(tempDialog);
    }

    /**
     * Implementación del listener de la clase
     * @alertDialog instancia del AlerDialog a cerrar
     */
    private void img_click(final AlertDialog alertDialog){

        // Choosing the card reader runs readCard's chain of checks, then dismisses the chooser.
        img_lector.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {

                readCard();
                alertDialog.dismiss();
            }
        });

        // Choosing QR replaces this screen with POSPayQR through initFragment, carrying the
        // current totals.
        img_QR.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {

                /* Mostramos el fragment de pago por QR*/
                initFragment(new POSPayQR());
                alertDialog.dismiss();
            }
        });

    }

    /**
     * Passes the sale to the given fragment and swaps it into frm_main; addToBackStack(null) lets
     * back navigation return to this amount screen.
     */
    private void initFragment(Fragment fragment) {

        Log.d(TAG, "== initMainHome() ==");

        FragmentManager fragmentManager = getFragmentManager();
        FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();

        /* Enviamos al fragemento de QR, los datos solicitados*/
        Bundle args = new Bundle();

        args.putString("TITLE", "Pago QR");
        args.putString("USER", mainMenu.m_user);
        args.putString("USERNAME", mainMenu.m_userName);

        // %.2f formats with the default locale, which can use a comma as the decimal separator;
        // the replace turns, for example, 230,00 into 230.00 so MONTO carries a dot. dMontoTotal
        // already includes the tip.
        String sMontoTxSend = String.format("%.2f", dMontoTotal);
        String montoTxSendParser = sMontoTxSend.replace(",",".");
        args.putString("MONTO", montoTxSendParser);

        // PROPINA uses String.valueOf on the raw double, so it is not rounded to two decimals: a
        // 15% tip on 200 is sent as 30.0.
        args.putString("PROPINA", String.valueOf(dMontoProp));
        // Accents are stripped from the description before it is sent, the same as in readCard.
        args.putString("DESCRIPTION", StringUtils.stripAccents(et_description.getText().toString()));
        args.putString("TYPE_DEVICE", "Lector");

        Log.d(TAG ,"USER --> "+mainMenu.m_user
                +"\nUSERNAME --> "+mainMenu.m_userName
                +"\nMONTO --> "+ montoTxSendParser
                +"\nPROPINA --> "+String.valueOf(dMontoProp)
                +"\nDESCRIPTION --> "+StringUtils.stripAccents(et_description.getText().toString())
                +"\nTYPE_DEVICE --> Lector" );

        fragment.setArguments(args);

        fragmentTransaction.replace(R.id.frm_main, fragment, "Fragment One").addToBackStack(null);
        fragmentTransaction.commit();
    }

    /**
     * Verificamos si bluetooth está encendido
     * If bluetooth is not enabled
     */
    private void validateAndActive() {
        Log.d(TAG, "== activeBluetooth() ==");

        if (!verifyStateBluetooth()) {
            activeBluetooth();
        }
    }

    /**
     * Solicitamos que el usuario active bluetooth
     */
    protected void activeBluetooth() {

        Log.d(TAG, "== activeBluetooth() ==");
        final BluetoothAdapter bluetooth = BluetoothAdapter.getDefaultAdapter();
        AlertDialog.Builder builder = new AlertDialog.Builder(getContext());
        builder.setMessage(getResources().getString(R.string.dlg_message_bluetooth_off))
                .setPositiveButton(getResources().getString(R.string.btn_bluetooth_on), new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        // User clicked OK button
                        bluetooth.enable();
                    }
                });

        builder.create();
        builder.show();
    }

    /** Verificamos is bluetooth esta encendido o no
     * If is power on return true, else return false
     **/
    private boolean verifyStateBluetooth(){

        Log.d(TAG, "== verifyStateBluetooth() ==");
        boolean bOn=false;
        BluetoothAdapter bluetooth = BluetoothAdapter.getDefaultAdapter();

        if(bluetooth.isEnabled()){
            bOn=true;
        }

        return bOn;
    }

    /**
     * Binds the views and sets the starting state: the 0% tip is highlighted and unclickable, the
     * amount field is disabled so only the keypad fragment fills it, and the field shows $ plus
     * the empty keyboard value.
     */
    protected void setUIControls() {

        Log.d(TAG, "== setUIControls() ==");

        etAmount = (EditText) view.findViewById(R.id.etMonto);
        buttonContinue = (Button) view.findViewById(R.id.btnContinue);
        et_description = (EditText) view.findViewById(R.id.et_description);
        // Pressing done on the description keyboard goes through onSaleEvent, which applies the
        // same amount check as the continue button but skips the chooser and goes straight to the
        // card path.
        et_description.setOnEditorActionListener(new MainActivityOnEditorActionListener());
        btn_percent_0 = (Button) view.findViewById(R.id.btn_percent_0);
        btn_percent_5 = (Button) view.findViewById(R.id.btn_percent_5);
        btn_percent_10 = (Button) view.findViewById(R.id.btn_percent_10);
        btn_percent_15 = (Button) view.findViewById(R.id.btn_percent_15);
        btn_percent_20 = (Button) view.findViewById(R.id.btn_percent_20);
        btn_percent_25 = (Button) view.findViewById(R.id.btn_percent_25);

        btn_percent_0.setOnClickListener(this);
        btn_percent_5.setOnClickListener(this);
        btn_percent_10.setOnClickListener(this);
        btn_percent_15.setOnClickListener(this);
        btn_percent_20.setOnClickListener(this);
        btn_percent_25.setOnClickListener(this);

        btn_percent_0.setBackgroundColor(Color.parseColor(getResources().getString(R.string.color_button_percent_pressed)));
        btn_percent_0.setTextColor(Color.parseColor(getResources().getString(R.string.color_text_percent_pressed)));
        // Starting with the 0% button unclickable keeps it consistent with iProp being 0; onClick
        // makes every button clickable again before marking the new choice.
        btn_percent_0.setClickable(false);

        etAmount.setEnabled(false);

        keyboardValue = new KeyboardValue("");
        etAmount.setText("$" + keyboardValue.getValue());

        typeDevice = "Lector";

    }

    /**
     * Triggers onSaleEvent on the IME done action and returns false, so the event is not reported
     * as consumed and the system's default handling for it still runs.
     */
    class MainActivityOnEditorActionListener implements TextView.OnEditorActionListener {

        @Override
        public boolean onEditorAction(
            TextView v, int actionId, KeyEvent event ){

            switch (actionId) {

                case EditorInfo.IME_ACTION_DONE: {
                    onSaleEvent();
                }

            }

            return false;
        }
    }

    // IHALReader callbacks
    @Override
    public void onReaderDetected( final String readerInfo ) {

        Log.d(TAG, "== onReaderDetected() ==");
        Log.d(TAG, "readerName ==>"+readerInfo);

        // Volcamos la información del lector a un Array.
        // Dump information to an array.
        Log.d(TAG, "== onReaderDetected() ==");
        Log.d(TAG, "readerInfo --> "+readerInfo);

        // validamos que no sea un valor nullo
        // Validate that it is not a null value.
        if (readerInfo != null && !readerInfo.equals("")) {
            String array [] = readerInfo.split("\\|");
            // Every | becomes a line break followed by an MC label, after a leading SN label: A|B
            // is shown as " SN : A" on one line and "MC : B" on the next.
            String displayName = " SN : "+readerInfo.replace("|","\nMC : ");
            // Si el array es cero, volcamos la información a el
            // If the array is zero, we dump the information to it
            if (PosScanDeviceDialog.deviceArray.size() == 0) {
                PosScanDeviceDialog.deviceArray.add(readerInfo);
                PosScanDeviceDialog.deviceArrayCustom.add(displayName);
            } else {
                // De lo contrario validamos que la información no
                // se encuentre ya en el array.
                // Otherwise we validate that the information is not
                // already in the array.
                boolean bFound = false;
                // The raw string, not the display text, is the duplicate key; both lists are
                // appended together, so positions in deviceArray and deviceArrayCustom stay
                // aligned.
                for (int pos = 0; pos < PosScanDeviceDialog.deviceArray.size(); pos++) {
                    if (PosScanDeviceDialog.deviceArray.get(pos).equals(readerInfo)) {
                        bFound = true;
                    }
                }

                if (!bFound) {
                    PosScanDeviceDialog.deviceArray.add(readerInfo);
                    PosScanDeviceDialog.deviceArrayCustom.add(displayName);
                }
            }
        }
        Log.d(TAG, "deviceArray.length ==>" + PosScanDeviceDialog.deviceArray.size());
        Log.d(TAG, "deviceArray.length ==>" + PosScanDeviceDialog.deviceArray.toString());

        PosScanDeviceDialog.adaptador = new ArrayAdapter<>(getContext(), android.R.layout.simple_list_item_1,
                PosScanDeviceDialog.deviceArrayCustom);
        // Detecting a reader turns automatic reconnection in onReaderNotConnected back on.
        bStopConnected = true;

        PosScanDeviceDialog.lista.setAdapter(PosScanDeviceDialog.adaptador);

    }

    @Override
    public void onReaderConnected() {

        Log.d(TAG, " == onReaderConnected ()==");

        deviceConnected();
    }

    /**
     * Marks the reader as connected for readCard and PosDeviceInfo, and switches the link icon to
     * its connected image.
     */
    public void deviceConnected(){

        Toast.makeText(getContext(), getResources().getString(R.string.message_reader_conected), Toast.LENGTH_SHORT).show();
        bConnected = true;

        mainMenu.tv_vincular_device.setBackgroundResource(R.drawable.img_reader_connected);
    }

    /**
     * Resets the connected state, then, while bStopConnected is true, calls connect again at once.
     * A failed connection therefore keeps retrying through this same callback until one succeeds
     * or the flag is cleared.
     */
    @Override
    public void onReaderNotConnected() {

        Log.d(TAG, " == onReaderNotConnected ()==");

        deviceDisconectedUi();
        Log.d(TAG,"bStopConnected =="+bStopConnected);

        if (bStopConnected) {
            // After onStop or onDestroy the reader is null, which ends the retry loop.
            if (reader!=null){
                reader.connect(getActivity(), this);
            }
        }

    }

    /**
     * A reader stop only updates the flag and the icon; unlike onReaderNotConnected, it does not
     * reconnect.
     */
    @Override
    public void onStopReader() {

        Log.d(TAG, " == onStopReader ()==");
        deviceDisconectedUi();
    }

    public void deviceDisconectedUi(){

        Log.d(TAG, " == deviceDisconectedUi ()==");
        bConnected = false;
        mainMenu.tv_vincular_device.setBackgroundResource(R.drawable.img_reader_disconnected);
    }


    @Override
    public void onStopScan() {
        Log.d(TAG, "== onStopScan() ==");
    }

    /**
     * These reader callbacks have empty bodies, so dialog updates, test results and init config
     * from the reader are ignored on this screen.
     */
    @Override
    public void updateDialog(final String msg) {
    }

    @Override
    public void onTestResult(final boolean bSuccess) {
    }

    @Override
    public void onFinishedInit(final Map<String, String> config) {
    }

    /**
     * The battery level is only logged.
     */
    @Override
    public void onBatteryInfo( final String batteryPercentage ) {

        Log.d(TAG, "== onBatteryInfo() ==");
        Log.d(TAG, "batteryPercentage --> "+batteryPercentage);
    }

    /**
     * Handles all six tip buttons. Every button is first reset to the normal colors and made
     * clickable. Then the pressed one is painted as selected and made unclickable, iProp takes its
     * percentage, and calculaMontos recomputes the tip and total.
     */
    public void onClick(View v) {

        Log.d(TAG, "== onClick() ==");

        btn_percent_0.setBackgroundColor(Color.parseColor(getResources().getString(R.string.color_button_percent)));
        btn_percent_5.setBackgroundColor(Color.parseColor(getResources().getString(R.string.color_button_percent)));
        btn_percent_10.setBackgroundColor(Color.parseColor(getResources().getString(R.string.color_button_percent)));
        btn_percent_15.setBackgroundColor(Color.parseColor(getResources().getString(R.string.color_button_percent)));
        btn_percent_20.setBackgroundColor(Color.parseColor(getResources().getString(R.string.color_button_percent)));
        btn_percent_25.setBackgroundColor(Color.parseColor(getResources().getString(R.string.color_button_percent)));

        btn_percent_0.setTextColor(Color.parseColor(getResources().getString(R.string.color_text_percent)));
        btn_percent_5.setTextColor(Color.parseColor(getResources().getString(R.string.color_text_percent)));
        btn_percent_10.setTextColor(Color.parseColor(getResources().getString(R.string.color_text_percent)));
        btn_percent_15.setTextColor(Color.parseColor(getResources().getString(R.string.color_text_percent)));
        btn_percent_20.setTextColor(Color.parseColor(getResources().getString(R.string.color_text_percent)));
        btn_percent_25.setTextColor(Color.parseColor(getResources().getString(R.string.color_text_percent)));

        btn_percent_0.setClickable(true);
        btn_percent_5.setClickable(true);
        btn_percent_10.setClickable(true);
        btn_percent_15.setClickable(true);
        btn_percent_20.setClickable(true);
        btn_percent_25.setClickable(true);

        // Only the six tip buttons register this listener, so no other id reaches the switch; an
        // unknown id would leave every button unselected and iProp unchanged.
        switch (v.getId()) {

            case R.id.btn_percent_0:
                btn_percent_0.setBackgroundColor(Color.parseColor(getResources().getString(R.string.color_button_percent_pressed)));
                btn_percent_0.setTextColor(Color.parseColor(getResources().getString(R.string.color_text_percent_pressed)));
                btn_percent_0.setClickable(false);
                iProp=0;
                break;

            case R.id.btn_percent_5:
                btn_percent_5.setBackgroundColor(Color.parseColor(getResources().getString(R.string.color_button_percent_pressed)));
                btn_percent_5.setTextColor(Color.parseColor(getResources().getString(R.string.color_text_percent_pressed)));
                btn_percent_5.setClickable(false);
                iProp=5;
            break;

            case R.id.btn_percent_10:
                btn_percent_10.setBackgroundColor(Color.parseColor(getResources().getString(R.string.color_button_percent_pressed)));
                btn_percent_10.setTextColor(Color.parseColor(getResources().getString(R.string.color_text_percent_pressed)));
                btn_percent_10.setClickable(false);
                iProp=10;
                break;

            case R.id.btn_percent_15:
                btn_percent_15.setBackgroundColor(Color.parseColor(getResources().getString(R.string.color_button_percent_pressed)));
                btn_percent_15.setTextColor(Color.parseColor(getResources().getString(R.string.color_text_percent_pressed)));
                btn_percent_15.setClickable(false);
                iProp=15;
                break;

            case R.id.btn_percent_20:
                btn_percent_20.setBackgroundColor(Color.parseColor(getResources().getString(R.string.color_button_percent_pressed)));
                btn_percent_20.setTextColor(Color.parseColor(getResources().getString(R.string.color_text_percent_pressed)));
                btn_percent_20.setClickable(false);
                iProp=20;
                break;

            case R.id.btn_percent_25:
                btn_percent_25.setBackgroundColor(Color.parseColor(getResources().getString(R.string.color_button_percent_pressed)));
                btn_percent_25.setTextColor(Color.parseColor(getResources().getString(R.string.color_text_percent_pressed)));
                btn_percent_25.setClickable(false);
                iProp=25;
                break;

        }
        // Totals are refreshed after every tip change, so dMontoTotal reflects the new percentage
        // before either payment path reads it.
        calculaMontos();
    }

    /**
     * Reconnects the reader after a transaction ends; it needs reader to be non-null, which holds
     * from connectedDeviceOn in onResume until onStop.
     */
    public void onFinishTrn() {

        Log.d(TAG, " == onFinishTrn ()==");

        reader.connect( getActivity(), this );
    }

    /**
     * Entry point from the description field's done action; when dMonto is nonzero it skips the
     * payment chooser and goes straight to the card path.
     */
    public void onSaleEvent() {

        Log.d(TAG, "== onSaleEvent() ==");
        Log.d(TAG, "DEVICE_LECTOR ==>"+typeDevice);

        if (dMonto != 0) {
            readCard();
        } else {
            /* Muestro mensaje de error de Monto 0*/
            mainMenu.auxiliar.messageErr(getResources().getString(R.string.message_error_amount));
        }

    }

    /**
     * Works through the checks in order and stops at the first that fails: missing permissions are
     * requested, Bluetooth off shows the enable prompt, and no stored DEVICE_ID opens the scan
     * dialog. A stored but unconnected reader is told to connect while the user is asked to switch
     * it on. Only with a live connection and a nonzero amount does it open PosReadCardDialog, with
     * this fragment as both target and cancel listener.
     */
    public void readCard() {

        Log.d(TAG, "== readCard() ==");

        /* Verificamos que se cumplan los permisos*/
        if (!checkPermission()) {
            requestPermission();

        } else if (!verifyStateBluetooth()) {
            activeBluetooth();

        } else {

            Log.d(TAG, "prefs.contains(DEVICE_ID) ==>" + mainMenu.sharedPreferences.contains("DEVICE_ID"));
            if (!mainMenu.sharedPreferences.contains("DEVICE_ID")) {
                PosScanDeviceDialog.display(getFragmentManager(), this, new Bundle());

            } else {

                Log.d(TAG, "bConnected ==>" + bConnected);
                if (!bConnected) {
                    // Only the part of the stored id before the first | is shown to the user: a
                    // stored ABC|XYZ shows ABC.
                    String deviceID = mainMenu.sharedPreferences.getString("DEVICE_ID", "");
                    // Uses the static reader that connectedDeviceOn created in onResume; the
                    // connection result arrives later through onReaderConnected or
                    // onReaderNotConnected.
                    reader.connect(getActivity(), this);
                    /* Pedimos al usuario encender el lector vinculado*/
                    mainMenu.auxiliar.messageErr(getResources().getString(R.string.dlg_message_reader_on) + deviceID.split("\\|")[0]);
                } else {

                    // The bundle matches the one initFragment builds, with the two-decimal,
                    // dot-separated total and the raw tip, except that it has no TITLE.
                    if (dMonto != 0) {
                        Bundle args = new Bundle();
                        args.putString("USER", mainMenu.m_user);
                        args.putString("USERNAME", mainMenu.m_userName);
                        String sMontoTxSend = String.format("%.2f", dMontoTotal);
                        String montoTxSendParser = sMontoTxSend.replace(",", ".");
                        args.putString("MONTO", montoTxSendParser);
                        args.putString("PROPINA", String.valueOf(dMontoProp));
                        args.putString("DESCRIPTION", StringUtils.stripAccents(et_description.getText().toString()));

                        args.putString("TYPE_DEVICE", "Lector");
                        bChangeActivityReadCard = true;
                        new PosReadCardDialog().display(getFragmentManager(), this, args, this);

                    } else {
                        /* Muestro mensaje de error de Monto 0*/
                        mainMenu.auxiliar.messageErr(getResources().getString(R.string.message_error_amount));
                    }
                }
            }
        }
    }

    /*
     * Calcula la propina y el monto total cuando se llama el método
     */
    private void calculaMontos(){
        Log.d(TAG, "== calculaMontos() ==");
        dMontoIVA = 0;
        dMontoProp=0;
        dMontoTotal=0;
        dMontoComision=0;

        // Removing $ lets the same parse work for text written with the prefix by onKeyPressed and
        // without it by the delete and clear handlers.
        String amount =  etAmount.getText().toString().replace("$", "");

        try {
            // Obtenemos el importe capturado
            if((!amount.equals("")&&(!amount.equals(".")))) {
                this.dMonto = Double.parseDouble(amount.replace(",", ""));
            }else{
                this.dMonto = 0;
            }

            Log.d(TAG, "Monto original: " + decFormat.format(dMonto));

            // Calculamos el importe de la Propina
            dMontoProp = dMonto * iProp/100;
            Log.d(TAG, "Monto propina: " + decFormat.format(dMontoProp));

            // Agregamos el monto de propina
            dMontoTotal = dMonto + dMontoProp;
            Log.d(TAG, "Monto Total: " + decFormat.format(dMontoTotal));


        } catch (Exception e) {
            Log.d(TAG, "== calculaMontosError() == " + e.getMessage());
            e.printStackTrace();
        }
    }

    /*
     * Solicitamos los permisos requeridos para la conexión bluetooth
     * Requesting the permissions needed for the bluetooth connection
     */
    private void requestPermission() {

        Log.d(TAG, "== requestPermission() ==");

        requestPermissions(new String[]
                {
                        Manifest.permission.ACCESS_FINE_LOCATION,
                        Manifest.permission.BLUETOOTH,
                        Manifest.permission.BLUETOOTH_ADMIN,
                        Manifest.permission.READ_PHONE_STATE
                }, PERMISSION_REQUEST_CODE);
    }


    /**
     * True only when all four permissions that requestPermission asks for are granted; a single
     * missing one sends readCard to requestPermission.
     */
    private boolean checkPermission() {

        Log.d(TAG, "== checkPermission() ==");

        int result1 = ContextCompat.checkSelfPermission(getContext(), ACCESS_FINE_LOCATION);
        int result2 = ContextCompat.checkSelfPermission(getContext(), BLUETOOTH);
        int result3 = ContextCompat.checkSelfPermission(getContext(), BLUETOOTH_ADMIN);
        int result4 = ContextCompat.checkSelfPermission(getContext(), READ_PHONE_STATE);

        return result1 == PackageManager.PERMISSION_GRANTED &&
                result2 == PackageManager.PERMISSION_GRANTED &&
                result3 == PackageManager.PERMISSION_GRANTED &&
                result4 == PackageManager.PERMISSION_GRANTED;

    }

    /*
     * Llamado al método para inicializar los permisos
     * Calling the method to initialize the permits
     */
    private void initializesPermission() {

        Log.d(TAG, "== initializesPermission() ==");

        if (!checkPermission()) {
            requestPermission();
        }
    }

    /**
     * Reads grantResults by position in the request order: index 0 is location, 2 is
     * BLUETOOTH_ADMIN and 3 is phone state, and all three must be granted for the success toast.
     * Index 1, BLUETOOTH, does not affect the outcome. Any exception while reading them is caught
     * and printed.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String permissions[], int[] grantResults) {

        switch (requestCode) {
            case PERMISSION_REQUEST_CODE:
                if (grantResults.length > 0) {

                    try {

                        boolean locationAccepted = grantResults[0] == PackageManager.PERMISSION_GRANTED;
                        boolean phoneStateAccepted = grantResults[3] == PackageManager.PERMISSION_GRANTED;
                        boolean strorageAccepted = grantResults[2] == PackageManager.PERMISSION_GRANTED;
                        if (phoneStateAccepted && strorageAccepted && locationAccepted) {
                            Toast.makeText(getContext(), getResources().getString(R.string.message_authorized_permits), Toast.LENGTH_SHORT).show();

                        } else {
                            Toast.makeText(getContext(), getResources().getString(R.string.message_denied_permits), Toast.LENGTH_SHORT).show();

                            if (Build.VERSION.SDK_INT >= 23) {
                                // The rationale dialog appears only when the system reports that
                                // an explanation should be shown for location or phone state.
                                if (shouldShowRequestPermissionRationale(ACCESS_FINE_LOCATION)
                                        || shouldShowRequestPermissionRationale(READ_PHONE_STATE)) {
                                    showMessageOKCancel("You need to allow access to both the permissions", new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialog, int which) {
                                            if (Build.VERSION.SDK_INT >= 23) {
                                                // Agreeing in the rationale dialog repeats the same
                                                // four-permission request with the same code, so its
                                                // result comes back to this method.
                                                requestPermissions(new String[]
                                                        {
                                                                Manifest.permission.ACCESS_FINE_LOCATION,
                                                                Manifest.permission.BLUETOOTH,
                                                                Manifest.permission.BLUETOOTH_ADMIN,
                                                                Manifest.permission.READ_PHONE_STATE
                                                        }, PERMISSION_REQUEST_CODE);
                                            }
                                        }
                                    });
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
     * OK runs the given listener; Cancel has no listener and only closes the dialog.
     */
    private void showMessageOKCancel(String message, DialogInterface.OnClickListener okListener) {

        new AlertDialog.Builder(getContext())
                .setMessage(message)
                .setPositiveButton("OK", okListener)
                .setNegativeButton("Cancel", null)
                .create()
                .show();
    }


    /**
     * Gives a 150 ms vibration as key feedback, using a one-shot VibrationEffect at default
     * amplitude on API 26 and up, and the plain duration call on older versions.
     */
    private void shakeItBaby() {

        Log.d(TAG, "== shakeItBaby() ==");
        Log.d(TAG, " mainMenu ==>" + mainMenu);

        Vibrator mVibrator;

        if (Build.VERSION.SDK_INT >= 26) {

            mVibrator = (Vibrator) mainMenu.getSystemService(Context.VIBRATOR_SERVICE);
            mVibrator.vibrate(VibrationEffect.createOneShot(150,
                    VibrationEffect.DEFAULT_AMPLITUDE));

        } else {

            mVibrator = (Vibrator) mainMenu.getSystemService(Context.VIBRATOR_SERVICE);
            mVibrator.vibrate(150);
        }
    }

    /******************************************************************/
    /******************************************************************/
    /**
     * KeyboardListener implementation
     */
    /******************************************************************/
    /******************************************************************/

    public void onKeyPressed(String strButton) {

        Log.d(TAG, "== KeyboardListener.onKeyPressed() ==");

        shakeItBaby();

        // The limit counts every character shown, including the $ prefix and any separators the
        // keyboard value adds. Once the text reaches 10 characters, further digits are dropped,
        // with only the vibration as feedback.
        if (etAmount.getText().length() < 10) {

            keyboardValue.numberKeyPressed(strButton);
            // The $ prefix is added here for display only; calculaMontos strips it again before
            // parsing.
            etAmount.setText("$" + keyboardValue.getValue());
            calculaMontos();
        }
    }

    /**
     * Removes the last entry from the keyboard value and recomputes the totals; the field is
     * rewritten without the $ prefix, which calculaMontos handles because it strips $ anyway.
     */
    public void onDeleteKeyPressed() {
        Log.d(TAG, "== KeyboardListener.onDeleteKeyPressed() ==");

        shakeItBaby();

        keyboardValue.deleteKeyPressed();
        etAmount.setText(keyboardValue.getValue());
        calculaMontos();
    }

    /**
     * Clears the keyboard value and recomputes; if the cleared text is empty, calculaMontos sets
     * dMonto to 0, which the continue and done actions reject.
     */
    public void onClearKeyPressed() {
        Log.d(TAG, "== KeyboardListener.onClearKeyPressed() ==");

        shakeItBaby();

        keyboardValue.clear();
        etAmount.setText(keyboardValue.getValue());
        calculaMontos();
    }

    /**
     * Intent onResume()
     **/
    @Override
    public void onResume() {

        Log.d(TAG, "== onResume () ==");
        super.onResume();

        // Each return to the foreground re-runs the permission, reader and Bluetooth setup,
        // because onStop discarded the reader.
        connectedDeviceOn();

    }

    /**
     * Requests any missing permissions and creates the reader when none exists. It then either
     * prompts for Bluetooth or, when Bluetooth is on and a DEVICE_ID is stored, starts a
     * connection whose outcome arrives through the reader callbacks.
     */
    public void connectedDeviceOn(){

        Log.d(TAG, "== connectedDeviceOn () ==");

        /* Iniciamos el primer permiso*/
        initializesPermission();

        if (reader == null) {
            Log.d(TAG, "reader ==> init---");
            // The reader is obtained from ReaderMngr by a fixed key; readCard, onFinishTrn and
            // onReaderNotConnected all call through this static field.
            reader = ReaderMngr.getReader("dspread_qpos");
        }

        /* Si bluetooth está apagado, solicitamos activarlo*/
        if (!verifyStateBluetooth()) {
            activeBluetooth();

        }else{

            if (mainMenu.sharedPreferences.contains("DEVICE_ID")) {

                Log.d(TAG, "DEVICE_ID ==>" + mainMenu.sharedPreferences.getString("DEVICE_ID", ""));
                reader.connect(getActivity(), this);
            }
        }
    }

    /**
     * IntentonDestroy ()
     **/
    @Override
    public void onDestroy() {
        Log.d(TAG, "== onDestroy () ==");

        super.onDestroy();

        /* Release the reading devices*/
        if (reader != null) {
            // The reader is stopped only if it is still present; after onStop has run it is
            // already null, and this step does nothing.
            reader.stop(getActivity(), this);
        }
        reader = null;
    }

    /**
     * Stops and drops the shared reader whenever the screen leaves view, and hides the device menu
     * entry; onResume rebuilds the reader on return.
     */
    @Override
    public void onStop() {
        Log.d(TAG, "== onStop () ==");
        super.onStop();

        /* Release the reading devices*/
        if (reader != null) {
            reader.stop(getActivity(), this);
        }
        reader = null;

        mainMenu.visibleMenuDeviceConnected(false);
    }

    public void onPause() {
        Log.d(TAG, "== onPause () ==");
        super.onPause();
    }

    /**
     * The transaction callbacks below have empty bodies, so swipes, transaction results and reader
     * status reaching this fragment have no effect here; onBrokenTransaction returns null.
     */
    @Override
    public void onSwipedCard( final TransactionData data  ) {
    }

    @Override
    public TransactionDataResult onBrokenTransaction( String strCause ) {
        return null;
    }

    @Override
    public void onFinishedTransaction( final TransactionDataResult result ) {
    }

    @Override
    public void onStatusReader( final StatusReader data ) {

    }

    /**
     * Returning false reports the item as not handled, so the navigation view does not show it as
     * selected.
     */
    @Override
    public boolean onNavigationItemSelected(@NonNull MenuItem item) {
        return false;
    }


    /**
     * Set by deviceConnected and cleared by deviceDisconectedUi; readCard opens the read-card
     * dialog only when it is true.
     */
    public boolean bConnected = false;

    /**
     * While true, onReaderNotConnected reconnects at once; onReaderDetected sets it back to true.
     */
    public boolean bStopConnected = true;

}
