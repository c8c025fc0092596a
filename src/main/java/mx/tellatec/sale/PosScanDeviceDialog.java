/*
 * Runs a reader scan while listing the readers found, and connects the one tapped. The lists,
 * adapter and list view are static so code outside the dialog can add entries while it is open;
 * deviceArray holds the stored "name|address" and deviceArrayCustom the shown text, and they must
 * stay index-aligned because a tap uses the same position in both. display must run first, since
 * it sets fragment, the callback target of every scan, stopScan and connect call. Cancel, back key
 * and a tap each stop the scan.
 */
package mx.tellatec.sale;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentManager;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import java.util.ArrayList;

import mx.tellatec.R;

/**
 * Pairs the card reader: scans for readers, lists those that POSSales.onReaderDetected adds to
 * deviceArray (shown as deviceArrayCustom), stores the picked one ("name|address") under
 * DEVICE_ID, which the reader connects to, and connects it.
 */
public class PosScanDeviceDialog extends DialogFragment {

    private static final String TAG = "PosScanDeviceDialog";

    /**
     * Must grow in step with deviceArrayCustom; a tap at position i stores deviceArray's entry i.
     */
    public static ArrayList<String> deviceArray = new ArrayList<>();
    public static ArrayList<String> deviceArrayCustom = new ArrayList<>();
    /**
     * Backed by deviceArrayCustom; the list only redraws once notifyDataSetChanged is called after
     * an add.
     */
    public static ArrayAdapter<String> adaptador;
    public static ListView lista;

    /**
     * Static and set by display, so it stays whatever the last display call passed.
     */
    private static POSSales fragment;

    public static PosScanDeviceDialog display(FragmentManager fragmentManager, POSSales posSales, Bundle args) {
        fragment = posSales;
        PosScanDeviceDialog dialog = new PosScanDeviceDialog();
        dialog.setArguments(args);
        dialog.show(fragmentManager, TAG);
        return dialog;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // Cleared each time the dialog is built, so every scan starts with an empty list.
        deviceArray.clear();
        deviceArrayCustom.clear();
        adaptador = new ArrayAdapter<>(getActivity(), android.R.layout.simple_list_item_1, deviceArrayCustom);
        lista = new ListView(getActivity());
        lista.setAdapter(adaptador);
        lista.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                PreferenceManager.getDefaultSharedPreferences(getActivity()).edit()
                        .putString("DEVICE_ID", deviceArray.get(position)).commit();
                // Scanning stops before the connection is made.
                POSSales.reader.stopScan(getActivity(), fragment);
                POSSales.reader.connect(getActivity(), fragment);
                dismiss();
            }
        });
        POSSales.reader.scan(getActivity(), fragment);
        return new AlertDialog.Builder(getActivity())
                .setTitle(getResources().getString(R.string.dlg_scan_device))
                .setView(lista)
                .setNegativeButton(getResources().getString(R.string.pos_btn_cancel), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // The negative button dismisses rather than cancels the dialog, so it
                        // stops the scan itself.
                        POSSales.reader.stopScan(getActivity(), fragment);
                    }
                })
                .create();
    }

    @Override
    public void onCancel(DialogInterface dialog) {
        super.onCancel(dialog);
        // Covers the back key and touches outside the dialog, which do not go through the Cancel
        // button.
        POSSales.reader.stopScan(getActivity(), fragment);
    }
}
