/*
 * Hosts the card screen. It inflates a layout with an upper and a lower container and sets the
 * activity title. On first creation it fills frm_up with CardBalance and frm_down with Permits,
 * passing on the daily amount and daily transaction values from its own arguments. Children are
 * added only when savedInstanceState is null, so on recreation the fragment manager restores them
 * and no duplicates are added.
 */
package mx.solvaria.walletuilib.module.fragments.cards;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import mx.solvaria.walletuilib.R;
import mx.solvaria.walletuilib.module.activitys.BaseGBM;
import mx.solvaria.walletuilib.module.fragments.CardBalance;

public class MainCards extends Fragment {
    private FrameLayout frameDown, frameUp;
    private static final String TAG = "MainCards";

    /**
     * These are "" when there are no arguments; if the Bundle lacks a key, getString returns null
     * and that null is passed on to Permits.
     */
    private String dailyAmount = "";
    private String dailyTransactions = "";

    public MainCards() {
        // Required empty public constructor
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            dailyAmount = getArguments().getString("DAILY_AMOUNT");
            dailyTransactions = getArguments().getString("DAILY_TRANSACTIONS");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_main_app, container, false);
        ((BaseGBM) getActivity()).setTextTitle(getResources().getString(R.string.card));
        frameDown = (FrameLayout) view.findViewById(R.id.frm_down);
        frameUp = (FrameLayout) view.findViewById(R.id.frm_up);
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
        // This skips re-adding the children after a restore, since the fragment manager already
        // brings them back.
        if (savedInstanceState == null) {
            initBalance();
            initDetailContent();
        }
    }

    private void initBalance() {
        // The transaction goes through getFragmentManager(), the manager that holds this fragment,
        // rather than a child manager.
        FragmentTransaction fragmentTransaction = getFragmentManager().beginTransaction();
        Bundle bundle = new Bundle();
        // CardBalance receives an empty Bundle, so it gets no values from this screen.
        CardBalance defaultFragment = new CardBalance();
        defaultFragment.setArguments(bundle);
        // Each child is committed in its own transaction without a back stack entry, so Back
        // leaves the screen instead of removing them.
        fragmentTransaction.replace(R.id.frm_up, defaultFragment, "Balance UP");
        fragmentTransaction.commit();
    }

    private void initDetailContent() {
        FragmentTransaction fragmentTransaction = getFragmentManager().beginTransaction();
        Bundle bundle = new Bundle();
        // The daily values are passed on unchanged, under the same keys this fragment received
        // them with.
        bundle.putString("DAILY_AMOUNT", dailyAmount);
        bundle.putString("DAILY_TRANSACTIONS", dailyTransactions);
        Permits defaultFragment = new Permits();
        defaultFragment.setArguments(bundle);
        fragmentTransaction.replace(R.id.frm_down, defaultFragment, "Detail Content Down");
        fragmentTransaction.commit();
    }
}
