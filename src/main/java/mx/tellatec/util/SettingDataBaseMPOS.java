/*
 * Reads and writes two user strings, stored under the keys NAME_USER and USER, in the app's
 * default SharedPreferences. Every method first reloads the shared static prefs field from the
 * Context it is given, so the field always holds the instance used by the last call. The getters
 * return an empty string when the key is absent. The savers write with commit, which blocks until
 * the value is stored.
 */
package mx.tellatec.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.util.Log;

/**
 * Clase auxiliar para almacenar preferencias de usuario, ya sea el nombre del usuario
 * o el usuario.
 * */

public class SettingDataBaseMPOS {

    private static final String TAG = SettingDataBaseMPOS.class.getSimpleName();
    private static SharedPreferences prefs;

    public static String getNameUser(Context context){
        Log.d(TAG, "== getNameUser() ==");
        prefs = PreferenceManager.getDefaultSharedPreferences(context);

        String name_user = "";
        // The contains check and the getString default agree, so a missing key gives an empty
        // string either way.
        if(prefs.contains("NAME_USER")){
            name_user = prefs.getString("NAME_USER", "");
        }

        return name_user;
    }

    public static void saveNameUser(Context context, String value){
        Log.d(TAG, "== saveNameUser() ==");
        prefs = PreferenceManager.getDefaultSharedPreferences(context);
        prefs.edit().putString("NAME_USER", value).commit();
    }


    public static String getUser(Context context){
        Log.d(TAG, "== getUser() ==");
        prefs = PreferenceManager.getDefaultSharedPreferences(context);

        String not_user = "";
        // Same pattern as getNameUser: an absent USER key returns an empty string.
        if(prefs.contains("USER")){
            not_user = prefs.getString("USER", "");
        }

        return not_user;
    }

    public static void saveUser(Context context, String user){
        Log.d(TAG, "== saveUser() ==");
        prefs = PreferenceManager.getDefaultSharedPreferences(context);
        // Overwrites any earlier USER value, and a later getUser with any Context of the same app
        // reads it back.
        prefs.edit().putString("USER", user).commit();
    }
}
