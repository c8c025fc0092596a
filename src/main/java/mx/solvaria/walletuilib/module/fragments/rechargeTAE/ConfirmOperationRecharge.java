/*
 * Confirmation screen for a phone recharge. It reads the service id, company name, amount, phone
 * number, area code and Base64 logo from the fragment arguments, shows them read-only, and on
 * confirm runs two background calls in sequence. ExecuteSendRechargeTAE sends the recharge through
 * the host activity's connector. On success it keeps the authorization number and starts
 * TransferCardToCardTask with parameters written into the activity's shared map. When the transfer
 * succeeds, OperationComplete replaces this screen with that authorization number, and any failure
 * shows the error message instead.
 */
package mx.solvaria.walletuilib.module.fragments.rechargeTAE;

import android.annotation.SuppressLint;
import android.app.ProgressDialog;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.design.widget.TextInputEditText;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.util.Base64;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.prisatec.util.response.Response;
import com.evtavia.RequestRechargeTAE;
import com.evtavia.ResponseServiceRechargeTAE;
import com.evtavia.base.RequestBase;

import java.math.BigDecimal;
import java.util.Map;

import mx.solvaria.walletuilib.R;
import mx.solvaria.walletuilib.module.activitys.BaseGBM;
import mx.solvaria.walletuilib.module.fragments.OperationComplete;
import mx.solvaria.walletuilib.module.util.Auxiliar;
import mx.solvaria.walletuilib.module.util.SettingsDataBase;

public class ConfirmOperationRecharge extends Fragment {
    private Button btn_confirmar, btn_cancel;
    /**
     * Written by the doInBackground of both tasks on their worker threads, and also returned from
     * there to onPostExecute.
     */
    private Response response;
    private TextInputEditText phone, code;
    private TextView companyName, amountSelected;
    private ImageView imageView;
    private String idService;
    private BaseGBM baseGBM;
    /**
     * Kept as the argument string and parsed with new BigDecimal for the request and the concept,
     * so it must be a plain decimal such as "100" or "50.00".
     */
    private String amount;
    private String numero;
    /**
     * Set when the recharge succeeds and handed to the completion screen once the transfer also
     * succeeds.
     */
    private String numeroAutorizacion;

