/*
 * Persists the wallet's settings, credentials, counters and cached server responses in the app's
 * default SharedPreferences, each as a string under a fixed key, through static methods that open
 * that store from a Context; saveCredentials is the exception and takes the SharedPreferences
 * directly. Every getter checks contains() first and returns a fixed fallback when the key is
 * absent. saveLoginResponse is the entry point after a login: it stores the whole response as JSON
 * and also writes its balance, card-status, synonym and card-number parts under their own keys,
 * which the matching getters later read back.
 */
package mx.solvaria.walletuilib.module.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import com.prisatec.util.response.BalanceTransactionsResponse;
import com.prisatec.util.response.LoginResponse;
import com.prisatec.util.response.Response;
import com.prisatec.util.response.StatusByCardResponse;

import mx.solvaria.walletuilib.R;

public class SettingsDataBase {

    private static final String TAG=SettingsDataBase.class.getSimpleName();

    /**
     * GET'S
     */

    public static String getOriginatorMac(Context context){
        final SharedPreferences sp= PreferenceManager.getDefaultSharedPreferences(context);

        // A stored value wins even if it is empty; the resource default is used only when the key
        // was never written.
        if(sp.contains("ORIGINATOR_MAC")){
            return sp.getString("ORIGINATOR_MAC","");
        }else{
            return context.getResources().getString(R.string.DEFAULT_ORIGINATOR_MAC);
        }
    }

    public static boolean getFlagFinger(Context context){
        final SharedPreferences sp= PreferenceManager.getDefaultSharedPreferences(context);
        if(sp.contains("FLAG_FINGER")) {
            // Only the exact marker written by saveFlagFinger(true) gives true; any other stored
            // string, or no entry, gives false.
            if(sp.getString("FLAG_FINGER","").equals("FLAG_TRUE"))
                return true;
            else
                return false;
        } else
            return false;
    }
    public static boolean saveOriginatorMac(Context context, String mac){
        final SharedPreferences sp= PreferenceManager.getDefaultSharedPreferences(context);
        // commit() writes synchronously and its success flag is passed back to the caller.
        return sp.edit().putString("ORIGINATOR_MAC", mac).commit();
    }

    public static boolean saveCardNumber(Context context,String cardNumber){
        final SharedPreferences sp= PreferenceManager.getDefaultSharedPreferences(context);
        return sp.edit().putString("CARD_NUMBER",cardNumber).commit();
    }

    public static String getCardNumber(Context context){
        final SharedPreferences sp= PreferenceManager.getDefaultSharedPreferences(context);
        if (sp.contains("CARD_NUMBER")) {
            return sp.getString("CARD_NUMBER", "");
        }else {
            // With no card saved, a fixed 16-digit string is returned instead of an empty one.
            return "1234567891234567";
        }
    }

    // Timer de inactividad
    public static String getTimeInactivity(Context context){
        final SharedPreferences sp= PreferenceManager.getDefaultSharedPreferences(context);
        // The value is kept as a string; with nothing saved the string "180000" is returned
        // unconverted.
        if(sp.contains("TIMER_INACTIVITY")) {
            return sp.getString("TIMER_INACTIVITY","");
        } else
            return "180000";
    }

    public static String getB_TimeInactivity(Context context){
        final SharedPreferences sp= PreferenceManager.getDefaultSharedPreferences(context);
        // Any string saved through saveB_TimerInactivity is returned verbatim; with no entry the
        // fallback marker is returned.
        if(sp.contains("B_TIMER_INACTIVITY")) {
            return sp.getString("B_TIMER_INACTIVITY","");
        } else
            return "FLAG_INACTIVITY_FALSE";
    }

    public static boolean saveB_TimerInactivity(Context context,String valor){
        final SharedPreferences sp= PreferenceManager.getDefaultSharedPreferences(context);
        return sp.edit().putString("B_TIMER_INACTIVITY", valor).commit();
    }

    public static boolean saveTimeInactivity(Context context,String valor){
        final SharedPreferences sp= PreferenceManager.getDefaultSharedPreferences(context);
        return sp.edit().putString("TIMER_INACTIVITY", valor).commit();
    }

    // Incrementa, guarda y devuelve el numero de secuencia del dispositivo
    public static String getSecuenceNumber(Context context){
        final SharedPreferences sp= PreferenceManager.getDefaultSharedPreferences(context);
        String numeroSecuencia="";
        if(sp.contains("SECUENCE_NUMBER_IN_DEVICE")) {
            // The stored counter is parsed, incremented and written back, e.g. stored "5" returns
            // and saves "6"; a non-numeric stored value makes parseInt throw
            // NumberFormatException.
            int numerosecuencia=Integer.parseInt(sp.getString("SECUENCE_NUMBER_IN_DEVICE",""))+1;
            numeroSecuencia=String.valueOf(numerosecuencia);
            // Committing before returning means the next call starts from this number.
            sp.edit().putString("SECUENCE_NUMBER_IN_DEVICE", numeroSecuencia).commit();
        } else {
            // The first call on a device returns "1" and seeds the counter.
            numeroSecuencia=String.valueOf(1);
            sp.edit().putString("SECUENCE_NUMBER_IN_DEVICE", numeroSecuencia).commit();
        }

        return numeroSecuencia;
    }

    public static String getMail(Context context){
        final SharedPreferences sp= PreferenceManager.getDefaultSharedPreferences(context);
        // An absent mail and a stored empty mail both come back as "".
        if(sp.contains("MAIL_IN_DEVICE"))
            return sp.getString("MAIL_IN_DEVICE", "");
        else
            return "";
    }

