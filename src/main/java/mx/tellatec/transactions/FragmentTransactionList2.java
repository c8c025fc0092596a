/*
 * Loads a transaction report through a card-reader connector and lists only the records whose type
 * is the literal "C". It follows the same flow as the sale list. An AsyncTask shows a blocking
 * dialog, fetches the report in the background, parses its JSON into AuthDetail records and maps
 * the matching ones to TransactionModel rows, which setValuesAdapter then binds. The list is kept
 * in its own static field, separate from the other list class, so the two screens cache their
 * results independently. Tapping a row replaces the main container with DetailsFragment and passes
 * it the selected row and the full list.
 */
package mx.tellatec.transactions;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.widget.SwipeRefreshLayout;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import com.sf.upos.reader.GenericReader;
import com.sf.upos.reader.ReaderMngr;
import com.obsatro.upos.reader.TransactionDataRequest;
import com.obsatro.upos.reader.TransactionDataResult;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Iterator;

import mx.tellatec.MainMenu;
import mx.tellatec.R;
import mx.solvaria.walletuilib.module.activitys.BaseGBM;
import mx.solvaria.walletuilib.module.util.Auxiliar;

import ralmelin.mobile.messaging.AuthDetail;
import ralmelin.mobile.messaging.AuthDetailList;

public class FragmentTransactionList2 extends Fragment implements BaseGBM.OnBackPressedListener {

    private static final String TAG = FragmentTransactionList2.class.getCanonicalName();
    /**
     * Host activity cast in onCreateView; it provides the title, the user fields and the
     * preferences read by the background request.
     */
    private MainMenu mainMenu;

    /**
     * Set by the task itself in onPreExecute; onDestroyView uses it to stop the task and close its
     * dialog, then clears it.
     */
    private ExecuteSearchTransactions searchTask;

    private static CustomAdapterTransaction adapterCancel;
    /**
     * Shared static cache; while it is null, onActivityCreated starts a fetch, and once filled,
     * later instances reuse it without a request.
     */
    public static ArrayList<TransactionModel> transactionModelsCancel;
    ListView listView;

    /**
     * The two arguments are stored in the bundle only; this class never reads them.
     */
    public static FragmentTransactionList2 newInstance(int someInt, String someTitle) {
        FragmentTransactionList2 fragmentFirst = new FragmentTransactionList2();
        Bundle args = new Bundle();
        args.putInt("someInt", someInt);
        args.putString("someTitle", someTitle);
        fragmentFirst.setArguments(args);
        return fragmentFirst;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Log.d(TAG, "== onCreate() ==");
    }

    @Override
    public View onCreateView(final LayoutInflater inflater, final ViewGroup container,
                             final Bundle savedInstanceState) {

        Log.d(TAG, "== onCreateView() ==");

        View view = inflater.inflate(R.layout.fragment_transaction_list, container, false);
        // Throws ClassCastException if the host activity is not a MainMenu.
        mainMenu = (MainMenu) getActivity();
        mainMenu.setTextTitle( getResources().getString(R.string.title_transactions) );
        mainMenu.visibleMenuBack(false);

        listView = (ListView) view.findViewById(R.id.list);
        final SwipeRefreshLayout pullToRefresh = (SwipeRefreshLayout) view.findViewById(R.id.pullToRefresh);

        // Refresh always triggers a new fetch and hides the swipe indicator immediately, leaving
        // the progress dialog to signal loading.
        pullToRefresh.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {

            @Override
            public void onRefresh() {
                new ExecuteSearchTransactions().execute();
                pullToRefresh.setRefreshing(false);
            }

        });

        // Depends on listView having been looked up just above.
        initEvent();

        // This registers the empty doBack, so back presses reaching this listener are ignored.
        mainMenu.setOnBackPressedListener(this);

