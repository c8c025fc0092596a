/*
 * A menu fragment whose image buttons each swap the R.id.frm_down container to another screen and
 * push that change on the back stack, so Back returns to this menu. The list of available services
 * is kept in a public static field that all instances share. When the field is null at view
 * creation, buildDummy fills it from a raw JSON resource or from an embedded JSON string.
 * Pay-services and phone recharge check through validate that the list exists, while card-to-card
 * and providers open without that check. An inner AsyncTask asks the BaseGBM connector for the
 * list and replaces the static field only when the call succeeds.
 */
package mx.solvaria.walletuilib.module.fragments.services;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.prisatec.util.response.Response;
import com.evtavia.ResponseListServicesAvailableResponse;
import com.evtavia.base.RequestBase;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;

import mx.solvaria.walletuilib.R;
import mx.solvaria.walletuilib.module.activitys.BaseGBM;
import mx.solvaria.walletuilib.module.fragments.providers.ContactsProviders;
import mx.solvaria.walletuilib.module.fragments.rechargeTAE.MainRechargeTAE;
import mx.solvaria.walletuilib.module.fragments.transfer.ChooseCardOrPhone;
import mx.solvaria.walletuilib.module.util.Auxiliar;

public class ChooseService extends Fragment implements BaseGBM.OnBackPressedListener {

    private final static String TAG = "ChooseService";

    /**
     * Static, so a list loaded by one instance is still there for later instances in the same
     * process and keeps buildDummy from running again.
     */
    public static ResponseListServicesAvailableResponse responseListServicesAvailableResponse;

    private ImageView ib_payments_services,ib_provedores;
    private ImageView ib_charge_phone;
    private ImageView ib_charge_SUBE;
    private ImageView ib_card_to_card;

    private Auxiliar auxiliar;
    private Response response;
    private BaseGBM baseGBM;

