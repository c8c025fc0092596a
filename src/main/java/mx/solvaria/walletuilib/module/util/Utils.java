/*
 * Stateless static helpers for the wallet screens: email checking with Android's EMAIL_ADDRESS
 * pattern, expiry-date and card-number formatting, grouping a string with a separator, comparing
 * an amount against a limit, and showing a success dialog.
 */
package mx.solvaria.walletuilib.module.util;

import android.app.Activity;
import android.app.AlertDialog;
import android.util.Log;
import android.util.Patterns;
import android.view.LayoutInflater;
import android.view.View;

import java.util.regex.Pattern;

import mx.solvaria.walletuilib.R;

public class Utils {

    private static final String TAG = Utils.class.getSimpleName();

    public static boolean validateEmail(String email){
        Log.d(TAG, "== validateEmail() ==");
        Pattern pattern = Patterns.EMAIL_ADDRESS;
        return pattern.matcher(email).matches();
    }

    public static String expirationDate(String date){
        Log.d(TAG, "== validateEmail() ==");
        String expirationdate="00/00";
        // Only a 10-character date is converted, e.g. "2027-08-31" gives month "08" and year "27",
        // so "08/27"; any other length gives "00/00".
        if(date.length() == 10){
            expirationdate=date.substring(5,7)+"/"+date.substring(2,4);
        }
        return expirationdate;
    }
    public static String maskCard(String card){
        Log.d(TAG, "== maskCard() ==");
        // Keeps the first six and the characters at positions 12 to 15, e.g. "4111111111111111"
        // becomes "411111******1111"; input shorter than 16 characters throws
        // StringIndexOutOfBoundsException.
        return card.substring(0,6)+"******"+card.substring(12,16);
    }
    public static String addPadding(String mask, String str, int interval) {
        if (str == null || interval <= 0) {
            throw new IllegalArgumentException("Don't be silly");
        }
        if (str.length() <= interval) {
            return str;
        }
        StringBuilder sb = new StringBuilder(str);
        // Insertion goes from the right so earlier indexes stay valid, e.g. "1234567" with "-" and
        // 3 gives "1234-567", then "1-234-567".
        for (int i = sb.length() - interval; i > 0; i -= interval) {
            sb.insert(i, mask);
        }
        return sb.toString();
    }
    public static boolean validateLimitAmount(String limit,String operation){
        Log.d(TAG, "== validateLimitAmount() ==");
        Double limiteMax = new Double(limit);
        Double amount = new Double(operation);
        // An amount equal to the limit is accepted; non-numeric input makes the Double constructor
        // throw NumberFormatException.
        if (amount <= limiteMax)
            return true;
        else
            return false;

    }
    public static void showAlertDialogOperationSucessful(Activity activity) {

        AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(activity,R.style.DialogTheme);
        LayoutInflater inflater = activity.getLayoutInflater();
        int layout = R.layout.operation_sucessful;
        // Inflated without a parent because the dialog builder hosts the view.
        View dialogView = inflater.inflate(layout, null);
        dialogBuilder.setView(dialogView);
        AlertDialog dialog = dialogBuilder.create();
        dialog.show();
    }

}
