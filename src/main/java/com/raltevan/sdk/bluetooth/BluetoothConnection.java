package com.raltevan.sdk.bluetooth;

import android.annotation.SuppressLint;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothSocket;
import android.content.Context;

import com.raltevan.sdk.enums.ErrorCodeEnum;
import com.raltevan.sdk.exception.DeviceException;

import java.io.IOException;
import java.util.UUID;

/**
 * contains all methods and parameters to make a connection to internal/external Bluetooth devices
 * 
 *
 */
public class BluetoothConnection {

	private BluetoothDevice device;
	private BluetoothAdapter mBtAdapter;
	private BluetoothSocket socket;
	private Context context;
	private boolean secureConnection;
	public static final String UUID_NO="00001101-0000-1000-8000-00805f9b34fb";
	public static final String GET_UUIDS="getUuids";
	/**
	* 
	* @param deviceAddr - the MAC Address of the external device to connect
	* @param secureConnection - used to establish the secured/un_secured connection (true/false)
	* @throws DeviceException - if Bluetooth is not supported or the MAC address is invalid
	* 
	*/

	public BluetoothConnection(Context context, String deviceAddr,
			boolean secureConnection) throws DeviceException {
		this.context = context;
		this.secureConnection = secureConnection;
		mBtAdapter = BluetoothAdapter.getDefaultAdapter();
		// If the adapter is null, then Bluetooth is not supported
		if (mBtAdapter == null) {
			throw new DeviceException(ErrorCodeEnum.BLUETOOTH_DOES_NOT_SUPPORT_EXCEPTION.toString());
		}
		try {
			device = mBtAdapter.getRemoteDevice(deviceAddr);
		} catch (IllegalArgumentException e) {
			e.printStackTrace();
			throw new DeviceException(ErrorCodeEnum.BLUETOOTH_MAC_ADDRESS_INVALID_EXCEPTION.toString());
		}
		
	}

	/**
	 * This method creates a Bluetooth socket to connect to the respective device
	 * 
	 * @return BluetoothSocket, if the device is known, otherwise null
	 */
	@SuppressLint("NewApi")
	public BluetoothSocket connect() throws DeviceException {
		
		if (device != null) {

			try {
				closeSocket();
				if (secureConnection)
					socket = device
							.createRfcommSocketToServiceRecord(UUID
									.fromString(UUID_NO));
				else
					socket = device.createInsecureRfcommSocketToServiceRecord(UUID
							.fromString(UUID_NO));
					if (isSocketAlive()) {
						mBtAdapter.cancelDiscovery();
						if(BluetoothDevice.BOND_BONDED == device.getBondState()){
							socket.connect();
						}
						if(BluetoothDevice.BOND_BONDING == device.getBondState()){
							closeSocket();
							throw new DeviceException(ErrorCodeEnum.CARD_READER_STATE_BOND_BONDING_EXCEPTION.toString());
						}
						if(BluetoothDevice.BOND_NONE == device.getBondState()){
							closeSocket();
							throw new DeviceException(ErrorCodeEnum.CARD_READER_STATE_BOND_NONE_EXCEPTION.toString());	
						}
					} 
				}catch (IllegalStateException e) {
					closeSocket();
					e.printStackTrace();
					throw new DeviceException(ErrorCodeEnum.BLUETOOTH_ILLEGAL_STATE_EXCEPTION.toString());
				}catch (IOException e) {
					closeSocket();
					e.printStackTrace();
					try {
						Thread.sleep(5000);
						} 
					catch (InterruptedException e1) {
						e1.printStackTrace();
						throw new DeviceException(ErrorCodeEnum.BLUETOOTH_IO_EXCEPTION_AFTER_APPLICATION_SLEEP_INTERRUPTED_EXCEPTION.toString());
						}
						throw new DeviceException(ErrorCodeEnum.BLUETOOTH_IO_EXCEPTION.toString());
				}
			
		}
		return socket;
	}
	
	/**
	 * This method will return the device(Bluetooth) information such as device name, mac id & UUID
	 * @return BluetoothDevice Information
	 */
	public BluetoothDevice getDeviceName() {
		return device;
	}
	
	/**
	 * This method checks whether a Bluetooth socket has been created. Returns true if it exists, otherwise false
	 * 
	 */
	public boolean isSocketAlive() {
		return socket != null ? true : false;
	}

	private void closeSocket() {
		if (socket != null) {
			try {
				socket.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
			socket = null;
		}
	}
	/**
	 * This is used to disconnect the Bluetooth socket connection
	 * @throws DeviceException
	 */
	public void disConnect() throws DeviceException {
			if (socket != null) {
				try {
					socket.close();
				} catch (IOException e) {
					e.printStackTrace();
					throw new DeviceException(ErrorCodeEnum.BLUETOOTH_IO_EXCEPTION.toString());
				}
			}
		}
}
