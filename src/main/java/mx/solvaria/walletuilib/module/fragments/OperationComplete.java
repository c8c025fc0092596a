/*
 * Shows a success message chosen by the TYPE_OPERATION_POS argument. After two seconds it replaces
 * the frm_down container with OperationSucessfull, passing on the operation type and
 * AUTHORIZATION_NUMBER unchanged. The delayed step runs through a Handler on the thread that
 * created the view, and any failure in it is printed instead of thrown.
 */
package mx.solvaria.walletuilib.module.fragments;

import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import mx.solvaria.walletuilib.R;

/**
 * A simple {@link Fragment} subclass.
 */
public class OperationComplete extends Fragment {
    private static final String TAG = "OperationComplete";
    private TextView tvMensaje;
    private String infoResult;
    private String codeResult;


    public OperationComplete() {
        // Required empty public constructor
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater,
                             ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.operation_sucessful, container, false);
        tvMensaje=view.findViewById(R.id.tv_mensaje) ;

        if (getArguments() != null) {
            infoResult= getArguments().getString("TYPE_OPERATION_POS");
            codeResult= getArguments().getString("AUTHORIZATION_NUMBER");

        }

        // Transfers and recharges each have their own text, while services and provider payments
        // share one. Any other value leaves the layout's default text.
        switch (infoResult){
            case "OPERATION_TRANSFER":
                tvMensaje.setText(getResources().getString(R.string.operation_success));
                break;

            case "OPERATION_RECHARGE":
                tvMensaje.setText(getResources().getString(R.string.recharge_success));
                break;

            case "OPERATION_SERVICES":
                tvMensaje.setText(getResources().getString(R.string.payment_success));
                break;

            case "OPERATION_PROVIDER":
                tvMensaje.setText(getResources().getString(R.string.payment_success));
                break;


        }

        // Waits 2000 ms. Handler() binds to the current thread's looper, here the main thread, so
        // the runnable may change fragments.
        new Handler().postDelayed(getRunnableStartApp(), 2000);
        return view;
    }

    private Runnable getRunnableStartApp() {
        return new Runnable() {
            @Override
            public void run() {
                // If the fragment is no longer attached when the delay ends, getFragmentManager
                // returns null. The resulting exception is printed and no navigation happens.
                try {
                    initFragmentTransfer(infoResult, codeResult);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        };
    }

    private void initFragmentTransfer(String result, String result2) {
        FragmentTransaction ft = getFragmentManager().beginTransaction();
        Bundle bundleUP = new Bundle();
        bundleUP.putString("TYPE_OPERATION_POS", result);
        bundleUP.putString("AUTHORIZATION_NUMBER",result2);

        OperationSucessfull operationSucessfull = new OperationSucessfull();
        operationSucessfull.setArguments(bundleUP);
        // Added to the back stack, so back from the result screen returns to this one.
        ft.replace(R.id.frm_down, operationSucessfull, "Detail Content UP").addToBackStack(null);
        ft.commit();
    }

}
