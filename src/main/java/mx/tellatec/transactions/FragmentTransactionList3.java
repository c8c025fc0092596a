/*
 * Shows a list of the transactions whose type is "D", fetched through the configured card reader's
 * switch connector, and opens a details screen when one is tapped. On first display, or on a
 * pull-to-refresh, ExecuteSearchTransactions shows a blocking progress dialog, requests the report
 * in the background, parses the JSON carried in the result's description, and fills the static
 * transactionModelsDev list that setValuesAdapter binds to the ListView. Because that list is
 * static, a later instance reuses it instead of fetching again. The running task registers itself
 * in searchTask so onDestroyView can cancel it and close its dialog.
 */
package mx.tellatec.transactions;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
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

/**
 * Must be hosted by MainMenu: onCreateView casts the activity to it and registers this fragment as
 * its back-press listener.
 */
public class FragmentTransactionList3 extends Fragment implements BaseGBM.OnBackPressedListener {

    private static final String TAG = FragmentTransactionList3.class.getCanonicalName();
    ListView listView;

    private MainMenu mainMenu;

    /**
     * Set by the task itself in onPreExecute, so it points to the most recently started search,
     * whether that search came from onActivityCreated or from a refresh.
     */
    private ExecuteSearchTransactions searchTask;

    /**
     * Shared by every instance and replaced only by a successful search; null means nothing has
     * been fetched yet, which onActivityCreated uses to choose between searching and just
     * rebinding.
     */
    public static ArrayList<TransactionModel> transactionModelsDev=null;
    private static CustomAdapterTransaction adapterDev;

    public FragmentTransactionList3() {
    }

