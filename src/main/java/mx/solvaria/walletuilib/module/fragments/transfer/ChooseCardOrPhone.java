/*
 * Shows two images that let the user choose between sending by phone or by card, then opens
 * MainTransf in the frm_down container with that choice. onCreateView binds the images, registers
 * this fragment as the activity's back handler and sets the title from the ORIGIN argument, and
 * only then wires the click listeners. Each choice is written to the static SELECTED_OPTION and is
 * also passed to MainTransf in its arguments.
 */
package mx.solvaria.walletuilib.module.fragments.transfer;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import mx.solvaria.walletuilib.R;
import mx.solvaria.walletuilib.module.activitys.BaseGBM;

public class ChooseCardOrPhone extends Fragment implements BaseGBM.OnBackPressedListener {

    /**
     * Static, so the last tapped option outlives this fragment; it holds "SELECTED_PHONE",
     * "SELECTED_CARD" or its initial empty string.
     */
    public static String SELECTED_OPTION = "";

    private static final String TAG = "ChooseCardOrPhone";

    private ImageView iv_phone;
    private ImageView iv_card;

    private BaseGBM baseGBM;

    public ChooseCardOrPhone() {
        // Required empty public constructor
    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.fragment_choose_card_or_phone, container, false);

        iv_phone = (ImageView) view.findViewById(R.id.ib_choose_phone);
        iv_card = (ImageView) view.findViewById(R.id.ib_choose_card);

        baseGBM = (BaseGBM)getActivity();
        ((BaseGBM)getActivity()).setOnBackPressedListener(this);
        baseGBM.visibleMenuBack(true);

        // ORIGIN "PROVEDORES" and "CardToCard" each set their own title; any other value keeps
        // whatever title the activity already shows.
        if(getArguments()!=null){
            if(getArguments().get("ORIGIN").equals("PROVEDORES")){
                baseGBM.setTextTitle(getString(R.string.title_pay_providers));
            }

            if(getArguments().get("ORIGIN").equals("CardToCard")){
                baseGBM.setTextTitle(getString(R.string.titulo_transferencia_card_to_card));
            }
        }

        eventsReferences();

        return view;
    }

    private void eventsReferences() {

        iv_phone.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                SELECTED_OPTION = "SELECTED_PHONE";
                initFragmentCardToCard("SELECTED_PHONE");
            }
        });

        iv_card.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                SELECTED_OPTION = "SELECTED_CARD";
                initFragmentCardToCard("SELECTED_CARD");

            }
        });
    }

    /**
     * Replaces whatever is in frm_down with a new MainTransf whose SELECTED_OPTION argument is
     * option; adding the transaction to the back stack lets doBack return to this chooser.
     */
    private void initFragmentCardToCard(String option){
        Log.d(TAG, "== initFragmentCardToCard() ==");

        FragmentTransaction transactionFragmentBalance = getFragmentManager().beginTransaction();

        Bundle bundle = new Bundle();
        bundle.putString("SELECTED_OPTION", option);

        MainTransf mainTransf = new MainTransf();
        mainTransf.setArguments(bundle);

        transactionFragmentBalance.replace(R.id.frm_down, mainTransf, "Fragment One").addToBackStack(null);

        transactionFragmentBalance.commit();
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
        if(getFragmentManager()!=null){
            getFragmentManager().popBackStack();
        }
    }
}
