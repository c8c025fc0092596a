/*
 * Second registration screen: receives name, mail and password from RegisterDataClient, then
 * collects DNI, a mobile number typed twice, card number, CUIL and business name. It registers the
 * device through the default card reader's switch connector. The send button runs
 * validateElements, which captures and checks the fields; buildParametersRegisterUser turns them
 * into a TransactionDataRequest, and ExecutePOSRegister submits it in the background. A zero
 * response code saves settings to the default SharedPreferences and forwards the data to
 * RegisterConditions; any other code shows its description. Back and up navigation return to
 * RegisterDataClient, carrying the name, mail and password extras back.
 */
package mx.tellatec.register;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.ColorStateList;
import android.graphics.Paint;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.design.widget.TextInputEditText;
import android.text.Editable;
import android.text.Selection;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.TextView;

import com.sf.upos.reader.GenericReader;
import com.sf.upos.reader.ReaderMngr;
import com.obsatro.upos.reader.TransactionDataRequest;
import com.obsatro.upos.reader.TransactionDataResult;

import mx.tellatec.R;
import mx.solvaria.walletuilib.module.activitys.BaseGBM;
import mx.solvaria.walletuilib.module.util.FourDigitCardFormatWatcher;

public class RegisterDataBank extends BaseGBM implements BaseGBM.OnBackPressedListener {

    private static final String TAG = RegisterDataClient.class.getSimpleName();

