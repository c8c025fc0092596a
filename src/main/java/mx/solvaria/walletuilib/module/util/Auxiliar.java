/*
 * Wraps one activity to show modal message dialogs and to close its task, and offers static
 * helpers for amounts, currency, dates, padding, the keyboard and fonts that need no activity. The
 * three message methods share showMessage, which builds a dialog that only its OK button can
 * close. messageErrTimer adds a delayed dismissal on the main looper. Instance methods rely on the
 * activity given at construction; the static ones take everything they need as parameters.
 */
package mx.solvaria.walletuilib.module.util;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.graphics.Typeface;
import android.os.Handler;
import android.os.Looper;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.TextView;

import java.text.DecimalFormat;
import java.text.NumberFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import mx.solvaria.walletuilib.R;

/**
 * UI helper shared by the screens: message dialogs, closing the application, formatting of
 * amounts, dates and padded values, hiding the keyboard and the font of the texts.
 */
public class Auxiliar {

    /**
     * Used by getDateAndTime when the caller passes null or an empty format.
     */
    private static final String DEFAULT_DATE_FORMAT = "dd/MM/yyyy HH:mm:ss";

    private final Activity activity;

    public Auxiliar(Activity activity) {
        this.activity = activity;
    }

    public void messageErr(String message) {
        showMessage(message, android.R.drawable.ic_dialog_alert);
    }

    public void messageOK(String message) {
        showMessage(message, android.R.drawable.ic_dialog_info);
    }

    /**
     * Error dialog that closes itself after the given milliseconds.
     */
    public void messageErrTimer(String message, int milliseconds) {
        // showMessage has already shown the dialog, so the timer only has to close it.
        final AlertDialog dialog = showMessage(message, android.R.drawable.ic_dialog_alert);
        new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
            @Override
            public void run() {
                // The user may already have pressed OK before the delay ends; the check skips a
                // second dismiss.
                if (dialog.isShowing()) {
                    dialog.dismiss();
                }
            }
        }, milliseconds);
    }

    private AlertDialog showMessage(String message, int icon) {
        // Not cancelable, so the back key and touches outside the dialog leave it open and only OK
        // closes it; the title comes from the nameClient string.
        AlertDialog dialog = new AlertDialog.Builder(activity)
                .setTitle(activity.getResources().getString(R.string.nameClient))
                .setIcon(icon)
                .setMessage(message)
                .setCancelable(false)
                .setPositiveButton(activity.getResources().getString(R.string.msg_btnOK),
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                            }
                        })
                .create();
        // Shown before returning, so callers get a dialog that is already on screen and can
        // dismiss it later.
        dialog.show();
        return dialog;
    }

    /**
     * Closes every screen of the application's task.
     */
    public void closeApplication() {
        activity.finishAffinity();
    }

    /**
     * Pads value with pad up to length, on the left or on the right.
     */
    public String formatString(String value, String pad, int length, boolean padLeft) {
        // A null value counts as empty, so padding null to length 3 with "0" gives "000".
        StringBuilder sb = new StringBuilder(value == null ? "" : value);
        // Whole pad strings are added, so a pad longer than one character can overshoot: "7" with
        // pad "ab", length 4, on the right gives "7ab", then "7abab" of length 5. A value already
        // at or over length comes back unchanged.
        while (sb.length() < length) {
            if (padLeft) {
                sb.insert(0, pad);
            } else {
                sb.append(pad);
            }
        }
        return sb.toString();
    }

    public void hideKeyboardAll(EditText editText, InputMethodManager imm) {
        // Flag 0 hides the keyboard with no extra condition, using the window that holds editText.
        imm.hideSoftInputFromWindow(editText.getWindowToken(), 0);
    }

    public static void hideKeyboard(Window window) {
        // Changes the window's soft input mode, so the keyboard stays hidden when the window gains
        // focus, not just at this moment.
        window.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
    }

    public static DecimalFormat formatCurrency(String pattern) {
        // Returns the formatter rather than text; DecimalFormat throws IllegalArgumentException on
        // a malformed pattern.
        return new DecimalFormat(pattern);
    }

    public static String formatCurrency(String amount, Locale locale) {
        // The amount must parse as a double or NumberFormatException is thrown; symbol and
        // grouping follow the locale, so "1234.5" with Locale.US gives "$1,234.50".
        return NumberFormat.getCurrencyInstance(locale).format(Double.parseDouble(amount));
    }

    /**
     * "1234.5" gives "1,234.50".
     */
    public static String getAmountFormated(String amount) {
        // Grouping and decimal signs come from the default locale; null or non-numeric text throws
        // from Double.parseDouble.
        return new DecimalFormat("#,##0.00").format(Double.parseDouble(amount));
    }

    /**
     * An empty format gives day, month, year and time.
     */
    public static String getDateAndTime(long millis, String format) {
        String pattern = (format == null || format.equals("")) ? DEFAULT_DATE_FORMAT : format;
        // Formats in the default locale and time zone, so the same millis can read differently on
        // devices with different zones.
        return new SimpleDateFormat(pattern).format(new Date(millis));
    }

    public static void setFontType(TextView textView, Activity activity) {
        // The activity argument is not used; every text gets the system sans-serif typeface.
        textView.setTypeface(Typeface.SANS_SERIF);
    }

    public static void setFontType(TextView[] textViews, Activity activity) {
        // Null entries are skipped, but a null array throws.
        for (TextView textView : textViews) {
            if (textView != null) {
                setFontType(textView, activity);
            }
        }
    }
}
