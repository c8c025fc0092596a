/*
 * Fetches the user's frequent contacts in the background, shows them in a DetailContent list, then
 * opens Transferencia for the contact the user picks. onCreateView records whether the card or
 * phone option was chosen, and onActivityCreated starts the first fetch. FillFrequentContacts
 * shows a progress dialog, calls the activity's connector and hands the result to
 * initDetailContent. DetailContent calls back onSelectedElement with a position into the stored
 * contact list, and eventRefresh to fetch again. The running task keeps itself in contactsTask so
 * that onDestroyView can cancel it and close its dialog.
 */
package mx.solvaria.walletuilib.module.fragments.transfer;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.prisatec.util.request.Contact;
import com.prisatec.util.response.BalanceTransactionsResponse;
import com.prisatec.util.response.Response;

import java.util.ArrayList;
import java.util.Map;

import mx.solvaria.walletuilib.R;
import mx.solvaria.walletuilib.module.activitys.BaseGBM;
import mx.solvaria.walletuilib.module.fragments.DetailContent;
import mx.solvaria.walletuilib.module.util.Auxiliar;

public class MainTransf extends Fragment implements DetailContent.OnFragmentInteractionListener, BaseGBM.OnBackPressedListener, DetailContent.OnRefreshListListener {

    private BaseGBM baseGBM;
    private DetailContent detailContent;
    private static final String TAG = "MainTransf";
    private Contact model;
    /**
     * Contacts from the last successful fetch; onSelectedElement indexes into it with the position
     * DetailContent reports, so it has to match the list handed to DetailContent.
     */
    private ArrayList<Contact> contact;

    public BalanceTransactionsResponse balanceTransactionsResponse;

    private Auxiliar auxiliar;

    Response response = null;

    /**
     * "SELECTED_CARD" or "SELECTED_PHONE" from the arguments, and empty when there are no
     * arguments; it is forwarded to Transferencia.
     */
    private String OPTION = "";

    /**
     * Makes the automatic fetch start only once per fragment instance, even if onActivityCreated
     * runs again.
     */
    private boolean contactsRequested = false;

    /**
     * Set by the task itself in onPreExecute, not by the code that starts it.
     */
    private FillFrequentContacts contactsTask;

    public MainTransf() {
        // Required empty public constructor
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        if (getArguments() != null) {
            if(getArguments().getString("SELECTED_OPTION").equals("SELECTED_CARD")){
                OPTION = "SELECTED_CARD";
            }

            if(getArguments().getString("SELECTED_OPTION").equals("SELECTED_PHONE")){
                OPTION = "SELECTED_PHONE";
            }
        }

        View view = inflater.inflate(R.layout.fragment_main_app, container, false);

        baseGBM = (BaseGBM)getActivity();
        baseGBM.visibleMenuBack(true);
        ((BaseGBM)getActivity()).setOnBackPressedListener(this);

        auxiliar = new Auxiliar(getActivity());

        return view;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
    }

    @Override
    public void onDestroyView() {
        // cancel(false) lets the network call finish, but a cancelled AsyncTask skips
        // onPostExecute, so no list or error message follows once the view is gone; the dialog is
        // dismissed here because onPostExecute will not do it.
        if (contactsTask != null) {
            contactsTask.cancel(false);
            contactsTask.dialog.dismiss();
            contactsTask = null;
        }
        super.onDestroyView();
    }

    @Override
    public void onDetach() {
        super.onDetach();
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        baseGBM.visibleMenuBack(true);


        if (!contactsRequested) {
            contactsRequested = true;
            // Request parameters come from the activity's buildGenericParameters and are passed as
            // the task's only argument, read back as maps[0].
            Map<String, String> params = ((BaseGBM)getActivity()).buildGenericParameters();

            new FillFrequentContacts().execute(params);
        }
    }


