/*
 * Shows the receipt of a completed cancellation and lets the operator email it. onCreate builds
 * the screen in a fixed order: it finds the views, copies the intent extras into fields, formats
 * those fields into the views, then copies the POS id, merchant, address and RFC values from
 * DBHelper. onStart schedules the two popup runnables on the main-thread handler. sendMail builds
 * a request from the same fields and hands it to ExecuteSendMail, whose onPostExecute leaves
 * through navigateToNextActivity, just as close does.
 */
package mx.tellatec.cancelation;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.sf.upos.reader.GenericReader;
import com.sf.upos.reader.ReaderMngr;
import com.obsatro.upos.reader.TransactionDataRequest;
import com.obsatro.upos.reader.TransactionDataResult;

import java.text.SimpleDateFormat;
import java.util.Calendar;

import mx.tellatec.R;
import mx.tellatec.util.DBHelper;
import mx.tellatec.util.ExceptionHandler;
import mx.tellatec.MainMenu;
import mx.solvaria.walletuilib.module.util.Auxiliar;

/**
 * Shown after a cancellation succeeds. It shows the receipt data it receives as intent extras,
 * shows a popup for about three seconds, can email the receipt, and always leaves for MainMenu.
 */
public class POSCancelSuccessful extends Activity {

    private static final String TAG = POSCancelSuccessful.class.getSimpleName();

    /**
     * Receipt fields start as empty strings, so an extra that is absent from the intent leaves its
     * view blank.
     */
    private String m_authorizationNumber = "";
    private String m_email = "";
    private String m_tracingNumber = "";
    private String m_lote = "";
    private String m_monto = "";
    private String m_productName = "";
    private String m_rrc = "";
    private String m_cardNumber = "";
    private String m_user = "";
    private String m_userName = "";
    private String issn = "";
    private String sFullDate = "";

    /**
     * makeUpUI indexes this array directly with the month number 1 to 12, so it needs at least 13
     * entries, and entry 0 is never read here.
     */
    private String[] sMonthsArray;
    private String sHora = "";

    private View myView;
    private Window myWindow;
    // Controles
    private DBHelper dbHelper;
    private Auxiliar auxiliar;
    private EditText etEmail;
    private TextView tvAmount, tvAuth, tvCardNumber, tvDate, tvLote, tvTime, tvUserData;
    /**
     * showCanceled creates a new instance each time it runs, and hidePopUp dismisses whichever
     * instance is current.
     */
    private PopupWindow popupWindow;
    private Button btnSend;
    /**
     * sendMail uses this to hide the soft keyboard before starting the mail task.
     */
    private InputMethodManager imm;

    /**
     * Filled by getPOSValues only when the database lookup reports error code 0; otherwise they
     * stay empty.
     */
    private String sPOSId = "";
    private String sPOSMerchant = "";
    private String sPOSAddress = "";
    private String sPOSRFC = "";

    /**
     * Prefills the email field; it comes from the com.email.pan extra, not from the EMAIL extra.
     */
    private String emailPan = "";

