/*
 * Tells whether the device can do fingerprint login and runs one fingerprint authentication behind
 * a modal popup. getFingerprintManager is the check to make first; showPopUpFinger then creates a
 * fresh cancellation signal, shows the popup and starts FingerprintManager.authenticate, whose
 * callbacks report to the listener. The popup's Cancel button cancels that same signal. The
 * callbacks do not close the popup, so callers reach it through getDialogFinger.
 */
package mx.solvaria.walletuilib.module.util;

import android.annotation.TargetApi;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.hardware.fingerprint.FingerprintManager;
import android.os.Build;
import android.os.CancellationSignal;

import mx.solvaria.walletuilib.R;

/**
 * Fingerprint authentication with a popup that asks for the finger. The result goes to the
 * OnFingerListener.
 */
@TargetApi(Build.VERSION_CODES.M)
public class FingerUtil {

    public interface OnFingerListener {
        /**
         * Can be called several times per popup: each unrecognised finger calls it with false
         * before a final success or error.
         */
        void responseFinger(String message, Boolean success);
    }

    private final Activity activity;
    private final OnFingerListener listener;
    private Dialog dialogFinger;
    /**
     * Replaced on every showPopUpFinger call; the Cancel handler reads this field, so it cancels
     * the latest authentication.
     */
    private CancellationSignal cancellationSignal;

    public FingerUtil(Activity activity, OnFingerListener listener) {
        this.activity = activity;
        this.listener = listener;
    }

    /**
     * Empty when fingerprint login can be used; otherwise the message that says why not.
     */
    public static String getFingerprintManager(Activity activity) {
        FingerprintManager manager = (FingerprintManager) activity.getSystemService(Context.FINGERPRINT_SERVICE);
        // getSystemService can return null when the device offers no fingerprint service, so null
        // and missing hardware give the same message.
        if (manager == null || !manager.isHardwareDetected()) {
            return activity.getResources().getString(R.string.device_not_compatible);
        }
        if (!manager.hasEnrolledFingerprints()) {
            return activity.getResources().getString(R.string.msg_finger_not_enrolled);
        }
        // The empty result is the signal that fingerprint login is usable; callers test for it.
        return "";
    }

    public Dialog getDialogFinger() {
        return dialogFinger;
    }

    public void showPopUpFinger() {
        // A cancelled CancellationSignal stays cancelled, so each popup needs a new one.
        cancellationSignal = new CancellationSignal();
        dialogFinger = new AlertDialog.Builder(activity)
                .setTitle(activity.getResources().getString(R.string.nameClient))
                .setMessage(activity.getResources().getString(R.string.msg_finger_place))
                .setCancelable(false)
                .setNegativeButton(activity.getResources().getString(R.string.msg_btnCancel),
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                cancellationSignal.cancel();
                                dialog.dismiss();
                            }
                        })
                .create();
        dialogFinger.show();

        FingerprintManager manager = (FingerprintManager) activity.getSystemService(Context.FINGERPRINT_SERVICE);
        // No CryptoObject and flags 0; with a null handler the callbacks arrive on the main
        // looper, so the listener may update views.
        manager.authenticate(null, cancellationSignal, 0, new FingerprintManager.AuthenticationCallback() {
            @Override
            public void onAuthenticationSucceeded(FingerprintManager.AuthenticationResult result) {
                listener.responseFinger(activity.getResources().getString(R.string.msg_finger_success), true);
            }

            @Override
            public void onAuthenticationFailed() {
                // A finger that is not recognised does not end the scan; the sensor keeps
                // listening and this can fire again.
                listener.responseFinger(activity.getResources().getString(R.string.msg_finger_failed), false);
            }

            @Override
            public void onAuthenticationError(int errorCode, CharSequence errString) {
                // The system's error text is passed on as it is.
                listener.responseFinger(String.valueOf(errString), false);
            }
        }, null);
    }
}
