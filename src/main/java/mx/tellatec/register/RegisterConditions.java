/*
 * Final registration step: reads the mail, password, card, phone and DNI extras passed in by the
 * previous screen and, once the terms checkbox is ticked and the complete button tapped, sends
 * them to the register-user service on a background task. On success it stores the returned
 * originator, the card number without spaces and the phone (as the card synonym) through
 * SettingsDataBase, then opens RegisterSuccessful and finishes. On failure it shows the error
 * message. onCreate must parse the extras and bind the views before initEventsReference wires the
 * button.
 */
package mx.tellatec.register;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;

import com.prisatec.util.response.Response;

import java.util.Map;

import mx.tellatec.R;
import mx.solvaria.walletuilib.module.activitys.BaseGBM;
import mx.solvaria.walletuilib.module.util.SettingsDataBase;

public class RegisterConditions extends BaseGBM implements BaseGBM.OnBackPressedListener {

    private static final String TAG = RegisterConditions.class.getSimpleName();
    private CheckBox chk_accept_terms;
    private Button btn_complete_register;
    private Intent intent;
    private String mail, password, dniNumber, phone, card;
    /**
     * Static handle to the running instance, set in onCreate, so other classes can reach this
     * activity.
     */
    public static Activity actRegisterConditions;

    @Override
    protected void onCreate(Bundle savedInstanceState) {


        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_register_conditions);
        actRegisterConditions = this;
        // Extras are read before anything else because buildParametersRegisterUser uses these
        // fields; a missing extra leaves its field null, and that null is what goes into the map.
        parseIntentParameters();
        this.setOnBackPressedListener(this);
        this.initBuildActionsMenuBar();
        this.setColorDarkElements(true);
        this.visibleIconMenu(false);
        initParameters();
        initEventsReference();

    }

    private void parseIntentParameters() {

        intent = getIntent();
        Log.d(TAG, "== parseIntentParameters() ==");

        if (getIntent().hasExtra("com.MAIL_REGISTER")) {
            mail = intent.getStringExtra("com.MAIL_REGISTER");
        }

        if (getIntent().hasExtra("com.PASSWORD_REGISTER")) {
            password = intent.getStringExtra("com.PASSWORD_REGISTER");
        }

        if (getIntent().hasExtra("CARD_NUMBER")) {
            card = intent.getStringExtra("CARD_NUMBER");
        }

        if (getIntent().hasExtra("com.PHONE_NUMBER_REGISTER")) {
            phone = intent.getStringExtra("com.PHONE_NUMBER_REGISTER");
        }

        if (getIntent().hasExtra("com.DNI_NUMBER_REGISTER")) {
            dniNumber = intent.getStringExtra("com.DNI_NUMBER_REGISTER");
        }

    }

    private void initParameters() {

        Log.d(TAG, "== initParameters() ==");

        this.chk_accept_terms = findViewById(R.id.chk_accept_terms);
        this.btn_complete_register = findViewById(R.id.btn_complete_register);

    }

    private void initEventsReference() {

        Log.d(TAG, "== initEventsReference() ==");

        this.btn_complete_register.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                sendRegisterUser();
            }
        });

    }

    private void sendRegisterUser() {

        Log.d(TAG, "== sendRegisterUser() ==");

        // The request is only started when the checkbox is ticked; otherwise an error message is
        // shown and nothing is sent.
        if (this.chk_accept_terms.isChecked()) {
            new RegisterUserTask().execute(this.buildParametersRegisterUser());
        } else {
            this.auxiliar.messageErr(getResources().getString(R.string.message_error_term_and_cond));
        }

    }

    /**
     * Fills the inherited parameters map and returns that same object, so each call overwrites the
     * same keys. The push token is a fixed literal rather than a value read at runtime.
     */
    private Map<String, String> buildParametersRegisterUser() {

        Log.d(TAG, "== buildParametersRegisterUser() ==");

        parameters.put("P_MAIL", mail);
        parameters.put("P_PASSWORD", password);
        parameters.put("P_CARD_NUMBER", card);
        parameters.put("P_TELEPHONE", phone);
        parameters.put("P_DNI", dniNumber);
        parameters.put("P_PUSH_TOKEN", "myntbrvece3rt4y5u6");

        return parameters;

    }

    private void navigateToNextActivity() {

        Log.d(TAG, "== navigateToNextActivity() ==");

        Intent next = new Intent(this, RegisterSuccessful.class);
        startActivity(next);
        // Finishing removes this screen, so going back from the success screen does not return
        // here.
        finish();

    }

    @Override
    public void doBack() {

    }

    private class RegisterUserTask extends AsyncTask<Map<String, String>, Void, Response> {

        /**
         * Created with the task and shown in onPreExecute as non-cancelable, so the user cannot
         * dismiss it while the request runs.
         */
        private final ProgressDialog dialog = new ProgressDialog(RegisterConditions.this);

        @Override
        protected void onPreExecute() {

            Log.d(TAG, "== onPreExecute() ==");

            this.dialog.setMessage(getResources().getString(R.string.dlg_register_user));
            this.dialog.setCancelable(false);
            this.dialog.show();

        }

        @Override
        protected Response doInBackground(final Map<String, String>... args) {

            Log.d(TAG, "== doInBackground() ==");

            Response response;

            try {
                // Any exception becomes a failed Response with code "-1" and the exception
                // message, so a thrown error reaches onPostExecute as an ordinary failure instead
                // of escaping the background thread.
                response = gbmConnector(RegisterConditions.this).registerUser(args[0]);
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

            Log.d(TAG, "== onPostExecute() ==");

            // The dialog is dismissed before branching, so it closes on both success and failure.
            if (this.dialog != null && this.dialog.isShowing()) {
                this.dialog.dismiss();
            }

            if (response.isSuccess()) {
                SettingsDataBase.saveOriginatorMac(RegisterConditions.this, response.getUserRegistrationResponse().getOriginator());
                // Spaces are stripped before saving; for example, "4111 1111 1111 1111" is stored
                // as "4111111111111111".
                SettingsDataBase.saveCardNumber(RegisterConditions.this, card.replace(" ", "").trim());
                SettingsDataBase.saveCardSynonymous(RegisterConditions.this, phone);
                navigateToNextActivity();
            } else {
                auxiliar.messageErr(response.getError().getMessage());
            }

            // Logged after either branch, so the full response appears in the log for successes
            // and failures alike.
            Log.d(TAG, " response ==>" + response.toJson());
        }

        /**
         * On Cancelled.
         */
        @Override
        protected void onCancelled() {
            Log.d(TAG, "== onCancelled() ==");
        }
    }

}
