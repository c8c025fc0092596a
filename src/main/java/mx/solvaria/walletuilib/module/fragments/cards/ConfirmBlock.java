/*
 * Asks the user to confirm a permanent card lock, sends the state change in the background, then
 * shows the result screen. The confirm button opens an alert. Its positive button sets
 * codeStatusCard and runs ChangeStatusCard with the host activity's shared parameter map, while
 * the cancel button pops the back stack. On success the new state code is written into the
 * activity's cached card status and saved through SettingsDataBase. The screen then moves to
 * OperationSucessfull with type "OPERATION_CARD". The running task records itself in statusTask so
 * onDestroyView can stop it and close its progress dialog.
 */
package mx.solvaria.walletuilib.module.fragments.cards;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import com.prisatec.util.response.Response;

import java.util.Map;

import mx.solvaria.walletuilib.R;
import mx.solvaria.walletuilib.module.activitys.BaseGBM;
import mx.solvaria.walletuilib.module.fragments.OperationSucessfull;
import mx.solvaria.walletuilib.module.util.Auxiliar;
import mx.solvaria.walletuilib.module.util.SettingsDataBase;

public class ConfirmBlock extends Fragment {
    private static final String TAG = Permits.class.getSimpleName();
    private Auxiliar auxiliar;
    private BaseGBM baseGBM;
    private Button btn_cancel_block, btn_confirm_block;
    /**
     * This is set before the task starts; it is read both when building the request and in
     * onPostExecute to update the cached status.
     */
    protected String codeStatusCard;
    /**
     * This is set in onPreExecute and cleared in onDestroyView.
     */
    private ChangeStatusCard statusTask;

    public ConfirmBlock() {
        // Required empty public constructor
    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getArguments();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.fragment_confirm_block, container, false);
        auxiliar = new Auxiliar(getActivity());
        baseGBM = (BaseGBM) getActivity();
        btn_cancel_block = (Button) view.findViewById(R.id.btn_cancel_block);
        btn_confirm_block = (Button) view.findViewById(R.id.btn_confirm_block);

        btn_confirm_block.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                confirmPermanentLockCard();
            }
        });

        btn_cancel_block.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // This uses the activity's support manager, returning to whatever screen was added
                // before this one with addToBackStack.
                FragmentManager fragmentManager = getActivity().getSupportFragmentManager();
                fragmentManager.popBackStack();
            }
        });
        return view;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);

    }

    @Override
    public void onDestroyView() {
        // After cancel(false) the background call can still finish, but AsyncTask then calls
        // onCancelled instead of onPostExecute, so no navigation or status save happens once the
        // view is gone.
        if (statusTask != null) {
            statusTask.cancel(false);
            statusTask.dialog.dismiss();
            statusTask = null;
        }
        super.onDestroyView();
    }

    @Override
    public void onDetach() {
        super.onDetach();

    }

    private void confirmPermanentLockCard() {
        AlertDialog.Builder builder = new AlertDialog.Builder(getContext());
        builder.setTitle(getResources().getString(R.string.nameClient));
        // Setting this to non-cancelable means only the two buttons close the alert.
        builder.setCancelable(false);
        builder.setIcon(R.drawable.ic_warning);
        builder.setMessage(getResources().getString(R.string.msgError_confirm_block));

        builder.setPositiveButton(getResources().getString(R.string.confirm), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {

                // status code for an indefinite lock requested by the owner
                codeStatusCard = "28";
                // buildParametersChangeStatus runs on the UI thread before execute and reads
                // codeStatusCard, so the assignment above must come first.
                new ChangeStatusCard().execute(buildParametersChangeStatus());

            }
        });

        builder.setNegativeButton(getResources().getString(R.string.cancel_lower_case), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                dialog.cancel();
            }
        });
        builder.create();
        builder.show();
    }

    public class ChangeStatusCard extends AsyncTask<Map<String, String>, Void, Response> {
        /**
         * The progress dialog is created with the fragment's context when the task object is
         * constructed, before onPreExecute shows it.
         */
        private final ProgressDialog dialog = new ProgressDialog(getContext());

        @Override
        protected void onPreExecute() {
            statusTask = this;
            dialog.setMessage(getResources().getString(R.string.dlg_refresh_parameters));
            dialog.setCancelable(false);
            dialog.show();
        }

        @Override
        protected Response doInBackground(Map<String, String>... param) {
            Response response;
            try {
                // Any exception is turned into a failed Response with error code "-1" and the
                // exception message, so onPostExecute takes the error branch instead of the task
                // failing.
                response = baseGBM.gbmConnector(getContext()).changeStatusByCard(param[0]);
            } catch (Exception e) {
                e.printStackTrace();
                response = new Response();
                response.setSuccess(false);
                response.setError(new com.prisatec.util.response.Error("-1", e.getMessage()));
            }
            return response;
        }

        @Override
        protected void onPostExecute(Response response) {
            if (dialog != null && dialog.isShowing()) {
                dialog.dismiss();
            }
            if (response.isSuccess()) {

                // The cached status is changed first so that the copy saved on the next line
                // already holds the new state code.
                baseGBM.statusByCardResponse.getCard().getState().setCode(codeStatusCard);
                SettingsDataBase.saveStatusByCard(getContext(), baseGBM.statusByCardResponse);
                successBlockCard(response);

            } else {
                // On failure, the screen stays as it is and statusTask keeps pointing to this
                // finished task.
                auxiliar.messageErr(response.getError().getMessage());
            }
        }
    }

    /**
     * This puts P_NEW_STATE into the activity's shared map and returns that same map, so entries
     * already there are sent too and the key remains for later users of the map.
     */
    public Map<String, String> buildParametersChangeStatus() {
        baseGBM.parameters.put("P_NEW_STATE", codeStatusCard);
        return baseGBM.parameters;
    }

    private void successBlockCard(Response response) {
        Log.d(TAG, "== successBlockCard() ==");
        FragmentTransaction fragmentTransaction = getFragmentManager().beginTransaction();
        Bundle bundle = new Bundle();
        bundle.putString("TYPE_OPERATION_POS", "OPERATION_CARD");
        // The authorization number comes from the response's status code object; no FOLIO is
        // passed, so the result screen's folio defaults to "".
        bundle.putString("AUTHORIZATION_NUMBER", response.getStatusByCardResponse().getResponseSrt().getCode());
        OperationSucessfull operationSucessfull = new OperationSucessfull();
        operationSucessfull.setArguments(bundle);
        fragmentTransaction.replace(R.id.frm_down, operationSucessfull, "Fragment One").addToBackStack(null);
        fragmentTransaction.commit();
    }


}