    /**
     * Replaces frm_down with a new DetailContent that receives contacto as LIST and TYPE_CONTACT
     * as TYPE_OPERATIVE; after a failed fetch contacto is null.
     */
    private void initDetailContent(ArrayList<Contact> contacto){

        FragmentTransaction transactionDetailContent = getFragmentManager().beginTransaction();

        Bundle bundleDetailContent = new Bundle();
        bundleDetailContent.putSerializable("LIST",contacto);
        bundleDetailContent.putString("TYPE_OPERATIVE", "TYPE_CONTACT");

        // Each list gets a fresh DetailContent with the listeners registered, so selection and
        // refresh reach this fragment.
        detailContent = new DetailContent();
        detailContent.setListenerFragment(this);
        detailContent.setOnRefreshListListener(this);
        detailContent.setArguments(bundleDetailContent);

        transactionDetailContent.replace(R.id.frm_down, detailContent, "Detail Content UP").addToBackStack(null);
        transactionDetailContent.commit();
    }


    /**
     * position indexes the contact list set by the last successful fetch.
     */
    @Override
    public void onSelectedElement(int position) {
        model = contact.get(position);
        initFragmentTransfer(OPTION);
    }

    /**
     * Hands the chosen contact's name alias and phone number, plus the card or phone option, to a
     * new Transferencia placed in frm_down on the back stack.
     */
    private void initFragmentTransfer(String option){

        FragmentTransaction transactionDetailContent = getFragmentManager().beginTransaction();

        Bundle bundle = new Bundle();
        bundle.putString("NOMBRE_CONTACTO", model.getNameAlias());
        bundle.putString("NUMERO_CONTACTO", model.getNumberTelephone());
        bundle.putString("SELECTED_OPTION", option);

        Transferencia transferencia = new Transferencia();
        transferencia.setArguments(bundle);

        transactionDetailContent.replace(R.id.frm_down, transferencia, "FragmentCardToCard").addToBackStack(null);
        transactionDetailContent.commit();
    }


    @Override
    public void doBack() {

        Log.d(TAG, "==doBack()==");
        Log.d(TAG, "NUMBER ->" + getFragmentManager().getBackStackEntryCount());

        if(getFragmentManager()!=null){
            getFragmentManager().popBackStack();
        }
    }

    /**
     * Called by DetailContent to reload the list; unlike onActivityCreated it ignores
     * contactsRequested, so each refresh starts a new task.
     */
    @Override
    public void eventRefresh() {
        Map<String, String> params = ((BaseGBM)getActivity()).buildGenericParameters();

        new FillFrequentContacts().execute(params);
    }

    // Loads the frequent contacts in the background while a progress dialog is shown
    private class FillFrequentContacts extends AsyncTask<Map<String, String>, Void, Response>{

        /**
         * Built from the activity at the moment the task object is created, before execute is
         * called.
         */
        private final ProgressDialog dialog = new ProgressDialog(getActivity());

        @Override
        protected void onPreExecute() {

            Log.d(TAG, "== onPreExecute() ==");
            contactsTask = this;

            this.dialog.setMessage(getResources().getString(R.string.dlg_get_contacts));
            this.dialog.setCancelable(false);
            this.dialog.show();
        }

        @Override
        protected Response doInBackground(Map<String, String> ... maps) {

            Response newresponse;
            try {

                // Any exception from the connector is turned into a failed Response below, so
                // onPostExecute receives a Response instead of the exception.
                newresponse = ((BaseGBM)getActivity()).gbmConnector(getActivity()).getContacts(maps[0]);
            } catch (Exception e) {
                e.printStackTrace();

                newresponse = new Response();
                newresponse.setSuccess(false);
                // The failure carries code "-1" and the exception's message, which onPostExecute
                // shows to the user.
                newresponse.setError(new com.prisatec.util.response.Error("-1", e.getMessage()));
            }

            return newresponse;
        }

        @Override
        protected void onPostExecute(Response response) {

            if((this.dialog != null) && this.dialog.isShowing()){
                this.dialog.dismiss();
            }

            // On success contact is replaced before the list is shown, so that positions line up.
            // On failure the error message is shown, contact keeps its previous value, and a
            // DetailContent is still opened, with a null list.
            if(response.isSuccess()){

                contact = response.getContacts();

                initDetailContent(response.getContacts());

            }else{
                auxiliar.messageErr(response.getError().getMessage());

                initDetailContent(null);
            }

        }
    }
}