    /** Handler to show and hide the PopUp Window **/
    private Handler handler = new Handler();
    /**
     * Runs on the main thread through handler; the isShowing check skips dismissing a popup that
     * is already closed.
     */
    private Runnable hidePopUp = new Runnable() {
        public void run() {
            if (popupWindow.isShowing())
                popupWindow.dismiss();
        }
    };
    /**
     * Builds the popup from the balance fragment layout and fills it with the authorization number
     * and the cancellation message.
     */
    private Runnable showCanceled = new Runnable() {
        public void run() {
            // inflate the popup layout
            LayoutInflater layoutInflater = (LayoutInflater) getBaseContext()
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            // The parent is null because the PopupWindow hosts the view, so layout_ attributes on
            // the root of the XML are not applied.
            View popupView = layoutInflater.inflate(R.layout.fragment_balance, null);

            // create the popup window
            int width = LinearLayout.LayoutParams.WRAP_CONTENT;
            int height = LinearLayout.LayoutParams.WRAP_CONTENT;
            // Both sizes are WRAP_CONTENT, so the popup sizes itself to its two text lines.
            popupWindow = new PopupWindow(popupView, width, height);

            TextView tvAuth = (TextView) popupView.findViewById(R.id.tvAuthPop);
            TextView tvResult = (TextView) popupView.findViewById(R.id.tvResult);
            Auxiliar.setFontType(tvAuth, POSCancelSuccessful.this);
            Auxiliar.setFontType(tvResult, POSCancelSuccessful.this);

            tvAuth.setText(getResources().getString(R.string.message_authorization)
                    + m_authorizationNumber);
            tvResult.setText(getResources().getString(R.string.message_cancel));
            // Anchored on this activity's decor view, and centred on screen.
            popupWindow.showAtLocation(getWindow().getDecorView(), Gravity.CENTER, 0, 0);
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Set before any view work, so uncaught exceptions on any thread from here on go to
        // ExceptionHandler; this replaces the process-wide default handler.
        Thread.setDefaultUncaughtExceptionHandler(new ExceptionHandler(this));

        // This must come before setContentView, because Android rejects window features requested
        // after content has been added.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_poscancel_successful);

        // The order matters: the views must exist and the extras must be parsed before makeUpUI
        // writes the formatted values into them.
        setUIControls();
        parseIntentParameters();
        makeUpUI();

        // On a database error this only shows a message; the receipt stays on screen.
        getPOSValues();

    }

    private void hideKeyboard() {
        myWindow = POSCancelSuccessful.this.getWindow();
        Auxiliar.hideKeyboard(myWindow);
    }

    private void makeUpUI() {
        Auxiliar.setFontType(etEmail, this);
        Auxiliar.setFontType(new TextView[] { tvDate, tvTime, tvCardNumber, tvAuth, tvAmount,
                tvLote, tvUserData }, this);
        Auxiliar.setFontType(btnSend, this);

        // The date slicing below requires the formatted text to hold the year at characters 0-3,
        // the month at 5-6 and the day at 8-9, followed by the time after the first space.
        sMonthsArray = this.getResources().getStringArray(R.array.months);
        // Definir fecha y hora
        SimpleDateFormat sdf = new SimpleDateFormat(getResources().getString(
                R.string.val_FormatDate));
        this.sFullDate = sdf.format(Calendar.getInstance().getTime());
        // The time part is everything after the first space of the formatted timestamp.
        this.sHora = sFullDate.substring(sFullDate.indexOf(" ") + 1);
        // The date is rebuilt as day, month name, year. For example, month text "03" parses to 3
        // and selects sMonthsArray[3].
        this.sFullDate = sFullDate.substring(8, 10)
                + " "
                + sMonthsArray[Integer.parseInt(sFullDate.substring(5, 7))]
                + " "
                + sFullDate.substring(0, 4);

        // The field starts with the PAN-linked address, and the operator can edit it before
        // sending.
        etEmail.setText(emailPan);
        // The amount is shown exactly as received, with only a dollar sign added and no number
        // formatting.
        tvAmount.setText("$" + this.m_monto);
        tvAuth.setText(this.m_authorizationNumber);
        tvCardNumber.setText(this.m_cardNumber);
        tvDate.setText(this.getResources().getString(R.string.date_message) + this.sFullDate);
        // Lote, folio and RRC share one line; each resource string supplies its own label between
        // the values.
        tvLote.setText(this.getResources().getString(R.string.message_lote) + this.m_lote
                + this.getResources().getString(R.string.message_folio) + this.m_tracingNumber
                + "  REF " + this.m_rrc);
        tvTime.setText("Hora: " + this.sHora);

        hideKeyboard();

    }

    private void setUIControls() {
        this.imm = (InputMethodManager) this.getSystemService(Context.INPUT_METHOD_SERVICE);
        this.myView = new View(getApplicationContext());
        // The database name and version come from resources, which are the same values PosInfo
        // uses to open its DBHelper.
        this.dbHelper = new DBHelper(getBaseContext(),
                getResources().getString(R.string.db_Name), null, getResources().getInteger(
                        R.integer.db_Version));
        this.auxiliar = new Auxiliar(POSCancelSuccessful.this);

        this.etEmail = (EditText) findViewById(R.id.etEmail);
        this.tvAmount = (TextView) findViewById(R.id.tvAmount);
        this.tvAuth = (TextView) findViewById(R.id.tvAuth);
        this.tvCardNumber = (TextView) findViewById(R.id.tvCardNumber);
        this.tvDate = (TextView) findViewById(R.id.tvDate);
        this.tvLote = (TextView) findViewById(R.id.tvLote);
        this.tvTime = (TextView) findViewById(R.id.tvTime);
        this.btnSend = (Button) findViewById(R.id.btnSend);
    }

    /**
     * Each field is overwritten only when its extra exists. The user keys here carry a com.
     * prefix, while navigateToNextActivity passes them on as USER and USERNAME.
     */
    private void parseIntentParameters() {
        // Obtener los extras del intent
        if (this.getIntent().hasExtra("AUT"))
            this.m_authorizationNumber = this.getIntent().getStringExtra("AUT");
        if (this.getIntent().hasExtra("EMAIL"))
            this.m_email = this.getIntent().getStringExtra("EMAIL");
        if (this.getIntent().hasExtra("FOLIO"))
            this.m_tracingNumber = this.getIntent().getStringExtra("FOLIO");
        if (this.getIntent().hasExtra("LOTE"))
            this.m_lote = this.getIntent().getStringExtra("LOTE");
        if (this.getIntent().hasExtra("AMOUNT"))
            this.m_monto = this.getIntent().getStringExtra("AMOUNT");
        if (this.getIntent().hasExtra("PRODUCTNAME"))
            this.m_productName = this.getIntent().getStringExtra("PRODUCTNAME");
        if (this.getIntent().hasExtra("RRC"))
            this.m_rrc = this.getIntent().getStringExtra("RRC");
        if (this.getIntent().hasExtra("CARD"))
            this.m_cardNumber = this.getIntent().getStringExtra("CARD");
        if (this.getIntent().hasExtra("ISSN"))
            this.issn = this.getIntent().getStringExtra("ISSN");
        if (this.getIntent().hasExtra("com.email.pan"))
            this.emailPan = this.getIntent().getStringExtra("com.email.pan");
        if (this.getIntent().hasExtra("com.USER"))
            this.m_user = this.getIntent().getStringExtra("com.USER");
        if (this.getIntent().hasExtra("com.USERNAME"))
            this.m_userName = this.getIntent().getStringExtra("com.USERNAME");
    }

    @Override
    public boolean onKeyDown(int iKeyCode, KeyEvent event) {
        // For Back, Home and Search, both key callbacks return false without calling super, so
        // Activity's own Back handling, which would finish the screen, does not run.
        if (KeyEvent.KEYCODE_BACK == iKeyCode) { // Back
            return false;
        } else if (KeyEvent.KEYCODE_HOME == iKeyCode) {// Home
            return false;
        } else if (KeyEvent.KEYCODE_SEARCH == iKeyCode) {
            return false;
        }
        return super.onKeyDown(iKeyCode, event);
    }

    @Override
    public boolean onKeyUp(int iKeyCode, KeyEvent event) {
        // This mirrors onKeyDown, so that the key-up half of Back also never reaches Activity's
        // default handling.
        if (KeyEvent.KEYCODE_BACK == iKeyCode) { // Back
            return false;
        } else if (KeyEvent.KEYCODE_HOME == iKeyCode) {// Home
            return false;
        } else if (KeyEvent.KEYCODE_SEARCH == iKeyCode) {
            return false;
        }
        return super.onKeyUp(iKeyCode, event);
    }

    /**
     * onStart runs again whenever the activity returns to the foreground, so the popup is
     * scheduled again each time.
     */
    @Override
    protected void onStart() {
        // Display the popup window
        super.onStart();
        // Launch the handler to show and then hide the PopUp
        handler.postDelayed(showCanceled, 300L);
        // 3300 ms minus the 300 ms show delay leaves the popup visible for about 3000 ms.
        handler.postDelayed(hidePopUp, 3300L);

    }

    /**
     * getPOSDetails loads the values into the helper, and getiError reports failure; a non-zero
     * code shows the helper's description instead of copying the values.
     */
    private void getPOSValues() {
        dbHelper.getPOSDetails(getResources());
        if (dbHelper.getiError() != 0) {
            auxiliar.messageErr(dbHelper.getErrorDescription());
        } else {
            this.sPOSAddress = dbHelper.getsPOSAddress();
            this.sPOSId = dbHelper.getsPOSId();
            this.sPOSMerchant = dbHelper.getsPOSMerchant();
            this.sPOSRFC = dbHelper.getsPOSRFC();
        }
    }

    /**
     * The address check only requires non-empty text that contains an @; anything that passes goes
     * into the request unchanged.
     */
    public void sendMail(View v) {
        if (this.etEmail.getText().toString().equals("")
                || this.etEmail.getText().toString().indexOf("@") == -1) {
            auxiliar.messageErr(getResources().getString(R.string.message_error_mail));
            this.etEmail.requestFocus();
        } else {
            auxiliar.hideKeyboardAll(etEmail, this.imm);
            // The request carries the typed address, the authorization and folio numbers,
            // transaction type "C" and the user; the task sends it through signTransaction.
            TransactionDataRequest tdr = new TransactionDataRequest();
            tdr.setEmail(this.etEmail.getText().toString());
            tdr.setAuthorizationNumber(this.m_authorizationNumber);
            tdr.setTracingNumber(this.m_tracingNumber);
            tdr.setTransactionType("C");
            tdr.setUser(this.m_user);
            // The progress dialog is modal and not cancelable, so it covers the screen and blocks
            // further taps until the task finishes.
            new ExecuteSendMail().execute(tdr);
        }
    }

    public void close(View v) {
        navigateToNextActivity();
    }

    /**
     * Finishes this activity after starting MainMenu, so Back from the home screen does not return
     * here.
     */
    private void navigateToNextActivity() {
        // The user values go to MainMenu under USER and USERNAME, without the com. prefix used on
        // arrival.
        Intent intent = new Intent(POSCancelSuccessful.this, MainMenu.class);
        intent.putExtra("USER", this.m_user);
        intent.putExtra("USERNAME", this.m_userName);
        startActivity(intent);
        finish();
    }

    /**
     * signTransaction runs off the UI thread, while onPreExecute and onPostExecute run on the UI
     * thread, where they can touch the dialog and the views.
     */
    private class ExecuteSendMail extends AsyncTask<TransactionDataRequest, Void, TransactionDataResult> {
        private final ProgressDialog dialog = new ProgressDialog(POSCancelSuccessful.this);

        // Initialize a progress dialog modal
        @Override
        protected void onPreExecute() {
            Log.w(TAG, "Constant!!!!!");
            this.dialog.setMessage(getResources().getString(
                    R.string.message_send_mail));
            this.dialog.setCancelable(false);
            this.dialog.setTitle(getResources().getString(
                    R.string.message_important));
            this.dialog.show();
        }

        // Send the mail request through the switch connector
        @Override
        protected TransactionDataResult doInBackground(TransactionDataRequest... params) {
            // The reader is chosen by the DefaultReader preference, which falls back to "infinite"
            // when it is unset.
            SharedPreferences settings = PreferenceManager
                    .getDefaultSharedPreferences(POSCancelSuccessful.this);
            GenericReader reader = (GenericReader) ReaderMngr.getReader(settings.getString("DefaultReader",
                    "infinite"));
            // The connector receives this activity as its context before the request is sent.
            reader.getSwitchConnector().setContext(POSCancelSuccessful.this);
            return reader.getSwitchConnector().signTransaction(null, params[0]);
        }

        // Close dialog and check the result of the transaction
        @Override
        protected void onPostExecute(TransactionDataResult result) {
            if (this.dialog.isShowing()) {
                this.dialog.dismiss();
            }
            // A response code of 0 counts as success; any other code shows the description
            // returned with it.
            int responseCode = result.getResponseCode();
            if (responseCode != 0) {
                auxiliar.messageErr(result.getResponseCodeDescription());
            } else {
                auxiliar.messageOK(getResources().getString(R.string.message_sending_mail));
            }
            // Both outcomes reach this line, so a failed send still closes the receipt and returns
            // to MainMenu.
            navigateToNextActivity();
        }
    }
}
