/*
 * Lets the user choose how to register. One button opens Login with ACCESS_TYPE
 * "CLIENT_CREDENCIAL"; the other opens the blank RegisterDataClient form. Both finish this screen,
 * and the action-bar back goes to Intro. initParameters must run before initEventsReference, since
 * the listeners are set on the buttons it binds.
 */
package mx.tellatec.register;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;

import mx.tellatec.Intro;
import mx.tellatec.Login;
import mx.tellatec.R;
import mx.solvaria.walletuilib.module.activitys.BaseGBM;

public class TypeRegister extends BaseGBM implements BaseGBM.OnBackPressedListener {

    private static final String TAG = "TypeRegister";

    private Button btn_register_avanta;
    private Button btn_register_email;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_type_register);
        initParameters();
        initEventsReference();
        setOnBackPressedListener(TypeRegister.this);
        initBuildActionsMenuBar();
        visibleIconMenu(false);
        setColorDarkElements(false);
        visibleIconMenu(false);
    }
    /**
     * Sets the click listeners of the buttons.
     */
    private void initEventsReference() {
        Log.d(TAG, "== initEventsReference() ==");
        btn_register_avanta.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The ACCESS_TYPE value selects Login's mode; RegisterSuccessful uses "LOGIN" for
                // the same extra.
                Intent intent = new Intent(TypeRegister.this, Login.class);
                intent.putExtra("ACCESS_TYPE","CLIENT_CREDENCIAL");
                startActivity(intent);
                finish();
            }
        });
        btn_register_email.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // No extras are sent, so RegisterDataClient keeps its "" defaults and shows an
                // empty form.
                Intent intent = new Intent(TypeRegister.this, RegisterDataClient.class);
                startActivity(intent);
                finish();
            }
        });
    }
    /**
     * Initialize parameter's object reference.
     */
    private void initParameters() {
        Log.d(TAG, "== initParameters() ==");
        btn_register_avanta = (Button) findViewById(R.id.btn_register_avanta);
        btn_register_email = (Button) findViewById(R.id.btn_register_email);
    }

    @Override
    public void doBack() {
        Log.d(TAG, "== doBack() ==");
        // Starts Intro without finishing this screen here.
        startActivity(new Intent(TypeRegister.this, Intro.class));
    }
}
