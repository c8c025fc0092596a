/*
 * Lets the user choose a recharge company, an amount and a phone number, then opens the
 * confirmation screen with those choices. On view creation it reads the service list held
 * statically by ChooseService and shows one button per company that has services in the "RECARGAS"
 * category. Tapping a company fills a second list with the costs of that company's recharge
 * services. Tapping an amount records it together with the service id that sells it. The continue
 * button runs validate, which also reads the typed area code and phone, and only on success passes
 * the six values to ConfirmOperationRecharge.
 */
package mx.solvaria.walletuilib.module.fragments.rechargeTAE;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.evtavia.ResponseListServicesAvailableResponse;
import com.evtavia.Service;

import java.util.ArrayList;
import java.util.Map;
import java.util.TreeMap;

import mx.solvaria.walletuilib.R;
import mx.solvaria.walletuilib.module.activitys.BaseGBM;
import mx.solvaria.walletuilib.module.fragments.Balance;
import mx.solvaria.walletuilib.module.fragments.services.ChooseService;
import mx.solvaria.walletuilib.module.fragments.services.Company;
import mx.solvaria.walletuilib.module.util.Auxiliar;

public class MainRechargeTAE extends Fragment implements CustomAdapterCompany.OnItemClickListener, AdapterAmountTAE.OnSelectedButtonListener, BaseGBM.OnBackPressedListener,BaseGBM.OnActivityResultListener {

    private static final String TAG = "MainRechargeTAE";
    private RecyclerView recyclerView;
    private RecyclerView recyclerAmountTAE;
    private ArrayList<Company> companies;
    private CustomAdapterCompany adapterCompany;
    private BaseGBM baseGBM;
    private Button btn_continue;
    private ImageView im_flag_country;
    private ImageButton btnContact;
    private String phone = "";
    private String imageString = "";
    private String code_area = "";
    private Auxiliar auxiliar;
    private String amount = "";
    private ArrayList<AmountTAE> amountTAE;
    private AdapterAmountTAE adapterAmountTAE;
    private EditText numeroTelefono;
    private TextView tvCountry;
    private String nameCompany="";

    private EditText et_code;
    private String idService="";
    private Balance balance = new Balance();

    /**
     * Maps service id to cost for the company last tapped. onItemClick fills it and fillButtons
     * and onSelected read it, so it stays null until a company has been tapped.
     */
    Map<String, String> unsortCostoMap;

    public MainRechargeTAE() {
        // Required empty public constructor
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_main_recharge_tae, container, false);

        recyclerView = view.findViewById(R.id.recycler);
        recyclerAmountTAE = view.findViewById(R.id.recyclerAmount);
        btn_continue = view.findViewById(R.id.btn_continue_tae);
        numeroTelefono = view.findViewById(R.id.et_phone);
        btnContact = view.findViewById(R.id.btn_contacts);
        tvCountry = view.findViewById(R.id.tvCountry);
        im_flag_country = view.findViewById(R.id.im_flag);
        et_code = view.findViewById(R.id.code_area);
        // The cast fails unless the host activity is a BaseGBM. Registering here sends later back
        // presses and picked contacts to this fragment.
        baseGBM = (BaseGBM) getActivity();
        baseGBM.setOnBackPressedListener(this);
        baseGBM.setOnActivityResult(this);
        baseGBM.setTextTitle(getString(R.string.sale_recharge));
        // Must exist before buildRecyclerView runs, because its error branch shows the message
        // through auxiliar.
        auxiliar = new Auxiliar(getActivity());
        buildRecyclerView(ChooseService.responseListServicesAvailableResponse);
        events();

