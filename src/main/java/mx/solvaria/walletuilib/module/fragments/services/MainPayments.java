/*
 * Frames the service-payment screen. It inflates the shared two-pane layout, registers itself with
 * the hosting BaseGBM activity for back presses, and sets the title. On first creation it fills
 * the lower pane with a ChooseService fragment.
 */
package mx.solvaria.walletuilib.module.fragments.services;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import mx.solvaria.walletuilib.R;
import mx.solvaria.walletuilib.module.activitys.BaseGBM;
import mx.solvaria.walletuilib.module.fragments.Balance;

public class MainPayments extends Fragment implements BaseGBM.OnBackPressedListener{
    private static final String TAG = "MainPayments";


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.fragment_main_app, container, false);
        ((BaseGBM)getActivity()).setOnBackPressedListener(this);
        ((BaseGBM)getActivity()).setTextTitle(getResources().getString(R.string.services_pay));
        // The caller must supply an arguments bundle; with none, getArguments returns null and the
        // next line throws.
        Bundle b = this.getArguments();
        b.getString("PAY_SERVICES");
        return view;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Runs only when there is no saved state. After recreation the FragmentManager restores
        // the ChooseService it already holds, and adding another would stack a duplicate.
        if (savedInstanceState == null) {
            initChooseServices();
        }
    }

    private void initBalance() {
        FragmentTransaction fm = getFragmentManager().beginTransaction();
        Bundle bundle = new Bundle();
        bundle.putString("TYPE_OPERATION","Pago de Servicios");
        Balance balance = new Balance();
        balance.setArguments(bundle);
        // Places a Balance in the upper pane and tells it through TYPE_OPERATION which operation
        // the header is for. Its tag differs from the "Balance UP" tag that GeneralSettings looks
        // up.
        fm.replace(R.id.frm_up,balance,"CardBalance UP").addToBackStack(null);
        fm.commit();
    }

    private void initChooseServices() {
        FragmentTransaction fm = getFragmentManager().beginTransaction();
        Bundle bundle = new Bundle();
        ChooseService bundlePayService = new ChooseService();
        bundlePayService.setArguments(bundle);
        // Added to the back stack, so a back press reverses this replace.
        fm.replace(R.id.frm_down,bundlePayService,"Detail Content UP").addToBackStack(null);
        fm.commit();
    }

    @Override
    public void doBack() {

    }
}
