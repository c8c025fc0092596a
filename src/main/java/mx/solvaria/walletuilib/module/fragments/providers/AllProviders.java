/*
 * Lists the user's registered contacts and opens a payment form for the one tapped. onCreateView
 * starts GetProvidersTask with the host activity's shared parameter map. The task fetches contacts
 * off the main thread behind a non-cancelable progress dialog, then stores them and sets an
 * AdapterContactProvider on the list, or shows the error through Auxiliar. A tap replaces the
 * lower frame with PayProviders and passes it the contact's alias, phone and card number.
 */
package mx.solvaria.walletuilib.module.fragments.providers;

import android.app.ProgressDialog;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import com.prisatec.util.request.Contact;
import com.prisatec.util.response.Response;

import java.util.ArrayList;
import java.util.Map;

import mx.solvaria.walletuilib.R;
import mx.solvaria.walletuilib.module.activitys.BaseGBM;
import mx.solvaria.walletuilib.module.util.Auxiliar;

public class AllProviders extends Fragment {
    private static final String TAG = "AllProviders";
    private ListView listView;
    private Contact model;
    /**
     * Set only on a successful fetch and read by position on item clicks; the list shows no rows
     * before that, so no click can arrive while it is null.
     */
    private ArrayList<Contact> contact;
    private Response response = null;
    private BaseGBM baseGBM;
    private Auxiliar auxiliar;
    private GetProvidersTask providersTask;

    public AllProviders() {}

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_all_providers, container, false);
        // baseGBM.parameters, which the task sends as it currently stands, is the activity's
        // shared map that AddProviders also writes its form fields into.
        baseGBM  = (BaseGBM)getActivity();
        baseGBM.visibleMenuBack(true);
        listView = (ListView)view.findViewById(R.id.all_providers_list);
        // Call task to get providers
        new GetProvidersTask().execute(baseGBM.parameters);
        // Event list providers
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                model= contact.get(position);
                initFragmentPayProvider(model.getNameAlias(),model.getNumberTelephone(),model.getCardNumber());
            }
        });
        // Assigned after the task starts, which works because onPostExecute runs on the main
        // thread only after onCreateView has returned.
        auxiliar = new Auxiliar(getActivity());
        return view;
    }

    @Override
    public void onDestroyView() {
        // cancel(false) prevents onPostExecute from running, so the dialog must be dismissed here.
        if (providersTask != null) {
            providersTask.cancel(false);
            providersTask.dialog.dismiss();
            providersTask = null;
        }
        super.onDestroyView();
    }

    private class  GetProvidersTask extends AsyncTask<Map<String, String>, Void, Response> {
        private final ProgressDialog dialog = new ProgressDialog(getActivity());
        @Override
        protected void onPreExecute() {
            // Registering the task here lets onDestroyView reach the running task and its dialog.
            providersTask = this;
            dialog.setMessage(getResources().getString(R.string.dlg_get_provider));
            dialog.setCancelable(false);
            dialog.show();
        }
        @Override
        protected Response doInBackground(final Map<String, String>... params) {
            try {
                // Exceptions become a failed Response with code -1 and the exception message.
                response =  ((BaseGBM)getActivity()).gbmConnector(getActivity()).getContacts(params[0]);
            } catch (Exception e) {
                e.printStackTrace();
                response = new Response();
                response.setSuccess(false);
                response.setError(new com.prisatec.util.response.Error("-1", e.getMessage()));
            }
            return response;
        }
        @Override
        protected void onPostExecute(final Response responseP) {
            if (dialog != null && dialog.isShowing()) {
                dialog.dismiss();
            }
            if (responseP.isSuccess()) {
                contact =  responseP.getContacts();
                AdapterContactProvider arrayAdapter = new AdapterContactProvider(responseP.getContacts(),getContext());
                listView.setAdapter(arrayAdapter);
            } else {
                auxiliar.messageErr(responseP.getError().getMessage());
            }
        }
    }

    /**
     * Replaces the lower frame under the back-stack name fragmentPayProviders, so a back-stack pop
     * undoes this replacement. commitAllowingStateLoss commits even after state was saved, at the
     * cost of losing this transaction if the activity is restored.
     */
    private void initFragmentPayProvider(String name,String phone,String card){
        Log.d(TAG,"== initFragmentPayProvider() ==");
        FragmentManager fm = getFragmentManager();
        FragmentTransaction ft = fm.beginTransaction();
        Bundle bundle = new Bundle();
        bundle.putString("NOMBRE_PROVIDER",name);
        bundle.putString("VALOR_PROVIDER",phone);
        bundle.putString("CARD_NUMBER_PROVIDER",card);
        PayProviders myFragment = new PayProviders();
        myFragment.setArguments(bundle);
        ft.replace(R.id.frm_down, myFragment,"fragmentPayProviders").addToBackStack("fragmentPayProviders");
        ft.commitAllowingStateLoss();
    }
}
