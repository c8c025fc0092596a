/*
 * Shows a one-button dialog describing the card reader from its arguments: DEVICE_ID split at "|"
 * into name and address, and the CONNECTED flag. display creates the fragment, attaches the
 * arguments and shows it; its posSales parameter is not used.
 */
package mx.tellatec.sale;

import android.app.AlertDialog;
import android.app.Dialog;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentManager;

import mx.tellatec.R;

/**
 * The paired card reader: its name and address (DEVICE_ID, "name|address") and whether it is
 * connected (CONNECTED).
 */
public class PosDeviceInfo extends DialogFragment {

    private static final String TAG = "PosDeviceInfo";

    public static PosDeviceInfo display(FragmentManager fragmentManager, POSSales posSales, Bundle args) {
        PosDeviceInfo dialog = new PosDeviceInfo();
        dialog.setArguments(args);
        dialog.show(fragmentManager, TAG);
        return dialog;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // The bar is escaped because split takes a regex; "Reader|00:11" gives name and address,
        // text without a bar gives an empty address, and a missing DEVICE_ID splits "" into one
        // empty element, so device[0] always exists.
        String[] device = getArguments().getString("DEVICE_ID", "").split("\\|");
        // An absent CONNECTED reads as false, shown as disconnected.
        String message = getResources().getString(R.string.label_device_name) + device[0]
                + "\n" + getResources().getString(R.string.label_device_address) + (device.length > 1 ? device[1] : "")
                + "\n" + getResources().getString(getArguments().getBoolean("CONNECTED")
                        ? R.string.status_reader_connected : R.string.status_reader_disconnected);
        // The null listener means Accept just closes the dialog.
        return new AlertDialog.Builder(getActivity())
                .setTitle(getResources().getString(R.string.dlg_device))
                .setMessage(message)
                .setPositiveButton(getResources().getString(R.string.pos_btn_accept), null)
                .create();
    }
}
