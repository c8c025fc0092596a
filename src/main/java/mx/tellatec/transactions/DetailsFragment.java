/*
 * Shows the details of one transaction passed in the fragment arguments and lets the user email
 * its voucher, cancel it or refund it. onCreateView reads the TransactionModel, fills the labels
 * in setUIControls, then decides which action buttons to show and wires them in initParameters.
 * Sending the voucher goes through a popup that checks the address and then runs ExecuteSend.
 * Cancel and refund go through a confirmation dialog that fills the shared req field and runs
 * ExecuteSendRevert. Both tasks call the switch connector of the reader named in shared
 * preferences off the main thread, then report the outcome or open the completion screen.
 */
package mx.tellatec.transactions;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.prisatec.util.StringUtils;
import com.sf.upos.reader.GenericReader;
import com.sf.upos.reader.ReaderMngr;
import com.obsatro.upos.reader.TransactionDataRequest;
import com.obsatro.upos.reader.TransactionDataResult;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

import mx.tellatec.R;
import mx.tellatec.cancelation.POSCancelSuccessful;
import mx.tellatec.util.DBHelper;
import mx.tellatec.util.OperationCompleteForApp;
import mx.solvaria.walletuilib.module.activitys.BaseGBM;
import mx.solvaria.walletuilib.module.util.Auxiliar;
import mx.tellatec.util.GPSLocator;

/**
 * Registers itself with the hosting BaseGBM activity as the back-press listener, so the activity
 * must be a BaseGBM or the cast in onCreateView throws.
 */
public class DetailsFragment extends Fragment implements BaseGBM.OnBackPressedListener
{
    private static final String TAG = DetailsFragment.class.getCanonicalName();
    TextView lbMonto,lbDate,lbnumber_card,lb_description, lbHour,lb_status,lb_number_reference,lb_detail_auth;
    Button btn_cancel_sale,btn_send_ticket,btn_devolucion;
    private BaseGBM baseGBM;
    private TransactionModel transactionModel;
    private String monto,typeCard;
    private GridView gvTitulos,gvTransacciones;
    private LayoutInflater layoutInflater;
    private PopupWindow popupResend;
    private View viewResend;

    private Auxiliar auxiliar;
    private DBHelper dbHelper;
    /**
     * Stay empty until the arguments or the confirmation dialog fill them; m_user is sent with
     * every request built here.
     */
    private String m_transactionID="",m_user="",m_userName="";
    private GPSLocator m_gpsLocator;
    /**
     * Request shared between the confirmation dialog and ExecuteSendRevert, whose onPreExecute and
     * onPostExecute read this field rather than the task parameter.
     */
    private TransactionDataRequest req;
    /**
     * Created in setUIControls and given its extras only after a successful cancellation.
     */
    private Intent myIntent;
    /**
     * Set by ExecuteSend.onPreExecute so onDestroyView can stop a voucher send that is still
     * running.
     */
    private ExecuteSend sendTask;



    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        // Inflate the layout for this fragment
        View v = inflater.inflate(R.layout.fragment_details, container, false);

        if (this.getArguments() != null)
        {
            // Every later step reads transactionModel, so the fragment relies on this argument
            // being present.
            transactionModel = (TransactionModel) this.getArguments().getSerializable("TRANSACTION_DETAIL");
        }

        // Must run before initParameters, which sets visibility and listeners on the buttons that
        // setUIControls looks up.
        setUIControls(v);
        initParameters();
        baseGBM= ((BaseGBM) getActivity());
        baseGBM.setOnBackPressedListener(this);

