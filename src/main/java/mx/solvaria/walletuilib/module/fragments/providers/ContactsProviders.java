/*
 * Lists the user's saved payment recipients and routes to the screens for paying one, adding one
 * or browsing all providers. onCreateView registers this fragment with the host BaseGBM activity
 * as its back and activity-result listener. It then starts GetProvidersTask, which fetches the
 * contacts off the main thread behind a non-cancelable progress dialog and fills the list on
 * success. Row taps read the contact list that the task stored, by position. A contact delivered
 * through onSelectedContact also opens PayProviders, with its dashes removed and no card number.
 */
package mx.solvaria.walletuilib.module.fragments.providers;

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
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;

import com.prisatec.util.request.Contact;
import com.prisatec.util.response.Response;

import java.util.ArrayList;
import java.util.Map;

import mx.com.quiin.contactpicker.interfaces.ContactSelectionListener;
import mx.solvaria.walletuilib.R;
import mx.solvaria.walletuilib.module.activitys.BaseGBM;
import mx.solvaria.walletuilib.module.util.Auxiliar;

public class ContactsProviders extends Fragment
        implements BaseGBM.OnBackPressedListener,
        ContactSelectionListener,
        BaseGBM.OnActivityResultListener{

    private static final String TAG = ContactsProviders.class.getSimpleName();

    private BaseGBM baseGBM;
    private Auxiliar auxiliar;
    public Map<String, String> parameters;


    private ListView listView;
    /**
     * Set only in GetProvidersTask.onPostExecute on success, from the same response the adapter is
     * built from, so a tapped row's position indexes the matching contact.
     */
    private ArrayList<Contact> contact;
    private Response response = null;
    private android.widget.ImageView im_agregar_proveedor, im_contacts ;
    private Contact model;
    /**
     * Assigned by the task itself in onPreExecute so that onDestroyView can cancel it and dismiss
     * its dialog; onDestroyView sets it back to null.
     */
    private GetProvidersTask providersTask;


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.fragment_contacts_providers, container, false);

        /**Variable inflater */
        listView = (ListView) view.findViewById(R.id.all_providers_list);
        im_agregar_proveedor = (ImageView)view.findViewById(R.id.im_agregar_proveedor);
        im_contacts = (ImageView) view.findViewById(R.id.im_contacts);
        // The host activity must be a BaseGBM; each of these casts throws ClassCastException
        // otherwise.
        parameters = ((BaseGBM) getActivity()).buildAuthenticateMap();
        auxiliar = new Auxiliar(getActivity());
        baseGBM = (BaseGBM) getActivity();
        baseGBM.visibleMenuBack(true);
        baseGBM.setTextTitle(getString(R.string.title_pay_providers));
        // From here on the activity sends back presses to doBack and activity results through this
        // fragment's listener callbacks.
        baseGBM.setOnBackPressedListener(this);
        ((BaseGBM) getActivity()).setOnActivityResult(this);
        // The request is given the activity's own parameters map, not the parameters field built
        // above; doInBackground reads it as map[0].
        new GetProvidersTask().execute(baseGBM.parameters);
        events();
        return view;
    }

    private void events() {

        im_agregar_proveedor.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                initFragmentAddProvider();
            }
        });

        im_contacts.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                initFragmentAllProviders();
            }
        });

        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
                // The row's alias, phone and card become the PayProviders arguments; PayProviders
                // sends to the phone and falls back to the card only when the phone is null or
                // empty.
                model = contact.get(position);
                initFragmentPayProvider(model.getNameAlias(), model.getNumberTelephone(), model.getCardNumber());
            }
        });
    }

    /**
     * Swaps AllProviders into the frm_down container with empty arguments; the back stack entry
     * lets back return to this list.
     */
    private void initFragmentAllProviders() {
        FragmentTransaction ft = getFragmentManager().beginTransaction();
        Bundle args = new Bundle();
        AllProviders fragment = new AllProviders();
        fragment.setArguments(args);
        ft.replace(R.id.frm_down, fragment,
                "fragmentPayProviders")
                .addToBackStack("fragmentPayProviders");
        // commitAllowingStateLoss lets the swap run even after the activity saved its state, in
        // which case the transaction may not survive a restore.
        ft.commitAllowingStateLoss();
    }

    /**
     * Pantalla para pago a proveedores
     */
    private void initFragmentPayProvider(String name, String number, String cardNumber) {
        Log.d(TAG, "== initFragmentPayProvider() ==");
        FragmentTransaction ft = getFragmentManager().beginTransaction();
        Bundle args = new Bundle();
        // These three keys are the ones PayProviders reads in onCreateView; cardNumber is an empty
        // string when the call comes from onSelectedContact.
        args.putString("NOMBRE_PROVIDER", name);
        args.putString("VALOR_PROVIDER", number);
        args.putString("CARD_NUMBER_PROVIDER", cardNumber);
        PayProviders fragment = new PayProviders();
        fragment.setArguments(args);
        ft.replace(R.id.frm_down, fragment,
                "fragmentPayProviders")
                .addToBackStack("fragmentPayProviders");
        ft.commitAllowingStateLoss();
    }

    /**
     * Opens AddProviders with no arguments, on the back stack so back returns here; a plain commit
     * throws IllegalStateException if the activity state is already saved.
     */
    private void initFragmentAddProvider() {
        Log.d(TAG, "== initFragmentProviders() ==");
        FragmentTransaction ft = getFragmentManager().beginTransaction();
        Bundle args = new Bundle();
        AddProviders fragment = new AddProviders();
        ft.replace(R.id.frm_down, fragment,
                "fragmentContactsProviders")
                .addToBackStack("fragmentContactsProviders");
        ft.commit();
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
    }

    @Override
    public void onDestroyView() {
        // cancel(false) lets the running request finish but makes AsyncTask call onCancelled
        // instead of onPostExecute; dismissing the dialog here keeps it from outliving the view.
        if (providersTask != null) {
            providersTask.cancel(false);
            providersTask.dialog.dismiss();
            providersTask = null;
        }
        super.onDestroyView();
    }

    @Override
    public void onDetach() {
        super.onDetach();
    }


    /**
     * Takes the request map as its only input, reports no progress and yields the server Response.
     */
    private class GetProvidersTask extends AsyncTask<Map<String, String>, Void, Response> {

        /**
         * The dialog is created when the task object is constructed, so the fragment must be
         * attached to its activity at that moment.
         */
        private final ProgressDialog dialog = new ProgressDialog(getActivity());

        @Override
        protected void onPreExecute() {
            providersTask = this;
            this.dialog.setMessage(getResources().getString(R.string.dlg_get_provider));
            this.dialog.setCancelable(false);
            this.dialog.show();
        }

        @Override
        protected Response doInBackground(Map<String, String>... map) {
            try {
                // An exception from the connector becomes a failed Response with error code "-1"
                // and the exception message, so the failure reaches onPostExecute as a normal
                // error.
                response = ((BaseGBM) getActivity()).gbmConnector(getActivity())
                        .getContacts(map[0]);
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
            if (dialog != null && dialog.isShowing()) {
                dialog.dismiss();
            }

            // On success the contacts are stored and bound to the list; otherwise the server or
            // exception message is shown through Auxiliar.
            if (response.isSuccess()) {
                contact = response.getContacts();
                AdapterContactProvider adapter = new AdapterContactProvider(response.getContacts(), getContext());
                listView.setAdapter(adapter);
            } else {
                auxiliar.messageErr( response.getError().getMessage());
            }

        }

    }

    @Override
    public void doBack() {
        Log.d(TAG, "== doBack() ==");
        // getFragmentManager returns null once the fragment is detached, so back is ignored then.
        if (getFragmentManager() != null) {
            getFragmentManager().popBackStack();
        }
    }

    /**
     * Picker select and deselect events are not acted on here; only onSelectedContact opens a
     * payment.
     */
    @Override
    public void onContactDeselected(mx.com.quiin.contactpicker.Contact contact, String s) {

    }

    @Override
    public void onContactSelected(mx.com.quiin.contactpicker.Contact contact, String s) {

    }

    @Override
    public void onSelectedContact(String numberAlias, String contactNumber) {
        Log.d(TAG, "== onSelectedContact() ==");
        String contactMobilePhone = "";
        // Strips every dash, e.g. "555-123-4567" becomes "5551234567"; without a dash the number
        // passes unchanged, and the empty card makes PayProviders send to this phone.
        if (contactNumber.contains("-")) {
            contactMobilePhone = contactNumber.replace("-", "");
        } else {
            contactMobilePhone = contactNumber;
        }
        initFragmentPayProvider(numberAlias, contactMobilePhone,"");
    }
}
