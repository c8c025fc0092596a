/*
 * Settings screen shown in the lower pane. It wires buttons that open the change-password and
 * session-inactivity screens or show help and about pop-ups, plus a switch for the fingerprint
 * setting. Views are bound in onCreateView. onActivityCreated then loads the host activity, the
 * Balance fragment tagged "Balance UP", a message helper and the stored fingerprint flag, and only
 * after that attaches listeners, so the listeners see those fields filled. After each tap the
 * fingerprint switch state is written back through SettingsDataBase, once FingerUtil has had a
 * chance to reject it.
 */
package mx.solvaria.walletuilib.module.fragments.settings;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.text.Html;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.Switch;
import android.widget.TextView;


import mx.solvaria.walletuilib.R;
import mx.solvaria.walletuilib.module.activitys.BaseGBM;
import mx.solvaria.walletuilib.module.fragments.Balance;
import mx.solvaria.walletuilib.module.util.Auxiliar;
import mx.solvaria.walletuilib.module.util.FingerUtil;
import mx.solvaria.walletuilib.module.util.SettingsDataBase;

public class GeneralSettings extends Fragment implements BaseGBM.OnBackPressedListener {


    private static final String TAG = "GeneralSettings";
    private View v;
    private Switch sw_notifications;
    private Switch sw_fingerprint;
    private Button btn_change_password;
    private Button btn_close_session;
    private Button btn_help;
    private Button btn_about;
    private String popupTitle;
    private Dialog dialogAct;
    private LayoutInflater inflater;
    Auxiliar auxiliar;
    /**
     * Initial instances only: initParametersSettings replaces both with the live activity and the
     * tagged Balance fragment before any listener runs.
     */
    Balance balance = new Balance();
    BaseGBM baseGBM = new BaseGBM();

