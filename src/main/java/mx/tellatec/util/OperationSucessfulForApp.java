/*
 * Shows the final result of a sale (V), cancellation (C) or refund (D) together with its
 * authorization code, and lets the user e-mail the voucher or go back. onCreateView reads the
 * three arguments, using empty strings for missing keys, fills the labels through
 * setValueParameters and wires the two buttons. The mail icon opens a dialog that checks the
 * address, builds a TransactionDataRequest and runs ExecuteSendMail. That task calls the default
 * reader's switch connector off the main thread and reports the response through the activity's
 * auxiliar helper. The running task registers itself in sendMailTask so that onDestroyView can
 * cancel it and close its progress dialog.
 */
package mx.tellatec.util;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.annotation.Nullable;
import android.support.design.widget.TextInputEditText;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.prisatec.util.StringUtils;
import com.sf.upos.reader.GenericReader;
import com.sf.upos.reader.ReaderMngr;
import com.obsatro.upos.reader.TransactionDataRequest;
import com.obsatro.upos.reader.TransactionDataResult;

import mx.tellatec.MainMenu;
import mx.tellatec.R;
import mx.tellatec.sale.POSSales;
import mx.tellatec.transactions.TabFragment;

public class OperationSucessfulForApp extends Fragment{

    private static final String TAG = OperationSucessfulForApp.class.getSimpleName();
    private  LayoutInflater layoutInflater;
    private MainMenu mainMenu;
    private  PopupWindow popupResend;
    private View viewResend;
    private String tracing, autNumber, type_operation;
    private TextView tv_info_result, tv_aut_number;
    private Button btn_return_to_main;
    private ImageView im_send_email;
    private Fragment returnFragment;
    /**
     * Set by the task itself in onPreExecute rather than by sendVoucher, and null until a send
     * starts or after the view is destroyed.
     */
    private ExecuteSendMail sendMailTask;

    public OperationSucessfulForApp() {

    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_transfer_sucessful_for_app, container, false);
        layoutInflater = (LayoutInflater) getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        tv_info_result = (TextView) view.findViewById(R.id.tv_info_result);
        tv_aut_number = (TextView) view.findViewById(R.id.tv_aut_number);
        btn_return_to_main = (Button) view.findViewById(R.id.btn_return_to_main);
        im_send_email = (ImageView) view.findViewById(R.id.im_email);
        mainMenu = ((MainMenu) getActivity());
        if(getArguments() != null){
            // When arguments exist but a key is missing, the empty default keeps type_operation
            // non-null for the equals and switch that use it.
            type_operation = getArguments().getString("TYPE_OPERATION_POS", "");
            autNumber = getArguments().getString("AUTHORIZATION_NUMBER", "");
            tracing = getArguments().getString("FOLIO", "");
        }
        setValueParameters();