    public static String getCardSynonymous(Context context){
        final SharedPreferences sp= PreferenceManager.getDefaultSharedPreferences(context);
        if(sp.contains("CARD_SYNONYMOUS"))
            return sp.getString("CARD_SYNONYMOUS", "");
        else
            return "";
    }

    public static String getPassword(Context context){
        final SharedPreferences sp= PreferenceManager.getDefaultSharedPreferences(context);
        if(sp.contains("PASSWORD_IN_DEVICE"))
            return sp.getString("PASSWORD_IN_DEVICE", "");
        else
            return "";
    }


    /**
     * SAVE'S
     */
    public static boolean saveCardSynonymous(Context context,String CardSynonymous){
        final SharedPreferences sp= PreferenceManager.getDefaultSharedPreferences(context);
        return sp.edit().putString("CARD_SYNONYMOUS",CardSynonymous).commit();
    }

    public static boolean saveFlagFinger(Context context,boolean FGA){
        final SharedPreferences sp= PreferenceManager.getDefaultSharedPreferences(context);
        // The boolean is stored as one of two string markers, which getFlagFinger compares
        // against.
        if(FGA)
            return sp.edit().putString("FLAG_FINGER","FLAG_TRUE").commit();
        else
            return sp.edit().putString("FLAG_FINGER","FLAG_FALSE").commit();
    }

    /**
     * The caller chooses the store here, while getMail and getPassword read the default store, so
     * that store must be passed for them to see these values.
     */
    public static void saveCredentials(SharedPreferences sharedPreferences,String mail, String password, boolean isChecked){
        // Each value gets its own commit, so a failure partway leaves the earlier keys already
        // written.
        sharedPreferences.edit().putString("MAIL_IN_DEVICE",mail).commit();
        // The wallet screens authenticate each request with the stored password (BaseGBM).
        sharedPreferences.edit().putString("PASSWORD_IN_DEVICE",password).commit();
        // The remember choice is stored as "V" or "F"; no getter in this class reads it.
        if(isChecked){
            sharedPreferences.edit().putString("REMEMBER_IN_DEVICE","V").commit();
        }else{
            sharedPreferences.edit().putString("REMEMBER_IN_DEVICE","F").commit();
        }
    }
    public static boolean saveLoginResponse(Context context, Response response){
        final SharedPreferences sp= PreferenceManager.getDefaultSharedPreferences(context);
        // The full response is cached first, so getLoginResponse can rebuild it even when the
        // nested parts below are missing.
        sp.edit().putString("LOGIN",response.toJson()).commit();
        // Nested parts are written only when present; otherwise the previously cached balance or
        // status under those keys is left in place.
        if(response.getLoginResponse().getBalanceTransactionsResponse()!=null)
            saveBalanceTransactions(context,response.getLoginResponse().getBalanceTransactionsResponse());
        if(response.getLoginResponse().getStatusByCardResponse()!=null)
            saveStatusByCard(context,response.getLoginResponse().getStatusByCardResponse());
        SettingsDataBase.saveCardSynonymous(context,response.getLoginResponse().getCardNumber());
        if(response.getLoginResponse().getStatusByCardResponse()!=null) {
            String cardNumber = response.getLoginResponse().getStatusByCardResponse().getCard().getNumber();
            // The card number is cut to at most 16 characters, e.g. a 19-character number keeps
            // its first 16 and a 12-character one is kept whole.
            SettingsDataBase.saveCardNumber(context,cardNumber.substring(0,Math.min(16,cardNumber.length())));
        }
        // Returns true whatever the individual commits reported.
        return true;
    }

    public static boolean saveBalanceTransactions(Context context, BalanceTransactionsResponse balanceTransactionsResponse){
        return PreferenceManager.getDefaultSharedPreferences(context).edit().putString("BALANCE_TRANSACTIONS",balanceTransactionsResponse.toJson()).commit();
    }

    public static boolean saveStatusByCard(Context context, StatusByCardResponse statusByCardResponse){
        return PreferenceManager.getDefaultSharedPreferences(context).edit().putString("STATUS_BY_CARD",statusByCardResponse.toJson()).commit();
    }

    public static LoginResponse getLoginResponse(Context context){
        final LoginResponse loginResponse = new LoginResponse();
        final SharedPreferences sp= PreferenceManager.getDefaultSharedPreferences(context);
        // The cached JSON is parsed as a whole Response and only its login part is returned; with
        // nothing cached a new empty LoginResponse is returned.
        if(sp.contains("LOGIN"))
            return ((Response)new Response().fromJSON(sp.getString("LOGIN",""))).getLoginResponse();
        else
            return loginResponse;
    }

    public static StatusByCardResponse getStatusByCard(Context context) {
        final StatusByCardResponse statusByCardResponse = new StatusByCardResponse();
        final SharedPreferences sp= PreferenceManager.getDefaultSharedPreferences(context);
        // The JSON is parsed through a fresh instance and cast; with nothing cached that empty
        // instance itself is returned.
        if(sp.contains("STATUS_BY_CARD"))
            return (StatusByCardResponse)statusByCardResponse.fromJSON(sp.getString("STATUS_BY_CARD",""));
        else
            return statusByCardResponse;
    }

    public static BalanceTransactionsResponse getBalanceTransactions(Context context) {

        final BalanceTransactionsResponse balanceTransactionsResponse = new BalanceTransactionsResponse();
        final SharedPreferences sp= PreferenceManager.getDefaultSharedPreferences(context);
        // Same pattern as getStatusByCard: parse when cached, otherwise return the empty instance.
        if(sp.contains("BALANCE_TRANSACTIONS"))
            return (BalanceTransactionsResponse)balanceTransactionsResponse.fromJSON(sp.getString("BALANCE_TRANSACTIONS",""));
        else
            return balanceTransactionsResponse;
    }
}
