/*
 * Main screen of the point-of-sale app: it holds a side drawer and a footer of five
 * image-and-label pairs, and swaps fragments into frm_main according to an operation name.
 * onCreate inflates the layout, wires the drawer, and runs setConfigMenu, which loads the user,
 * finds the footer views, prepares the reader request, GPS and database. It then shows either a
 * completion screen or the sale screen. Footer taps and most drawer items go through
 * invokerFragmentEvent, which calls initMainContainer and then configurationMenuFotter to
 * highlight the chosen entry. The card entry first runs a background terminal query, and its daily
 * totals are copied into the shared arguments bundle given to each fragment.
 */
package mx.tellatec;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.annotation.NonNull;
import android.support.design.widget.AppBarLayout;
import android.support.design.widget.NavigationView;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.view.GravityCompat;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBarDrawerToggle;
import android.text.Html;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.sf.upos.reader.GenericReader;
import com.sf.upos.reader.IHALReader;
import com.sf.upos.reader.ReaderMngr;
import com.obsatro.upos.reader.TransactionDataRequest;
import com.obsatro.upos.reader.TransactionDataResult;

import mx.tellatec.infoPos.PosInfo;
import mx.tellatec.sale.POSSales;
import mx.tellatec.transactions.TabFragment;
import mx.tellatec.util.DBHelper;
import mx.tellatec.util.GPSLocator;
import mx.tellatec.util.OperationCompleteForApp;
import mx.tellatec.util.SettingDataBaseMPOS;
import mx.solvaria.walletuilib.module.activitys.BaseGBM;
import mx.solvaria.walletuilib.module.fragments.cards.MainCards;
import mx.solvaria.walletuilib.module.fragments.loans.MainLoans;
import mx.solvaria.walletuilib.module.fragments.services.MainPayments;
import mx.solvaria.walletuilib.module.fragments.settings.MainSettings;

import ralmelin.mobile.messaging.TerminalDataResponse;

/**
 * Acts as its own back-press listener (registered in setConfigMenu), drawer item listener
 * (registered in initMenuNavigator) and click listener for the ten footer views (registered in
 * initEventsReference).
 */
