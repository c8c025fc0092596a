/*
 * Runs the sign-in screen: it fills the mail field from saved preferences, may offer a fingerprint
 * prompt, and checks mail and password before logging in. Login runs in two stages. ExecuteLogin
 * sends the credentials through the card reader's switch connector, and only a response code of
 * zero lets UserLoginTask send a parameter map through gbmConnector; when that also succeeds, the
 * session and credentials are saved and MainMenu opens. A first-stage description containing "48"
 * or a second-stage error code "49" opens a six-character token dialog that restarts the first
 * stage with the token attached, and a forgot-password dialog posts a mail address through
 * ForgotPasswordTask.
 */
package mx.tellatec;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.ColorStateList;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.annotation.NonNull;
import android.support.annotation.RequiresApi;
import android.support.design.widget.TextInputEditText;
import android.support.v7.widget.SwitchCompat;
import android.text.Html;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.prisatec.util.response.Response;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.iid.FirebaseInstanceId;
import com.google.firebase.iid.InstanceIdResult;
import com.sf.upos.reader.GenericReader;
import com.sf.upos.reader.IHALReader;
import com.sf.upos.reader.ReaderMngr;
import com.obsatro.upos.reader.TransactionDataRequest;
import com.obsatro.upos.reader.TransactionDataResult;

import java.util.Map;

import mx.tellatec.register.RegisterDataClient;
import mx.tellatec.util.SettingDataBaseMPOS;
import mx.solvaria.walletuilib.module.activitys.BaseGBM;
import mx.solvaria.walletuilib.module.util.Auxiliar;
import mx.solvaria.walletuilib.module.util.FingerUtil;
import mx.solvaria.walletuilib.module.util.SettingsDataBase;
import mx.solvaria.walletuilib.module.util.Utils;

/**
 * Activity behind the login screen; it receives back presses through doBack and fingerprint
 * results through responseFinger, and its fields carry state between the dialogs and the three
 * AsyncTasks.
 */
public class Login extends BaseGBM implements BaseGBM.OnBackPressedListener,FingerUtil.OnFingerListener{