    /**
     * Stores the page index and title in the arguments under "someInt" and "someTitle";
     * PagerAdapter calls this for the third tab.
     */
    public static FragmentTransactionList3 newInstance(int page, String title) {
        FragmentTransactionList3 fragmentFirst = new FragmentTransactionList3();
        Bundle args = new Bundle();
        args.putInt("someInt", page);
        args.putString("someTitle", title);
        fragmentFirst.setArguments(args);
        return fragmentFirst;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Log.d(TAG,"== onCreate() ==");
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Log.d(TAG,"== onCreateView() ==");
        View view = inflater.inflate(R.layout.fragment_transaction_list, container, false);

        // Throws ClassCastException if the hosting activity is not a MainMenu; the reference is
        // kept for the reader preference, the user fields and the error messages used later.
        mainMenu = (MainMenu) getActivity();
        mainMenu.setTextTitle(getResources().getString(R.string.title_transactions));
        mainMenu.visibleMenuBack(false);
        listView = view.findViewById(R.id.list);

        final SwipeRefreshLayout pullToRefresh = view.findViewById(R.id.pullToRefresh);
        pullToRefresh.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                new ExecuteSearchTransactions().execute();

                // Hides the swipe spinner right away, because the task's progress dialog shows the
                // wait instead.
                pullToRefresh.setRefreshing(false);
            }
        });

        // Must come after the listView lookup above, since initEvent attaches its click listener
        // to that view.
        initEvent();

        mainMenu.setOnBackPressedListener(this);
        return view;
    }

    @Override
    public void onAttach(Context context) {
        Log.d(TAG,"== onAttach() ==");
        super.onAttach(context);
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        Log.d(TAG,"== onActivityCreated() ==");

        // Runs after onCreateView, so listView already exists when the task or setValuesAdapter
        // binds to it.
        if (transactionModelsDev == null) {

            new ExecuteSearchTransactions().execute();

        } else {
            setValuesAdapter();
        }

    }

    @Override
    public void onDestroyView() {
        if (searchTask != null) {
            // Passing false does not interrupt the background request, but a cancelled AsyncTask
            // skips onPostExecute, so the list is not rebuilt against a destroyed view; the dialog
            // is dismissed here because onPostExecute would otherwise have done it.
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

    private void setValuesAdapter(){
        Log.d(TAG,"== setValuesAdapter() ==");

        // A new adapter is built over the static list on each call, so a refreshed list fully
        // replaces the rows shown before.
        adapterDev = new CustomAdapterTransaction(transactionModelsDev, getContext());
        listView.setAdapter(adapterDev);
    }

    private class ExecuteSearchTransactions extends AsyncTask<String, Long, TransactionDataResult> {

        /**
         * Built with the fragment's context when the task is constructed, so the task must be
         * created while the fragment is attached.
         */
        private final ProgressDialog dialog = new ProgressDialog(getContext());

        @Override
        protected void onPreExecute() {
            Log.d(TAG,"== onPreExecute() ==");
            // Registers this run so onDestroyView can find it and cancel it.
            searchTask = this;

            this.dialog.setMessage(getResources().getString(R.string.message_get_information));
            // Not cancelable, so the user cannot dismiss the wait; only onPostExecute or
            // onDestroyView closes it.
            this.dialog.setCancelable(false);
            this.dialog.setTitle(getResources().getString(R.string.message_important));
            this.dialog.show();
        }

        @Override
        protected TransactionDataResult doInBackground(String... params) {
            Log.d(TAG,"== doInBackground() ==");

            // Picks the reader named by the "DefaultReader" preference, falling back to
            // "infinite"; this runs off the main thread, so the blocking report call does not
            // freeze the UI.
            GenericReader reader = (GenericReader) ReaderMngr.getReader(mainMenu.sharedPreferences.getString("DefaultReader", "infinite"));
            reader.getSwitchConnector().setContext(getActivity());

            TransactionDataRequest request = new TransactionDataRequest();
            request.setTransactionType("");
            request.setUser(mainMenu.m_user);
            TransactionDataResult result = reader.getSwitchConnector().getReportTransaction(request);

            return result;
        }

        @Override
        protected void onPostExecute(TransactionDataResult result) {
            Log.d(TAG,"== onPostExecute() ==");

            if (dialog.isShowing()) {
                dialog.dismiss();
            }

            // A nonzero code means failure, and the description is shown as the error text; on
            // zero, the same description carries the JSON report instead. On failure the previous
            // list stays in place, because transactionModelsDev is replaced only in the else
            // branch.
            if (result.getResponseCode() != 0) {
                ((MainMenu) mainMenu).auxiliar.messageErr(result.getResponseCodeDescription());
            } else {
                // A fresh list is started before parsing, so a refresh does not duplicate entries
                // that were already shown.
                transactionModelsDev = new ArrayList<TransactionModel>();
                Auxiliar.formatCurrency(getResources().getString(R.string.val_FormatCurrency));
                SimpleDateFormat df = new SimpleDateFormat(getResources().getString(R.string.val_FormatDate));
                SimpleDateFormat df2 = new SimpleDateFormat(getResources().getString(R.string.val_FormatDateShort));

                AuthDetailList authDetailList = new AuthDetailList();
                authDetailList.fromJSON(result.getResponseCodeDescription());

                // Walks the parsed entries in the order of the ordered map's values.
                Iterator iterator = authDetailList.getOrderedList().values().iterator();
                Log.d(TAG,"OrderedList ==>"+authDetailList.getOrderedList().size());
                while (iterator.hasNext()) {
                    AuthDetail substring = (AuthDetail) iterator.next();

                    Log.d(TAG,"Type ==> "+TabFragment.TYPE);
                    // Only entries of type "D" become rows; for example, a report whose entries
                    // are typed D, D and some other letter yields two models.
                    if (substring.getType().equals("D")) {

                    TransactionModel transactionModel = new TransactionModel();
                    transactionModel.setAddAmount(substring.getAddAmount());
                    transactionModel.setAuthorizationAmount(substring.getAuthorizationAmount());
                    transactionModel.setAuthorizationAmountAvailable(substring.getAuthorizationAmountAvailable());
                    transactionModel.setAuthorizationNumber(substring.getAuthorizationNumber());
                    transactionModel.setAuthorizationRRCExt(substring.getAuthorizationRRCExt());
                    transactionModel.setCardNumber(substring.getCardNumber());
                    transactionModel.setDateTransaction(substring.getDateTransaction());
                    transactionModel.setField1(substring.getField1());
                    transactionModel.setField2(substring.getField2());
                    transactionModel.setField3(substring.getField3());
                    transactionModel.setFormattedDateTransaction(substring.getFormattedDateTransaction());
                    transactionModel.setIsSigned(substring.getIsSigned());
                    transactionModel.setMesero(substring.getMesero());
                    transactionModel.setNumMSI(substring.getNumMSI());
                    transactionModel.setPrintingInfo(substring.getPrintingInfo());
                    transactionModel.setReferences(substring.getReferences());

                    // Maps the four known status words to localized strings; any other status
                    // leaves the model's status description null.
                    if (substring.getStatusDescription().equals("APROBADA")) {
                        transactionModel.setStatusDescription(getResources().getString(R.string.status_approved));
                    } else if (substring.getStatusDescription().equals("CANCELADA")) {
                        transactionModel.setStatusDescription(getResources().getString(R.string.status_cancel));
                    } else if (substring.getStatusDescription().equals("DEVUELTA")) {
                        transactionModel.setStatusDescription(getResources().getString(R.string.status_refun));
                    } else if (substring.getStatusDescription().equals("DECLINADA")) {
                        transactionModel.setStatusDescription(getResources().getString(R.string.status_declined));
                    }

                    transactionModel.setType(substring.getType());

                    transactionModelsDev.add(transactionModel);
                    }
                }

                // Rebinds even when no entries matched, which leaves an empty list on screen.
                setValuesAdapter();
            }
        }

    }

    /**
     * Method that initializes the necessary events of each visible element of the fragment.
     */
    private void initEvent() {
        Log.d(TAG,"== initEvent() ==");

        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

                // The position indexes straight into the static list, which matches the rows
                // because the adapter was built from that same list.
                TransactionModel dataModel = transactionModelsDev.get(position);

                FragmentTransaction fragDet = getActivity().getSupportFragmentManager().beginTransaction();
                DetailsFragment detailsFragment = new DetailsFragment();
                // Added to the back stack so that the back button returns to this list.
                fragDet.replace(R.id.frm_main, detailsFragment, "details").addToBackStack("details");
                fragDet.commit();

                Bundle args = new Bundle();
                // Passes the selected model, the whole list and the user fields; putSerializable
                // works here because TransactionModel is Serializable.
                args.putSerializable("TRANSACTION_DETAIL", dataModel);
                args.putSerializable("TRANSACTIONS", transactionModelsDev);
                args.putString("com.USER", mainMenu.m_user);
                args.putString("com.USERNAME", mainMenu.m_userName);
                detailsFragment.setArguments(args);
            }
        });

    }

    public void doBack(){

    }

}
