/*
 * Reads the names of the Bluetooth devices bonded to the default adapter and lets the user pick
 * one in a blocking dialog. getPairedDevice resets the result fields and reads the bonded set on
 * the host activity's UI thread. It then polls a flag until that work ends and calls ManualList,
 * which shows the names through UiHelper.selectDialogItemOnThread. Callers read the outcome
 * afterwards through isbSelectDevice, getsDevice, getiError and getsError. Because it sleeps and
 * waits, getPairedDevice must run off the UI thread.
 */
package com.sf.upos.reader.idtech.kernel;

import android.app.Activity;
import android.app.Dialog;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.Intent;
import android.widget.ArrayAdapter;

import java.util.Set;

public class ListPairedDevices extends Activity {
	private Activity myActivity;
	private ArrayAdapter<String> btArrayAdapter;
	Set<BluetoothDevice> pairedDevices;
	Dialog myLDialog;
	/**
	 * Written on the UI thread and read by the polling thread, hence volatile; every path of the
	 * UI runnable sets it true.
	 */
	private volatile boolean bFinalice = false;
	private boolean bAdaptEnable = false;
	/**
	 * Holds names in the bonded set's iteration order, so the dialog index returned to ManualList
	 * indexes this array directly.
	 */
	private String[] arrDevices;
	private boolean bSelectDevice;
	private String sDevice;
	private String sError;
	private int iError;
	private int m_titlePopUpDevices;
	private static final String TAG = "ListPairedDevices";

	public ListPairedDevices(Activity mActivity, int m_titlePopUpDevices) {
		this.myActivity = mActivity;
		this.m_titlePopUpDevices = m_titlePopUpDevices;
	}


	/**
	 * Error codes are -1 when nothing is bonded or reading fails, and -2 when the wait is
	 * interrupted. A disabled adapter only triggers the enable request and leaves iError at 0 with
	 * nothing selected.
	 */
	public void getPairedDevice() {
		bFinalice = false;
		bAdaptEnable = false;
		setbSelectDevice(false);
		setsDevice("");
		setsError("");
		setiError(0);
		btArrayAdapter = new ArrayAdapter<String>(this.myActivity, android.R.layout.simple_list_item_2);
		this.myActivity.runOnUiThread(new Runnable() {
			public void run() {
				try {
					BluetoothAdapter bluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
					if (bluetoothAdapter.isEnabled()) {
						bAdaptEnable = true;
						System.out.println("Contin\u00fao...");
						pairedDevices = bluetoothAdapter.getBondedDevices();
						if (pairedDevices.size() > 0) {
							arrDevices = new String[pairedDevices.size()];
							int n = 0;
							for (BluetoothDevice device : pairedDevices) {
								String vDevice = device.getName();
								btArrayAdapter.add(vDevice);
								arrDevices[n] = vDevice;
								n++;
							}
							bFinalice = true;
						} else {
							setiError(-1);
							setsError("No paired devices!");
							// Nothing to choose from: release the waiting loop without showing the list
							bAdaptEnable = false;
							bFinalice = true;
						}
					} else {
						Intent turnOn = new Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE);
						myActivity.startActivityForResult(turnOn, 0);
						bFinalice = true;
					}
				} catch (Exception e) {
					e.printStackTrace();
					setiError(-1);
					setsError(e.getMessage());
					bAdaptEnable = false;
					bFinalice = true;
				}
			}
		});

		try {
			// Wait until the UI thread has read the paired devices
			while (!bFinalice) {
				// The flag is checked before each one-second sleep, so the result is seen up to a
				// second after the UI thread sets it.
				Thread.sleep(1000);
				System.out.println("Finalizando...");
			}
			if (bAdaptEnable) {
				ManualList();
			}

		} catch (InterruptedException e) {
			e.printStackTrace();
			setiError(-2);
			setsError(e.getMessage());
		}
	}

	public void ManualList() {
		int n = UiHelper.selectDialogItemOnThread(this.myActivity, this.m_titlePopUpDevices,
				this.arrDevices);
		// A negative index comes from Cancel or an interrupted wait and leaves sDevice empty.
		if (n < 0) {
			setbSelectDevice(false);
		} else {
			setsDevice(this.arrDevices[n]);
			setbSelectDevice(true);
		}
	}


	public boolean isbSelectDevice() {
		return bSelectDevice;
	}

	private void setbSelectDevice(boolean bSelectDevice) {
		this.bSelectDevice = bSelectDevice;
	}

	public String getsDevice() {
		return sDevice;
	}

	private void setsDevice(String sDevice) {
		this.sDevice = sDevice;
	}

	public String getsError() {
		return sError;
	}

	private void setsError(String sError) {
		this.sError = sError;
	}

	public int getiError() {
		return iError;
	}

	private void setiError(int iError) {
		this.iError = iError;
	}

	
}