    private Auxiliar auxiliar;
    /**
     * Each task stores itself in its field from onPreExecute, so onDestroyView can stop it and
     * close its dialog.
     */
    private ExecuteSendRechargeTAE rechargeTask;
    private TransferCardToCardTask transferTask;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_confirm_operation_recharge, container, false);
        btn_confirmar = view.findViewById(R.id.btn_recharge);
        btn_cancel = view.findViewById(R.id.btn_cancel);
        phone = view.findViewById(R.id.numero);
        companyName = view.findViewById(R.id.tv_name_company);
        code = view.findViewById(R.id.code);
        amountSelected = view.findViewById(R.id.tv_amount);
        imageView = view.findViewById(R.id.ivCompany);
        // The host activity must be a BaseGBM, otherwise this cast throws. The connector and the
        // shared parameter map come from it.
        baseGBM = (BaseGBM) getActivity();
        auxiliar = new Auxiliar(getActivity());
        // Without arguments, the labels stay empty and idService, amount and numero stay null.
        if (getArguments() != null) {
            idService = getArguments().getString("ID_SERVICE");
            companyName.setText(getArguments().getString("COMPANY_NAME"));
            amount = getArguments().getString("AMOUNT_RECHARGE_TAE");
            // For amount "50" the label reads the dlg_cargar text followed by "50 ?".
            amountSelected.setText(getString(R.string.dlg_cargar) + amount + " ?");
            numero = getArguments().getString("PHONE_TO_RECHARGE");
            // The request uses numero, captured here from the arguments, not the field text, and
            // the fields are disabled just below so the shown values cannot be edited.
            phone.setText(getArguments().getString("PHONE_TO_RECHARGE"));
            code.setText(getArguments().getString("CODE_AREA"));
            imageView.setImageBitmap(setImageFromBase64(getArguments().getString("IMAGE")));
            phone.setEnabled(false);
            code.setEnabled(false);
        }
        events();
        return view;
    }

    @Override
    public void onDestroyView() {
        // cancel(false) lets a running request finish, but AsyncTask then skips onPostExecute. The
        // dialog is dismissed here because nothing else would close it.
        if (rechargeTask != null) {
            rechargeTask.cancel(false);
            rechargeTask.dialog.dismiss();
            rechargeTask = null;
        }
        if (transferTask != null) {
            transferTask.cancel(false);
            transferTask.dialog.dismiss();
            transferTask = null;
        }
        super.onDestroyView();
    }

    private void events() {
        btn_confirmar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Each tap starts a new task. The non-cancelable dialog shown in onPreExecute
                // stays up until the task finishes or the view goes.
                new ExecuteSendRechargeTAE().execute();
            }
        });

        btn_cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Returns to the previous back-stack entry without sending anything.
                getActivity().getSupportFragmentManager().popBackStack();
            }
        });
    }

    @SuppressLint("StaticFieldLeak")
    private class ExecuteSendRechargeTAE extends AsyncTask<RequestBase,Void,Response>{
        /**
         * Built when the task is constructed, so the task must be created while the fragment is
         * attached to an activity.
         */
        final ProgressDialog dialog = new ProgressDialog(getActivity());
        @Override
        protected void onPreExecute() {
            rechargeTask = this;
            dialog.setMessage(getString(R.string.dlg_recharge));
            // Not cancelable, so the back key cannot hide it while the request runs.
            dialog.setCancelable(false);
            dialog.setTitle(getString(R.string.title_important));
            dialog.show();
        }

        @Override
        protected Response doInBackground(RequestBase... requestBases) {
            RequestRechargeTAE requestRechargeTAE = new RequestRechargeTAE();
            requestRechargeTAE.setContrasena("PASSWORD_PLACEHOLDER");
            requestRechargeTAE.setUsuario("USER_PLACEHOLDER");
            requestRechargeTAE.setNumero(numero);
            requestRechargeTAE.setIsEnturaNumSeri(true);
            requestRechargeTAE.setAmount(new BigDecimal(amount));
            requestRechargeTAE.setIdServicio(idService);
            // Any exception from the connector becomes a failed Response with code "-1" and the
            // exception's message, so onPostExecute shows it as an error.
            try {
                response = baseGBM.gbmConnector(getActivity()).sendRechargeTAE(requestRechargeTAE);
            } catch (Exception e) {
                e.printStackTrace();
                response = new Response();
                response.setSuccess(false);
                response.setError(new com.prisatec.util.response.Error("-1",e.getMessage()));
            }
            return response;
        }

        @Override
        protected void onPostExecute(Response response) {
            if(dialog.isShowing()){
                dialog.dismiss();
            }
            // On success, the response content is parsed as ResponseServiceRechargeTAE JSON to
            // take the authorization number, and only then is the transfer started. A failed
            // recharge never reaches the transfer.
            if(response.isSuccess()){
                numeroAutorizacion = ((ResponseServiceRechargeTAE) new ResponseServiceRechargeTAE().fromJSON(
                        response.getContentResponseBase(), ResponseServiceRechargeTAE.class)).getNumeroAutorizacion();
                new TransferCardToCardTask().execute(buildParametersCardToCard());
            } else{
                auxiliar.messageErr(response.getError().getMessage());
            }
        }
    }

    /**
     * Writes into the activity's own parameters map and returns that same map, so earlier keys in
     * it stay present. With company text "ABC" and amount "50", P_CONCEPT becomes "Recarga ABC $
     * 50", while P_AMOUNT keeps the raw string "50".
     */
    private Map<String, String> buildParametersCardToCard() {
        // The transaction sequence number and the card synonym are read from SettingsDataBase for
        // the current activity.
        baseGBM.parameters.put("P_TRANSACTION_SECUENCE", SettingsDataBase.getSecuenceNumber(getActivity()));
        baseGBM.parameters.put("P_CARD_NUMBER", SettingsDataBase.getCardSynonymous(getActivity()));
        baseGBM.parameters.put("P_DESTINATION_CARD", "+5490000000000");
        baseGBM.parameters.put("P_CONCEPT", "Recarga " + companyName.getText().toString() + " $ " + new BigDecimal(amount));
        baseGBM.parameters.put("P_AMOUNT", amount);
        return baseGBM.parameters;
    }

    @SuppressLint("StaticFieldLeak")
    private class TransferCardToCardTask extends AsyncTask<Map<String, String>, Void, Response> {

        private final ProgressDialog dialog = new ProgressDialog(getActivity());

        @Override
        protected void onPreExecute() {
            // Registered from onPreExecute on the main thread, replacing the finished recharge
            // task as the one onDestroyView will cancel.
            transferTask = this;
            dialog.setMessage(getResources().getString(R.string.dlg_transfer_card_to_card));
            dialog.setCancelable(false);
            dialog.show();
        }

        @Override
        protected com.prisatec.util.response.Response doInBackground(final Map<String, String>... params) {
            try {
                response = ((BaseGBM) getActivity()).gbmConnector(getActivity()).cardToCard(params[0]);
            } catch (Exception e) {
                e.printStackTrace();
                response = new com.prisatec.util.response.Response();
                response.setSuccess(false);
                response.setError(new com.prisatec.util.response.Error("-1",e.getMessage()));
            }
            return response;
        }

        @Override
        protected void onPostExecute(Response result) {
            if (dialog != null && dialog.isShowing()) {
                dialog.dismiss();
            }

            // Only here do both calls count as done, and the authorization number stored by the
            // recharge step is passed on.
            if (result.isSuccess()) {
                initFragmentOperationSucefull("OPERATION_RECHARGE", numeroAutorizacion);
            } else {
                ((BaseGBM)getActivity()).auxiliar.messageErr(result.getError().getMessage());
            }
        }

    }
    /**
     * Decodes the Base64 logo into a Bitmap. A decoding exception, such as from malformed Base64,
     * switches to the embedded Base64 image below. If the bytes decode but are not an image,
     * BitmapFactory returns null without throwing, and null is returned.
     */
    private Bitmap setImageFromBase64(String base) {
        try {
            byte[] decodedString = Base64.decode(base, Base64.DEFAULT);
            Bitmap decodedByte = BitmapFactory.decodeByteArray(decodedString, 0, decodedString.length);
            return decodedByte;
        } catch (Exception e) {
            base = "iVBORw0KGgoAAAANSUhEUgAAASgAAACqCAMAAAAp1iJMAAAAMFBMVEX////MzMzJycnV1dXNzc36+vr39/f09PTS0tLj4+Pu7u7X19fb29vW1tbg4ODp6emUaOh9AAAH9klEQVR4nO2d64KjIAyFRxRR68j7v+3WKZcEA7WtXRua7+fsbEdPySGEiD8/giAIgiAIgiAIgiAIgiAIgiAIgiAIgnAmWvfGmL7XZ1/Ix6KNXS5D1zWOrhvmcTIiGKS3c9copZqE9SfDMolYf5hxaDYSYbWGsT/7Ks9Gj8N2IFFiDfabx5WZ96jktZrN2dd7EtOwWyWn1TCdfc0nYEiZFECkutL/pjqs0rTzaCfzx2THuSXkUsNX+fqiUpWGkcoC9LRszF7N//96T8J06N5VM5cCSk9zk/z+l8QfGk5KXXbctm3RuPqKQaWhiatm2Wk5PRpWqqs+VZjgwOjGB7JIvSCp7Puu8ROwMIKWB5Ptq1RAqeU9V/gZAHtS8xPzvAFZhbocf32fwhxuU3VPzly2i0q1x17d53CJOs1PL3E1+JThyKv7HOIdNi858RiNqkqlYty9OrebEH41Rl/wcTW8XFmKuVh9qWfIC46ZrMLsV1uWMB09BEIg15V59t3hoRItr6bVzPCGJDFMoq973scQjPzQ6Xw4fJSeTTCo7tDvXod4rsWmwld/sJuY93wBp+ED784X34+/Q8JlLEvrc446gs/42TX6ysgRh6qth5vvdFR8XQqY/qcqLFG9TFSxlgpMXt+TSbRmgVHFM+U9X/Pcb2njLl2yA9DmZ7oaVDz72dYQJDZVcGWosbK6rsfT52v8W9yHV4ptu6Lu+lEZUeRIY6xhSUzpUVEclCe1GHcAdCboqhtRMhBLh6q8I5ZMp1nsN3qQ7lCSp39SfXxEqpAicuzecgaglmf/TzYWXhPJ/pGj6H45b5anrl61nLBW6rZeE0vzt3CD7wK1jCm7FdIX0oOlGhLVp4DojPHrN/R9x8RYmpAkJAlw9GW4JKiXZ7jLsY8/XV6IhWdy+0wYDNu0jDZ1JpdTZOdvY6929o9Va1tWnYvylSpGfyXXes0nk3cBhpkDA2GJjfqIUNCRD/iE++GwzXeDhMIOOM+7vO4dDyheFudbvnEX9bv8Ft5hjV98rFfw8t1ZkalIuLaf3cm2XydX7pbvS3NVLwU9zOSfT2vlEOQcIM7yswbl6Py13vB0J5U2KZyblvRzNRdnkSTVpQ6fJlYe3QrmqFNN9K+fleCNXwTAz6PmFbQVm6jb60EI5O2TaseEcFnu5alD7ZtbVb+h8GoqFcn+LZ6nFTXp4zla3MIsNwYmrt4nNbJ6ZoYVy/cIsN2O0Cwe8AvO7JjHM9IilSrqFc4UFLJTzQ5b9Gi4LTAwWdKqGMOuTOijqP+8zPkUKxTI/8GkUth348AFw9Uve1S0dfFgoX5vnuNrrydwmWRJHV2+zrk5nCVgoQ6UiTNghFEqe7JBxdU3sUHybUDtd3RBzHxaK/mM82CcUXhIv+J+iq28f1P4+oVDA9HhZ04FiVbL2o0OPs1DZWS/eMyrCJa4eIxN3UNXjUX6hel+oZFJPXR3kWzC5QP9n4ixUOeEEbNLE1NWpVTSZcG6KqRwoLmFIoSwIM/x7hKtjoVhX7twqjVgUZ0LPguTprqtjoXxJ54238z7cxW/LLCnezK+ODJOnvKuvdWKyzMKyeuB329LCHSGU12DIhJmTCtVGqcId020YuhRMhZ6/v7+5C3blJcWqCxxu8FM16011cluSFCp48M2T4bImcXWwsQw/ldzHYIPPD1Ahm64EBGF8r9NAJ0+5JtCRcRr1E6Y95LB0cSnOVqa9NayA6nfi6lQTqN8AZZkdxN4JePmZKhwYJ70dR4uHRrZdyOF7qHnuLdDOkdkruLeatUkTaCKkSiKYGVTvRG5T5W5OXWoCZd9y53dQwE1l9+lof9FzrisPRiv3RrIwGYHYy++SU8dGmEaBZU3i6iHS/M4Cz33iFd9mDky20E6w3RC/hVu2K8+fhMM+8kLsgfym2HeB+zSigWe78v6GWwXt02EVE8fKnV4e1Y5Tr7U2FnWUweRp4+rj5o/wIzxIHkbK3X66zHGl+V5r5f8G48gLzx3G2NnfzrpR8JJxdQfXbPNGePLaD6nnhcKuvt2+4rkgDrhVWDCQQmvYDqXgxnKyfcXZylfC09Fu4iO3xx+Qqss0gbJdvgR8du4sZPNI6MNSQVePP+Y+oOITVt5Dsi10+6UCrh5OM2HuUCvha7/Zi37kkZecVN7VfX2FavpnRzjTwAWfnh945IXWKQgV+hZZ51Ae/8B98Nt+nNsX+A1H24RP5pyUA95+LBLXEnBKuKFjWwPiQVsVOPmN5S1ffRiolQTeir+nI9OdeBjgcZ95OvF4ycO6A2IJgelmHk08sPQgpeKBpdUY1I1w8NEBRwX/gLhj2m5QIBYmu5djJT50VZORe0Bd8sVoAcd08+zzuQM42v6lcWDjWoZ3VTMLUKp9OvxAxbzO8bQCH/950oTBzl69OiGfUsMTK78eSF2jj0fgw3cPvxkGv0CHfe23THLc5ANSaXxQQhUVqBIat/rmDzHF9PjNVW0lhZUiyZ74nvfFpq+Nqy4dp0lfRKhaWwjB7YsIn5kGmLJ9tWU3U2L11Kstv2Q43di+LHXtzhjmxU5/b0ud1pelDlSzxvNvvWLKc6/fTQ/a+AoeO/9vlWlzIuy38NArwh9KuqpD290vnT/7Uk+nt0PxoLbrvxXTh29ifcF1Q6i1/mRYqFdifzNmuiYE6zmAN7pumEdrRKQcuv9DBBIEQRAEQRAEQRAEQRAEQRAEQRAEQRBO5h/PeDqp5v0IyQAAAABJRU5ErkJggg==";
            byte[] decodedString = Base64.decode(base, Base64.DEFAULT);
            Bitmap decodedByte = BitmapFactory.decodeByteArray(decodedString, 0, decodedString.length);
            return decodedByte;
        }
    }

    /**
     * Replaces the content of frm_down with OperationComplete, passing the operation type and
     * authorization number as arguments. Adding it to the back stack lets back return to this
     * screen.
     */
    private void initFragmentOperationSucefull(String typeOperation, String numAutorizacion) {
        FragmentManager fragmentManager = getFragmentManager();
        FragmentTransaction transaction = fragmentManager.beginTransaction();
        Bundle bundle = new Bundle();
        bundle.putString("TYPE_OPERATION_POS", typeOperation);
        bundle.putString("AUTHORIZATION_NUMBER", numAutorizacion);
        OperationComplete fragment = new OperationComplete();
        fragment.setArguments(bundle);
        transaction.replace(R.id.frm_down, fragment, "Detail Content UP").addToBackStack(null);
        transaction.commit();
    }
}
