/*
 * Container for the settings screen. It inflates the shared two-pane layout and, on first
 * creation, fills the upper pane with a Balance header and the lower pane with GeneralSettings.
 */
package mx.solvaria.walletuilib.module.fragments.settings;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import mx.solvaria.walletuilib.R;
import mx.solvaria.walletuilib.module.fragments.Balance;

public class MainSettings extends Fragment {

    private static final String TAG = "MainSettings";

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.fragment_main_app, container, false);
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
        // Skipped on recreation because the FragmentManager restores both panes itself.
        if (savedInstanceState == null) {
            // Balance is committed first under the tag "Balance UP", and GeneralSettings looks it
            // up by that tag when its activity is created. This order must hold.
            initBalance();
            initDetailContent();
        }
    }

    private void initBalance() {
        FragmentTransaction fm = getFragmentManager().beginTransaction();
        Bundle bundle = new Bundle();
        Balance balance = new Balance();
        balance.setArguments(bundle);
        // Each replace goes on the back stack separately, so two back presses undo the two panes
        // one at a time.
        fm.replace(R.id.frm_up,balance,"Balance UP").addToBackStack(null);
        fm.commit();
    }

    private void initDetailContent() {
        FragmentTransaction fm = getFragmentManager().beginTransaction();
        Bundle bundle = new Bundle();
        GeneralSettings generalSettings = new GeneralSettings();
        generalSettings.setArguments(bundle);
        // The tag here differs from the "Fragment One" tag that GeneralSettings gives the screens
        // it opens in the same pane.
        fm.replace(R.id.frm_down,generalSettings,"Detail Content Down").addToBackStack(null);
        fm.commit();
    }

}