        return v;
    }

    @Override
    public void onDestroyView() {
        // cancel(false) does not interrupt the network call, but AsyncTask then skips
        // onPostExecute, so no message is shown on a destroyed view; the progress dialog is
        // dismissed here instead.
        if (sendTask != null) {
            sendTask.cancel(false);
            sendTask.dialog.dismiss();
            sendTask = null;
        }
        super.onDestroyView();
    }


   private void initParameters() {
       Log.d(TAG, "== initParameters() ==");
        if (this.getArguments() != null)
        {
            // These extras are passed through to the revert request and to the cancellation
            // success activity.
            m_user=getArguments().getString("com.USER");
            m_userName=getArguments().getString("com.USERNAME");
        }
         ((BaseGBM)this.getActivity()).setTextTitle(getResources().getString(R.string.title_detail_transactions));
        ((BaseGBM)this.getActivity()).visibleMenuBack(true);


       // Capturamos la fecha del día para hacer la comparación
       Date dateActual=  Calendar.getInstance().getTime();
       // Formatting both dates to yyyy-MM-dd in the device time zone compares calendar days only,
       // so a sale from 23:59 yesterday counts as a different day.
       DateFormat dfToDate=new SimpleDateFormat("yyyy-MM-dd");
       String sdateActual= dfToDate.format(dateActual);
       String sdatetransaction=dfToDate.format(transactionModel.getDateTransaction());
       Boolean dateCompare=false;
       if(sdatetransaction.equals(sdateActual)){
           dateCompare=true;
       }
       Log.d(TAG, "Type -> "+ transactionModel.getType());
       Log.d(TAG, "Estatus -> "+transactionModel.getStatusDescription());
        // An approved sale from today can be cancelled ("C"), while an approved sale from an
        // earlier day can only be refunded ("D"); the third branch has the same test as the second
        // and so is never reached.
        if(   CustomAdapterTransaction.parseTransactionType(transactionModel.getType()).equals("Venta")
                && transactionModel.getStatusDescription().equals(getResources().getString(R.string.status_approved)) && dateCompare == true ){
            btn_cancel_sale.setVisibility(View.VISIBLE);
        }else if(     CustomAdapterTransaction.parseTransactionType(transactionModel.getType()).equals("Venta")
                && transactionModel.getStatusDescription().equals(getResources().getString(R.string.status_approved)) && dateCompare == false )
        {
            btn_devolucion.setVisibility(View.VISIBLE);
        }else if( CustomAdapterTransaction.parseTransactionType(transactionModel.getType()).equals("Venta")
                && transactionModel.getStatusDescription().equals(getResources().getString(R.string.status_approved)) && dateCompare == false ){
            btn_devolucion.setVisibility(View.VISIBLE);
        }  else if(transactionModel.getStatusDescription().equals(getResources().getString(R.string.status_cancel) ))
        {
        }else if( transactionModel.getStatusDescription().equals(getResources().getString(R.string.status_declined) ))
        {
            // INVISIBLE hides a declined transaction's ticket button but keeps its space in the
            // layout.
            btn_send_ticket.setVisibility(View.INVISIBLE);
        }

        btn_send_ticket.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                sendVoucher(v);
            }
        });

       btn_cancel_sale.setOnClickListener(new View.OnClickListener() {
           @Override
           public void onClick(View v) {
               confirmRevert(v,"C");
           }
       });

       btn_devolucion.setOnClickListener(new View.OnClickListener() {
           @Override
           public void onClick(View v) {
               confirmRevert(v,"D");
           }
       });
   }

    /**
     * Replaces the main container with OperationCompleteForApp and adds it to the back stack under
     * "details", so pressing back returns to this detail screen. typeOperationPOS is "C" or "D" as
     * chosen in confirmRevert.
     */
    private void operationSucessful(String typeOperationPOS,String lAut, String lFolio) {

        FragmentManager fm = this.getActivity().getSupportFragmentManager();
        FragmentTransaction ft = fm.beginTransaction();
        Bundle bundle = new Bundle();
        bundle.putString("TYPE_OPERATION_POS",typeOperationPOS);
        bundle.putString("AUTHORIZATION_NUMBER", lAut);
        bundle.putString("FOLIO", lFolio);


        OperationCompleteForApp detailsFragment = new OperationCompleteForApp();
        detailsFragment.setArguments(bundle);
        ft.replace(R.id.frm_main, detailsFragment,"details").addToBackStack("details");
        ft.commit();
    }

    private void setUIControls(View v) {

        Log.d(TAG, "== setUIControls() ==");

        // Targets POSCancelSuccessful; it is only started after a successful cancellation, not
        // after a refund.
        myIntent = new Intent(this.getActivity(), POSCancelSuccessful.class);
        layoutInflater =(LayoutInflater)this.getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        auxiliar=new Auxiliar(this.getActivity());

        dbHelper=new DBHelper(this.getActivity(),getResources().getString(R.string.db_Name),null,getResources().getInteger(R.integer.db_Version));

        lbMonto = (TextView) v.findViewById(R.id.lb_detail_amount);
        lbDate= (TextView) v.findViewById(R.id.lb_detail_date);
        lbHour = (TextView) v.findViewById(R.id.lb_detail_hour);
        lb_status = (TextView) v.findViewById(R.id.lb_status);
        lb_description = (TextView) v.findViewById(R.id.lb_description);
        lbnumber_card = (TextView) v.findViewById(R.id.lb_num_card);
        lb_number_reference = (TextView) v.findViewById(R.id.lb_num_refer);
        lb_detail_auth = (TextView) v.findViewById(R.id.lb_detail_auth);
        btn_send_ticket = (Button) v.findViewById(R.id.btn_send_ticket);
        btn_cancel_sale = (Button) v.findViewById(R.id.btn_cancel_sale);
        btn_devolucion = (Button) v.findViewById(R.id.btn_devolucion);
        m_gpsLocator=new GPSLocator(this.getActivity());
        // The locator is created here so that confirmRevert can read its latitude and longitude
        // when the request is built.
        m_gpsLocator.writeSignalGPS(this.getActivity());




        typeCard="";
        // The brand comes from the first digit only: "4…" gives Visa, "5…" gives MasterCard,
        // anything else leaves typeCard empty and the label starts with a space.
        if (transactionModel.getCardNumber().indexOf("4")==0)
            typeCard="Visa";
        if (transactionModel.getCardNumber().indexOf("5")==0)
            typeCard="MasterCard";

        monto= Auxiliar.getAmountFormated(String.valueOf(transactionModel.getAuthorizationAmount()));

        lbMonto.setText("$"+monto);
        lb_detail_auth.setText(transactionModel.getAuthorizationNumber());
        lb_status.setText(transactionModel.getStatusDescription());
        lbDate.setText(Auxiliar.getDateAndTime(transactionModel.getDateTransaction().getTime(),""));
        lb_description.setText(transactionModel.getField1());

        String strAMPM=" AM";
        // Reads characters 11–12 of the formatted date as the hour, so it depends on the layout of
        // Auxiliar.getDateAndTime's text. An hour of 12 or more appends " PM" without converting
        // to a 12-hour clock, e.g. 14:30 is shown as "14:30 PM" and 09:05 as "09:05 AM".
        int iHour= Integer.valueOf(lbDate.getText().toString().substring(11,13));

        if(iHour >= 12 )
        {
            strAMPM= " PM";
        }

        lbHour.setText(lbDate.getText().toString().substring(11,16)+strAMPM);

        String rcc = transactionModel.getAuthorizationRRCExt();
        // Keeps the last six characters, e.g. "000123456789" is shown as "456789"; shorter values
        // are shown unchanged.
        if(rcc.length()>6){
            rcc=rcc.substring(rcc.length()-6);
        }

        lb_number_reference.setText(rcc);

        // Shows the characters at positions 12–15, which are the last four of a 16-digit number; a
        // card number shorter than 16 characters throws here.
        lbnumber_card.setText(typeCard+" "+transactionModel.getCardNumber().substring(12,16));

    }




    /**
     * type_Revert is "C" for a cancellation or "D" for a refund; it picks the dialog text here
     * and, through req, the connector call and the follow-up screen in ExecuteSendRevert.
     */
    private void confirmRevert(View v,final String type_Revert)
    {
        Log.d(TAG, "== confirmRevert() ==");
        Log.d(TAG, " typeOperation ==>"+type_Revert);
        //Creamos el constructor del alert dialog para poder mostrar mensajes
        final AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        View popupView = getLayoutInflater().inflate(R.layout.confirm_operation_transaction, null);
        TextView txt_description = (TextView) popupView.findViewById(R.id.txt_description);
        // For "C" the layout's own text is kept; only a refund swaps in the refund confirmation
        // message.
        if(type_Revert.equals("D")){
            txt_description.setText(getResources().getString(R.string.msj_confirm_devoluction));
        }
        builder.setView(popupView);

        //Obtenemos los botones del layout del alert dialog
        Button   btnVolver     = (Button)   popupView.findViewById(R.id.btnVolver);
        Button   btnAceptar     = (Button)   popupView.findViewById(R.id.btnAceptar);

        //Creamos el AlertDialog
        final AlertDialog dialog = builder.create();


        btnVolver.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.cancel();
            }
        });


        btnAceptar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A new transaction ID is taken from the local database for each confirmation, so
                // two confirmations send two different IDs.
                m_transactionID=auxiliar.formatString(dbHelper.getNewRRC(),"0",6,true);

                req = new TransactionDataRequest();
                req.setTransactionID(m_transactionID);//TransactionID
                req.setAuthorizationNumber(transactionModel.getAuthorizationNumber());//AuthorizationNumber
                req.setAmount(String.valueOf(transactionModel.getAuthorizationAmount()));
                req.setUser(m_user);//Usuario
                // The original transaction's external reference links this revert to the sale
                // being reversed.
                req.setTracingNumber(transactionModel.getAuthorizationRRCExt());//ExtTransactionID
                req.setLatitud(m_gpsLocator.getLatitud());
                req.setLongitud(m_gpsLocator.getLongitud());
                req.setCurrencyCode("484");//Codigo de moneda del monto
                req.setTypeOperation(type_Revert);//*Nota: Este parametro sirve para saber que clase de transaccion se debe de usar
                // The dialog is closed before the task starts so its progress dialog is not shown
                // on top of it.
                dialog.dismiss();
                new ExecuteSendRevert().execute(req);
            }
        });


        dialog.show();
    }

    @Override
    public void doBack() {
        Log.d(TAG, "== doBack() ==");
        // Pops the fragment back stack rather than finishing the activity, returning to whatever
        // screen added this fragment.
        getFragmentManager().popBackStack();
    }

    private void sendVoucher(View v){
        Log.d(TAG, "== sendVoucher() ==");
        this.viewResend = this.layoutInflater.inflate(R.layout.popup_resend_mail, null);
        // Passing true makes the popup focusable so the email field can receive keyboard input.
        this.popupResend = new PopupWindow(this.viewResend, ViewGroup.LayoutParams.MATCH_PARENT , ViewGroup.LayoutParams.WRAP_CONTENT, true);
        Button btnCancel_Pop = ((Button)this.viewResend.findViewById(R.id.btnCancel));
        Button btnResend_Pop = ((Button)this.viewResend.findViewById(R.id.btnResend));

        btnCancel_Pop.setOnClickListener(
                new View.OnClickListener()
                {
                    public void onClick(View v)
                    {
                        Log.d(TAG, "== btnCancel_Pop.onClick() ==");
                        if (DetailsFragment.this.popupResend.isShowing())
                            DetailsFragment.this.popupResend.dismiss();
                    }
                });
        btnResend_Pop.setOnClickListener(
                new View.OnClickListener() {
                    public void onClick(View v)
                    {
                        Log.d(TAG, "== btnResend_Pop.onClick() ==");
                        EditText etEmail = (EditText)viewResend.findViewById(R.id.etEmail);
                        String email = etEmail.getText().toString();
                        // An invalid address keeps the popup open and puts focus back on the
                        // field, so the user can correct it without typing again.
                        if (!StringUtils.validaMailAddress(email))
                        {
                            auxiliar.messageErr(getResources().getString(R.string.message_error_mail));
                            etEmail.requestFocus();
                        }
                        else
                        {
                            // The String argument selects the overload that builds and sends the
                            // request, not this popup method.
                            sendVoucher(email);
                            if (popupResend.isShowing())
                                popupResend.dismiss();
                        }
                    }
                });
        // v is the tapped button, used only to supply the window token for showing the popup
        // centred.
        this.popupResend.showAtLocation(v, Gravity.CENTER, 0, 0);
    }

    private void sendVoucher(String email)
    {
        Log.d(TAG, "== sendVoucher(email) ==");
        Log.d(TAG, "--> email:" + email);
        Log.d(TAG, "--> user:" + m_user);
        Log.d(TAG, "--> amount:" + String.valueOf(transactionModel.getAuthorizationAmount()));

        Log.d(TAG, "--> AuthNumber:" + transactionModel.getAuthorizationNumber());
        // Only the last four digits of the card number are logged
        String cardNumber = transactionModel.getCardNumber();
        Log.d(TAG, "--> cn:****" + (cardNumber != null && cardNumber.length() > 4 ? cardNumber.substring(cardNumber.length() - 4) : ""));
        Log.d(TAG, "--> RrcExt:" + transactionModel.getAuthorizationRRCExt());

        // A local request, separate from the req field, carries only the email, user,
        // authorization number, external reference and transaction type.
        TransactionDataRequest req = new TransactionDataRequest();
        req.setEmail(email);

        req.setAuthorizationNumber(transactionModel.getAuthorizationNumber());//volver obtener Number Authorization
        req.setUser(m_user);//user
        req.setTracingNumber(transactionModel.getAuthorizationRRCExt());//volver obtener Trancing
        req.setTransactionType(transactionModel.getType());

        // The task registers itself in sendTask from onPreExecute.
        new ExecuteSend().execute(req);
    }
    private class ExecuteSend extends AsyncTask<TransactionDataRequest, Void, TransactionDataResult>
    {
        private final ProgressDialog dialog = new ProgressDialog(DetailsFragment.this.getActivity());

        protected void onPreExecute()
        {
            Log.d(TAG, "== ExecuteSend.onPreExecute() ==");
            sendTask = this;
            this.dialog.setMessage(DetailsFragment.this.getResources().getString(R.string.message_send_mail));
            // The dialog cannot be cancelled, so it stays on screen until onPostExecute (or
            // onDestroyView) dismisses it.
            this.dialog.setCancelable(false);
            this.dialog.setTitle(DetailsFragment.this.getResources().getString(R.string.message_important));
            this.dialog.show();
        }

        protected void onPostExecute(TransactionDataResult result)
        {
            Log.d(TAG, "== ExecuteSend.onPostExecute() ==");
            if (this.dialog.isShowing()) {
                this.dialog.dismiss();
            }
            // A response code of 0 means success; any other code shows the connector's description
            // for 3000 ms.
            if (result.getResponseCode() != 0)  {
                DetailsFragment.this.auxiliar.messageErrTimer(result.getResponseCodeDescription(), 3000);
            } else {
                DetailsFragment.this.auxiliar.messageOK(DetailsFragment.this.getResources().getString(R.string.message_sending_mail));
            }
        }

        protected TransactionDataResult doInBackground(TransactionDataRequest... params)
        {
            Log.d(TAG, "== ExecuteSend.doInBackground() ==");
            SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(DetailsFragment.this.getActivity());
            // The reader name comes from the "DefaultReader" preference, "infinite" if unset, and
            // chooses which switch connector sends the voucher.
            String selectedReader = prefs.getString("DefaultReader", "infinite");
            GenericReader reader = (GenericReader) ReaderMngr.getReader(selectedReader);
            // The connector is given the activity as context before each call.
            reader.getSwitchConnector().setContext(DetailsFragment.this.getActivity());
            // Only the first request is used; the null first argument is passed as is to
            // signTransaction.
            return reader.getSwitchConnector().signTransaction(null, params[0]);
        }


    }

    private class ExecuteSendRevert extends AsyncTask<TransactionDataRequest, Void, TransactionDataResult>
    {
        private final ProgressDialog dialog = new ProgressDialog(DetailsFragment.this.getActivity());

        protected void onPreExecute()
        {
            Log.d(TAG, "== ExecuteSendRevert.onPreExecute() ==");
            // Reads the req field rather than the task parameter; confirmRevert assigns it just
            // before execute, so both refer to the same request here.
            if(req.getTypeOperation().equals("D")){
                this.dialog.setMessage(DetailsFragment.this.getResources().getString(R.string.dlg_execDevolution));
            }else
            {
                this.dialog.setMessage(DetailsFragment.this.getResources().getString(R.string.dlg_execCancelations));
            }

            // Unlike ExecuteSend, this dialog stays cancelable and the task is not tracked for
            // onDestroyView.
            this.dialog.show();
        }
        protected TransactionDataResult doInBackground(TransactionDataRequest... params)
        {
            Log.d(TAG, "== ExecuteSendRevert.doInBackground() ==");
            SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(DetailsFragment.this.getActivity());
            String selectedReader = prefs.getString("DefaultReader", "infinite");
            GenericReader reader = (GenericReader) ReaderMngr.getReader(selectedReader);
            reader.getSwitchConnector().setContext(DetailsFragment.this.getActivity());

            Log.d(TAG, "ExecuteSendRevert.typeOperation ==>"+params[0].getTypeOperation());
           // "D" calls doDevolution; any other type, in practice "C", calls doCancelation.
           if(params[0].getTypeOperation().equals("D")){
               return reader.getSwitchConnector().doDevolution(params[0]);
            }else
            {
                return reader.getSwitchConnector().doCancelation(params[0]);
            }
        }
        protected void onPostExecute(TransactionDataResult result)
        {
            Log.d(TAG, "== ExecuteSendRevert.onPostExecute() ==");
            if (this.dialog.isShowing()) {
                this.dialog.dismiss();
            }
            // Only a response code of 0 continues to a success screen; otherwise the connector's
            // description is shown and the user stays on the details.
            if (result.getResponseCode() == 0) {

                myIntent.putExtra("com.USER", m_user);
                myIntent.putExtra("com.USERNAME", m_userName);
                // The batch value is fixed for every cancellation; the remaining extras come from
                // the connector's result.
                myIntent.putExtra("LOTE", "000001");
                myIntent.putExtra("FOLIO", result.getTracingNumber());
                myIntent.putExtra("RRC", result.getTransactionID());
                myIntent.putExtra("AUT", result.getAuthorizationNumber());
                myIntent.putExtra("CARD", result.getMaskedPAN());
                myIntent.putExtra("AMOUNT", result.getAmount());
                myIntent.putExtra("PRODUCTNAME", result.getProductName());
                myIntent.putExtra("ISSN", result.getIssuerName());
                myIntent.putExtra("com.email.pan", result.getEmail());


                // A refund only shows the completion fragment, while a cancellation first starts
                // POSCancelSuccessful with the extras above and then also replaces this fragment.
                if(req.getTypeOperation().equals("D")){
                    operationSucessful("D", result.getAuthorizationNumber(), result.getTracingNumber());
                }else{
                    startActivity(myIntent);
                    operationSucessful("C", result.getAuthorizationNumber(), result.getTracingNumber());
                }

            } else {
                DetailsFragment.this.auxiliar.messageErr(result.getResponseCodeDescription());
            }
        }
    }
}
