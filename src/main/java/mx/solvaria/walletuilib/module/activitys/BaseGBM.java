/*
 * Base activity for the wallet screens. On creation it reads endpoint and key strings from
 * resources and the user's stored credentials from SettingsDataBase, then builds a GBMConnector
 * and one request-parameter map from them. On each resume it registers with WalletLib as the
 * logout listener and restarts the inactivity countdown, and every user interaction restarts it
 * again; a timeout shows a blocking dialog that finishes the activity. It also runs a
 * single-contact picker flow, sends back presses to a listener that subclasses must set, and
 * offers helpers that show, hide and tint the custom toolbar's views.
 */
package mx.solvaria.walletuilib.module.activitys;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.prisatec.connector.gtw.GBMConnector;
import com.prisatec.util.response.BalanceTransactionsResponse;
import com.prisatec.util.response.Response;
import com.prisatec.util.response.StatusByCardResponse;

import java.util.HashMap;
import java.util.Map;
import java.util.Timer;
import java.util.TreeSet;

import mx.com.quiin.contactpicker.SimpleContact;
import mx.com.quiin.contactpicker.ui.ContactPickerActivity;
import mx.solvaria.walletuilib.R;
import mx.solvaria.walletuilib.module.util.Auxiliar;
import mx.solvaria.walletuilib.module.util.SettingsDataBase;

public class BaseGBM extends AppCompatActivity implements LogoutListener {

    public Timer timer;
    public String urlDefault;
    public BalanceTransactionsResponse balanceTransactionsResponse;
    public StatusByCardResponse statusByCardResponse;
    public Response responseGBM;
    /**
     * Receives the contact chosen in the picker; it must be set through setOnActivityResult before
     * a single contact comes back, or onActivityResult throws a NullPointerException.
     */
    private  OnActivityResultListener onActivityResult;
    /**
     * Target of both the system back key and the toolbar back button; each subclass must set it,
     * since either path throws a RuntimeException while it is null.
     */
    private OnBackPressedListener onBackPressedListener;
    public ActionBar mActionBar;
    private static ConnectivityManager manager;
    public ImageButton imgBu_actions_menu, itm_back;
    private final static String TAG = BaseGBM.class.getSimpleName();

