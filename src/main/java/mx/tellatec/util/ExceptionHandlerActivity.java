package mx.tellatec.util;

import android.app.Activity;
import android.os.Bundle;
import android.widget.TextView;

import mx.tellatec.R;

/**
 * Shows the crash report that ExceptionHandler hands over in the "error" extra.
 */
public class ExceptionHandlerActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_exception_handler);
        ((TextView) findViewById(R.id.tv_error)).setText(getIntent().getStringExtra("error"));
    }
}