    /**
     * Sent as the terminal serial number in the list-services request; m_userName is sent as the
     * merchant user.
     */
    private String m_user = "";
    private String m_userName="";


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_choose, container, false);

        ib_payments_services    = (ImageView) view.findViewById(R.id.ib_pay_services);
        ib_charge_phone         = (ImageView) view.findViewById(R.id.ib_charge_phone);
        ib_charge_SUBE          = (ImageView) view.findViewById(R.id.ib_charge_SUBE);
        ib_card_to_card         = (ImageView) view.findViewById(R.id.ib_card_to_card);
        ib_provedores           = (ImageView) view.findViewById(R.id.ib_provedores);

        auxiliar = new Auxiliar(getActivity());
        // Throws ClassCastException if the host is not a BaseGBM; the same cast also registers
        // this fragment as the back-press listener.
        baseGBM = (BaseGBM) getActivity();
        baseGBM.visibleMenuBack(false);
        baseGBM.setTextTitle(getResources().getString(R.string.pagar));
        ((BaseGBM) getActivity()).setOnBackPressedListener(this);

        // The click handlers read the static list only when tapped, so they can be wired before it
        // is loaded. buildDummy sets the field itself, so its return value is not needed here.
        setEventsReferences();
        if (responseListServicesAvailableResponse == null)
            buildDummy();
        return view;
    }


    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        Log.d(TAG, "==onActivityCreated()==");
        // Hides the back menu again once the activity is created, matching the state set in
        // onCreateView.
        baseGBM.visibleMenuBack(false);
    }

    /**
     * Gives each image its target screen. Only pay-services and phone recharge go through
     * validate, so those two stay blocked until the service list exists.
     */
    private void setEventsReferences() {
        ib_payments_services.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(validate())
                    initMainPayments();
            }
        });

        ib_charge_phone.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(validate())
                    initMainRechargeTAE();
            }
        });

        ib_charge_SUBE.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            }
        });

        ib_card_to_card.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                initFragmentChooseCardOrPhone("CardToCard");
            }
        });

        ib_provedores.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                initFragmentProviders();
            }
        });
    }

    /**
     * Replaces the container with ContactsProviders and an empty argument bundle. The back-stack
     * entry uses the same name as the fragment tag, so it can be popped by that name.
     */
    private void initFragmentProviders() {
        Log.d(TAG, "== initFragmentProviders() ==");
        FragmentManager fragmentManager = getFragmentManager();
        FragmentTransaction ft = fragmentManager.beginTransaction();
        Bundle arg = new Bundle();
        ContactsProviders frag_ContactProviders = new ContactsProviders();
        frag_ContactProviders.setArguments(arg);
        ft.replace(R.id.frm_down, frag_ContactProviders, "fragmentContactsProviders").addToBackStack("fragmentContactsProviders");
        ft.commit();
    }


    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
    }

    @Override
    public void onDetach() {
        super.onDetach();
    }

    /**
     * Returns false and shows the no-service error while the shared list is null; any non-null
     * list passes, even an empty one.
     */
    private Boolean validate() {
        if ( responseListServicesAvailableResponse == null ) {
            auxiliar.messageErr(getResources().getString(R.string.msg_error_no_servicio));
            return false;
        }
        return true;
    }
    /**
     * The ORIGIN value is passed under the "ORIGIN" key, for example "CardToCard", and the entry
     * is pushed under the back-stack name "Choose".
     */
    private void initFragmentChooseCardOrPhone(String ORIGIN) {
        Log.d(TAG, "== initFragmentChooseCardOrPhone() ==");
        FragmentManager fragmentManager = getFragmentManager();
        FragmentTransaction ft = fragmentManager.beginTransaction();
        Bundle arg = new Bundle();
        arg.putString("ORIGIN",ORIGIN);
        ChooseCardOrPhone frag_ChooseCardOrPhone = new ChooseCardOrPhone();
        frag_ChooseCardOrPhone.setArguments(arg);
        ft.replace(R.id.frm_down, frag_ChooseCardOrPhone, "FragmentCardOrPhone").addToBackStack("Choose");
        ft.commit();
    }

    private void initMainPayments() {
        Log.d(TAG, "== initMainHome() ==");
        FragmentManager fragmentManager = getFragmentManager();
        FragmentTransaction ft = fragmentManager.beginTransaction();
        Bundle arg = new Bundle();
        MainPayServices MainHome = new MainPayServices();
        MainHome.setArguments(arg);
        // Uses the same tag "Fragment One" as initMainRechargeTAE. The back-stack entry is
        // unnamed, so it can only be popped by position.
        ft.replace(R.id.frm_down, MainHome, "Fragment One").addToBackStack(null);
        ft.commit();
    }

    private void initMainRechargeTAE() {
        Log.d(TAG, "== initMainHome() ==");
        FragmentManager fragmentManager = getFragmentManager();
        FragmentTransaction ft = fragmentManager.beginTransaction();
        Bundle arg = new Bundle();
        MainRechargeTAE mainRechargeTAE = new MainRechargeTAE();
        mainRechargeTAE.setArguments(arg);
        ft.replace(R.id.frm_down, mainRechargeTAE, "Fragment One").addToBackStack(null);
        ft.commit();
    }

    @Override
    public void doBack() {
        Log.d(TAG, "== doBack() ==");
    }

    // Loads the service list from the raw resource, falling back to a built-in list
    private ResponseListServicesAvailableResponse buildDummy()
    {
        // A fresh instance is created only so that fromJSON can be called on it; the parsed object
        // it returns replaces it.
        responseListServicesAvailableResponse = new ResponseListServicesAvailableResponse();

        try
        {
            // Only the first line of the raw resource is read, so the whole JSON must sit on one
            // line. It is parsed first as a Response envelope, and that envelope's content is then
            // parsed as the service list.
            InputStream is = getResources().openRawResource(R.raw.services);
            BufferedReader br = new BufferedReader(new InputStreamReader(is));

            Response res = new Response();
            res = (Response) res.fromJSON(br.readLine());
            if( res != null )
            {
                responseListServicesAvailableResponse = (ResponseListServicesAvailableResponse) responseListServicesAvailableResponse.fromJSON(res.getContentResponseBase(), ResponseListServicesAvailableResponse.class);
            }
            else
            {
                // The embedded JSON holds four services: three in category RECARGAS and one in
                // TELECOMUNICACIONES. Each has longReferencia 10 and tipoReferencia Numeric, and
                // the response is marked valid with codigoRespuesta "000".
                responseListServicesAvailableResponse = (ResponseListServicesAvailableResponse) responseListServicesAvailableResponse.fromJSON(
                        "{\"listServicesAvailable\":{\"cServicio\":[{\"categoria\":\"RECARGAS\",\"comision\":0.00,\"compania\":\"TELCEL\",\"costo\":20.00," +
                                "\"descripcion\":\"TAE 20\",\"estatus\":true,\"idServcio\":\"1020\",\"image64\":\"3wfKHsRAZVvX/Tl9nqXE2uN+Ulc0rMzEeMNhv0BjlmlnrodJbgqh4abspIdTvT9bCC\"," +
                                "\"longReferencia\":10,\"nombreCorto\":\"TELCEL\",\"tipo\":1,\"tipoReferencia\":\"Numeric\"}," +
                                "{\"categoria\":\"RECARGAS\",\"comision\":0.00,\"compania\":\"TELCEL\",\"costo\":10.00," +
                                "\"descripcion\":\"TAE 10\",\"estatus\":true,\"idServcio\":\"1022\",\"image64\":\"3wfKHsRAZVvX/Tl9nqXE2uN+Ulc0rMzEeMNhv0BjlmlnrodJbgqh4abspIdTvT9bCC\"," +
                                "\"longReferencia\":10,\"nombreCorto\":\"TELCEL\",\"tipo\":1,\"tipoReferencia\":\"Numeric\"}," +
                                "{\"categoria\":\"RECARGAS\",\"comision\":0.00,\"compania\":\"TELCEL\",\"costo\":50.00," +
                                "\"descripcion\":\"TAE 50\",\"estatus\":true,\"idServcio\":\"1022\",\"image64\":\"3wfKHsRAZVvX/Tl9nqXE2uN+Ulc0rMzEeMNhv0BjlmlnrodJbgqh4abspIdTvT9bCC\"," +
                                "\"longReferencia\":10,\"nombreCorto\":\"TELCEL\",\"tipo\":1,\"tipoReferencia\":\"Numeric\"}," +
                                "{\"categoria\":\"TELECOMUNICACIONES\",\"comision\":8.00,\"compania\":\"FACTURA IUSACELL\",\"costo\":0.00," +
                                "\"descripcion\":\"FACTURA IUSACELL\",\"estatus\":true,\"idServcio\":\"7031\"," +
                                "\"image64\":\"oq914SKsz0djdjWsV3YJR/P0dZB8Q/QWyr0T0FZAvIFe60qTuwfAn+KjOXlsCaiVUSygXyNUSsRrkCgOxxk90RXeq3et7dsPn/wFxb" +
                                "EESxS4dgwAAAABJRU5ErkJggg\\u003d\\u003d\",\"longReferencia\":10,\"nombreCorto\":\"FIUSACELL\",\"tipo\":2,\"tipoReferencia\":\"Numeric\"}]},\"codigoDescripcion\":\"Servicios obtenidos\"," +
                                "\"codigoRespuesta\":\"000\",\"esValido\":true}\n", ResponseListServicesAvailableResponse.class);
            }

            is.close();
        }
        catch (Exception e)
        {
            e.printStackTrace();
            // Any failure while opening, reading or parsing the resource falls back to the same
            // embedded JSON that is used when the envelope parses to null.
            Log.e("Ficheros", "Error al leer fichero desde recurso raw");

            responseListServicesAvailableResponse = (ResponseListServicesAvailableResponse) responseListServicesAvailableResponse.fromJSON(
                    "{\"listServicesAvailable\":{\"cServicio\":[{\"categoria\":\"RECARGAS\",\"comision\":0.00,\"compania\":\"TELCEL\",\"costo\":20.00," +
                            "\"descripcion\":\"TAE 20\",\"estatus\":true,\"idServcio\":\"1020\",\"image64\":\"3wfKHsRAZVvX/Tl9nqXE2uN+Ulc0rMzEeMNhv0BjlmlnrodJbgqh4abspIdTvT9bCC\",\"longReferencia\":10,\"nombreCorto\":\"TELCEL\",\"tipo\":1,\"tipoReferencia\":\"Numeric\"}," +
                            "{\"categoria\":\"RECARGAS\",\"comision\":0.00,\"compania\":\"TELCEL\",\"costo\":10.00,\"descripcion\":\"TAE 10\",\"estatus\":true,\"idServcio\":\"1022\",\"image64\":\"3wfKHsRAZVvX/Tl9nqXE2uN+Ulc0rMzEeMNhv0BjlmlnrodJbgqh4abspIdTvT9bCC\",\"longReferencia\":10,\"nombreCorto\":\"TELCEL\",\"tipo\":1,\"tipoReferencia\":\"Numeric\"}," +
                            "{\"categoria\":\"RECARGAS\",\"comision\":0.00,\"compania\":\"TELCEL\",\"costo\":50.00,\"descripcion\":\"TAE 50\",\"estatus\":true,\"idServcio\":\"1022\",\"image64\":\"3wfKHsRAZVvX/Tl9nqXE2uN+Ulc0rMzEeMNhv0BjlmlnrodJbgqh4abspIdTvT9bCC\",\"longReferencia\":10,\"nombreCorto\":\"TELCEL\",\"tipo\":1,\"tipoReferencia\":\"Numeric\"}," +
                            "{\"categoria\":\"TELECOMUNICACIONES\",\"comision\":8.00,\"compania\":\"FACTURA IUSACELL\",\"costo\":0.00,\"descripcion\":\"FACTURA IUSACELL\",\"estatus\":true,\"idServcio\":\"7031\",\"image64\":\"oq914SKsz0djdjWsV3YJR/P0dZB8Q/QWyr0T0FZAvIFe60qTuwfAn+KjOXlsCaiVUSygXyNUSsRrkCgOxxk90RXeq3et7dsPn/wFxbEESxS4dgwAAAABJRU5ErkJggg\\u003d\\u003d\",\"longReferencia\":10,\"nombreCorto\":\"FIUSACELL\",\"tipo\":2,\"tipoReferencia\":\"Numeric\"}]},\"codigoDescripcion\":\"Servicios obtenidos\",\"codigoRespuesta\":\"000\",\"esValido\":true}\n", ResponseListServicesAvailableResponse.class);
        }
        Log.d(TAG, "response =>" + responseListServicesAvailableResponse.toJson());
        return responseListServicesAvailableResponse;
    }
    /**
     * Runs in three steps: onPreExecute shows a blocking dialog on the UI thread, doInBackground
     * calls the connector, and onPostExecute dismisses the dialog and stores the list on the UI
     * thread.
     */
    private class ExecuteSearchGetListServices extends AsyncTask<RequestBase, Void, Response> {
        /**
         * Created when the task object is constructed, so the fragment must already be attached to
         * an activity at that moment.
         */
        final ProgressDialog dialog = new ProgressDialog(getActivity());

        @Override
        protected void onPreExecute(){
            Log.d(TAG, "== ExecuteSearchGetListServices.onPreExecute() ==");
            dialog.setMessage(getResources().getString(R.string.msg_get_info));
            dialog.setCancelable(false);
            dialog.setTitle(getResources().getString(R.string.title_important));
            dialog.show();
        }

        @Override
        protected Response doInBackground(RequestBase... params)
        {
            Log.d(TAG, "== ExecuteSearchGetListServices.doInBackground() ==");

            // The request is built from the fragment's fields, with the terminal serial taken from
            // m_user and the merchant user from m_userName.
            RequestBase r = new RequestBase();
            r.setContrasena("YOUR_PASSWORD");
            r.setUsuario("YOUR_USERNAME");
            r.setIsEnturaNumSeri(true);
            r.setNumSerieTerminal(m_user);
            r.setUserComercio(m_userName);

            try
            {
                // Assigns the fragment's response field from the background thread; the same
                // object is returned to onPostExecute.
                response = ((BaseGBM) getActivity()).gbmConnector(getActivity()).getListaServicios(r);
            }
            catch( Exception e)
            {
                e.printStackTrace();
                // Any exception becomes an unsuccessful Response with error code "-1" and the
                // exception's message. The failure then reaches onPostExecute as data instead of
                // ending the background work.
                response = new Response();
                response.setSuccess(false);
                response.setError(new com.prisatec.util.response.Error("-1", e.getMessage()));
            }

            Log.d(TAG, "response =>" + response.toJson());
            return response;
        }

        @Override
        protected void onPostExecute(Response response)
        {
            if (dialog.isShowing()) {
                dialog.dismiss();
            }

            if ( response.isSuccess() == false )
            {
                // Compares the error's message text, not its code, with "01" to show the
                // terminal-not-enabled alert. Any other message goes to messageErr.
                if( response.getError().getMessage().equals("01") )
                {
                    AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
                    builder.setTitle("Entu Comercio");
                    builder.setMessage("Funcionalidad no habilitada para esta terminal.");
                    builder.setCancelable(false);

                    builder.setPositiveButton("ACEPTAR",
                            new DialogInterface.OnClickListener() {
                                // The button only closes the dialog and takes no further action.
                                public void onClick(DialogInterface dialog, int id) {

                                }
                            });

                    AlertDialog alert = builder.create();
                    alert.show();
                    return;
                }
                ((BaseGBM)getActivity()).auxiliar.messageErr(response.getError().getMessage());
                return;
            }
            // Only a successful call reaches this point, and the list it stores makes validate
            // pass for later taps.
            responseListServicesAvailableResponse = new ResponseListServicesAvailableResponse();
            responseListServicesAvailableResponse = (ResponseListServicesAvailableResponse) responseListServicesAvailableResponse.fromJSON(response.getContentResponseBase(), ResponseListServicesAvailableResponse.class);
        }
    }
}
