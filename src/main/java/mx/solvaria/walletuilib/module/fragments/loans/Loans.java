/*
 * Lower-frame content of the loans screen: it inflates fragment_loans. Once the activity exists,
 * it registers itself as the host activity's back-press listener and hides the activity's back
 * menu.
 */
package mx.solvaria.walletuilib.module.fragments.loans;

import android.content.Context;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import mx.solvaria.walletuilib.R;
import mx.solvaria.walletuilib.module.activitys.BaseGBM;
import mx.solvaria.walletuilib.module.fragments.Balance;
import mx.solvaria.walletuilib.module.util.Auxiliar;

public class Loans extends Fragment implements BaseGBM.OnBackPressedListener{
    private static final String TAG = "Loans";
    private Auxiliar auxiliar;
    private BaseGBM baseGBMM;
    /**
     * Created together with this fragment but not added to any container here.
     */
    Balance balance = new Balance();


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_loans, container, false);
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // The host must be a BaseGBM; any other activity makes these casts throw.
        Log.d(TAG,"==onActivityCreated()==");
        ((BaseGBM)getActivity()).setOnBackPressedListener(this);
        ((BaseGBM)getActivity()).visibleMenuBack(false);
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
    }

    @Override
    public void onDetach() {
        super.onDetach();
    }

    /**
     * Back presses routed here are only logged, and no navigation happens.
     */
    @Override
    public void doBack() {
        Log.d(TAG,"== doBack() ==");

    }
}
