/*
 * Collects a new user's full name, email twice and password twice, and sends them on to
 * RegisterDataBank. onCreate reads any extras handed back from a later screen, binds and tints the
 * five input fields, wires the send button and pre-fills the fields from the extras, in that
 * order. On send, validateElements copies the field texts into the shared String fields and sets
 * inline errors. Only when every check passes does navigateToNextActivity forward the values and
 * finish this screen. The static actDataClient lets RegisterSuccessful close this screen once
 * registration is done.
 */
package mx.tellatec.register;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.content.res.ColorStateList;
import android.os.Bundle;
import android.support.design.widget.TextInputEditText;
import android.util.Log;
import android.view.View;
import android.widget.Button;

import mx.tellatec.R;
import mx.solvaria.walletuilib.module.activitys.BaseGBM;
import mx.solvaria.walletuilib.module.util.Auxiliar;
import mx.solvaria.walletuilib.module.util.Utils;

public class RegisterDataClient extends BaseGBM implements BaseGBM.OnBackPressedListener {
    private static final String TAG = "RegisterDataClient";
    //Parameters
    private Intent intent;
    /**
     * Start as "" so setInitParameterIntent can tell, by comparing with "", whether an extra was
     * supplied. After a send they hold the values validateElements last read.
     */
    private String nameRegister = "", mailRegister = "", mailConfirmRegister = "",
            passwordRegister = "", passwordRegisterConfirm = "";
    /**
     * Cleared to false by any failed check in validateElements and returned from it; reset to true
     * at the start of each call.
     */
    private boolean validated = true;
    //Utilities
    private Auxiliar auxiliar;
    //Elements, Buttons, Link Views, EditText, Images, etc..
    private Button btn_send_1;
    /**
     * The five inputs are bound in initParameters and must exist before setInitParameterIntent or
     * validateElements touch them.
     */
    private TextInputEditText et_name_complete_register;
    private TextInputEditText et_mail_register;
    private TextInputEditText et_mail_confirm_register;
    private TextInputEditText et_password_register;
    private TextInputEditText et_password_register_confirm;
    //Instance objects
    public static Activity actDataClient;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_register_data_client);
        // Kept in a static so RegisterSuccessful can finish this screen later; it is assigned on
        // every onCreate and never cleared here.
        actDataClient = this;
        //Methods to handle data
        parseIntentParameters();
        // Binds btn_send_1 and the fields; initEventsReference and setInitParameterIntent would
        // fail on null views if this ran later.
        initParameters();
        initEventsReference();
        setInitParameterIntent();
        setOnBackPressedListener(this);
        initBuildActionsMenuBar();
        visibleIconMenu(false);
        setColorDarkElements(false);
        visibleIconMenu(false);
    }

    /**
     * Parsing every involved parameter in the intent to get values (if there's any).
     */
    private void parseIntentParameters() {
        intent = getIntent();
        Log.d(TAG,"== parseIntentParameters() ==");
        // These keys are the same ones navigateToNextActivity writes. MAIL_CONFIRM_REGISTER is not
        // read, so the mail confirmation is rebuilt from the mail value in setInitParameterIntent.
        if (getIntent().hasExtra("com.NAME_COMPLETE_REGISTER")) {
            nameRegister = intent.getStringExtra("com.NAME_COMPLETE_REGISTER");
        }
        if (getIntent().hasExtra("com.MAIL_REGISTER")) {
            mailRegister = intent.getStringExtra("com.MAIL_REGISTER");
        }
        if (getIntent().hasExtra("com.PASSWORD_REGISTER")) {
            passwordRegister = intent.getStringExtra("com.PASSWORD_REGISTER");
        }
    }

    /**
     * Initialize parameter's object reference, also some of them with some local data.
     */
    @SuppressLint("RestrictedApi")
    private void initParameters() {
        Log.d(TAG, "== initParameters() ==");
        et_name_complete_register = findViewById(R.id.et_name_complete_register);
        et_mail_register = findViewById(R.id.et_mail_register);
        et_mail_confirm_register = findViewById(R.id.et_mail_confirm_register);
        et_password_register = findViewById(R.id.et_password_register);
        et_password_register_confirm = findViewById(R.id.et_password_register_confirm);
        btn_send_1 = (Button) findViewById(R.id.btn_send_1);
        // Moves focus to the button so that no text field starts focused.
        btn_send_1.requestFocus();
        // One black tint list is shared by all five fields' underline backgrounds.
        ColorStateList cs = ColorStateList.valueOf(getResources().getColor(R.color.black));
        et_name_complete_register.setSupportBackgroundTintList(cs);
        et_mail_register.setSupportBackgroundTintList(cs);
        et_mail_confirm_register.setSupportBackgroundTintList(cs);
        et_password_register.setSupportBackgroundTintList(cs);
        et_password_register_confirm.setSupportBackgroundTintList(cs);
    }

    private void setInitParameterIntent() {
        Log.d(TAG, "== setInitParameterIntent() ==");
        // Each confirmation field gets the same value as its main field, so a pre-filled form
        // already passes the match checks in validateElements.
        if (!nameRegister.equals("")) {
            et_name_complete_register.setText(nameRegister);
        }
        if (!mailRegister.equals("")) {
            et_mail_register.setText(mailRegister);
            et_mail_confirm_register.setText(mailRegister);
        }
        if (!passwordRegister.equals("")) {
            et_password_register.setText(passwordRegister);
            et_password_register_confirm.setText(passwordRegister);
        }
    }

    /**
     * Sets the click listeners of the elements.
     */
    private void initEventsReference() {
        Log.d(TAG,"== initEventsReference() ==");

        btn_send_1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
               // Values are read from the fields inside validateElements, so the fields passed
               // below are the ones just checked.
               if (validateElements())
               {
                   navigateToNextActivity(nameRegister,mailRegister,mailConfirmRegister,passwordRegister);
               }
            }
        });
    }

    private boolean validateElements() {
        Log.d(TAG,"== validateElements() ==");
        // Every check runs with no early return, so all failing fields show their errors at once.
        // The last failing check that calls requestFocus decides where focus ends.
        validated = true;
        nameRegister = et_name_complete_register.getText().toString();
        mailRegister = et_mail_register.getText().toString();
        mailConfirmRegister = et_mail_confirm_register .getText().toString();
        passwordRegister = et_password_register.getText().toString();
        passwordRegisterConfirm = et_password_register_confirm.getText().toString();
        // The name has no format rule: any non-empty text, even a single space, passes.
        if (nameRegister.length() == 0) {
            et_name_complete_register.setError(getResources().getString(R.string.message_error_name_complete));
            validated = false;
        } else {
            et_name_complete_register.setError(null);
        }
        if (!(Utils.validateEmail(mailRegister)))
        {
            et_mail_register.setError(getResources().getString(R.string.msgError_Mail));
            et_mail_register.requestFocus();
            validated = false;
        }
        else{
            et_mail_register.setError(null);
        }
        if (!(Utils.validateEmail(mailConfirmRegister)))
        {
            et_mail_confirm_register.setError(getResources().getString(R.string.msgError_Mail));
            et_mail_confirm_register.requestFocus();
            validated = false;
        }
        else{
            et_mail_confirm_register.setError(null);
        }
        // The password is only checked for emptiness here; passwordRegisterConfirm has no error of
        // its own, and a mismatch is reported on the first password field below.
        if (passwordRegister.equals("")) {
            et_password_register.setError(getResources().getString(R.string.msgError_Password));
            et_password_register.requestFocus();
            validated = false;
        } else
            et_password_register.setError(null);
        // The match checks run last and write to the same fields as the checks above, so their
        // message or null replaces an earlier format or empty error; validated stays false either
        // way. For example, if both mails pass Utils.validateEmail but differ, their format errors
        // are cleared and et_mail_register then shows msgError_MatchMail.
        if (mailRegister.equals(mailConfirmRegister) && !mailRegister.isEmpty() && !mailConfirmRegister.isEmpty()) {
            et_mail_register.setError(null);
        } else {
            et_mail_register.setError(getResources().getString(R.string.msgError_MatchMail));
            et_mail_register.requestFocus();
            validated = false;
        }
        if (passwordRegister.equals(passwordRegisterConfirm) && !passwordRegister.isEmpty() && !passwordRegisterConfirm.isEmpty()) {
            et_password_register.setError(null);
        } else {
            et_password_register.setError(getResources().getString(R.string.err_PasswordReg));
            et_password_register.requestFocus();
            validated = false;
        }
        return validated;
    }

    /**
     * @param name
     * @param mail
     * @param mailConfirm
     * @param password
     * Navigate to the next screen with parameters name,mail,mailConfirm and password
     */
    private void navigateToNextActivity(String name,String mail,String mailConfirm,String password) {
        Log.d(TAG,"== navigateToNextActivity() ==");
        // mailConfirm goes out as its own extra even though validation has just required it to
        // equal mail.
        Intent intent = new Intent(RegisterDataClient.this,RegisterDataBank.class);
        intent.putExtra("com.NAME_COMPLETE_REGISTER",name);
        intent.putExtra("com.MAIL_REGISTER",mail);
        intent.putExtra("com.MAIL_CONFIRM_REGISTER",mailConfirm);
        intent.putExtra("com.PASSWORD_REGISTER",password);
        startActivity(intent);
        // Finishing after startActivity takes this form off the back stack; the values can come
        // back only through extras.
        finish();
    }
    /**
     * Action Bar Back Option
     */
    @Override
    public void doBack() {
        Log.d(TAG, "== doBack() ==");
        // Opens the register-type choice screen; this method does not finish the current one.
        startActivity(new Intent(RegisterDataClient.this,TypeRegister.class));
    }

}
