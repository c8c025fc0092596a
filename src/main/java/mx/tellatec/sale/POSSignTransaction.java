/*
 * Collects the cardholder's handwritten signature for an approved sale and submits it with an
 * e-mail address. onCreate reads the sale from the intent, fills the labels and wires the
 * signature pad and the sign button. Touches on the image draw into a bitmap created on the first
 * touch; the button checks the e-mail, builds a sale request and hands it with the bitmap to
 * ExecuteSignTransaction, which calls the reader's switch connector off the UI thread. A zero
 * response code opens MainMenu and finishes this screen; any other shows an error and leaves the
 * screen open for another try.
 */
package mx.tellatec.sale;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.os.AsyncTask;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.obsatro.upos.reader.TransactionDataRequest;
import com.obsatro.upos.reader.TransactionDataResult;
import com.prisatec.util.StringUtils;
import com.sf.upos.reader.GenericReader;
import com.sf.upos.reader.ReaderMngr;

import mx.solvaria.walletuilib.module.util.Auxiliar;
import mx.tellatec.MainMenu;
import mx.tellatec.R;

/**
 * Signature screen of an approved card sale. It shows the sale that PosReadCardDialog hands over
 * in its extras, lets the cardholder sign, sends the signed voucher to the e-mail given through
 * signTransaction and opens MainMenu on the success screen (B_SIGN).
 */
public class POSSignTransaction extends Activity {

    private static final String TAG = POSSignTransaction.class.getSimpleName();

    /**
     * These start as "" but getStringExtra returns null for an absent extra, so after onCreate any
     * of them can be null.
     */
    private String m_user = "";
    private String m_cardHolder = "";
    private String m_authorizationNumber = "";
    private String m_tracingNumber = "";

    private ImageView ivSign;
    private EditText etEmail;
    private Auxiliar auxiliar;

    /** The signature, drawn as the cardholder moves a finger; null until the first stroke. */
    private Bitmap sign;
    /**
     * Draws into sign; both are created together on the first touch.
     */
    private Canvas canvas;
    private final Paint paint = new Paint();
    /**
     * The previous touch point, where the next line segment starts.
     */
    private float lastX, lastY;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_pos_sign_transaction);
        auxiliar = new Auxiliar(this);

        Intent intent = getIntent();
        m_user = intent.getStringExtra("USER");
        m_cardHolder = intent.getStringExtra("CARDHOLDER");
        m_authorizationNumber = intent.getStringExtra("AUTHORIZATION_NUMBER");
        // The switch's tracing number of the sale; both the chip and the swipe path put it here.
        m_tracingNumber = intent.getStringExtra("RETRIEVAL_REFERENCE_NUMBER_EXT");

        ((TextView) findViewById(R.id.tv_amount)).setText("$" + intent.getStringExtra("AUTHORIZED_AMOUNT"));
        ((TextView) findViewById(R.id.tv_card)).setText(intent.getStringExtra("MASKED_CARD"));
        ((TextView) findViewById(R.id.tv_cardholder)).setText(m_cardHolder);
        ((TextView) findViewById(R.id.tv_authorization)).setText(
                getResources().getString(R.string.message_authorization) + m_authorizationNumber);
        etEmail = (EditText) findViewById(R.id.et_email);
        // setText with a null extra leaves the field empty for the cardholder to fill in.
        etEmail.setText(intent.getStringExtra("com.email.pan"));

        paint.setColor(Color.BLACK);
        // Stroke width in pixels of the bitmap.
        paint.setStrokeWidth(4);
        ivSign = (ImageView) findViewById(R.id.iv_sign);
        ivSign.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                draw(v, event);
                // Returning true consumes the touch, so the view keeps getting the MOVE and UP
                // events of the same gesture.
                return true;
            }
        });

        findViewById(R.id.btn_sign).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // An invalid address stops here and nothing is sent.
                if (!StringUtils.validaMailAddress(etEmail.getText().toString())) {
                    auxiliar.messageErr(getResources().getString(R.string.message_error_mail));
                    etEmail.requestFocus();
                    return;
                }
                TransactionDataRequest request = new TransactionDataRequest();
                request.setEmail(etEmail.getText().toString());
                request.setAuthorizationNumber(m_authorizationNumber);
                request.setTracingNumber(m_tracingNumber);
                // "V" is the sale type, the same code CustomAdapterTransaction shows as a sale.
                request.setTransactionType("V");
                request.setUser(m_user);
                // An AsyncTask instance can execute only once, so each press creates a new one.
                new ExecuteSignTransaction().execute(request);
            }
        });
    }

    private void draw(View v, MotionEvent event) {
        if (sign == null) {
            // The bitmap takes the view's size at the first touch and keeps it; the max with 1
            // keeps createBitmap from throwing on a view not yet laid out with zero width or
            // height.
            sign = Bitmap.createBitmap(Math.max(v.getWidth(), 1), Math.max(v.getHeight(), 1), Bitmap.Config.ARGB_8888);
            // A white background, so the black strokes show in the image sent.
            sign.eraseColor(Color.WHITE);
            canvas = new Canvas(sign);
            ivSign.setImageBitmap(sign);
        }
        // ACTION_DOWN only records the start point, so a new stroke does not join the end of the
        // previous one; other actions draw a segment from the last point to this event's point.
        if (event.getAction() != MotionEvent.ACTION_DOWN) {
            canvas.drawLine(lastX, lastY, event.getX(), event.getY(), paint);
            ivSign.invalidate();
        }
        lastX = event.getX();
        lastY = event.getY();
    }

    private class ExecuteSignTransaction extends AsyncTask<TransactionDataRequest, Void, TransactionDataResult> {

        private final ProgressDialog dialog = new ProgressDialog(POSSignTransaction.this);

        @Override
        protected void onPreExecute() {
            dialog.setMessage(getResources().getString(R.string.dlg_send_sign));
            dialog.setCancelable(false);
            dialog.setTitle(getResources().getString(R.string.message_important));
            dialog.show();
        }

        @Override
        protected TransactionDataResult doInBackground(TransactionDataRequest... params) {
            Log.d(TAG, "== ExecuteSignTransaction.doInBackground() ==");
            // The reader is picked by the DefaultReader preference, "infinite" when none is
            // stored.
            GenericReader reader = (GenericReader) ReaderMngr.getReader(PreferenceManager
                    .getDefaultSharedPreferences(POSSignTransaction.this).getString("DefaultReader", "infinite"));
            // The connector gets this activity as context before the request.
            reader.getSwitchConnector().setContext(POSSignTransaction.this);
            // sign is passed as it is, which is null when the pad was never touched.
            return reader.getSwitchConnector().signTransaction(sign, params[0]);
        }

        @Override
        protected void onPostExecute(TransactionDataResult result) {
            if (dialog.isShowing()) {
                dialog.dismiss();
            }
            // Any non-zero code keeps the cardholder on this screen with the description shown.
            if (result.getResponseCode() != 0) {
                auxiliar.messageErr(result.getResponseCodeDescription());
                return;
            }
            Intent intent = new Intent(POSSignTransaction.this, MainMenu.class);
            intent.putExtra("B_SIGN", "B_SIGN");
            intent.putExtra("TYPE_OPERATION_POS", "V");
            intent.putExtra("AUTHORIZATION_NUMBER", m_authorizationNumber);
            // The tracing number reaches MainMenu under the name FOLIO.
            intent.putExtra("FOLIO", m_tracingNumber);
            startActivity(intent);
            // Finishing keeps the back key from returning to a sale already signed.
            finish();
        }
    }
}