    public SharedPreferences sharedPreferences;
    public String status_code;
    /**
     * Request parameters: the authentication entries from buildAuthenticateMap plus the user
     * entries added by buildGenericParameters, all in one HashMap.
     */
    public Map<String, String> parameters;
    public String applicationBundle;
    public String applicationKey;
    public String tokenSession;
    public String publicKey;
    public String mail;
    public String password;
    public String originator;
    public String cardNumber;
    public String cardSynonymous;
    public GBMConnector gbmConnector;
    public TextView title_action, tv_vincular_device;
    public Auxiliar auxiliar;
    public Toolbar toolbar;
    public ImageView imv_logo_app;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must come first: both map builders read the fields this fills.
        initParametersSettings();
        parameters = buildAuthenticateMap();
        // buildGenericParameters adds to and returns the same map assigned on the line above, so
        // after the reassignment one map holds both sets of entries; run before parameters is set,
        // it would throw a NullPointerException.
        parameters = buildGenericParameters();
        auxiliar = new Auxiliar(this);
    }

    public void setOnActivityResult(OnActivityResultListener onActivityResult) {
        this.onActivityResult = onActivityResult;
    }

    /**
     * Every touch or key event restarts WalletLib's inactivity countdown from zero.
     */
    @Override
    public void onUserInteraction() {
        super.onUserInteraction();
        ((WalletLib) getApplication()).onUserInterected();
    }

    /**
     * The screen in front receives the session timeout, and its countdown starts.
     */
    @Override
    protected void onResume() {
        // The listener is registered before the countdown starts because the timer task calls
        // whichever listener is current; on a first start it would otherwise be null.
        super.onResume();
        ((WalletLib) getApplication()).registerSessionListener(this);
        ((WalletLib) getApplication()).startUserSession();
    }

    /**
     * Fills the endpoint, key and credential fields from string resources and SettingsDataBase,
     * then builds a connector on the resource URL; onCreate runs it before either map builder.
     */
    private void initParametersSettings() {
        urlDefault = getResources().getString(R.string.DEFAULT_URL_GMB);
        tokenSession = getResources().getString(R.string.TOKEN_SESSION);
        publicKey = getResources().getString(R.string.PUBLIC_KEY);
        applicationBundle = getResources().getString(R.string.APPLICATION_BUNDLE);
        applicationKey = getResources().getString(R.string.APPLICATION_KEY);
        sharedPreferences = PreferenceManager.getDefaultSharedPreferences(this);
        cardNumber = SettingsDataBase.getCardNumber(this);
        cardSynonymous = SettingsDataBase.getCardSynonymous(this);
        password = SettingsDataBase.getPassword(this);
        mail = SettingsDataBase.getMail(this); //Mail is equal to user
        originator = SettingsDataBase.getOriginatorMac(this);

        gbmConnector = new GBMConnector(urlDefault);
    }

    /**
     * Returns a new map with the three authentication entries; it does not touch the parameters
     * field.
     */
    public Map<String, String> buildAuthenticateMap() {
        Map<String, String> hMap = new HashMap<String, String>();
        hMap.put("P_APLICATION_BUNDLE", applicationBundle);
        hMap.put("P_PUBLIC_KEY", publicKey);
        hMap.put("P_TOKEN_SESSION", tokenSession);
        return hMap;
    }

    /**
     * Each online call builds a fresh connector and stores it in the gbmConnector field; offline
     * it throws an unchecked RuntimeException whose message is the verify_internet text, so
     * callers must catch it to show that message.
     */
    public GBMConnector gbmConnector(Context context) {
        if (isOnline(context)) {
            gbmConnector = new GBMConnector(urlDefault);
            return gbmConnector;
        } else {
            throw new RuntimeException(getResources().getString(R.string.verify_internet));
        }
    }

    /**
     * getActiveNetworkInfo returns null when there is no active network, which gives false, as
     * does a network that exists but is not available or not connected.
     */
    public static boolean isOnline(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo netInfo = cm.getActiveNetworkInfo();
        return netInfo != null && netInfo.isAvailable() && netInfo.isConnected();
    }

    public void exitApp() {
        auxiliar.closeApplication();
    }

    /**
     * Called from WalletLib's Timer thread, so the dialog is posted to the UI thread, the only
     * thread allowed to touch views and dialogs.
     */
    public void onSessionLogaout() {
        this.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                launcherClosedApp(BaseGBM.this, null);
            }
        });
    }

    /**
     * Shows a non-cancelable notice, so back or an outside tap cannot dismiss it; its only button
     * finishes this activity.
     */
    private void launcherClosedApp(final BaseGBM activity, final Class<BaseGBM> activityClass) {
        AlertDialog.Builder alerBox = new AlertDialog.Builder(this);
        alerBox.setTitle(this.getResources().getString(R.string.nameClient));
        alerBox.setCancelable(false);
        alerBox.setMessage(this.getResources().getString(R.string.msgError_inactivity_session));
        alerBox.setPositiveButton(this.getResources().getString(R.string.msg_close_session), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface arg0, int arg1) {
                BaseGBM.this.finish();
            }
        });

        alerBox.create();
        alerBox.show();
    }

    /**
     * Writes the user's credential and card entries into the existing parameters map and returns
     * that same map; parameters must already be non-null, and entries with an existing key are
     * overwritten.
     */
    public Map<String, String> buildGenericParameters() {
        parameters.put("P_MAIL", mail);
        parameters.put("P_ORIGINATOR", originator);
        parameters.put("P_PASSWORD", password);
        parameters.put("P_USER", mail);
        parameters.put("P_LATITUDE", "-123r431");
        parameters.put("P_LONGITUDE", "-543234223");
        parameters.put("P_CARD_NUMBER", cardSynonymous);
        return parameters;
    }

    public interface OnActivityResultListener {
        void onSelectedContact(String name, String communication);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Request code 2 is the one launchContactPicker uses. Only a result with exactly one
        // selected contact reaches the listener; zero or several contacts show an error dialog
        // that reopens the picker, and a result other than RESULT_OK shows a toast.
        switch (requestCode) {
            case 2:
                if (resultCode == Activity.RESULT_OK) {
                    // The picker returns its selection as a serialized TreeSet under this extra
                    // key.
                    TreeSet<SimpleContact> selectedContacts = (TreeSet<SimpleContact>) data.getSerializableExtra("CP_SELECTED_CONTACTS");
                    if (selectedContacts.size() == 1) {
                        for (SimpleContact contact : selectedContacts) {
                            Log.e("Selected", contact.toString());
                            onActivityResult.onSelectedContact(contact.getDisplayName(),contact.getCommunication());
                        }
                    } else {
                        launcherErrorContactPicker();
                    }
                } else {
                    Toast.makeText(this, "No contacts selected", Toast.LENGTH_LONG).show();
                }
                break;
            default:
                // Other request codes go to the default handling.
                super.onActivityResult(requestCode, resultCode, data);
                break;
        }
    }

    /**
     * Error notice for a selection that is not exactly one contact; its OK button calls
     * launchContactPicker again, so the user returns to the picker until one contact is chosen or
     * the picker is cancelled.
     */
    private void launcherErrorContactPicker() {
        AlertDialog.Builder alerBox = new AlertDialog.Builder(this);
        alerBox.setTitle(this.getResources().getString(R.string.nameClient));
        alerBox.setCancelable(false);
        alerBox.setMessage(this.getResources().getString(R.string.msgError_number_contact_invalid));
        alerBox.setPositiveButton(this.getResources().getString(R.string.msg_btnOK), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface arg0, int arg1) {
                launchContactPicker(null);
            }
        });
        alerBox.create();
        alerBox.show();
    }

    /**
     * The view argument is not read, so this can be bound from a layout click or called with null.
     * Without READ_CONTACTS granted, this call only asks for the permission with request code 1
     * and does not open the picker; the picker itself uses request code 2, which onActivityResult
     * matches.
     */
    public void launchContactPicker(View view) {
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.READ_CONTACTS) == PackageManager.PERMISSION_GRANTED) {
            startActivityForResult(new Intent(this, ContactPickerActivity.class), 2);
        } else {
            ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.READ_CONTACTS}, 1);
        }
    }

    /**
     * Sends the system back key to the listener set by the subclass instead of the default finish;
     * with no listener it throws a RuntimeException.
     */
    @Override
    public void onBackPressed() {
        Log.d(TAG, "onBackPressed Called");
        if (null == onBackPressedListener) {
            throw new RuntimeException(toString() + " Debe implementar  onBackPressedListener");
        } else {
            onBackPressedListener.doBack();
        }
    }

    public interface OnBackPressedListener {
        void doBack();
    }

    public void setOnBackPressedListener(OnBackPressedListener onBackPressedListener) {
        this.onBackPressedListener = onBackPressedListener;
    }

    /**
     * Hides the home icon and the default title of the support action bar; getSupportActionBar
     * returns null when the theme has no action bar, and the next line would then throw.
     */
    protected void initBuildActionBar() {
        mActionBar = getSupportActionBar();
        mActionBar.setDisplayShowHomeEnabled(false);
        mActionBar.setDisplayShowTitleEnabled(false);
        LayoutInflater mInflater = LayoutInflater.from(this);
    }

    /**
     * Must run after setContentView with a layout holding all five ids; a missing itm_back makes
     * the listener line throw, while the visible* helpers skip any view left null.
     */
    protected void initBuildActionsMenuBar() {
        Log.d(TAG, "== initBuildActionsMenuBar() ==");
        imgBu_actions_menu = (ImageButton) findViewById(R.id.actions_menu);
        title_action = (TextView) findViewById(R.id.title_action);
        imv_logo_app = (ImageView) findViewById(R.id.imv_logo_app);
        itm_back = (ImageButton) findViewById(R.id.itm_back);
        tv_vincular_device = (TextView) findViewById(R.id.tv_vincular_device);
        // The toolbar back button follows the same rule as onBackPressed: it calls the listener
        // and throws when none is set.
        itm_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (null == onBackPressedListener) {
                    throw new RuntimeException(toString() + " Debe implementar  onBackPressedListener");
                } else {
                    onBackPressedListener.doBack();
                }
            }
        });

        imgBu_actions_menu.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            }
        });
    }

    /**
     * Hidden views use INVISIBLE, not GONE, so they keep their layout space and the other toolbar
     * items do not shift; nothing happens before initBuildActionsMenuBar has found the view.
     */
    public void visibleIconMenu(boolean optinioIconMenuVisible) {
        Log.d(TAG, "== visibleIconMenu() ==");
        Log.d(TAG, "optinioIconMenuVisible ==>" + optinioIconMenuVisible);
        if (null != imgBu_actions_menu) {
            if (optinioIconMenuVisible) {
                imgBu_actions_menu.setVisibility(View.VISIBLE);
            } else {
                imgBu_actions_menu.setVisibility(View.INVISIBLE);
            }
        }
    }

    /**
     * Unlike the visibility helpers this has no null check, so initBuildActionsMenuBar must have
     * run first.
     */
    public void setTextTitle(String optionTitle) {
        Log.d(TAG, "== visibleLogoActionBar() ==");
        title_action.setText(optionTitle);
        title_action.setTextColor(Color.WHITE);

    }

    /**
     * Toggles imv_logo_app, the logo image view of the action bar.
     */
    public void visibleLogoActionBar(boolean optinioVisible) {
        Log.d(TAG, "== visibleLogoActionBar() ==");
        Log.d(TAG, "optinioVisible ==>" + optinioVisible);
        if (null != imv_logo_app) {
            if (optinioVisible) {
                imv_logo_app.setVisibility(View.VISIBLE);
            } else {
                imv_logo_app.setVisibility(View.INVISIBLE);
            }
        }
    }


    /**
     * Same pattern as visibleIconMenu, applied to the back button.
     */
    public void visibleMenuBack(boolean optinioBackVisible) {
        Log.d(TAG, "== visibleMenuBack() ==");
        Log.d(TAG, "optinioBackVisible ==>" + optinioBackVisible);
        if (null != itm_back) {
            if (optinioBackVisible) {
                itm_back.setVisibility(View.VISIBLE);
            } else {
                itm_back.setVisibility(View.INVISIBLE);
            }
        }
    }

    /**
     * Replaces the window background drawable, which shows behind any transparent parts of the
     * layout; the other background helpers below work the same way.
     */
    public void setBackgroundBackApp() {
        Log.d(TAG, "== setBackgroundBackApp() ==");
        getWindow().setBackgroundDrawableResource(R.drawable.back_app);
    }

    public void setBackgroundBackGradient() {
        Log.d(TAG, "== setBackgroundBackIntro() ==");
        getWindow().setBackgroundDrawableResource(R.drawable.back_gradient);
    }

    /**
     * Same pattern as visibleIconMenu, applied to tv_vincular_device.
     */
    public void visibleMenuDeviceConnected(boolean optinioBackVisible) {
        Log.d(TAG, "== visibleMenuDeviceConnected() ==");
        Log.d(TAG, "optinioBackVisible ==>" + optinioBackVisible);
        if (null != tv_vincular_device) {
            if (optinioBackVisible) {
                tv_vincular_device.setVisibility(View.VISIBLE);
            } else {
                tv_vincular_device.setVisibility(View.INVISIBLE);
            }
        }
    }


    public void setBackgroundBackIntro() {
        Log.d(TAG, "== setBackgroundBackIntro() ==");
        getWindow().setBackgroundDrawableResource(R.drawable.back_intro);
    }

    public void setBackgroundWhite() {
        Log.d(TAG, "== setBackgroundWhite() ==");
        getWindow().setBackgroundDrawableResource(R.color.white);
    }

    /**
     * Switches the toolbar icons between two sets. True sets blue back and close icons and a logo
     * image but leaves the logo's visibility as it is; false restores the plain back icon, sets a
     * power icon and makes the logo visible. There are no null checks, so initBuildActionsMenuBar
     * must have run, and a null Boolean throws on unboxing.
     */
    public void setColorDarkElements(Boolean isAppColor) {
        Log.d(TAG, "== setColorElements() ==");
        if(isAppColor){
            itm_back.setBackground(getResources().getDrawable(R.drawable.ic_back_blue));
            imv_logo_app.setImageResource(R.drawable.credenciallogo);
            imgBu_actions_menu.setImageResource(R.drawable.ic_close_blue);
        }else {
            itm_back.setBackground(getResources().getDrawable(R.drawable.ic_back));
            imv_logo_app.setVisibility(View.VISIBLE);
            imgBu_actions_menu.setImageResource(R.drawable.ic_power_black);
        }
    }

    /**
     * Confirmation dialog for closing the app: confirm calls finishAffinity, which finishes this
     * activity and every activity below it in the task with the same affinity; cancel only
     * dismisses the dialog.
     */
    protected void showMenu() {
        AlertDialog.Builder alerBox = new AlertDialog.Builder(this);
        alerBox.setTitle(this.getResources().getString(R.string.nameClient));
        alerBox.setCancelable(false);
        alerBox.setIcon(R.drawable.ic_warning);
        alerBox.setMessage(this.getResources().getString(R.string.msgClose_confirm_closeApp));
        alerBox.setPositiveButton(this.getResources().getString(R.string.confirm), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface arg0, int arg1) {
                BaseGBM.this.finishAffinity();

            }
        });

        alerBox.setNegativeButton(this.getResources().getString(R.string.cancel_lower_case), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                dialog.cancel();
            }
        });
        alerBox.create();
        alerBox.show();
    }

}