        im_send_email.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                sendEmail();
            }
        });

        btn_return_to_main.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Only a sale goes back to POSSales; "C", "D" and any other type go to
                // TabFragment.
                if (type_operation.equals("V"))
                    returnFragment = new POSSales();
                else
                    returnFragment = new TabFragment();

                returnToMain(returnFragment);
            }
        });

        return view;
    }
    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // mainMenu was cached in onCreateView, which runs before this callback.
        mainMenu.visibleMenuBack(false);
    }

    @Override
    public void onDestroyView() {
        if (sendMailTask != null) {
            // cancel(false) lets a running doInBackground finish, but AsyncTask then calls
            // onCancelled instead of onPostExecute, so the progress dialog has to be dismissed
            // here.
            sendMailTask.cancel(false);
            sendMailTask.dialog.dismiss();
            sendMailTask = null;
        }
        super.onDestroyView();
    }

    private void setValueParameters(){
        Log.d(TAG,"== setValueParameters() ==");
        // Each known type sets its own message with the same "Codigo: " prefix; any other type
        // leaves both labels as they are in the layout.
        switch (type_operation){
            case "V":
                tv_info_result.setText(getResources().getString(R.string.sale_successful));
                tv_aut_number.setText("Codigo: " + autNumber);
                break;

            case "C":
                tv_info_result.setText(getResources().getString(R.string.cancel_successful));
                tv_aut_number.setText("Codigo: " + autNumber);
                break;

            case "D":
                tv_info_result.setText(getResources().getString(R.string.refund_successful));
                tv_aut_number.setText("Codigo: " + autNumber);
                break;
        }
    }

    private void returnToMain(Fragment fragment){
        Log.d(TAG,"== returnToMain() ==");
        FragmentManager fragmentManager = getFragmentManager();
        FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
        // Because the replacement is added to the back stack, Back returns to this result screen.
        fragmentTransaction.replace(R.id.frm_main, fragment, "Fragment One").addToBackStack(null);
        fragmentTransaction.commit();
    }

    /**
     * Select Email for send mail with ticket voucher
     * */

    private void sendEmail(){
        Log.d(TAG,"== sendVoucher() ==");
        // Builds a custom dialog from confirm_send_mail, whose Cancel and Accept buttons are found
        // by id in that layout instead of being set through the builder.
        AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(getActivity());
        LayoutInflater inflater = getLayoutInflater();
        View dialogView = inflater.inflate(R.layout.confirm_send_mail, null);
        dialogBuilder.setView(dialogView);
        final TextInputEditText mail = (TextInputEditText) dialogView.findViewById(R.id.eti_mail);
        Button btnCancel = (Button) dialogView.findViewById(R.id.btnVolver);
        final Button btnAccept = (Button) dialogView.findViewById(R.id.btnAceptar);
        final AlertDialog dialog = dialogBuilder.create();

        btnCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.cancel();
            }
        });

        btnAccept.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // An invalid address shows an error and keeps the dialog open with focus on the
                // field, so the user can correct it and tap Accept again.
                if (!StringUtils.validaMailAddress(mail.getText().toString())) {
                    mainMenu.auxiliar.messageErr(getResources().getString(R.string.message_error_mail));
                    mail.requestFocus();
                    return;
                }
                // The task is started before the dialog closes, and its own progress dialog then
                // takes over the screen.
                sendVoucher(mail.getText().toString());
                if(dialog.isShowing()){
                    dialog.dismiss();
                }
            }
        });

        dialog.show();
    }

    /**
     * Combines the shown transaction's authorization number, folio and type with the address and
     * the activity's m_user, and starts a new task; every valid Accept starts another task.
     */
    private void sendVoucher(String email){
        TransactionDataRequest request = new TransactionDataRequest();
        request.setEmail(email);                   // enviar correo del destinatario
        request.setAuthorizationNumber(autNumber); // enviar numero de autorizacion
        request.setTracingNumber(tracing);         // Enviar número de folio o tracing
        request.setTransactionType(type_operation); // Tipo de operación
        request.setUser(mainMenu.m_user);
        new ExecuteSendMail().execute(request);
    }

    /**
     * Inner class for processing AsyncTask's
     */
    private class ExecuteSendMail extends AsyncTask<TransactionDataRequest, Void, TransactionDataResult> {

        /**
         * Created when the task is constructed, using the activity the fragment is attached to at
         * that moment.
         */
        private final ProgressDialog dialog = new ProgressDialog(getActivity());

        @Override
        protected void onPreExecute() {
            // onPreExecute runs on the main thread before doInBackground, so onDestroyView can
            // reach this task and its dialog from then on.
            sendMailTask = this;
            Log.w(TAG, "Constant!!!!!");
            dialog.setMessage(getResources().getString(R.string.message_send_mail));
            // The progress dialog cannot be cancelled by the user, so it stays up until
            // onPostExecute (or onDestroyView) dismisses it.
            dialog.setCancelable(false);
            dialog.setTitle(getResources().getString(R.string.message_important));
            dialog.show();
        }

        @Override
        protected TransactionDataResult doInBackground(TransactionDataRequest... params) {

            /** Obtain default reader*/
            SharedPreferences sharedPrefs = PreferenceManager.getDefaultSharedPreferences(getActivity());
            // Falls back to the reader id "infinite" when no DefaultReader preference has been
            // saved.
            String readerId = sharedPrefs.getString("DefaultReader", "infinite");
            GenericReader reader = (GenericReader) ReaderMngr.getReader(readerId);
            reader.getSwitchConnector().setContext(getActivity());
            // signTransaction receives null as its first argument and the request as its second,
            // and its result goes straight to onPostExecute.
            return reader.getSwitchConnector().signTransaction(null, params[0]);
        }

        @Override
        protected void onPostExecute(TransactionDataResult result) {

            if (dialog.isShowing()) {
                dialog.dismiss();
            }

            // A response code of 0 shows the sending message; any other code shows the connector's
            // own description as an error.
            if (result.getResponseCode() != 0) {
                mainMenu.auxiliar.messageErr(result.getResponseCodeDescription());
            }else {
                // Mensaje enviando correo
                mainMenu.auxiliar.messageOK(getResources().getString(R.string.message_sending_mail));
            }
        }
    }

}