    /**
     * Reset to true at the start of each validateElements call and cleared by any check that
     * fails.
     */
    private boolean validated;
    private TextInputEditText et_dni_register, et_phone_number_register, et_phone_number_register_confirm,
            et_card_number_register, et_cuil_register, et_razon_register;
    private Button btn_send_2;
    /**
     * Most of these are assigned in validateElements and then read by buildParametersRegisterUser
     * and navigateToNextActivity, so they hold the values from the most recent validation.
     */
    private String nameRegister, dniResgister, mail, password, phoneNumberRegister, serialNumberReader,
            phoneNumberRegisterConfirm, cuilRegister, razonRegister, cardNumberRegister, cardNumberFormatted;
    private Intent intent;
    private CheckBox checkTerminos;
    private TextView tv_Term_Cond;
    /**
     * Static handle to the running instance, set first thing in onCreate.
     */
    public static Activity actDataBank;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        actDataBank = this;
        setContentView(R.layout.activity_register_data_bank);
        // Extras are parsed and views bound before initEventsReference, which attaches listeners
        // to those views.
        parseIntentParameters();
        initParameters();
        initEventsReference();
        this.setOnBackPressedListener(this);
        this.initBuildActionsMenuBar();
        this.visibleIconMenu(false);
        this.setColorDarkElements(true);
        this.visibleIconMenu(false);

    }

    private void parseIntentParameters() {

        intent = getIntent();
        Log.d(TAG, "== parseIntentParameters() ==");

        if (getIntent().hasExtra("com.NAME_COMPLETE_REGISTER")) {
            nameRegister = intent.getStringExtra("com.NAME_COMPLETE_REGISTER");
        }

        if (getIntent().hasExtra("com.MAIL_REGISTER")) {
            mail = intent.getStringExtra("com.MAIL_REGISTER");
        }

        if (getIntent().hasExtra("com.PASSWORD_REGISTER")) {
            password = intent.getStringExtra("com.PASSWORD_REGISTER");
        }

    }

    /**
     * The suppression covers setSupportBackgroundTintList, a support-library method flagged as
     * restricted.
     */
    @SuppressLint("RestrictedApi")
    private void initParameters() {

        Log.d(TAG, "== initParameters() ==");

        et_dni_register = findViewById(R.id.et_dni_register);
        et_phone_number_register = findViewById(R.id.et_phone_number_register);
        et_phone_number_register_confirm = findViewById(R.id.et_phone_number_register_confirm);
        et_card_number_register = findViewById(R.id.et_card_number_register);
        et_cuil_register = findViewById(R.id.et_cuil_register);
        et_razon_register = findViewById(R.id.et_razon_register);
        checkTerminos = findViewById(R.id.checkTerminos);
        tv_Term_Cond = findViewById(R.id.tv_term_condi);
        btn_send_2 = findViewById(R.id.btn_send_2);
        ColorStateList color;
        // A single black color list tints all six text fields.
        color = ColorStateList.valueOf(getResources().getColor(R.color.black));
        et_dni_register.setSupportBackgroundTintList(color);
        et_phone_number_register.setSupportBackgroundTintList(color);
        et_phone_number_register_confirm.setSupportBackgroundTintList(color);
        et_card_number_register.setSupportBackgroundTintList(color);
        et_cuil_register.setSupportBackgroundTintList(color);
        et_razon_register.setSupportBackgroundTintList(color);
    }

    private void initEventsReference() {

        Log.d(TAG, "== initEventsReference() ==");

        // Both phone fields start as "+549" with the cursor moved to the end, so typing appends
        // after the prefix.
        et_phone_number_register.setText("+549");
        Selection.setSelection(et_phone_number_register.getText(), et_phone_number_register.getText().length());

        et_phone_number_register_confirm.setText("+549");
        Selection.setSelection(et_phone_number_register_confirm.getText(), et_phone_number_register_confirm.getText().length());

        et_card_number_register.addTextChangedListener(new FourDigitCardFormatWatcher());

        et_phone_number_register.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // Editing into the prefix discards the whole entry. For example, deleting the "9"
                // from "+5491122334455" gives "+541122334455", which fails the check and is reset
                // to "+549". The reset text passes the check, so the nested callback does not
                // loop.
                if (!s.toString().startsWith("+549")) {
                    et_phone_number_register.setText("+549");
                    Selection.setSelection(et_phone_number_register.getText(), et_phone_number_register.getText().length());
                }
            }
        });

        et_phone_number_register.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                // The mobile-number hint shows as an error only while the field has focus and is
                // cleared when focus leaves.
                if (!hasFocus) {
                    et_phone_number_register.setError(null);
                } else {
                    et_phone_number_register.setError(getResources().getString(R.string.message_error_number_movil));
                }
            }
        });

        et_phone_number_register_confirm.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // This applies the same prefix guard as the first phone field, so the confirmation
                // entry also always begins with "+549".
                if (!s.toString().startsWith("+549")) {
                    et_phone_number_register_confirm.setText("+549");
                    Selection.setSelection(et_phone_number_register_confirm.getText(), et_phone_number_register_confirm.getText().length());
                }
            }
        });

        et_phone_number_register_confirm.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (!hasFocus) {
                    et_phone_number_register_confirm.setError(null);
                } else {
                    et_phone_number_register_confirm.setError(getResources().getString(R.string.message_error_number_movil));
                }
            }
        });

        tv_Term_Cond.setPaintFlags(Paint.UNDERLINE_TEXT_FLAG);

        tv_Term_Cond.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent aviso = new Intent();
                // Opens the privacy-notice PDF URL from a string resource with an implicit intent.
                // If no app can handle it, the ActivityNotFoundException is caught and only
                // logged, with no message to the user.
                aviso.setDataAndType(Uri.parse(getResources().getString(R.string.DEFAULT_AVISO_PRIVACIDAD)), "application/pdf");
                try {
                    startActivity(aviso);
                } catch (ActivityNotFoundException e) {
                    Log.e(TAG, "No activity found to open the privacy notice", e);
                }
            }
        });

        btn_send_2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // The request is built only after validation passes, because
                // buildParametersRegisterUser reads the fields validateElements just captured.
                if (validateElements()) {
                    com.obsatro.upos.reader.TransactionDataRequest request =buildParametersRegisterUser();
                    new ExecutePOSRegister().execute(request);
                }

            }
        });

    }


    /**
     *  Registro de pos en switch.
     */
    private class ExecutePOSRegister extends AsyncTask<com.obsatro.upos.reader.TransactionDataRequest, Void, TransactionDataResult> {
        private final ProgressDialog dialog = new ProgressDialog(RegisterDataBank.this);
        /**
         * The submitted request is kept so onPostExecute can read its user and user name.
         */
        private TransactionDataRequest req;

        @Override
        protected void onPreExecute() {
            dialog.setMessage(getResources().getString( R.string.dlg_registerPos ) );
            dialog.show();
        }

        @SuppressLint("WrongThread")
        @Override
        protected TransactionDataResult doInBackground(TransactionDataRequest... args) {

            req = args[0];
            // The reader is chosen by the name stored under "DefaultReader" in the default
            // preferences, falling back to "infinite". The cast assumes that reader is a
            // GenericReader.
            GenericReader deviceReader = (GenericReader) ReaderMngr.getReader(PreferenceManager
                    .getDefaultSharedPreferences(RegisterDataBank.this).getString("DefaultReader",
                            "infinite"));
            // The connector gets this activity as its context before registerFullMpos is called on
            // it.
            deviceReader.getSwitchConnector().setContext(RegisterDataBank.this);

            return deviceReader.getSwitchConnector().registerFullMpos(args[0]);
        }

        @Override
        protected void onPostExecute(final TransactionDataResult result) {
            if (dialog.isShowing())
                dialog.dismiss();

            // Any exception in the handling, such as a null result or authorization number, is
            // caught and its message shown as an error.
            try{
                // Only a response code of 0 counts as success.
                if(result.getResponseCode() == 0){
                    registerInDB(result.getAuthorizationNumber().toString());
                    saveConfiguration();
                    // This activity is not finished here, so it stays on the back stack under
                    // RegisterConditions.
                    navigateToNextActivity(req.getUser(), req.getUserName());
                }else{
                    auxiliar.messageErr(result.getResponseCodeDescription());
                }
            }catch (Exception e){
                Log.e(TAG, "" + e.getMessage());
                auxiliar.messageErr(e.getMessage());
            }
        }

        private void registerInDB(String authorizationNumber){
        }
    }

    /**
     *  Construir parámetros registro.
     */
    private TransactionDataRequest buildParametersRegisterUser() {

        Log.d(TAG, "== buildParametersRegisterUser() ==");

        // Both user and email are set from mail. The DNI goes into the internal natural key field
        // and the card number into the count-bank field. The merchant ID comes from a string
        // resource.
        com.obsatro.upos.reader.TransactionDataRequest request = new com.obsatro.upos.reader.TransactionDataRequest();
        request.setMerchantID(getResources().getString(R.string.DEFAULT_MERCHANT_ID));
        request.setUserName(nameRegister);
        request.setEmail(mail);
        request.setUser(mail);
        request.setPassword(password);
        request.setNumberTelephone(phoneNumberRegister);
        request.setNameMerchant(razonRegister);
        request.setCountBank(cardNumberRegister);
        request.setInternalNaturalKeyReturn(dniResgister);


        return request;
    }

    private boolean validateElements() {

        Log.d(TAG, "== validateElements() ==");

        validated = true;
        // Normalization example: "4111 1111 1111 1111" becomes 16 characters and passes. "+549
        // 11-2233-4455" becomes "+5491122334455", 14 characters. The "+549" prefix counts toward
        // the 10-character minimum.
        cardNumberRegister = et_card_number_register.getText().toString().replace(" ", "");
        phoneNumberRegister = et_phone_number_register.getText().toString().replace(" ", "");
        phoneNumberRegister = phoneNumberRegister.replace("-", "");
        phoneNumberRegisterConfirm = et_phone_number_register_confirm.getText().toString().replace(" ", "");
        phoneNumberRegisterConfirm = phoneNumberRegisterConfirm.replace("-", "");
        cuilRegister = et_cuil_register.getText().toString();
        razonRegister = et_razon_register.getText().toString();
        dniResgister = et_dni_register.getText().toString().replace(" ", "");

        // Every check runs without an early return, so all invalid fields get an error. Each
        // failing field requests focus, so the last failing one ends up focused.
        if (cardNumberRegister.length() < 16) {
            et_card_number_register.setError(getResources().getString(R.string.msgError_CardNumber));
            et_card_number_register.requestFocus();
            validated = false;
        } else {
            et_card_number_register.setError(null);
        }

        if (phoneNumberRegister.length() < 10) {
            et_phone_number_register.setError(getResources().getString(R.string.msgError_Phone));
            et_phone_number_register.requestFocus();
            validated = false;
        } else {
            et_phone_number_register.setError(null);
        }

        if (phoneNumberRegisterConfirm.length() < 10) {
            et_phone_number_register_confirm.setError(getResources().getString(R.string.msgError_Phone));
            et_phone_number_register_confirm.requestFocus();
            validated = false;
        } else {
            et_phone_number_register_confirm.setError(null);
        }

        // DNI and CUIL need at least 8 characters, and the business name must be non-empty; all
        // three use the msgError_DNI message. The CUIL is not stripped of spaces.
        if (dniResgister.length() < 8) {
            et_dni_register.setError(getResources().getString(R.string.msgError_DNI));
            et_dni_register.requestFocus();
            validated = false;
        } else {
            et_dni_register.setError(null);
        }
        if (cuilRegister.length() < 8) {
            et_cuil_register.setError(getResources().getString(R.string.msgError_DNI));
            et_cuil_register.requestFocus();
            validated = false;
        } else {
            et_cuil_register.setError(null);
        }
        if (razonRegister.length() == 0) {
            et_razon_register.setError(getResources().getString(R.string.msgError_DNI));
            et_razon_register.requestFocus();
            validated = false;
        } else {
            et_razon_register.setError(null);
        }
        // The terms checkbox is part of the same result, so an unticked box blocks registration
        // even when every text field is valid.
        if (!checkTerminos.isChecked()) {
            checkTerminos.setError(getResources().getString(R.string.message_error_term_and_cond));
            validated = false;
        } else {
            checkTerminos.setError(null);
        }

        return validated;
    }

    /**
     * Each key is written through its own editor and committed synchronously on the UI thread. The
     * method returns true in every case, and the caller ignores the result.
     */
    private boolean saveConfiguration() {
        boolean ans = false;
        SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(this);

        settings.edit().putString("NUMBER_COUNT_BANK", serialNumberReader).commit();
        settings.edit().putString("com.NAME_COMPLETE_REGISTER", nameRegister).commit();
        settings.edit().putString("USER", mail).commit();
        settings.edit().putString("EMAIL", mail).commit();
        settings.edit().putString("com.PASSWORD_REGISTER", password).commit();

        ans = true;
        return ans;
    }

    @Override
    public void doBack() {

        Log.d(TAG, "== doBack() ==");
        navigateBackActivity();

    }

    @Override
    public boolean onSupportNavigateUp() {

        Log.d(TAG, "== onSupportNavigateUp() ==");
        navigateBackActivity();

        return true;
    }

    private void navigateBackActivity() {
        Log.d(TAG, "== navigateBackActivity() ==");
        // Returns to RegisterDataClient with the original name, mail and password, then finishes
        // this screen.
        Intent back = new Intent(this, RegisterDataClient.class);
        back.putExtra("com.NAME_COMPLETE_REGISTER", nameRegister);
        back.putExtra("com.MAIL_REGISTER", mail);
        back.putExtra("com.PASSWORD_REGISTER", password);
        startActivity(back);
        finish();
    }

    private void navigateToNextActivity(String user, String userName) {
        // The extra keys match the ones RegisterConditions reads, carrying the cleaned card and
        // phone values from the last validation.
        Intent next = new Intent(RegisterDataBank.this, RegisterConditions.class);
        next.putExtra("com.MAIL_REGISTER", mail);
        next.putExtra("com.PASSWORD_REGISTER", password);
        next.putExtra("CARD_NUMBER", cardNumberRegister);
        next.putExtra("com.PHONE_NUMBER_REGISTER", phoneNumberRegister);
        next.putExtra("com.DNI_NUMBER_REGISTER", dniResgister);
        startActivity(next);
    }
}
