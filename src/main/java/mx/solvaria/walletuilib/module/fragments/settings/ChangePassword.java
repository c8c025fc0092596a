/*
 * Validates the three password fields, builds a request map from a copy of the activity's
 * parameters, and runs the change in a background task behind a non-cancelable progress dialog. On
 * success, the activity's password field, its shared parameter map and any password saved in
 * preferences switch to the new value, then the screen pops itself. On failure, the error message
 * is shown and the screen stays.
 */
package mx.solvaria.walletuilib.module.fragments.settings;

import android.app.ProgressDialog;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.design.widget.TextInputEditText;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import com.prisatec.util.response.Response;

import java.util.HashMap;
import java.util.Map;

import mx.solvaria.walletuilib.R;
import mx.solvaria.walletuilib.module.activitys.BaseGBM;
import mx.solvaria.walletuilib.module.fragments.Balance;

/**
 * Settings screen that changes the user's password: the current one authenticates the request
 * (P_PASSWORD) and the new one, typed twice, goes in P_NEW_PASSWORD to GBMConnector.updatePassword.
 */
public class ChangePassword extends Fragment implements BaseGBM.OnBackPressedListener {

    private static final String TAG = ChangePassword.class.getSimpleName();
    private TextInputEditText et_current_password, et_new_password, et_confirm_password;
    private Button btn_save_password;
    private BaseGBM baseGBM;
    private String newPassword;

    public ChangePassword() { }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_change_password, container, false);
        et_current_password = (TextInputEditText) view.findViewById(R.id.et_current_password);
        et_new_password = (TextInputEditText) view.findViewById(R.id.et_new_password);
        et_confirm_password = (TextInputEditText) view.findViewById(R.id.et_confirm_password);
        btn_save_password = (Button) view.findViewById(R.id.btn_save_password);

        // The hosting activity must be a BaseGBM, or the cast throws. Registering as the back
        // listener lets doBack pop this screen.
        baseGBM = (BaseGBM) getActivity();
        baseGBM.setOnBackPressedListener(this);
        baseGBM.visibleMenuBack(true);
        // The header fragment is found by its tag and may be absent; in that case the title is
        // simply not set.
        Balance header = (Balance) getFragmentManager().findFragmentByTag("Balance UP");
        if (header != null) {
            header.configurationHeader(getResources().getString(R.string.change_password), "", false);
        }

        btn_save_password.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Nothing is sent unless every check passes, and each click that passes starts a
                // new task.
                if (validateFields()) {
                    new UpdatePasswordTask().execute(buildParametersUpdatePassword());
                }
            }
        });
        return view;
    }

    /**
     * Stops at the first failing field, so only one error shows at a time. The confirmation is
     * compared only after both earlier fields are non-empty; whitespace counts as content, and the
     * new password is never compared with the current one.
     */
    private boolean validateFields() {
        if (et_current_password.getText().toString().isEmpty()) {
            et_current_password.setError(getResources().getString(R.string.msgError_invalid_password));
            return false;
        }
        if (et_new_password.getText().toString().isEmpty()) {
            et_new_password.setError(getResources().getString(R.string.msgError_invalid_password));
            return false;
        }
        if (!et_new_password.getText().toString().equals(et_confirm_password.getText().toString())) {
            et_confirm_password.setError(getResources().getString(R.string.msgError_password_not_match));
            return false;
        }
        return true;
    }

    /**
     * A copy of the activity's parameters, so that a wrong current password does not stay in the
     * map that the other requests use.
     */
    private Map<String, String> buildParametersUpdatePassword() {
        Map<String, String> params = new HashMap<>(baseGBM.parameters);
        // Kept in a field so that onPostExecute, which receives only the Response, can apply the
        // same value after success.
        newPassword = et_new_password.getText().toString();
        params.put("P_PASSWORD", et_current_password.getText().toString());
        params.put("P_NEW_PASSWORD", newPassword);
        return params;
    }

    @Override
    public void doBack() {
        if (getFragmentManager() != null) {
            getFragmentManager().popBackStack();
        }
    }

    private class UpdatePasswordTask extends AsyncTask<Map<String, String>, Void, Response> {
        /**
         * Built when the task object is created on the click, so it binds to the activity of that
         * moment.
         */
        private final ProgressDialog dialog = new ProgressDialog(getActivity());

        @Override
        protected void onPreExecute() {
            dialog.setMessage(getResources().getString(R.string.dlg_change_password));
            dialog.setCancelable(false);
            dialog.show();
        }

        @Override
        protected Response doInBackground(Map<String, String>... params) {
            Response response;
            // Any exception becomes a failed Response with code "-1" and the exception's message,
            // so onPostExecute always receives a Response rather than null.
            try {
                response = baseGBM.gbmConnector(getActivity()).updatePassword(params[0]);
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
            if (dialog.isShowing()) {
                dialog.dismiss();
            }
            if (response.isSuccess()) {
                // The following requests authenticate with the new password.
                baseGBM.password = newPassword;
                baseGBM.parameters.put("P_PASSWORD", newPassword);
                // Overwrites the saved password only when one was saved before; a device without
                // that entry does not gain one here.
                if (baseGBM.sharedPreferences.contains("PASSWORD_IN_DEVICE")) {
                    baseGBM.sharedPreferences.edit().putString("PASSWORD_IN_DEVICE", newPassword).commit();
                }
                baseGBM.auxiliar.messageOK(getResources().getString(R.string.msg_password_changed));
                doBack();
            } else {
                // Shows the error's text; for a local failure this is the caught exception's
                // message.
                baseGBM.auxiliar.messageErr(response.getError().getMessage());
            }
        }
    }
}