        return view;
    }

    private void events() {
        btn_continue.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Navigation happens only when every field and selection passes. validate also
                // stores the typed area code and phone that initChargeTAE sends.
                if(validate()){
                    initChargeTAE();
                }
            }
        });

        btnContact.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                ((BaseGBM) getActivity()).launchContactPicker(view);
            }
        });
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        baseGBM.visibleMenuBack(true);
        // Clearing the company name means validate rejects the form until a company is tapped
        // again. amount and idService are left as they were.
        nameCompany="";


    }

    private void initChargeTAE(){
        // Replaces the frm_down container and adds the change to the back stack, so a back press
        // returns to this screen.
        FragmentTransaction fragmentManager = getFragmentManager().beginTransaction();
        Bundle parameter = new Bundle();
        parameter.putString("COMPANY_NAME",nameCompany);
        parameter.putString("AMOUNT_RECHARGE_TAE",amount);
        parameter.putString("ID_SERVICE",idService);
        parameter.putString("PHONE_TO_RECHARGE",phone);
        parameter.putString("CODE_AREA",code_area);
        parameter.putString("IMAGE",imageString);
        ConfirmOperationRecharge confirmOperationRecharge = new ConfirmOperationRecharge();
        confirmOperationRecharge.setArguments(parameter);
        fragmentManager.replace(R.id.frm_down, confirmOperationRecharge, "Detail Content DOWN").addToBackStack(null);
        fragmentManager.commit();
    }

    /**
     * Checks run in a fixed order and stop at the first failure: an area code of at least 3
     * characters, a phone of at least 8, then a chosen company, amount and service id. For
     * example, area code "55" fails at once with an error on that field. "555" with phone
     * "1234567" fails on the phone instead.
     */
    private Boolean validate() {
        code_area = et_code.getText().toString();
        phone = numeroTelefono.getText().toString();
        if(!code_area.matches("") && code_area.length() >= 3) {
            et_code.setError(null);

            if (!phone.matches("") && phone.length() >= 8) {
                numeroTelefono.setError(null);
                if(!nameCompany.equals("") && nameCompany != null){
                    if(!amount.equals("") && amount != null) {
                        if (!idService.equals("") && idService != null) {
                            return true;
                        } else {
                            auxiliar.messageErr(getString(R.string.msg_error_ID));
                            return false;
                        }
                    }else {
                        auxiliar.messageErr(getString(R.string.msg_error_seleccione_monto));
                        return false;
                    }
                }else{
                    auxiliar.messageErr(getString(R.string.msg_error_seleccione_compañia_monto));
                    return false;
                }
            } else {
                numeroTelefono.setError(getString(R.string.msg_error_numero_invalido));
                numeroTelefono.requestFocus();
                return false;
            }
        }else{
            et_code.setError("Ingrese código de área");
            et_code.requestFocus();
            return false;
        }
    }


    /**
     * Builds the company list from the available recharge services.
     **/

    private void buildRecyclerView(ResponseListServicesAvailableResponse responseListServicesAvailableResponse) {
        // A TreeMap keyed by company name keeps one entry per company, sorted by name. When a
        // company has several recharge services, the image of the last one in the list wins.
        Map<String, String> filterMap = new TreeMap<>();
        if (responseListServicesAvailableResponse != null) {
            for (Service service : responseListServicesAvailableResponse.getListServicesAvailable().getcServicio()) {
                if (service.getCategoria().equals("RECARGAS")) {
                    filterMap.put(service.getCompania(), service.getImage64());
                }
            }
            companies = new ArrayList<>();
            for (Map.Entry<String, String> entry : filterMap.entrySet()) {
                companies.add(new Company(entry.getKey(), entry.getValue()));
            }
            adapterCompany = new CustomAdapterCompany(getActivity(), companies, this);
            recyclerView.setAdapter(adapterCompany);
            recyclerView.setLayoutManager(new LinearLayoutManager(getActivity(), LinearLayoutManager.HORIZONTAL, false));
        } else {
            // When no service list is loaded, no company list is built and only an error message
            // is shown.
            auxiliar.messageErr(getString(R.string.msg_error_no_servicio));
        }
    }

    /**
     * List amount TAE
     *
     **/


    @Override
    public void onItemClick(Company company) {
        Log.d("TAG","==onItemClick()==");
        nameCompany = company.getName();
        // Rebuilt on every tap so that costs from a previously chosen company do not remain. Keys
        // are service ids, so two services with the same cost stay as separate entries.
        unsortCostoMap = new TreeMap<>();
        for (Service service : ChooseService.responseListServicesAvailableResponse.getListServicesAvailable().getcServicio()) {
            if (service.getCompania().equals(company.getName()) && service.getCategoria().equals("RECARGAS")) {
                unsortCostoMap.put(service.getIdServcio(), service.getCosto().toString());
                // Both values are overwritten on each match, so after the loop they come from the
                // company's last recharge service in list order. onSelected later replaces
                // idService with the id that matches the chosen amount.
                idService = service.getIdServcio();
                imageString = service.getImage64();
            }
        }

        fillButtons();

    }

    public void fillButtons() {
        Log.d("TAG","== fillButtons()==");
        // Clearing amount forces a new amount choice after each company change, since validate
        // rejects an empty amount.
        amount = "";
        amountTAE = new ArrayList<>();
        // Buttons follow the TreeMap's string order of service ids, not cost order. For example,
        // ids "12" and "3" put the cost of "12" first.
        for (Map.Entry<String, String> entry : unsortCostoMap.entrySet()) {
            amountTAE.add(new AmountTAE(entry.getValue()));
        }
        adapterAmountTAE = new AdapterAmountTAE(getActivity(),  amountTAE, this);
        recyclerAmountTAE.setAdapter(adapterAmountTAE);
        recyclerAmountTAE.setLayoutManager(new LinearLayoutManager(getActivity(), LinearLayoutManager.HORIZONTAL, false));
    }

    @Override
    public void onSelected(Button button, String amount) {
        this.amount = amount;
        // The service of the company that sells this amount
        for (Map.Entry<String, String> entry : unsortCostoMap.entrySet()) {
            // Each match overwrites idService, so when several services share the chosen cost, the
            // id that sorts last wins. For ids "10" and "20" that both cost "50", "20" is kept.
            if (entry.getValue().equals(amount)) {
                idService = entry.getKey();
            }
        }
        Log.d("TAG","AMOUNT -> "+amount);
    }

    @Override
    public void doBack() {
        Log.d("TAG","== fillButtons()==");
        getActivity().getSupportFragmentManager().popBackStack();
    }

    @Override
    public void onSelectedContact(String name, String number) {
        // Clearing the field first makes the picked number replace what was typed instead of
        // extending it.
        numeroTelefono.setText("");
        numeroTelefono.append(number);
    }
}