    private static final String TAG = "Login";
    private TextInputEditText et_mail, et_password;
    private TextView label_forgot_my_password, labelRegister;
    private SwitchCompat sw_remember;
    private Button btn_login;
    /**
     * Result of the last validateControls call; the cancel button of the token dialog also clears
     * it.
     */
    private boolean validated;
    /**
     * Loaded from stored preferences in initRememberCredentials and replaced by validateControls,
     * so the fingerprint path sends the stored mail and password while the button path sends the
     * typed ones.
     */
    private String mail;
    private String password;
    SharedPreferences prefs;
    private String m_user = "";
    private String accessType;
    /**
     * One reference shared by both popups; the dialog listeners dismiss whatever dialog is
     * assigned here, so opening a popup replaces the previous reference.
     */
    private Dialog dialogAct;
    private String token;
    private String mailForgot;
    private Intent myIntent;
    /**
     * Static handle to the running instance, set in onCreate.
     */
    public static Activity actLogin;
    private FingerUtil fingerUtil;
    private IHALReader m_reader;
    private String userName = "";
    private String sError;
    private int iError;
    /**
     * Firebase instance-ID token; it stays null until the callback in getId completes, and the
     * login map sends whatever value it holds as P_PUSH_TOKEN.
     */
    private String tokenPush;
    /**
     * Empty until the token dialog accepts a code; it travels as field1 of the reader request on
     * every later first-stage attempt.
     */
    private String tokenReceived = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        Log.d(TAG, "== onCreate() ==");
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_poslogin);

        // Starts the asynchronous push-token fetch early so it can finish before the user logs in.
        getId();
        parseIntentParameters();
        initParameters();
        initEventsReference();
        // Must run after initParameters because it writes to views found there; if the remember
        // flag is "V", its stored mail replaces the one written from com.USER.
        initRememberCredentials();
        actLogin = this;
        setOnBackPressedListener(this);
        initBuildActionsMenuBar();
        setColorDarkElements(false);
        // Runs last so the fingerprint popup can only appear once the views and stored credentials
        // are in place.
        validateFinger();
    }

    private void parseIntentParameters() {
        Log.d(TAG, "== parseIntentParameters() ==");
        if (getIntent().hasExtra("ACCESS_TYPE")) {
            accessType = getIntent().getStringExtra("ACCESS_TYPE");
        }
    }


    /**
     * Shows the fingerprint popup only when the stored flag is set and the device runs API 23 or
     * later; a non-empty message from getFingerprintManager is shown as an error and no popup
     * opens.
     */
    private void validateFinger(){
        Log.d(TAG, "== validateFinger() ==");
        Boolean hasFingerConfigured = SettingsDataBase.getFlagFinger(this);
        if(hasFingerConfigured && Build.VERSION.SDK_INT >= Build.VERSION_CODES.M){
            String fingerAlgMsg = FingerUtil.getFingerprintManager(this);
            if(!fingerAlgMsg.equals("")) {
                auxiliar.messageErr(fingerAlgMsg);
                return;
            }
            fingerUtil = new FingerUtil(this,this);
            fingerUtil.showPopUpFinger();
        }

    }


    @RequiresApi(api = Build.VERSION_CODES.M)
    @Override
    public void responseFinger(String message, Boolean success) {
        Log.d(TAG, "== responseFinger() ==");
        Toast.makeText(this, message, Toast.LENGTH_SHORT).show();
        if(success){
            fingerUtil.getDialogFinger().dismiss();
            et_mail.setText(mail);
            new ExecuteLogin().execute();
        }
    }

    /**
     * Login entry for the button; the first stage starts only when both fields pass validation.
     */
    public void login() {
        Log.d(TAG, "== action_login() ==");
        if (validateControls()) {
            new ExecuteLogin().execute();

        }
    }

    @SuppressLint("RestrictedApi")
    private void initParameters() {
        Log.d(TAG, "== initParameters() ==");

        et_mail = findViewById(R.id.et_mail);
        et_password = findViewById(R.id.et_password);
        label_forgot_my_password = findViewById(R.id.lb_forgot_my_password);
        labelRegister = findViewById(R.id.lb_Register);
        sw_remember = findViewById(R.id.sw_remember);
        btn_login = findViewById(R.id.btn_login);

        // Gives both input fields a black background tint and highlight color.
        ColorStateList colors = ColorStateList.valueOf(getResources().getColor(R.color.black));
        et_mail.setSupportBackgroundTintList(colors);
        et_mail.setHighlightColor(getResources().getColor(R.color.black));
        et_password.setSupportBackgroundTintList(colors);
        et_password.setHighlightColor(getResources().getColor(R.color.black));

        prefs = PreferenceManager.getDefaultSharedPreferences(this);

        // A stored com.USER entry pre-fills the mail field and turns the remember switch on;
        // without it the field is set to an empty string.
        if (prefs.contains("com.USER")) {
            m_user = prefs.getString("com.USER", "");
            sw_remember.setChecked(true);
        } else {
            m_user = "";
        }

        et_mail.setText(m_user);

        // Prepared once here; ExecuteLogin adds the user extras and UserLoginTask starts it.
        myIntent = new Intent(this, MainMenu.class);
        // The reader whose switch connector performs the first login stage.
        m_reader = ReaderMngr.getReader("infinite");
        // A single request object reused by every ExecuteLogin run; each run overwrites its user,
        // password and field1.
        r = new TransactionDataRequest();
    }

    private void initEventsReference() {
        Log.d(TAG, "== initEventsReference() ==");

        label_forgot_my_password.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showPooUpForgotPassord();
            }
        });

        labelRegister.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(Login.this, RegisterDataClient.class);
                startActivity(intent);
            }
        });

        btn_login.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Both known access types lead to login(); any other value leaves the button
                // without effect.
                switch (accessType) {
                    case "CLIENT_CREDENCIAL":
                        login();
                        break;

                    case "LOGIN":
                        login();
                        break;
                }
            }
        });

    }

    private void initRememberCredentials() {
        Log.d(TAG, "== initRememberCredentials() ==");

        // Both values default to empty strings when nothing is stored.
        mail       = sharedPreferences.getString("MAIL_IN_DEVICE", "");
        password   = sharedPreferences.getString("PASSWORD_IN_DEVICE", "");

        // The switch is turned on and the field filled only when the remember entry exists and
        // equals "V".
        if(sharedPreferences.contains("REMEMBER_IN_DEVICE") && sharedPreferences.getString("REMEMBER_IN_DEVICE", "").equals("V")){
            sw_remember.setChecked(true);
            if(sharedPreferences.contains("MAIL_IN_DEVICE")) {
                et_mail.setText(mail);
            }
        }
    }

    /**
     * Runs both checks without stopping at the first, so both fields can show errors at once.
     * Because the password check runs second, focus ends on the password field when both fail. For
     * example, "a@b" with an empty password fails both checks if Utils.validateEmail rejects it.
     */
    private boolean validateControls() {
        Log.d(TAG, "== validateControls() ==");
        mail = et_mail.getText().toString();
        password = et_password.getText().toString();
        validated = true;

        if (!Utils.validateEmail(mail)) {
            et_mail.setError(getResources().getString(R.string.msgError_Mail));
            et_mail.requestFocus();
            validated = false;
        } else {
            et_mail.setError(null);
        }
        if (password.equals("")) {
            et_password.setError(getResources().getString(R.string.msgError_Password));
            et_password.requestFocus();
            validated = false;
        } else {
            et_password.setError(null);
        }
        return validated;
    }

    /**
     * Writes into the shared parameters map and returns that same map. Entries from earlier calls
     * stay in it, so an activation token added by the token dialog is still present when the
     * second stage sends the map. Mail doubles as P_USER.
     */
    private Map<String, String> buildParametersLogin() {
        Log.d(TAG, "== buildParametersLogin() ==");

        parameters.put("P_MAIL", mail);
        parameters.put("P_ORIGINATOR", SettingsDataBase.getOriginatorMac(this));
        parameters.put("P_PASSWORD", password);
        parameters.put("P_USER", mail);
        parameters.put("P_PUSH_TOKEN", tokenPush);
        parameters.put("P_LATITUDE", "-123r431");
        parameters.put("P_LONGITUDE", "-543234223");

        return parameters;
    }

    @Override
    public void doBack() {
        Log.d(TAG, "== doBack() ==");
        startActivity(new Intent(this, Intro.class));
    }

    private void navigateNextActivity() {
        Log.d(TAG, "== navigateNextActivity() ==");
        startActivity(new Intent(this, MainMenu.class));
        finish();
    }

    /**
     * Builds the token dialog and keeps it open when the user touches outside it.
     */
    private void showPopUpvalidateToken() {
        Log.d(TAG, "== showPopUpvalidateToken() ==");
        dialogAct = launcherPopupValidateToken();
        dialogAct.setCanceledOnTouchOutside(false);
        dialogAct.show();
    }

    /**
     * Builds the activation-token dialog. Sending a valid code restarts the whole first stage
     * rather than only the second.
     */
    private Dialog launcherPopupValidateToken() {
        Log.d(TAG, "== launcherPopupValidateToken() ==");

        AlertDialog.Builder buider = new AlertDialog.Builder(this);
        LayoutInflater inflater = this.getLayoutInflater();

        buider.setTitle(Html.fromHtml("<b>" + getResources().getString(R.string.title_pop_up_validate_token) + "</b>"));
        View dialogView = inflater.inflate(R.layout.popup_validate_token, null);
        final Button btnCancelToken = dialogView.findViewById(R.id.button_cancel_token);
        final Button btnSendToken = dialogView.findViewById(R.id.button_send_token);
        final TextInputEditText et_token_received_confirm = dialogView.findViewById(R.id.et_token_received_confirm);

        btnSendToken.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Spaces are removed before the length check, so "123 456" becomes "123456" and is
                // accepted, while "12345" is rejected with an error message.
                token = et_token_received_confirm.getText().toString().replace(" ", "");
                if (token.length() == 6) {
                    tokenReceived = token;
                    // The map gets the raw field text, spaces included, while tokenReceived holds
                    // the stripped code used by the reader request.
                    buildParametersLogin().put("P_ACTIVATION_TOKEN", et_token_received_confirm.getText().toString());
                    dialogAct.dismiss();
                    // The dialog is dismissed before the new attempt so the progress dialog of
                    // ExecuteLogin is not shown under it.
                    new ExecuteLogin().execute();
                } else {
                    new Auxiliar(Login.this).messageErr(getResources().getString(R.string.msgError_invalid_token));
                }

            }
        });

        btnCancelToken.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Closes the dialog without retrying and marks validation as failed.
                validated = false;
                dialogAct.dismiss();
            }
        });

        buider.setView(dialogView);
        dialogAct = buider.create();
        return dialogAct;
    }

    private Dialog launcherPopupForgotPassord() {
        Log.d(TAG,"== launcherPopupForgotPassord() ==");
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        LayoutInflater inflater = this.getLayoutInflater();

        builder.setTitle(Html.fromHtml("<b>" + getResources().getString(R.string.title_pop_up_forgot_password) + "</b>"));
        View dialogView = inflater.inflate(R.layout.popup_password, null);

        final TextInputEditText et_forgot_mail = dialogView.findViewById(R.id.et_forgot_mail);
        final Button btn_cancel = dialogView.findViewById(R.id.button_cancel);
        final Button btn_send = dialogView.findViewById(R.id.button_send);

        btn_send.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The address must be non-empty and pass Utils.validateEmail; otherwise the dialog
                // stays open with an error on the field.
                if (et_forgot_mail.getText().length() > 0 && Utils.validateEmail(et_forgot_mail.getText().toString())) {
                    mailForgot = et_forgot_mail.getText().toString();
                    dialogAct.dismiss();
                    // mailForgot must be assigned before builParametersForgotPassw runs, because
                    // that method reads it.
                    new ForgotPasswordTask().execute(builParametersForgotPassw());
                } else {
                    et_forgot_mail.setError(getResources().getString(R.string.message_error_mail));
                }
            }
        });

        btn_cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialogAct.dismiss();
            }
        });

        builder.setView(dialogView);
        dialogAct = builder.create();
        return dialogAct;
    }

    public void showPooUpForgotPassord() {
        Log.d(TAG,"== showPooUpForgotPassord() ==");
        // Posts the dialog creation to the UI thread, so the method can be called from any thread.
        runOnUiThread(new Runnable() {
            public void run() {
                dialogAct = launcherPopupForgotPassord();
                dialogAct.setCanceledOnTouchOutside(false);
                dialogAct.show();
            }
        });
    }

    private String getsError() {
        return sError;
    }

    private void setsError(String sError) {
        this.sError = sError;
    }

    private int getiError() {
        return iError;
    }

    private void setiError(int iError) {
        this.iError = iError;
    }

    /**
     * Adds the forgot-password mail and originator to the same shared map used for login, and
     * returns that map.
     */
    private Map<String, String> builParametersForgotPassw() {
        Log.d(TAG, "== builParametersForgotPassw() ==");
        parameters.put("P_MAIL", mailForgot);
        parameters.put("P_ORIGINATOR", SettingsDataBase.getOriginatorMac(this));
        return parameters;
    }

    /**
     * First login stage. It runs the reader-switch login off the UI thread and stores the outcome
     * in iError and sError for onPostExecute, behind a non-cancelable progress dialog.
     */
    private class ExecuteLogin extends AsyncTask<String, Long, Void> {
        private final ProgressDialog dialog = new ProgressDialog(Login.this);

        @Override
        protected void onPreExecute() {
            Log.d(TAG, "== onPreExecute() ==");
            this.dialog.setMessage(getResources().getString(R.string.dlg_execLogin));
            this.dialog.setCancelable(false);
            this.dialog.setTitle(getResources().getString(R.string.message_important));
            this.dialog.show();
        }

        @Override
        protected Void doInBackground(final String... args) {

            // Clears any error from an earlier attempt so a stale code cannot trigger the wrong
            // branch.
            setiError(0);
            setsError("");

            r.setUser(et_mail.getText().toString());
            r.setPassword(password);
            r.setField1(tokenReceived);

            ((GenericReader)m_reader).getSwitchConnector().setContext(Login.this);
            // Kept in a field so onPostExecute can read the response description.
            tdr = ((GenericReader)m_reader).getSwitchConnector().login(r);
            try {
                try {
                    // Code 0 means success, and the authorization number is kept as the user name;
                    // any other code is copied into the error fields.
                    if (tdr.getResponseCode() == 0) {
                        userName = tdr.getAuthorizationNumber();
                    } else {
                        setiError(tdr.getResponseCode());
                        setsError(tdr.getResponseCodeDescription());
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    // An exception while reading the response is reported as error -1 with its
                    // message.
                    setiError(-1);
                    setsError(e.getMessage().toString());
                }
            } finally {}
            return null;
        }

        @Override
        protected void onPostExecute(final Void unused) {
            try {
                if (dialog != null && dialog.isShowing()) {
                    dialog.dismiss();
                }
                // Saves the user and name, adds them as extras, then starts the second stage with
                // a freshly filled parameter map.
                if(getiError() == 0){
                    myIntent.putExtra("com.USER", et_mail.getText().toString());
                    myIntent.putExtra("com.USERNAME", userName);
                    SettingDataBaseMPOS.saveUser(Login.this, et_mail.getText().toString());
                    SettingDataBaseMPOS.saveNameUser(Login.this, userName);
                    new UserLoginTask().execute(buildParametersLogin());
                }else{
                    // A description containing "48" asks for an activation token instead of
                    // showing the error.
                    if(tdr.getResponseCodeDescription().contains("48")){
                        showPopUpvalidateToken();
                    } else {
                        auxiliar.messageErr(getsError());
                    }

                }

            } catch(Exception ex){
                ex.printStackTrace();
                // Any exception here falls back to the stored error text, or to the exception
                // message when that text is empty.
                auxiliar.messageErr(getsError() != null && !getsError().isEmpty() ? getsError() : String.valueOf(ex.getMessage()));
            }
        }
    }



    /**
     * Second login stage. It sends the map built by buildParametersLogin through gbmConnector and
     * always produces a Response, whether the call succeeds or throws.
     */
    private class UserLoginTask extends AsyncTask<Map<String, String>, Void, Response> {

        private final ProgressDialog dialog = new ProgressDialog(Login.this);

        @Override
        protected void onPreExecute() {

            Log.d(TAG, "== onPreExecute() ==");
            this.dialog.setMessage(getResources().getString(R.string.dlg_login));
            this.dialog.setCancelable(false);
            this.dialog.show();
        }

        @Override
        protected Response doInBackground(Map<String, String>... params) {

            Log.d(TAG, "== doInBackground() ==");

            Response response;

            try{
                response = gbmConnector(Login.this).login(params[0]);
            }catch(Exception e){

                e.printStackTrace();
                // A thrown exception becomes a failed Response with code -1 and name failInternet,
                // so onPostExecute can handle both cases the same way.
                response = new Response();
                response.setSuccess(false);
                com.prisatec.util.response.Error error = new com.prisatec.util.response.Error();
                error.setCode("-1");
                error.setName("failInternet");
                error.setMessage(e.getMessage());
                response.setError(error);

            }



            return response;
        }

        @Override
        protected void onPostExecute(final Response response) {

            Log.d(TAG, "== onPostExecute() ==");

            if (this.dialog != null && this.dialog.isShowing()) {
                this.dialog.dismiss();
            }
            if (response.isSuccess()) {

                SettingsDataBase.saveLoginResponse(Login.this, response);
                // Credentials are stored with the switch state, which the next start reads back
                // through initRememberCredentials.
                SettingsDataBase.saveCredentials(sharedPreferences, mail, password, sw_remember.isChecked());

                // myIntent already carries the com.USER and com.USERNAME extras added by
                // ExecuteLogin.
                startActivity(myIntent);
                finish();

            }else{

                // Error code "49" opens the token dialog again instead of showing the message.
                if(response.getError().getCode().equals("49")){
                    showPopUpvalidateToken();
                }else {
                    auxiliar.messageErr(response.getError().getMessage());
                }
            }

            // The login response carries session data, so only its outcome is logged
            Log.d(TAG, " response ==>" + response.isSuccess());
        }

        @Override
        protected void onCancelled() {

            Log.d(TAG, "== onCancelled() ==");
        }
    }

    /**
     * Sends the forgot-password map through gbmConnector. A success shows a confirmation, and a
     * failure, including a thrown exception turned into code -1, shows the error message.
     */
    private class ForgotPasswordTask extends AsyncTask<Map<String, String>, Void, Response> {

        private final ProgressDialog dialog = new ProgressDialog(Login.this);

        @Override
        protected void onPreExecute() {

            Log.d(TAG, "== onPreExecute() ==");
            this.dialog.setMessage(getResources().getString(R.string.dlg_forgot_mail));
            this.dialog.setCancelable(false);
            this.dialog.show();
        }

        @Override
        protected Response doInBackground(Map<String, String>[] maps) {

            Log.d(TAG, "== doInBackground() ==");

            Response response;

            try{
                response = gbmConnector(Login.this).forgotPassword(maps[0]);
            }catch(Exception e) {

                e.printStackTrace();
                response = new Response();
                response.setSuccess(false);
                // Builds the error with its two-argument constructor, code -1 and the exception
                // message.
                response.setError(new com.prisatec.util.response.Error("-1", e.getMessage()));
            }
            return response;
        }

        @Override
        protected void onPostExecute(final Response response) {

            Log.d(TAG, "== onPostExecute() ==");

            if (this.dialog != null && this.dialog.isShowing()) {
                this.dialog.dismiss();
            }
            if (response.isSuccess()) {
                auxiliar.messageOK(getResources().getString(R.string.message_sending_password));
            }else{
                auxiliar.messageErr(response.getError().getMessage());
            }
            Log.d(TAG, " response ==>" + response.toJson());
        }

        @Override
        protected void onCancelled() {

            Log.d(TAG, "== onCancelled() ==");
        }
    }

    /**
     * Session-logout callback required by the base activity; here it only writes a log entry.
     */
    @Override
    public void onSessionLogaout() {
        Log.d(TAG, "== onSessionLogaout() ==");
    }

    /**
     * Asks Firebase for the instance ID. The call returns at once, and the callback stores the
     * token in tokenPush only when the task succeeds; a failure is only logged.
     */
    private void getId() {
        Log.d(TAG, "==getID()==");
        FirebaseInstanceId.getInstance().getInstanceId()
                .addOnCompleteListener(new OnCompleteListener<InstanceIdResult>() {
                    @Override
                    public void onComplete(@NonNull Task<InstanceIdResult> task) {
                        if (!task.isSuccessful()) {
                            Log.w(TAG, "getInstanceId failed", task.getException());
                            return;
                        }

                        // Get new Instance ID token
                        String token = task.getResult().getToken();
                        tokenPush = token;
                        // Log it
                        String msg = getString(R.string.msg_token_fmt, token);
                        Log.d(TAG, msg);

                    }
                });

    }

    /**
     * Result of the most recent first-stage login, read by both doInBackground and onPostExecute
     * of ExecuteLogin.
     */
    TransactionDataResult tdr = null;
    /**
     * Request object created in initParameters and refilled by each ExecuteLogin run.
     */
    TransactionDataRequest r = null;
}
