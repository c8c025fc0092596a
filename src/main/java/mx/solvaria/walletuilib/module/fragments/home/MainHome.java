/*
 * Home screen: fills its upper frame with a CardBalance fragment and its lower frame with a
 * DetailContent fragment that lists the card's transactions. Once the activity is created, it
 * reads the stored balance-and-transactions and status-by-card responses from SettingsDataBase. It
 * turns each stored transaction into display strings and hands the list to DetailContent in its
 * arguments. It also registers itself as DetailContent's listener, and that selection callback
 * only logs the position.
 */
package mx.solvaria.walletuilib.module.fragments.home;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.prisatec.util.response.BalanceTransactionsResponse;
import com.prisatec.util.response.StatusByCardResponse;
import com.prisatec.util.response.Transaction;

import java.util.ArrayList;

import mx.solvaria.walletuilib.R;
import mx.solvaria.walletuilib.module.fragments.CardBalance;
import mx.solvaria.walletuilib.module.fragments.DetailContent;
import mx.solvaria.walletuilib.module.util.Auxiliar;
import mx.solvaria.walletuilib.module.util.SettingsDataBase;

/*
* Pantall de inicio
* UP : Balance de la tarjeta
* DOWN : Listado de toas las transacciones
* */
public class MainHome extends Fragment implements DetailContent.OnFragmentInteractionListener{

    private static final String TAG = "MainHome";
    public StatusByCardResponse statusByCardResponse;
    public BalanceTransactionsResponse balanceTransactionsResponse;
    private ArrayList<Transaction> transactions;

    /**
     * These are set in onCreateView; the child fragments are placed by container id (frm_up,
     * frm_down), not through these references.
     */
    FrameLayout frameLayoutUP,frameLayoutDOWN;
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {}
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_main_app, container, false);
        frameLayoutUP = (FrameLayout) view.findViewById(R.id.frm_up);
        frameLayoutDOWN = (FrameLayout) view.findViewById(R.id.frm_down);
        return view;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
    }

    @Override
    public void onDetach() {
        super.onDetach();
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // initParameters must run before initDetailContent reads the transactions; the lower frame
        // is committed before the upper one.
        initParameters();
        initDetailContent();
        initBalance();
    }
    //region Initialize Content
    private void initParameters() {
        balanceTransactionsResponse = SettingsDataBase.getBalanceTransactions(getContext());
        statusByCardResponse = SettingsDataBase.getStatusByCard(getContext());
    }
    private void initBalance(){
        FragmentManager fm = getFragmentManager();
        FragmentTransaction ft = fm.beginTransaction();
        Bundle bundle = new Bundle();
        CardBalance oFragment = new CardBalance();
        oFragment.setArguments(bundle);
        // Uses this fragment's FragmentManager and adds the replacement to the back stack, so
        // popping the stack undoes it.
        ft.replace(R.id.frm_up, oFragment, "Balance UP").addToBackStack(null);
        ft.commit();
    }
    private void initDetailContent() {
        FragmentManager fm = getFragmentManager();
        FragmentTransaction ft = fm.beginTransaction();
        Bundle bundle = new Bundle();
        // Marks DetailContent as running in home mode and passes the converted list as a
        // Serializable ArrayList.
        bundle.putString("TYPE_OPERATIVE", "TYPE_HOME");
        bundle.putSerializable("LIST",getListTransactions());
        DetailContent oFragment = new DetailContent();
        oFragment.setListenerFragment(this);
        oFragment.setArguments(bundle);
        ft.replace(R.id.frm_down, oFragment, "Detail Content UP").addToBackStack(null);
        ft.commit();
    }

    public ArrayList getListTransactions() {
        transactions = new ArrayList<>();
        // Re-reads both stored responses, so the list reflects SettingsDataBase at call time; a
        // null balanceTransactionsResponse would throw on the next line.
        initParameters();
        // A null or empty transaction list yields an empty ArrayList.
        if(balanceTransactionsResponse.getTransactions() != null && balanceTransactionsResponse.getTransactions().size()>0) {
            for(com.prisatec.util.response.Transaction transaction : balanceTransactionsResponse.getTransactions()) {
                Transaction transactionTGBM = new Transaction();
                String fecha  = transaction.getDate();
                // Rearranges the characters: a stored value ABCDEFGH becomes GH/EF/ABCD. The value
                // needs at least six characters or substring throws, and a null date throws as
                // well.
                fecha = fecha.substring(6)+"/"+fecha.substring(4).substring(0,2)+"/"+fecha.substring(0,4);
                transactionTGBM.setDate(fecha);
                // Amounts get a $ prefix after Auxiliar formatting and authorization numbers get
                // an Aut: prefix; hour and commerce are copied unchanged.
                transactionTGBM.setAmount("$"+ Auxiliar.getAmountFormated(transaction.getAmount()));
                transactionTGBM.setNumberAutorization("Aut:"+transaction.getNumberAutorization());
                transactionTGBM.setHour(transaction.getHour());
                transactionTGBM.setComerce(transaction.getComerce());
                transactions.add(transactionTGBM);
            }
        }
        return transactions;
    }
    //endregion

    //region Listener fragment detail content

    @Override
    public void onSelectedElement(int position) {
        Log.d(TAG,"== initDetailContent() ==");
        Log.d(TAG,"position ==>" + position);
    }

    //endregion

}
