/*
 * Shows the stored available balance in a header panel and lets the host change its titles,
 * balance visibility and height. onCreateView reads the balance from SettingsDataBase, writes it
 * with a "$ " prefix and sets the panel to 300 px. configurationHeader later switches between a
 * 180 px header with only titles and a 280 px header that also shows the balance. It works on
 * views bound in onCreateView, so it can only be called after the view has been created.
 */
package mx.solvaria.walletuilib.module.fragments;

import android.content.Context;
import android.os.Bundle;
import android.support.constraint.ConstraintLayout;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import mx.solvaria.walletuilib.R;
import mx.solvaria.walletuilib.module.util.SettingsDataBase;

/**
 * A {@link Fragment} subclass.
 */
public class Balance extends Fragment {

    private String balance;
    private static final String TAG = "Balance";
    private TextView tvBalance;
    private TextView tv_title_1;
    private TextView tv_title_2;
    private ConstraintLayout frm_balance;

    public Balance() {
        // Required empty public constructor
    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.fragment_balance, container, false);
        frm_balance=view.findViewById(R.id.frm_balance);
        // The balance TextView has the id tvSaldo in the layout, not a name matching the field.
        tvBalance=view.findViewById(R.id.tvSaldo);
        tv_title_1 = view.findViewById(R.id.tv_title_1);
        tv_title_2 = view.findViewById(R.id.tv_title_2);

    /*Asignar saldo y formatearlo */
        balance= String.valueOf(SettingsDataBase.getBalanceTransactions(getActivity()).getAvailableConsumptions());
        tvBalance.setText("$ "+balance);

        tvBalance.setVisibility(View.VISIBLE);
        // Layout heights are in pixels; 300 is the starting size, separate from the 180 and 280
        // that configurationHeader sets.
        frm_balance.getLayoutParams().height=300;

        if (getArguments() != null) {
            // Any non-null TYPE_OPERATION value, whatever its content, switches the first title to
            // the services-payment text.
            if(getArguments().getString("TYPE_OPERATION")!=null){
                tv_title_1.setText("Pago de Servicios");
            }

        }
        return  view;
    }

    /**
     * statusTransfer is unboxed, so it must not be null. False hides the balance and shrinks the
     * panel; true shows it with a taller panel. Both branches set the same two titles.
     */
    public void configurationHeader(String title, String secondTitle, Boolean statusTransfer){
        if(!statusTransfer){
            tvBalance.setVisibility(View.GONE);
            tv_title_1.setText(title);
            tv_title_2.setText(secondTitle);
            frm_balance.getLayoutParams().height=180;
        }else {
            tvBalance.setVisibility(View.VISIBLE);
            tv_title_1.setText(title);
            tv_title_2.setText(secondTitle);
            frm_balance.getLayoutParams().height=280;
        }

    }


    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
    }

    @Override
    public void onDetach() {
        super.onDetach();
    }
}
