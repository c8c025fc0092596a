/*
 * List screen with two modes chosen by the TYPE_OPERATIVE argument. TYPE_CONTACT shows the
 * contacts from LIST with a transfer button and a visible back menu; TYPE_HOME shows the
 * transactions from LIST with the button hidden. Pull to refresh is passed to an
 * OnRefreshListListener, which is expected to call refreshList back with new data. Taps on rows
 * are passed by position to an OnFragmentInteractionListener. The fragment also registers as the
 * activity's back-press handler, and its transfer button replaces the frm_down container with a
 * Transferencia screen.
 */
package mx.solvaria.walletuilib.module.fragments;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.widget.SwipeRefreshLayout;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;

import com.prisatec.util.request.Contact;
import com.prisatec.util.response.Transaction;

import java.io.Serializable;
import java.util.ArrayList;

import mx.solvaria.walletuilib.R;
import mx.solvaria.walletuilib.module.activitys.BaseGBM;
import mx.solvaria.walletuilib.module.fragments.home.CustomAdapterTransaction;
import mx.solvaria.walletuilib.module.fragments.transfer.ChooseCardOrPhone;
import mx.solvaria.walletuilib.module.fragments.transfer.CustomAdapterTransfer;
import mx.solvaria.walletuilib.module.fragments.transfer.Transferencia;

/**
 * A simple {@link Fragment} subclass.
 */
public class DetailContent extends Fragment implements Serializable, BaseGBM.OnBackPressedListener {
    private static final String TAG = DetailContent.class.getSimpleName();

    private ArrayList<Transaction> transactions;
    private ArrayList<Contact> contact;
    private ListView list_transactions;
    private Button btn_transfer;
    CustomAdapterTransaction customAdapterTransaction;
    CustomAdapterTransfer customAdapterTransfer;

    private BaseGBM baseGBM;

    /**
     * Receives the position of a tapped row; cleared in onDetach.
     */
    private OnFragmentInteractionListener mListener;
    /**
     * Set by CardBalance; without it a pull to refresh only logs a message.
     */
    private OnRefreshListListener onRefreshListListener;


    public DetailContent() {
        // Required empty public constructor
    }

    /**
     * escuchador
     * @param mListener
     */
    public void setListenerFragment(OnFragmentInteractionListener mListener) {
        this.mListener = mListener;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.fragment_transactions, container, false);
        list_transactions = (ListView) view.findViewById(R.id.list_generic);
        btn_transfer =(Button)view.findViewById(R.id.btn_transfer);
        final SwipeRefreshLayout pullToRefresh = (SwipeRefreshLayout) view.findViewById(R.id.pullToRefresh);
        baseGBM = (BaseGBM) getActivity();
        ((BaseGBM) getActivity()).setOnBackPressedListener(this);

