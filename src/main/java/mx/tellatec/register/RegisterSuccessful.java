/*
 * Last step of registration: shows a confirmation screen whose single button opens Login with
 * ACCESS_TYPE "LOGIN". Before finishing itself, it finishes the RegisterDataClient,
 * RegisterDataBank and RegisterConditions screens still referenced from those classes. It also
 * withholds the Back, Home and Search keys from the default Activity handling, so the button is
 * the way out.
 */
package mx.tellatec.register;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;

import mx.tellatec.Login;
import mx.tellatec.R;

public class RegisterSuccessful extends Activity {

    /**
     * Built with new rather than started, and used here only as a path to each screen's act…
     * reference. actDataClient is static, so its value comes from the running RegisterDataClient,
     * not from this instance.
     */
    private final RegisterConditions activityRegisterConditions = new RegisterConditions();
    private final RegisterDataClient activityRegisterDataClient = new RegisterDataClient();
    private final RegisterDataBank activityRegisterDataBank = new RegisterDataBank();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_register_data_successful);

        Button btn_send_3 = (Button) findViewById(R.id.btn_send_3);
        btn_send_3.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Login is started before the earlier screens are finished, so a screen stays in
                // front throughout.
                Intent intent = new Intent(RegisterSuccessful.this,Login.class);
                intent.putExtra("ACCESS_TYPE", "LOGIN");
                startActivity(intent);
                // A reference is null when that screen's onCreate never ran in this process, for
                // example when the flow skipped it.
                if(activityRegisterDataClient.actDataClient  != null)
                {
                    activityRegisterDataClient.actDataClient.finish();
                }
                if(activityRegisterDataBank.actDataBank  != null)
                {
                    activityRegisterDataBank.actDataBank.finish();
                }
                if(activityRegisterConditions.actRegisterConditions  != null)
                {
                    activityRegisterConditions.actRegisterConditions.finish();
                }
                finish();
            }
        });
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Because super is skipped for these keys on both key-down and key-up, Activity's default
        // back handling, which runs from key-up, never finishes this screen.
        if (keyCode == KeyEvent.KEYCODE_BACK || KeyEvent.KEYCODE_HOME == keyCode
                || KeyEvent.KEYCODE_SEARCH == keyCode) {
// The event is consumed without doing anything.
            return false;
        }
// Any other key is handled by the system.
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK || KeyEvent.KEYCODE_HOME == keyCode
                || KeyEvent.KEYCODE_SEARCH == keyCode) {
// The event is consumed without doing anything.
            return false;
        }
// Any other key is handled by the system.
        return super.onKeyUp(keyCode, event);
    }
}