    /**
     * Stored fingerprint setting; it stays false until initParametersSettings loads it in
     * onActivityCreated.
     */
    boolean flagFinger;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle bundle = this.getArguments();
    }
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View v = inflater.inflate(R.layout.fragment_general_settings, container, false);
        sw_notifications= (Switch)v.findViewById(R.id.sw_notifications);
        sw_fingerprint = (Switch) v.findViewById(R.id.sw_fingerprint);
        btn_change_password = (Button)v.findViewById(R.id.btn_change_password);
        btn_close_session = (Button)v.findViewById(R.id.btn_close_session);
        btn_help = (Button)v.findViewById(R.id.btn_help);
        btn_about = (Button)v.findViewById(R.id.btn_about);
        // Runs before onActivityCreated loads flagFinger, so on first creation this applies the
        // default false. setControlParameters sets the switch again once the stored value is
        // known.
        sw_fingerprint.setChecked(flagFinger);
        ((BaseGBM)getActivity()).setOnBackPressedListener(this);
        ((BaseGBM)getActivity()).visibleMenuBack(false);
        return v;
    }

    private void initParametersSettings(){
        Log.d(TAG,"== initParametersSettings() ==");
        baseGBM = (BaseGBM) getActivity();
        // Relies on MainSettings having committed a Balance under the tag "Balance UP" in this
        // same FragmentManager. A null result here would make setControlParameters fail when it
        // sets the header.
        balance = (Balance) getFragmentManager().findFragmentByTag("Balance UP");
        auxiliar = new Auxiliar(getActivity());
        flagFinger = SettingsDataBase.getFlagFinger(baseGBM);
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        Log.d(TAG,"== onActivityCreated() ==");
        super.onActivityCreated(savedInstanceState);
        // The order matters: setControlParameters uses balance, auxiliar and flagFinger, which the
        // previous call fills.
        initParametersSettings();
        setControlParameters();
    }

    private void setControlParameters(){
        Log.d(TAG,"== setControlParameters() ==");
        balance.configurationHeader(getResources().getString(R.string.configuration),"", false);

        btn_change_password.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                ChangePassword changePassword = new ChangePassword();
                initNextFragment(changePassword);
            }
        });

        btn_close_session.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                SessionInactivity sessionInactivity = new SessionInactivity();
                initNextFragment(sessionInactivity);
            }
        });

        btn_help.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showPopupHelp();
            }
        });

        btn_about.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showPopupAbout();
            }
        });
        sw_fingerprint.setChecked(flagFinger);
        // Uses an OnClickListener rather than OnCheckedChangeListener, so the setChecked calls
        // made by code do not trigger validation again; only user taps do.
        sw_fingerprint.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                validateFinger();
            }
        });
    }

    private void validateFinger(){
        Log.d(TAG,"== validateFinger() ==");
        Log.d(TAG,"flagFinger ==>" + flagFinger);

        // The fingerprint APIs exist only from API 23 (Android 6.0), so on older devices the
        // switch always ends up off.
        if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            String msg = FingerUtil.getFingerprintManager(baseGBM);

            // A non-empty message from FingerUtil means the switch is forced off and the message
            // is shown. Example: the user turns the switch on and FingerUtil returns a message, so
            // false is saved. With an empty message, the user's true is saved.
            if(!msg.equals("")){
                sw_fingerprint.setChecked(false);
                auxiliar.messageErr(msg);
            }
        }else{
            sw_fingerprint.setChecked(false);
            auxiliar.messageErr(getResources().getString(R.string.device_not_compatible));
        }
        // Saves whatever the switch shows after the checks, so the stored flag is true only when
        // the user turned it on and no check turned it back off.
        SettingsDataBase.saveFlagFinger(baseGBM, sw_fingerprint.isChecked());
    }

    //Abrir popup funciones ayuda
    private void showPopupHelp() {
        AlertDialog.Builder builderSingle = new AlertDialog.Builder(getActivity());
        LayoutInflater layoutInflaterAndroid = LayoutInflater.from(getActivity());
        builderSingle.setTitle(Html.fromHtml("<b>Help</b>") );
        // Inflated with a null parent because AlertDialog supplies the container through setView.
        View viewPopup = layoutInflaterAndroid.inflate(R.layout.popup_help_app, null);
        Button btnAcept = (Button)viewPopup.findViewById(R.id.btn_acept_help);
        btnAcept.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // dialogAct is shared by both pop-ups and is assigned before show, so this click
                // dismisses the dialog that is currently open.
                dialogAct.dismiss();
            }
        });
        builderSingle.setView(viewPopup);
        dialogAct = builderSingle.create();
        dialogAct.show();
    }
    //Abrir popup funciones About
    private void showPopupAbout(){

        AlertDialog.Builder builderSingle = new AlertDialog.Builder(getActivity());
        LayoutInflater layoutInflaterAndroid = LayoutInflater.from(getActivity());
        builderSingle.setTitle(Html.fromHtml("<b>About</b>") );
        View viewPopup = layoutInflaterAndroid.inflate(R.layout.popup_info_app, null);
        Button btnAcept = (Button)viewPopup.findViewById(R.id.btn_acept_info);
        TextView tvVersionApp = (TextView)viewPopup.findViewById(R.id.tv_version_app);
        // getVersionName can return null, and string concatenation then shows the text "null".
        tvVersionApp.setText("Version: " + getVersionName());
        btnAcept.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialogAct.dismiss();
            }
        });
        builderSingle.setView(viewPopup);
        dialogAct = builderSingle.create();
        dialogAct.show();
    }

    public String getVersionName() {
        String versionName = null;
        try {
            String packageName = getActivity().getPackageName();
            // Flags 0 requests only basic package info; versionName comes from the app's manifest.
            PackageInfo packageInfo = getActivity().getPackageManager().getPackageInfo(packageName, 0);
            versionName = packageInfo.versionName;

        } catch (PackageManager.NameNotFoundException e) {

        }

        return versionName;
    }
    /**
     * Swaps the lower pane for the given screen and records the change on the back stack, so back
     * returns to these settings. Every screen opened this way gets an empty arguments bundle and
     * the same tag.
     */
    private void initNextFragment(Fragment fragmentNext){
        Log.d(TAG,"== initConfirmBlock() ==");
        FragmentTransaction fm = getFragmentManager().beginTransaction();
        Bundle bundle = new Bundle();
        fragmentNext.setArguments(bundle);
        fm.replace(R.id.frm_down,fragmentNext,"Fragment One").addToBackStack(null);
        fm.commit();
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
    public void doBack() {
        Log.d(TAG,"== doBack() ==");

    }
}
