/*
 * Shows a short success message for a sale, a cancellation or a refund, then after 2000 ms
 * replaces itself with OperationSucessfulForApp, passing on the same three arguments. onCreateView
 * reads the operation type, authorization number and folio from the arguments, sets the message,
 * hides the activity's footer panel and schedules the handoff. The transferPending flag and the
 * shared Handler tie the lifecycle together: onPause removes the pending runnable, and onResume
 * reposts it while the handoff has not yet run. The runnable clears the flag only after the
 * transaction call returns without throwing, and the footer is made visible again once the next
 * screen is committed.
 */
package mx.tellatec.util;

import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import mx.tellatec.MainMenu;
import mx.tellatec.R;

public class OperationCompleteForApp extends Fragment{

    private static final String TAG = OperationCompleteForApp.class.getSimpleName();

    private TextView tvMensaje;
    private String tracing, autNumber, operationType;
    /**
     * Created with no Looper argument, so it posts to the looper of the thread that constructs the
     * fragment.
     */
    private final Handler handler = new Handler();
    /**
     * Built once at construction so that removeCallbacks and postDelayed always refer to the same
     * instance; a new Runnable per call would leave earlier posts impossible to cancel.
     */
    private final Runnable runnableStartApp = getRunnableStartApp();
    /**
     * True from view creation until the handoff succeeds, which stops onResume from rescheduling
     * after the next screen has been shown.
     */
    private boolean transferPending;

    public OperationCompleteForApp() {

    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onResume() {
        super.onResume();
        if (transferPending) {
            // Removing first prevents a double post, for example when onResume runs right after
            // onCreateView has already queued the runnable.
            handler.removeCallbacks(runnableStartApp);
            handler.postDelayed(runnableStartApp, 2000);
        }
    }

    @Override
    public void onPause() {
        // Stops the handoff while the fragment is paused; onResume posts it again with a fresh
        // 2000 ms delay.
        handler.removeCallbacks(runnableStartApp);
        super.onPause();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View view =  inflater.inflate(R.layout.operation_sucessful_for_app, container, false);
        tvMensaje = (TextView) view.findViewById(R.id.tv_mensaje);
        ((MainMenu) getActivity()).panelFooter.setVisibility(View.GONE);

        if(getArguments() != null){
            operationType = getArguments().getString("TYPE_OPERATION_POS");
            autNumber = getArguments().getString("AUTHORIZATION_NUMBER");
            tracing = getArguments().getString("FOLIO");
        }

        // Only "V", "C" and "D" set a message; any other type leaves the text from the layout.
        switch (operationType){
            case "V":
                tvMensaje.setText(getResources().getString(R.string.sale_successful));
                break;

            case "C":
                tvMensaje.setText(getResources().getString(R.string.cancel_successful));
                break;

            case "D":
                tvMensaje.setText(getResources().getString(R.string.refund_successful));
                break;
        }

        transferPending = true;
        // The next screen opens 2000 ms after the view is created or the screen resumes.
        handler.removeCallbacks(runnableStartApp);
        handler.postDelayed(runnableStartApp, 2000);
        return view;
    }

    private Runnable getRunnableStartApp(){
        return new Runnable() {
            @Override
            public void run() {
                try{
                    initFragmentTransfer(operationType, autNumber, tracing);
                    transferPending = false;
                }catch (Exception e){
                    // A failed handoff leaves transferPending true, so the next onResume schedules
                    // another attempt.
                    e.printStackTrace();
                }
            }
        };
    }

    private void initFragmentTransfer(String type_operation, String autNumber, String tracing){
        FragmentManager fragmentManager = getFragmentManager();
        FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();

        Bundle bundle = new Bundle();
        bundle.putString("TYPE_OPERATION_POS", type_operation);
        bundle.putString("AUTHORIZATION_NUMBER", autNumber);
        bundle.putString("FOLIO", tracing);

        Fragment operationSucessfulForApp = new OperationSucessfulForApp();
        operationSucessfulForApp.setArguments(bundle);
        // replace puts the new fragment into frm_main, and addToBackStack(null) lets Back return
        // to this screen.
        fragmentTransaction.replace(R.id.frm_main, operationSucessfulForApp, "Detail Content UP").addToBackStack(null);
        fragmentTransaction.commit();
        ((MainMenu) getActivity()).panelFooter.setVisibility(View.VISIBLE);


    }
}
