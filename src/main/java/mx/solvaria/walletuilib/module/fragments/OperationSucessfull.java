/*
 * Shows the result screen after a wallet operation. It reads an operation type key, an
 * authorization number and a folio from the arguments, then fills the two result texts according
 * to that key. It offers two actions. The return button replaces frm_down with the starting screen
 * for that operation type. The mail icon opens a dialog that checks an address and then shows a
 * confirmation message. The caller picks the type (ConfirmBlock passes "OPERATION_CARD"), and both
 * switches must list the same keys so the text and the return target stay in step.
 */
package mx.solvaria.walletuilib.module.fragments;

import android.app.AlertDialog;
import android.content.Context;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.design.widget.TextInputEditText;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.prisatec.util.StringUtils;

import mx.solvaria.walletuilib.R;
import mx.solvaria.walletuilib.module.activitys.BaseGBM;
import mx.solvaria.walletuilib.module.fragments.cards.Permits;
import mx.solvaria.walletuilib.module.fragments.services.ChooseService;
import mx.solvaria.walletuilib.module.fragments.transfer.MainTransf;
import mx.solvaria.walletuilib.module.util.Auxiliar;

public class OperationSucessfull extends Fragment {
    private static final String TAG = OperationSucessfull.class.getSimpleName();
    /**
     * These are filled from the arguments in onCreateView; infoResult holds an operation type key,
     * not display text.
     */
    private String infoResult, codeResult, tracing;
    private Auxiliar auxiliar;
    private TextView tv_info_result, tv_code_result;
    private Button btn_return_to_main;
    private LayoutInflater layoutInflater;
    private PopupWindow popupResend;
    private View viewResend;
    private ImageView im_send_mail;
    /**
     * This is the host activity, cast in onCreateView and used later in onActivityCreated, so the
     * cast must happen first.
     */
    private BaseGBM baseGBM;

    public OperationSucessfull() {
        // Required empty public constructor
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_transfer_sucessfull, container, false);
        layoutInflater = (LayoutInflater) getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        tv_info_result = (TextView) view.findViewById(R.id.tv_info_result);
        tv_code_result = (TextView) view.findViewById(R.id.tv_code_result);
        btn_return_to_main = (Button) view.findViewById(R.id.btn_return_to_main);
        im_send_mail = (ImageView) view.findViewById(R.id.im_email);
        auxiliar = new Auxiliar(getActivity());
        // The host activity must be a BaseGBM; any other host throws ClassCastException here and
        // again in onActivityCreated.
        baseGBM = (BaseGBM) getActivity();
        // The "" defaults only apply to keys missing from a Bundle that is present; with no Bundle
        // the three fields are not assigned.
        if (getArguments() != null) {
            infoResult = getArguments().getString("TYPE_OPERATION_POS", "");
            codeResult = getArguments().getString("AUTHORIZATION_NUMBER", "");
            tracing = getArguments().getString("FOLIO", "");
        }

        // This must run after the arguments are read, because it switches on infoResult.
        setValueParameters();

        im_send_mail.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                sendEmail();
                // sendEmail only builds and shows the dialog, then returns, so the keyboard is
                // hidden as the dialog opens, using this fragment's root view window token.
                InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow(getView().getWindowToken(), 0);
            }
        });

        btn_return_to_main.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Fragment fragment;
                // Recharge, services and provider all return to ChooseService, card returns to
                // Permits, and transfer returns to MainTransf; a key outside these five leaves the
                // button doing nothing.
                switch (infoResult) {
                    case "OPERATION_TRANSFER":
                        fragment = new MainTransf();
                        returnToMain(fragment);
                        break;

                    case "OPERATION_RECHARGE":
                        fragment = new ChooseService();
                        returnToMain(fragment);
                        break;

                    case "OPERATION_CARD":
                        fragment = new Permits();
                        returnToMain(fragment);
                        break;
                    case "OPERATION_SERVICES":
                        fragment = new ChooseService();
                        returnToMain(fragment);
                        break;

                    case "OPERATION_PROVIDER":
                        fragment = new ChooseService();
                        returnToMain(fragment);
                        break;
                }
            }
        });
        return view;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // This hides the host's back menu each time this screen's activity-created callback runs.
        baseGBM.visibleMenuBack(false);
    }

    private void setValueParameters() {
        Log.d(TAG, "== setValueParameters() ==");

        // In every listed case the code text is the R.string.code prefix followed by codeResult.
        switch (infoResult) {
            case "OPERATION_TRANSFER":
                tv_info_result.setText(getResources().getString(R.string.msg_operation_success));
                tv_code_result.setText(getResources().getString(R.string.code) + codeResult);
                break;
            case "OPERATION_RECHARGE":
                tv_info_result.setText(getResources().getString(R.string.msg_operation_success));
                tv_code_result.setText(getResources().getString(R.string.code) + codeResult);
                break;

            case "OPERATION_CARD":
                tv_info_result.setText(getResources().getString(R.string.msg_locked_card_report));
                tv_code_result.setText(getResources().getString(R.string.code) + codeResult);
                break;

            case "OPERATION_SERVICES":
            case "OPERATION_PROVIDER":
                tv_info_result.setText(getResources().getString(R.string.msg_operation_success));
                tv_code_result.setText(getResources().getString(R.string.code) + codeResult);
                break;
        }
    }


    /**
     * Each call replaces frm_down with a fresh instance tagged "Fragment One" and adds it to the
     * back stack, so Back from the returned screen comes back to this result screen.
     */
    private void returnToMain(Fragment fragment) {
        Log.d(TAG, "== successBlockCard() ==");
        FragmentTransaction fragmentTransaction = getFragmentManager().beginTransaction();
        fragmentTransaction.replace(R.id.frm_down, fragment, "Fragment One").addToBackStack(null);
        fragmentTransaction.commit();
    }

    private void sendEmail() {

        Log.d(TAG, "== sendVoucher() ==");
        // The dialog stays open on an invalid address: it shows an error and refocuses the field.
        // A valid address calls sendVoucher and then closes the dialog.
        AlertDialog.Builder mBuilder = new AlertDialog.Builder(getActivity());
        final View mView = getLayoutInflater().inflate(R.layout.confirm_send_mail, null);
        mBuilder.setView(mView);

        // The field is final so the accept listener below can read it after sendEmail returns.
        final
        TextInputEditText
                mail = (TextInputEditText) mView.findViewById(R.id.eti_mail);
        Button btnAccept = (Button) mView.findViewById(R.id.btnAceptar);
        Button btnCancel = (Button) mView.findViewById(R.id.btnVolver);

        final AlertDialog dialog = mBuilder.create();

        btnCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.cancel();
            }
        });

        btnAccept.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                if (!StringUtils.validaMailAddress(mail.getText().toString())) {
                    auxiliar.messageErr(getResources().getString(R.string.error_invalid_email));
                    mail.requestFocus();
                } else {
                    sendVoucher(mail.getText().toString());

                    // This guard avoids dismissing a dialog that is no longer shown.
                    if (dialog.isShowing()) {
                        dialog.dismiss();
                    }

                }
            }
        });

        dialog.show();
    }

    /**
     * This shows the success message through auxiliar.
     */
    private void sendVoucher(String email) {
        auxiliar.messageOK(getResources().getString(R.string.envio_correo_exitoso));
    }

}