public class MainMenu extends BaseGBM implements BaseGBM.OnBackPressedListener,
        NavigationView.OnNavigationItemSelectedListener,
        View.OnClickListener{

    private final static String TAG = "MainMenu";

    /**
     * Opened from the END edge by the actions button and closed on that same edge after every
     * drawer selection, so both calls must keep the same gravity.
     */
    private DrawerLayout drawerLayout;
    /**
     * Set to this in setConfigMenu before initParameters runs, because initParameters looks up the
     * footer views through it and would throw on a null reference otherwise.
     */
    private Activity activity;

    public LinearLayout panelFooter;
    /**
     * Points to the same panelFooter view as panelFooter; visibleMenuFooter toggles this
     * reference.
     */
    public LinearLayout linearLayout;
    public AppBarLayout app_bar_main;

    public GPSLocator m_gpsLocator;
    public DBHelper m_db;
    public String m_user = "";
    public String m_userName = "";

    private ImageButton ib_sale;
    private ImageButton ib_card;
    private ImageButton ib_loans ;
    private ImageButton ib_payments ;
    private ImageButton ib_movements ;

    private TextView tv_sale;
    private TextView tv_card;
    private TextView tv_loans ;
    private TextView tv_payments ;
    private TextView tv_movements ;

    private Dialog dialogAct;
    SharedPreferences prefs;

    /**
     * One Bundle instance is reused and handed to every fragment built by initMainContainer, so
     * keys put earlier (the three signature extras from onCreate, for example) stay in the
     * arguments of later fragments.
     */
    private Bundle arguments = new Bundle();

    /**
     * Obtained in initParameters; the code casts it to GenericReader to reach its switch
     * connector, so a reader of another type would fail with ClassCastException.
     */
    private IHALReader m_reader;
    TransactionDataResult transactionResult = null;
    /**
     * Built once in initParameters with the current user and type "md", then reused for every
     * card-screen query.
     */
    TransactionDataRequest request = null;

    /**
     * Both stay empty until the first card query finishes; fragments opened before then receive ""
     * for DAILY_AMOUNT and DAILY_TRANSACTIONS.
     */
    private String dailyAmount = "";
    private String dailyTransactions = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The layout must be set first, because every later step looks up views in it.
        setContentView(R.layout.activity_main_menu);
        initBuildActionsMenuBar();
        initMenuNavigator();
        setConfigMenu(this);

        // Only the presence of B_SIGN is checked, not its value. The three extras are copied into
        // arguments before the completion fragment is built, so that fragment reads them through
        // initMainContainer.
        if(getIntent().hasExtra("B_SIGN")){
            arguments.putString("TYPE_OPERATION_POS", getIntent().getStringExtra("TYPE_OPERATION_POS"));
            arguments.putString("AUTHORIZATION_NUMBER", getIntent().getStringExtra("AUTHORIZATION_NUMBER"));
            arguments.putString("FOLIO", getIntent().getStringExtra("FOLIO"));
            invokerFragmentEvent("OPERATION_SUCCESSFUL");
        }else {
            invokerFragmentEvent("OPERATION_SALE");
        }
        // Wired last, after the first fragment is already placed.
        eventMenuNavigator();
    }

    /**
     * Lets the actions button open the drawer; the null check avoids a crash if drawer_layout is
     * absent from the layout.
     */
    private void eventMenuNavigator(){
        Log.d(TAG,"== initMenuNavigator ()==");
        imgBu_actions_menu.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (drawerLayout != null) {
                    drawerLayout.openDrawer(GravityCompat.END);
                }
            }
        });

    }

    private void initMenuNavigator(){
        Log.d(TAG,"== initMenuNavigator ()==");
        drawerLayout = findViewById(R.id.drawer_layout);
        // The toggle links the drawer to the toolbar so the toolbar's drawer indicator follows the
        // drawer's open and closed state.
        ActionBarDrawerToggle actionBarDrawerToggle = new ActionBarDrawerToggle(
                this,drawerLayout,toolbar,
                R.string.navigation_drawer_open,
                R.string.navigation_drawer_close);

        drawerLayout.setDrawerListener(actionBarDrawerToggle);
        // syncState matches the indicator to the drawer's current state; without it the indicator
        // can show the wrong state until the drawer first moves.
        actionBarDrawerToggle.syncState();

        NavigationView navigationView = findViewById(R.id.nav_view);
        navigationView.setNavigationItemSelectedListener(this);
    }

    /**
     * Order matters here: activity must be set before initParameters uses it, and m_user must be
     * read before initParameters copies it into request. initEventsReference must follow
     * initParameters, because it dereferences the views found there. The DBHelper gets its name
     * and version from resources.
     */
    public void setConfigMenu(Activity pActivity) {
        Log.d(TAG,"== setConfigMenu ()==");
        this.activity = pActivity;
        m_user = SettingDataBaseMPOS.getUser(getApplicationContext());
        m_userName = SettingDataBaseMPOS.getNameUser(getApplicationContext());
        initParameters();
        initEventsReference();
        visibleMenuBack(false);
        setBackgroundBackGradient();
        setOnBackPressedListener(this);
        m_gpsLocator = new GPSLocator(this);
        m_gpsLocator.writeSignalGPS(this);
        m_db = new DBHelper(getBaseContext(), this.getResources().getString(R.string.db_Name), null, this.getResources().getInteger(R.integer.db_Version));
    }

    /**
     * GONE, unlike INVISIBLE, also frees the footer's layout space; if linearLayout is null
     * nothing happens.
     */
    private void visibleMenuFooter(boolean pShow){
        Log.d(TAG,"== visibleMenuFooter() ==");
        if(linearLayout != null){
            if(pShow){
                linearLayout.setVisibility(View.VISIBLE);
            }else{
                linearLayout.setVisibility(View.GONE);
            }
        }

    }

    public void initParameters() {
        Log.d(TAG,"== initParameters() ==");

        this.ib_sale = (ImageButton)activity.findViewById(R.id.ib_sale);
        this.ib_card = (ImageButton)activity.findViewById(R.id.ib_card);
        this.ib_loans = (ImageButton)activity.findViewById(R.id.ib_loans);
        this.ib_payments = (ImageButton)activity.findViewById(R.id.ib_payments);
        this.ib_movements = (ImageButton)activity.findViewById(R.id.ib_movements);

        this.tv_sale =  (TextView) activity.findViewById(R.id.tv_sale);
        this.tv_card =  (TextView)activity.findViewById(R.id.tv_card);
        this.tv_loans = (TextView)activity.findViewById(R.id.tv_loans);
        this.tv_payments = (TextView)activity.findViewById(R.id.tv_payments);
        this.tv_movements = (TextView)activity.findViewById(R.id.tv_movements);

        this.app_bar_main = findViewById(R.id.app_bar_main);
        this.panelFooter = findViewById(R.id.panelFooter);
        this.linearLayout = activity.findViewById(R.id.panelFooter);
        this.prefs = PreferenceManager.getDefaultSharedPreferences(this);
        // The reader's switch connector gets this activity as its context here, before any
        // getInfoPOS call made by ExecuteMuestraPOSInfo.
        m_reader = ReaderMngr.getReader("infinite");
        ((GenericReader) m_reader).getSwitchConnector().setContext(this);
        request = new TransactionDataRequest();
        request.setUser(this.m_user);
        request.setTransactionType("md");
    }

    /**
     * All ten footer views share this activity's onClick, which tells them apart by id.
     */
    public void initEventsReference() {
        Log.d(TAG,"== initEventsReference() ==");

        this.ib_sale.setOnClickListener(this);
        this.ib_card.setOnClickListener(this);
        this.ib_loans.setOnClickListener(this);
        this.ib_payments.setOnClickListener(this);
        this.ib_movements.setOnClickListener(this);

        this.tv_sale.setOnClickListener(this);
        this.tv_card.setOnClickListener(this);
        this.tv_loans.setOnClickListener(this);
        this.tv_payments.setOnClickListener(this);
        this.tv_movements.setOnClickListener(this);
    }

    /**
     * Each image button and its label map to the same operation, so tapping either one behaves
     * identically; unknown ids fall through and do nothing.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.ib_card:
                invokerFragmentEvent("OPERATION_CARD");
                break;
            case R.id.ib_loans:
                invokerFragmentEvent("OPERATION_LOANS");
                break;
            case R.id.ib_movements:
                invokerFragmentEvent("OPERATION_TRANSACTIONS_LIST");
                break;
            case R.id.ib_payments:
                invokerFragmentEvent("OPERATION_SERVICES");
                break;
            case R.id.ib_sale:
                invokerFragmentEvent("OPERATION_SALE");
                break;
            case R.id.tv_card:
                invokerFragmentEvent("OPERATION_CARD");
                break;
            case R.id.tv_loans:
                invokerFragmentEvent("OPERATION_LOANS");
                break;
            case R.id.tv_movements:
                invokerFragmentEvent("OPERATION_TRANSACTIONS_LIST");
                break;
            case R.id.tv_payments:
                invokerFragmentEvent("OPERATION_SERVICES");
                break;
            case R.id.tv_sale:
                invokerFragmentEvent("OPERATION_SALE");
                break;

            default:
                break;
        }
    }

    /**
     * Writes the current daily totals into the shared bundle before attaching it. The fragment
     * replaces whatever is in frm_main and is added to the back stack, so Back returns to the
     * previous screen. commitAllowingStateLoss lets the commit run even after state has been saved
     * (as can happen when ExecuteMuestraPOSInfo finishes late), at the cost of the change possibly
     * not surviving a restore.
     */
    protected void initMainContainer(Fragment fragment){
        Log.d(TAG,"== initMainContainer() ==");
        FragmentTransaction trans = getSupportFragmentManager().beginTransaction();
        arguments.putString("DAILY_AMOUNT",dailyAmount);
        arguments.putString("DAILY_TRANSACTIONS",dailyTransactions);
        fragment.setArguments(arguments);
        trans.replace(R.id.frm_main, fragment, "Fragment One").addToBackStack(null);
        trans.commitAllowingStateLoss();
    }

    /**
     * First resets all five entries to their normal drawable, disabled text color and clickable
     * state, then highlights only the selected one. The selected entry is made unclickable, so
     * tapping the screen already shown reloads nothing. Names with no case here, such as
     * OPERATION_POS_INFO, OPERATION_SUCCESSFUL or OPERATION_WALLET_SETTINGS, leave all five
     * unhighlighted and clickable. Color.parseColor throws IllegalArgumentException if a color
     * resource is not a valid color string.
     */
    protected void configurationMenuFotter(final String pMenuSelected){
        Log.d(TAG,"== configurationMenuFotter() ==");

        this.ib_sale.setBackground(getResources().getDrawable(R.drawable.img_sale));
        this.ib_card.setBackground(getResources().getDrawable(R.drawable.img_card));
        this.ib_loans.setBackground(getResources().getDrawable(R.drawable.img_loans));
        this.ib_payments.setBackground(getResources().getDrawable(R.drawable.img_payments));
        this.ib_movements.setBackground(getResources().getDrawable(R.drawable.img_movements));

        this.ib_sale.setClickable(true);
        this.ib_card.setClickable(true);
        this.ib_loans.setClickable(true);
        this.ib_payments.setClickable(true);
        this.ib_movements.setClickable(true);

        this.tv_sale.setTextColor(Color.parseColor(getResources().getString(R.string.color_menu_disable)));
        this.tv_card.setTextColor(Color.parseColor(getResources().getString(R.string.color_menu_disable)));
        this.tv_loans.setTextColor(Color.parseColor(getResources().getString(R.string.color_menu_disable)));
        this.tv_payments.setTextColor(Color.parseColor(getResources().getString(R.string.color_menu_disable)));
        this.tv_movements.setTextColor(Color.parseColor(getResources().getString(R.string.color_menu_disable)));

        this.tv_sale.setClickable(true);
        this.tv_card.setClickable(true);
        this.tv_loans.setClickable(true);
        this.tv_payments.setClickable(true);
        this.tv_movements.setClickable(true);

        switch (pMenuSelected){
            case "OPERATION_SALE":
                ib_sale.setBackground(getResources().getDrawable(R.drawable.img_sale_pressed));
                tv_sale.setTextColor(Color.parseColor(getResources().getString(R.string.color_menu_pressed)));
                ib_sale.setClickable(false);
                tv_sale.setClickable(false);
                break;

            case "OPERATION_CARD":
                ib_card.setBackground(getResources().getDrawable(R.drawable.img_card_pressed));
                tv_card.setTextColor(Color.parseColor(getResources().getString(R.string.color_menu_pressed)));
                ib_card.setClickable(false);
                tv_card.setClickable(false);
                break;

            case "OPERATION_LOANS":
                ib_loans.setBackground(getResources().getDrawable(R.drawable.img_loans_pressed));
                tv_loans.setTextColor(Color.parseColor(getResources().getString(R.string.color_menu_pressed)));
                ib_loans.setClickable(false);
                tv_loans.setClickable(false);
                break;

            case "OPERATION_SERVICES":
                ib_payments.setBackground(getResources().getDrawable(R.drawable.img_payments_pressed));
                tv_payments.setTextColor(Color.parseColor(getResources().getString(R.string.color_menu_pressed)));
                ib_payments.setClickable(false);
                tv_payments.setClickable(false);
                break;

            case "OPERATION_TRANSACTIONS_LIST":
                ib_movements.setBackground(getResources().getDrawable(R.drawable.img_movements_pressed));
                tv_movements.setTextColor(Color.parseColor(getResources().getString(R.string.color_menu_pressed)));
                ib_movements.setClickable(false);
                tv_movements.setClickable(false);
                break;

            default:
                break;
        }

    }

    /**
     * Null or empty names only log a message; a non-empty name matching no branch does nothing at
     * all.
     */
    private void invokerFragmentEvent(String pTypeOperation){
        Log.d(TAG,"== invokerFragmentEvent() ==");
        Log.d(TAG," operationType ==>" + pTypeOperation);
        if(pTypeOperation != null && !pTypeOperation.equals("")){
            if (pTypeOperation.equals("OPERATION_SALE")) {
                initMainContainer(new POSSales());
                configurationMenuFotter("OPERATION_SALE");

            }else if(pTypeOperation.equals("OPERATION_CARD")){
                // Unlike the other branches, the card screen is not shown here. A fresh task is
                // made each call, because an AsyncTask instance can run only once. It swaps the
                // fragment and highlights the footer in onPostExecute, after the terminal query
                // returns.
                new ExecuteMuestraPOSInfo().execute(request);


            }else if(pTypeOperation.equals("OPERATION_LOANS")){
                initMainContainer(new MainLoans());
                configurationMenuFotter("OPERATION_LOANS");

            }else if(pTypeOperation.equals("OPERATION_SERVICES")){
                initMainContainer(new MainPayments());
                configurationMenuFotter("OPERATION_SERVICES");

            }else if(pTypeOperation.equals("OPERATION_TRANSACTIONS_LIST")){
                initMainContainer(new TabFragment());
                configurationMenuFotter("OPERATION_TRANSACTIONS_LIST");

            }else if(pTypeOperation.equals("OPERATION_POS_INFO")){
                initMainContainer(new PosInfo());
                configurationMenuFotter("OPERATION_POS_INFO");

            }else if(pTypeOperation.equals("OPERATION_SUCCESSFUL")){
                initMainContainer(new OperationCompleteForApp());
                configurationMenuFotter("OPERATION_SUCCESSFUL");
            }
        }else{
            Log.d(TAG,"== Tipo de operacion no soportada, verifique o implemente funcionalidad ==");
        }
    }

    /**
     * Builds the help dialog and stores it in dialogAct before returning it, so the accept
     * button's listener can dismiss it. Html.fromHtml renders the bold tags in the title.
     */
    private Dialog launcherPopupValidateToken(){
        Log.d(TAG,"==launcherPopupValidateToken()==");
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        LayoutInflater inflater = this.getLayoutInflater();
        String title = "<b>" + getResources().getString(R.string.title_pop_up_info_app) + "</b>";
        builder.setTitle(Html.fromHtml(title));
        final View itemPop = inflater.inflate(R.layout.popup_info_app, null);
        Button popupAcept = itemPop.findViewById(R.id.btn_acept_info);
        TextView version = itemPop.findViewById(R.id.tv_version_app);
        version.setText("Version: " + getVersionName());
        popupAcept.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialogAct.dismiss();

            }
        });
        builder.setView(itemPop);
        this.dialogAct = builder.create();
        return dialogAct;
    }

    /**
     * Returns null when the package lookup fails, so the popups would read "Version: null".
     */
    public String getVersionName() {
        String versionName = null;
        try {
            versionName = this.getPackageManager().getPackageInfo(
                    this.getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
        }

        return versionName;
    }

    /**
     * Disabling outside-touch cancel leaves the accept button or Back as the ways to close this
     * dialog.
     */
    private void showPopUpInfo(){
        Log.d(TAG,"==showPopUpInfo()==");
        dialogAct = launcherPopupValidateToken();
        dialogAct.setCanceledOnTouchOutside(false);
        dialogAct.show();
    }

    /**
     * If no installed activity can handle the PDF intent, the exception is caught and only logged,
     * so the menu stays usable.
     */
    protected void actionOperationMenu(MenuItem item) {
        Log.d(TAG,"== actionOperationMenu() ==");
        if (item.getItemId() == R.id.action_privasy) {
            Intent intent = new Intent();
            intent.setDataAndType(Uri.parse(this.getResources()
                            .getString(R.string.DEFAULT_AVISO_PRIVACIDAD)),
                    "application/pdf");
            try {
                startActivity(intent);
            } catch (ActivityNotFoundException e) {
                Log.e(TAG, "No activity found to open the privacy notice", e);
            }
        } else if (item.getItemId() == R.id.action_help) {
            showPopUpInfo();
        } else if (item.getItemId() == R.id.action_exit) {
            exitApp();
        }
    }

    @Override
    public void onPointerCaptureChanged(boolean hasCapture) {

    }

    /**
     * Called through the listener set in setConfigMenu; the body is empty, so this class adds no
     * step of its own on that callback.
     */
    @Override
    public void doBack() {

    }

    /**
     * Drawer items reuse the footer's operation names. Wallet settings skips invokerFragmentEvent
     * and passes a name configurationMenuFotter does not match, so every footer entry ends
     * unhighlighted. The drawer closes after any item, and returning true marks the tapped item as
     * selected.
     */
    @Override
    public boolean onNavigationItemSelected(@NonNull MenuItem item) {
        Log.d(TAG,"== onNavigationItemSelected() ==");
        if (item.getItemId() == R.id.nav_pay) {
            invokerFragmentEvent("OPERATION_SALE");
        } else if (item.getItemId() == R.id.nav__card) {
            invokerFragmentEvent("OPERATION_CARD");
        } else if (item.getItemId() == R.id.nav_loans) {
            invokerFragmentEvent("OPERATION_LOANS");
        } else if (item.getItemId() == R.id.nav_payments) {
            invokerFragmentEvent("OPERATION_SERVICES");
        } else if (item.getItemId() == R.id.nav_mov) {
            invokerFragmentEvent("OPERATION_TRANSACTIONS_LIST");
        } else if (item.getItemId() == R.id.nav_help) {
            // Opens the about popup from the drawer; the toolbar's help action uses showPopUpInfo
            // instead.
            showPopupAbout();
        } else if (item.getItemId() == R.id.nav_term_conditions) {
            Intent intent = new Intent();
            intent.setDataAndType(Uri.parse(this.getResources()
                            .getString(R.string.DEFAULT_AVISO_PRIVACIDAD)),
                    "application/pdf");
            try {
                startActivity(intent);
            } catch (ActivityNotFoundException e) {
                Log.e(TAG, "No activity found to open the privacy notice", e);
            }
        } else if (item.getItemId() == R.id.nav_configuration) {
            invokerFragmentEvent("OPERATION_POS_INFO");
        } else if (item.getItemId() == R.id.nav_wallet_settings) {
            initMainContainer(new MainSettings());
            configurationMenuFotter("OPERATION_WALLET_SETTINGS");
        } else if (item.getItemId() == R.id.nav_exit) {
            auxiliar.closeApplication();
        }
        drawerLayout.closeDrawer(GravityCompat.END);
        return true;
    }

    /**
     * Uses the same layout as the help popup but a fixed title. It is shown at once and keeps the
     * default outside-touch cancel.
     */
    private void showPopupAbout() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        LayoutInflater inflater = LayoutInflater.from(this);
        String title = "<b>Acerca de";
        builder.setTitle(Html.fromHtml(title + "</b>"));
        final View itemPop = inflater.inflate(R.layout.popup_info_app, null);
        Button popupAcept = (Button) itemPop.findViewById(R.id.btn_acept_info);
        TextView version = (TextView) itemPop.findViewById(R.id.tv_version_app);

        version.setText("Version: " + getVersionName());
        popupAcept.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                dialogAct.dismiss();
            }
        });
        builder.setView(itemPop);
        this.dialogAct = builder.create();
        dialogAct.show();

    }

    /**
     * Runs the terminal-info query off the main thread and opens the card screen with the day's
     * totals when it returns.
     */
    private class ExecuteMuestraPOSInfo extends AsyncTask<TransactionDataRequest, Void, TransactionDataResult> {

        /**
         * Bound to this activity and made non-cancelable in onPreExecute, so the user cannot leave
         * while the query runs.
         */
        private final ProgressDialog dialog = new ProgressDialog(MainMenu.this);

        @Override
        protected void onPreExecute() {
            Log.w(TAG, "constants!!");

            dialog.setMessage(getResources().getString(R.string.message_get_information));
            dialog.setCancelable(false);
            dialog.setTitle(getResources().getString(R.string.message_important));
            dialog.show();
        }

        @Override
        protected TransactionDataResult doInBackground(TransactionDataRequest... transactionDataRequests) {

            // Only the first request passed to execute is used; invokerFragmentEvent always passes
            // the shared request field.
            TransactionDataResult transactionDataResult = ((GenericReader) m_reader).getSwitchConnector().getInfoPOS(transactionDataRequests[0]);

            return transactionDataResult;
        }

        @Override
        protected void onPostExecute(TransactionDataResult result) {

            // Dismissed only if still showing, to avoid dismissing a dialog that is already gone.
            if (dialog.isShowing()) {
                dialog.dismiss();
            }

            // A nonzero response code means failure. The description is then shown as an error and
            // the totals fall back to "$0.00" and "0".
            if (result.getResponseCode() != 0) {
                auxiliar.messageErr(result.getResponseCodeDescription());
                dailyAmount = "$0.00";
                dailyTransactions = "0";

            } else {
                // On success the description carries JSON that TerminalDataResponse parses; a day
                // amount of "150.00" becomes "$150.00" here.
                TerminalDataResponse terminalDataResponse = new TerminalDataResponse();
                terminalDataResponse.fromJSON(result.getResponseCodeDescription());
                dailyAmount = "$" + terminalDataResponse.getAmounDay();
                dailyTransactions = terminalDataResponse.getCountTrDay();
            }

            // Reached on both success and failure, so the card screen always appears once the
            // query ends; its totals arrive through the shared bundle filled by initMainContainer.
            MainCards mainCards = new MainCards();
            initMainContainer(mainCards);
            configurationMenuFotter("OPERATION_CARD");
        }

    }

}
