/*
 * Container for the loans screen: it inflates the shared fragment_main_app layout with its upper
 * and lower frames, sets the activity title to the loans menu string and registers itself for back
 * presses. When there is no saved state, it places a Loans fragment in the lower frame, using this
 * fragment's FragmentManager and adding the transaction to the back stack.
 */
package mx.solvaria.walletuilib.module.fragments.loans;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import mx.solvaria.walletuilib.R;
import mx.solvaria.walletuilib.module.activitys.BaseGBM;
import mx.solvaria.walletuilib.module.fragments.Balance;

public class MainLoans extends Fragment implements BaseGBM.OnBackPressedListener {
    private static final String TAG = "MainLoans";
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The title and listener are set during view creation, so the host must already be a
        // BaseGBM at this point.
        View view = inflater.inflate(R.layout.fragment_main_app, container, false);
        ((BaseGBM)getActivity()).setOnBackPressedListener(this);
        ((BaseGBM)getActivity()).setTextTitle(getResources().getString(R.string.navigation_menu_loans));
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
        // Only the lower frame is filled here, and only once: a recreated activity restores it.
        if (savedInstanceState == null) {
            initDetailContent();
        }
    }

    //region Initialize Content
    private void initBalance(){
        // Places a Balance fragment, titled through its TITLE argument, into the upper frame;
        // onActivityCreated calls only initDetailContent.
        FragmentManager fm = getFragmentManager();
        FragmentTransaction ft = fm.beginTransaction();
        Bundle bundle = new Bundle();
        bundle.putString("TITLE", "Prestamos");
        Balance oFragment = new Balance();
        oFragment.setArguments(bundle);
        ft.replace(R.id.frm_up, oFragment, "Balance UP").addToBackStack(null);
        ft.commit();
    }

    private void initDetailContent() {
        FragmentManager fm = getFragmentManager();
        FragmentTransaction ft = fm.beginTransaction();
        Bundle bundle = new Bundle();
        Loans oFragment = new Loans();
        oFragment.setArguments(bundle);
        // replace removes whatever the lower frame held, and the tag Detail Content Down lets
        // findFragmentByTag locate this Loans instance.
        ft.replace(R.id.frm_down, oFragment, "Detail Content Down").addToBackStack(null);
        ft.commit();
    }

    /**
     * Back presses delivered to this fragment are ignored.
     */
    @Override
    public void doBack() {}
}