        pullToRefresh.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {

                if (onRefreshListListener != null) {
                    onRefreshListListener.eventRefresh();
                    // The spinner stops as soon as the listener returns; any reload it starts in
                    // the background finishes later on its own.
                    pullToRefresh.setRefreshing(false);
                    Log.d(TAG, String.valueOf(DetailContent.this.getFragmentManager().getFragments().size()));
                } else {
                    Log.d(TAG, "Debe implementar la interface onRefreshListListener");
                    pullToRefresh.setRefreshing(false);
                }
            }
        });

        if (getArguments() != null) {
            // The mode string is the receiver of equals, so when arguments exist they must carry
            // TYPE_OPERATIVE.
            if (getArguments().getString("TYPE_OPERATIVE").equals("TYPE_CONTACT")) {
                // LIST holds contacts in this mode; a missing list leaves the ListView without an
                // adapter.
                contact = (ArrayList<Contact>) getArguments().getSerializable("LIST");
                if(contact!= null ){
                    list_transactions.setAdapter(getCustomAdapter(contact));
                }
                baseGBM.visibleMenuBack(true);
                btn_transfer.setVisibility(View.VISIBLE);
            } else  if(getArguments().getString("TYPE_OPERATIVE").equals("TYPE_HOME")){
                transactions = (ArrayList<Transaction>) getArguments().getSerializable("LIST");
                btn_transfer.setVisibility(View.GONE);
                // Goes through refreshList so the first load and later refreshes build the adapter
                // the same way.
                refreshList(transactions);
            }
        }

        btn_transfer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                initFragmentTransfer(ChooseCardOrPhone.SELECTED_OPTION);
            }
        });

        return view;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // Repeats the back-menu choice once the activity exists, and hides it in home mode.
        if (getArguments() != null) {
            if (getArguments().getString("TYPE_OPERATIVE").equals("TYPE_CONTACT")) {
                baseGBM.visibleMenuBack(true);
            } else  if (getArguments().getString("TYPE_OPERATIVE").equals("TYPE_HOME")) {
                baseGBM.visibleMenuBack(false);
            }
        }

        // In either mode a tap only reports the position; the listener decides which item it
        // refers to.
        list_transactions.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, final View view, int position, long id) {
                onButtonPressed(position);
            }
        });
    }

    /**
     * notifica el elemento seleccionado al escuchador
     * @param position
     */

    public void onButtonPressed(int position) {
        Log.d(TAG, "position ==>" + position);
        // Taps are dropped while no listener is set and after detach.
        if (mListener != null) {
            mListener.onSelectedElement(position);
        }
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Only the selection listener is cleared; the refresh listener stays set.
        mListener = null;
    }

    /**
     * pila regresar atras
     */
    @Override
    public void doBack() {
        if (getFragmentManager() != null) {
            Log.d(TAG, "NUMBER ->" + getFragmentManager().getBackStackEntryCount());
        }
        // Only contact mode handles back: it pops every entry down to and including the one named
        // "Choose". Home mode does nothing here.
        if (getFragmentManager() != null && getArguments() != null) {
            if (getArguments().getString("TYPE_OPERATIVE").equals("TYPE_CONTACT")) {
                getFragmentManager().popBackStack("Choose", FragmentManager.POP_BACK_STACK_INCLUSIVE);
            }
        }
    }

    public interface OnFragmentInteractionListener {
        void onSelectedElement(int data);
    }

    public interface OnRefreshListListener {
        void eventRefresh();
    }

    /**
     * obtener lista contactos
     * @param contactList
     * @return
     */
    private CustomAdapterTransfer getCustomAdapter(ArrayList<Contact> contactList) {
        return new CustomAdapterTransfer(contactList, getContext());
    }



    /**
     * obtener lista transaccion
     * @param listTransaction
     * @return
     */
    public CustomAdapterTransaction getCustomAdapterTransaction(ArrayList<Transaction> listTransaction) {
        return new CustomAdapterTransaction(listTransaction, getContext());
    }

    /**
     * asignar escuchador de refresco
     *
     * @param onRefreshListListener
     */

    public void setOnRefreshListListener(OnRefreshListListener onRefreshListListener) {
        this.onRefreshListListener = onRefreshListListener;
    }

    /**
     * refrescar lista
     *
     * @param transactions
     */
    public void refreshList(ArrayList<Transaction> transactions) {
        // Builds a fresh adapter on each call; the view must already be created so that
        // list_transactions is bound.
        list_transactions.setAdapter(getCustomAdapterTransaction(transactions));
    }


    private void initFragmentTransfer(String selectedOption){
        // Transferencia receives the option under SELECTED_OPTION and replaces whatever is in
        // frm_down; the back stack entry lets back return to this list.
        FragmentTransaction ft = getFragmentManager().beginTransaction();
        Bundle bundleUP = new Bundle();
        bundleUP.putString("SELECTED_OPTION",selectedOption);
        Transferencia transferencia = new Transferencia();
        transferencia.setArguments(bundleUP);
        ft.replace(R.id.frm_down, transferencia, "Detail Content UP").addToBackStack(null);
        ft.commit();
    }
}