        return view;

    }

    @Override
    public void onAttach(Context context) {
        Log.d(TAG, "== onAttach() ==");
        super.onAttach(context);
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        Log.d(TAG, "== onActivityCreated() ==");

        // The first attach with no cached data fetches; otherwise the cached list is rebound to
        // the new ListView created in onCreateView.
        if (transactionModelsCancel == null) {
            new ExecuteSearchTransactions().execute();
        } else {
            setValuesAdapter();
        }

    }

    @Override
    public void onDestroyView() {
        // Because a cancelled AsyncTask never reaches onPostExecute, the dialog that method would
        // close is dismissed here instead.
        if (searchTask != null) {
            searchTask.cancel(false);
            searchTask.dialog.dismiss();
            searchTask = null;
        }
        super.onDestroyView();
    }

    @Override
    public void onDetach() {
        super.onDetach();
    }

    private void setValuesAdapter() {

        Log.d(TAG, "== setValuesAdapter() ==");
        // A fresh adapter wraps the static list, so a recreated view shows the last stored
        // results.
        adapterCancel = new CustomAdapterTransaction(transactionModelsCancel, getContext());
        listView.setAdapter(adapterCancel);

    }

    private void initEvent() {

        Log.d(TAG, "== initEvent() ==");

        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View itemView, int position,
                                    long id) {

                // Indexing the static list by position is valid because the adapter wraps that
                // same list.
                TransactionModel transactionModel = transactionModelsCancel.get(position);
                FragmentManager fragmentManager = getActivity().getSupportFragmentManager();
                FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
                // setArguments is called after commit(), which is fine because commit() is
                // asynchronous and the fragment is not yet attached at that point.
                DetailsFragment fragmentB = new DetailsFragment();
                fragmentTransaction.replace(R.id.frm_main, fragmentB, "details");
                fragmentTransaction.addToBackStack("details");
                fragmentTransaction.commit();

                Bundle data = new Bundle();
                data.putSerializable("TRANSACTION_DETAIL", transactionModel);
                // The detail screen receives the full cancellation list along with the tapped
                // entry.
                data.putSerializable("TRANSACTIONS", transactionModelsCancel);
                data.putString("com.USER", mainMenu.m_user);
                data.putString("com.USERNAME", mainMenu.m_userName);
                fragmentB.setArguments(data);

            }
        });

    }

    /**
     * Empty body: back presses routed here do nothing.
     */
    @Override
    public void doBack() {

    }

    /**
     * Only the result type matters; the String arguments and Long progress values go unused.
     */
    private class ExecuteSearchTransactions extends AsyncTask<String, Long, TransactionDataResult> {
        /**
         * Built at construction time from the fragment's context, so the task can only be created
         * while the fragment is attached.
         */
        private final ProgressDialog dialog = new ProgressDialog(getContext());

        @Override
        protected void onPreExecute() {
            Log.d(TAG, "== onPreExecute() ==");
            searchTask = this;
            this.dialog.setMessage(getResources().getString(R.string.message_get_information));
            // Not cancelable, so the dialog stays up until onPostExecute or onDestroyView closes
            // it.
            this.dialog.setCancelable(false);
            this.dialog.setTitle(getResources().getString(R.string.message_important));
            this.dialog.show();
        }

        @Override
        protected TransactionDataResult doInBackground(final String... args) {
            Log.d(TAG, "== doInBackground() ==");
            // Uses the reader named by the "DefaultReader" preference, or "infinite" when that
            // preference is absent.
            GenericReader readerHere = (GenericReader) ReaderMngr.getReader(mainMenu.sharedPreferences.getString("DefaultReader", "infinite"));
            readerHere.getSwitchConnector().setContext(getActivity());
            TransactionDataRequest trnRequest = new TransactionDataRequest();
            // No type filter is sent; the "C" filter is applied after the response arrives.
            trnRequest.setTransactionType("");
            trnRequest.setUser(mainMenu.m_user);
            TransactionDataResult result = readerHere.getSwitchConnector().getReportTransaction(trnRequest);
            return result;

        }

        @Override
        protected void onPostExecute(final TransactionDataResult result) {
            Log.d(TAG, "== onPostExecute() ==");
            if (this.dialog.isShowing()) {
                this.dialog.dismiss();
            }

            // Nonzero means error and the description is shown as a message; zero means the
            // description holds the JSON list parsed below.
            if (result.getResponseCode() != 0) {
                ((MainMenu) mainMenu).auxiliar.messageErr(result.getResponseCodeDescription());
            } else {

                // Only a successful response replaces the cache, so a failed refresh keeps the old
                // rows.
                transactionModelsCancel = new ArrayList<>();

                Auxiliar.formatCurrency(getResources().getString(R.string.val_FormatCurrency));
                SimpleDateFormat sdf = new SimpleDateFormat(getResources().getString(R.string.val_FormatDate));
                SimpleDateFormat sdfShort = new SimpleDateFormat(getResources().getString(R.string.val_FormatDateShort));

                AuthDetailList authDetailList = new AuthDetailList();
                authDetailList.fromJSON(result.getResponseCodeDescription());

                // Row order comes from iterating getOrderedList's values.
                Iterator<AuthDetail> it = authDetailList.getOrderedList().values().iterator();
                Log.d(TAG, "OrderedList ==>" + authDetailList.getOrderedList().size());
                while (it.hasNext()) {

                    final AuthDetail authDetail = it.next();

                    // The log reports TabFragment.TYPE, but the filter below compares against the
                    // literal "C" instead.
                    Log.d(TAG, "Type ==> " + TabFragment.TYPE);
                    // Only records of type "C" become rows; every other type is dropped.
                    if (authDetail.getType().equals("C")) {

                        TransactionModel transactionModel = new TransactionModel();

                        transactionModel.setAddAmount(authDetail.getAddAmount());
                        transactionModel.setAuthorizationAmount(authDetail.getAuthorizationAmount());
                        transactionModel.setAuthorizationAmountAvailable(authDetail.getAuthorizationAmountAvailable());
                        transactionModel.setAuthorizationNumber(authDetail.getAuthorizationNumber());
                        transactionModel.setAuthorizationRRCExt(authDetail.getAuthorizationRRCExt());
                        transactionModel.setCardNumber(authDetail.getCardNumber());
                        transactionModel.setDateTransaction(authDetail.getDateTransaction());
                        transactionModel.setField1(authDetail.getField1());
                        transactionModel.setField2(authDetail.getField2());
                        transactionModel.setField3(authDetail.getField3());
                        transactionModel.setFormattedDateTransaction(authDetail.getFormattedDateTransaction());
                        transactionModel.setIsSigned(authDetail.getIsSigned());
                        transactionModel.setMesero(authDetail.getMesero());
                        transactionModel.setNumMSI(authDetail.getNumMSI());
                        transactionModel.setPrintingInfo(authDetail.getPrintingInfo());
                        transactionModel.setReferences(authDetail.getReferences());

                        // The four known server statuses map to localized labels; an unrecognized
                        // status leaves statusDescription unset.
                        if (authDetail.getStatusDescription().equals("APROBADA")){
                            transactionModel.setStatusDescription(getResources().getString(R.string.status_approved));
                        }else if (authDetail.getStatusDescription().equals("CANCELADA")){
                            transactionModel.setStatusDescription(getResources().getString(R.string.status_cancel));
                        }else if (authDetail.getStatusDescription().equals("DEVUELTA")){
                            transactionModel.setStatusDescription(getResources().getString(R.string.status_refun));
                        }else if (authDetail.getStatusDescription().equals("DECLINADA")){
                            transactionModel.setStatusDescription(getResources().getString(R.string.status_declined));
                        }
                        transactionModel.setType(authDetail.getType());

                        transactionModelsCancel.add(transactionModel);
                    }

                }

                // Rebinds the list with the rows just built.
                setValuesAdapter();
            }

        }

    }
}
