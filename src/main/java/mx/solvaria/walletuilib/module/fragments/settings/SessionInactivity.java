/*
 * Lets the user pick one of four session inactivity timeouts (5, 10, 15 or 20 minutes) with
 * switches, or turn the timeout off, and stores the choice through SettingsDataBase as
 * milliseconds plus an on/off flag. onCreateView binds the switches, sets the title on the Balance
 * header, then reads the stored time, shows it on the switches and attaches click listeners, in
 * that order. Every save, including the one made when an enabled setting is reloaded, restarts the
 * user session on the WalletLib application.
 */
package mx.solvaria.walletuilib.module.fragments.settings;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Switch;

import java.util.ArrayList;

import mx.solvaria.walletuilib.R;
import mx.solvaria.walletuilib.module.activitys.BaseGBM;
import mx.solvaria.walletuilib.module.activitys.WalletLib;
import mx.solvaria.walletuilib.module.fragments.Balance;
import mx.solvaria.walletuilib.module.util.SettingsDataBase;

public class SessionInactivity extends Fragment implements BaseGBM.OnBackPressedListener {

    /**
     * One switch per timeout; after a tap is handled, makeUpSwitches leaves only the chosen one
     * checked.
     */
    private Switch sw_five;
    private Switch sw_ten;
    private Switch sw_fifteen;
    private Switch sw_twenty;

    private String TAG = SessionInactivity.class.getSimpleName();

    private ArrayList<Switch> switches = new ArrayList<>();
    private String[] minutsArray;

    /**
     * Stored timeout as a string of milliseconds, read in getConfiguration and turned back into
     * minutes in makeUp.
     */
    private String time;
    /**
     * Whole minutes derived from time; for example a stored "900000" gives 15.
     */
    private int minuts = 0;

    private String itemString;

    public SessionInactivity() { }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getArguments();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.fragment_session_inactivity, container, false);

        sw_five = (Switch)view.findViewById(R.id.sw_five);
        sw_ten = (Switch)view.findViewById(R.id.sw_ten);
        sw_fifteen = (Switch)view.findViewById(R.id.sw_fifteen);
        sw_twenty= (Switch)view.findViewById(R.id.sw_twenty);

        ((BaseGBM)getActivity()).setOnBackPressedListener(this);
        ((BaseGBM)getActivity()).visibleMenuBack(true);

        // It reuses the Balance header for this screen's title.
        Balance hf = (Balance) getFragmentManager().findFragmentByTag("Balance UP");
        // The lookup depends on a fragment tagged "Balance UP" already being in the fragment
        // manager; the title is the session_closed string with an empty second argument.
        hf.configurationHeader(getResources().getString(R.string.session_closed), "", false);

        // getConfiguration has to run before makeUp, because makeUp parses the time that it loads.
        getConfiguration();

        makeUp();

        setControlParameters();

        return view;
    }

    private void getConfiguration() {
        Log.d(TAG, "== getConfiguration() ==");

        time = SettingsDataBase.getTimeInactivity(getActivity());

        switches.add(sw_five);
        switches.add(sw_ten);
        switches.add(sw_fifteen);
        switches.add(sw_twenty);
    }

    private void makeUp(){
        Log.d(TAG, "==makeUp()==");

        // Only an enabled flag restores a switch; when the flag is off, every switch keeps its
        // layout default and nothing is saved.
        if(SettingsDataBase.getB_TimeInactivity(getActivity()).equals("FLAG_INACTIVITY_TRUE")){
            // Integer division by 60000: 600000 ms gives 10, and 650000 also gives 10;
            // makeUpSwitches then saves this value again.
            minuts = Integer.parseInt(time)/60000;
            makeUpSwitches(String.valueOf(minuts));
        }
    }

    /**
     * setChecked calls made in makeUp and makeUpSwitches do not fire these click listeners, which
     * respond only to taps.
     */
    private void setControlParameters(){
        Log.d(TAG, "== setControlParameters() ==");

        sw_five.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // After a tap, isChecked already shows the new state: on means this timeout was
                // picked, off means the user turned the active timeout off, which stores the
                // disabled state.
                if(sw_five.isChecked()){
                    makeUpSwitches("5");
                }else{
                    saveconfig("", false);
                }
            }
        });

        sw_ten.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if(sw_ten.isChecked()){
                    makeUpSwitches("10");
                }else{
                    saveconfig("", false);
                }
            }
        });

        sw_fifteen.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if(sw_fifteen.isChecked()){
                    makeUpSwitches("15");
                }else{
                    saveconfig("", false);
                }
            }
        });

        sw_twenty.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if(sw_twenty.isChecked()){
                    makeUpSwitches("20");
                }else{
                    saveconfig("", false);
                }
            }
        });
    }

    /**
     * Persists either an enabled timeout of mins minutes or the disabled state; mins is parsed
     * only when saveB_time is true, so the empty string passed for the off case is never parsed.
     */
    private void saveconfig(String mins, boolean saveB_time){

        Log.d(TAG, "==saveconfig()==");
        Log.d(TAG, "minuts ==>" + mins);
        Log.d(TAG, "checked ==>" + saveB_time);

        int calculateMS = 60000;

        if(saveB_time){
            // For example, mins "15" becomes 15 * 60000 = 900000.
            calculateMS = Integer.parseInt(mins) * calculateMS; //Calculamos el tiempo en milisegundos para el timer

            SettingsDataBase.saveTimeInactivity(getActivity(), String.valueOf(calculateMS));
            SettingsDataBase.saveB_TimerInactivity(getActivity(), "FLAG_INACTIVITY_TRUE");
        }else{
            SettingsDataBase.saveB_TimerInactivity(getActivity(), "FLAG_INACTIVITY_FALSE");
            SettingsDataBase.saveTimeInactivity(getActivity(), String.valueOf(999999999));
        }
        // The countdown follows the new choice at once.
        ((WalletLib) getActivity().getApplication()).startUserSession();
    }

    /**
     * Checks the switch for the given minutes, unchecks the other three, and then always saves the
     * value as enabled; a value outside 5, 10, 15 and 20 changes no switch but is still saved, so
     * "7" is stored as 420000.
     */
    private void makeUpSwitches(String minuts){
        Log.d(TAG, "==makeUpSwitches()==");
        Log.d(TAG, "minuts ==>" + minuts);

        if(minuts.equals("5")){ //5
            sw_five.setChecked(true);
            sw_ten.setChecked(false);
            sw_fifteen.setChecked(false);
            sw_twenty.setChecked(false);
        }

        if(minuts.equals("10")){ //10
            sw_ten.setChecked(true);
            sw_five.setChecked(false);
            sw_fifteen.setChecked(false);
            sw_twenty.setChecked(false);
        }

        if(minuts.equals("15")){ //15
            sw_fifteen.setChecked(true);
            sw_ten.setChecked(false);
            sw_five.setChecked(false);
            sw_twenty.setChecked(false);
        }

        if(minuts.equals("20")){ //20
            sw_twenty.setChecked(true);
            sw_fifteen.setChecked(false);
            sw_ten.setChecked(false);
            sw_five.setChecked(false);
        }

        saveconfig(minuts, true);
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
        Log.d(TAG, "== doBack() ==");

        // Pops the back stack only when getFragmentManager returns a manager.
        if(getFragmentManager()!=null){
            getFragmentManager().popBackStack();
        }
    }
}
