/*
 * Sends one text line to a paired Bluetooth device over an RFCOMM serial socket and reports
 * failures through a numeric code and message. sendPrint runs findBT, openBT, a two-second wait,
 * sendData, a one-second wait and closeBT. Each step uses fields set by the one before it
 * (mmDevice, then the socket and its streams), so the steps only work in that order. openBT also
 * starts a background thread that logs newline-terminated replies until closeBT sets stopWorker.
 */
package com.sf.upos.reader.idtech.kernel;

import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothSocket;
import android.content.Intent;
import android.util.Log;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Set;
import java.util.UUID;

public class BluetoothPrinting extends Activity {
	
	private static final String TAG = BluetoothPrinting.class.getSimpleName();
	
	private BluetoothAdapter mBluetoothAdapter;
	private BluetoothSocket mmSocket;
	private BluetoothDevice mmDevice;

	private OutputStream mmOutputStream;
	private InputStream mmInputStream;
	private Thread workerThread;

	private byte[] readBuffer;
	private int readBufferPosition;

	/**
	 * Volatile because closeBT writes it on the caller's thread while the reader thread polls it.
	 */
	private volatile boolean stopWorker;

	private String sError;
	private int iError;
	
	private String sMyDevice;
	private String sMyMessage;

	/**
	 * Returns false when findBT or openBT fail, or with code -1 when a sleep is interrupted.
	 * Returns true once closeBT returns, even if sendData or closeBT recorded an error, since both
	 * catch their own exceptions; a true result can still come with a nonzero getiError.
	 */
	public boolean sendPrint(String vMyDevice, String vMyMessage) {

		boolean br = false;
		sMyDevice = vMyDevice;
		sMyMessage = vMyMessage;
		
		setsError("");
		setiError(0);
		
		try {
			if(!findBT()) {
				return false;
			}
			
			if(!openBT()) {
				return false;
			}
			
			// The fixed pauses make sendPrint hold the calling thread for at least three seconds.
			Thread.sleep(2000);

			sendData();

			Thread.sleep(1000);

			closeBT();
			
			br = true;
			
		}catch (Exception e) {
			setsError(e.getMessage());
			setiError(-1);
		}
				
		return br;

	}

	private boolean findBT() {

		Log.d(TAG, "Entre a findBT");
		
		try {
			mBluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
			if (mBluetoothAdapter == null) {
				setsError("Adaptador bluetooth no disponible");
				setiError(1);
				
				// Device does not support Bluetooth
				return false;
			}

			// Asks the system to enable Bluetooth but does not wait for the answer; the
			// paired-device lookup runs straight after.
			if (!mBluetoothAdapter.isEnabled()) {
				Intent enableBluetooth = new Intent( BluetoothAdapter.ACTION_REQUEST_ENABLE);
				startActivityForResult(enableBluetooth, 0);
			}

			// Cleared so a device from an earlier call is not reused when no name matches.
			mmDevice = null;
			Set<BluetoothDevice> pairedDevices = mBluetoothAdapter.getBondedDevices();
			if (pairedDevices.size() > 0) {
				for (BluetoothDevice device : pairedDevices) {
					// Name match is exact and case-sensitive. If no paired device matches,
					// mmDevice stays null and this still returns true; openBT then sets
					// code 4.
					String name = device.getName();
					if (name != null && name.equals(sMyDevice)) {
						mmDevice = device;
						break;
					}
				}
			}

			Log.d(TAG, "Bluetooth Device Found");
			
			return true;
		}catch(NullPointerException e) {
			setsError(e.getMessage());
			setiError(2);
			return false;
		}catch (Exception e) {
			setsError(e.getMessage());
			setiError(3);
			return false;
		}

	}

	private boolean openBT() throws IOException {
		
		Log.d(TAG, "Entre a openBT");
		
		try {
			UUID uuid = UUID.fromString("00001101-0000-1000-8000-00805f9b34fb"); // Standard
																					// SerialPortService
																					// ID
			mmSocket = mmDevice.createRfcommSocketToServiceRecord(uuid);
			// Blocks until connected or failed. A failure lands in the generic catch as code 5,
			// which also closes the socket.
			mmSocket.connect();
			mmOutputStream = mmSocket.getOutputStream();
			mmInputStream = mmSocket.getInputStream();

			beginListenForData();

			Log.d(TAG, "Bluetooth Opened");
			
			return true;
		}catch(NullPointerException e) {
			setsError(e.getMessage());
			setiError(4);
			return false;
		}catch (Exception e) {
			setsError(e.getMessage());
			setiError(5);
			if (mmSocket != null) {
				try {
					mmSocket.close();
				} catch (IOException closeEx) {
					Log.d(TAG, "Socket close failed");
				}
			}
			return false;
		}

	}

	private void beginListenForData() {
		
		try {
			final byte delimiter = 10; // This is the ASCII code for a newline
										// character

			stopWorker = false;
			readBufferPosition = 0;
			readBuffer = new byte[1024];
			workerThread = new Thread(new Runnable() {
				public void run() {
					// Polls available() without blocking or sleeping, so the loop keeps running
					// until stopWorker is set or a read throws.
					while (!Thread.currentThread().isInterrupted()
							&& !stopWorker) {

						try {
							int bytesAvailable = mmInputStream.available();
							if (bytesAvailable > 0) {
								byte[] packetBytes = new byte[bytesAvailable];
								mmInputStream.read(packetBytes);
								for (int i = 0; i < bytesAvailable; i++) {
									byte b = packetBytes[i];

									// A newline ends a line: the bytes gathered so far are decoded
									// as ASCII and logged, the position is reset, and the newline
									// itself is not stored.
									if (b == delimiter) {
										byte[] encodedBytes = new byte[readBufferPosition];
										System.arraycopy(readBuffer, 0,
												encodedBytes, 0,
												encodedBytes.length);
										final String data = new String(
												encodedBytes, "US-ASCII");
										readBufferPosition = 0;

										Log.d(TAG, "Data: " + data);		
										
									} else {
										// After 1024 bytes with no newline, the full buffer is
										// logged as a partial line and reused, so the write below
										// never goes past index 1023.
										if (readBufferPosition >= readBuffer.length) {
											final String partial = new String(
													readBuffer, 0, readBufferPosition, "US-ASCII");
											readBufferPosition = 0;

											Log.d(TAG, "Data: " + partial);
										}
										readBuffer[readBufferPosition++] = b;
									}
								}
							}
						} catch (IOException ex) {
							stopWorker = true;
							setsError(ex.getMessage());
							setiError(6);
						}
					}
				}
			});

			workerThread.start();
			
//Fin del try--------------------------------------------------------------------------------------------------------------------------------------			
		}catch(NullPointerException e) {
			setsError(e.getMessage());
			setiError(7);
		}catch (Exception e) {
			setsError(e.getMessage());
			setiError(8);
		}

	}

	public void sendData() throws IOException {
		
		try {
			
			// Appends the newline terminator; getBytes uses the platform default charset.
			String msg =  sMyMessage + "\n";

			Log.d(TAG, "Mensaje " + msg);		
			
			mmOutputStream.write(msg.getBytes());
			Log.d(TAG, "Data Sent " + msg);
			
		}catch(NullPointerException e) {
			setsError(e.getMessage());
			setiError(9);
		}catch (Exception e) {
			setsError(e.getMessage());
			setiError(10);
		}
	}

	public void closeBT() throws IOException {
		
		try {
			// Set first so the reader loop exits. A null stream stops the sequence with code 10
			// and skips the later closes.
			stopWorker = true;
			mmOutputStream.close();
			mmInputStream.close();
			mmSocket.close();
			Log.d(TAG, "Bluetooth Closed");
		}catch(NullPointerException e) {
			setsError(e.getMessage());
			setiError(10);
		}catch (Exception e) {
			setsError(e.getMessage());
			setiError(11);
		}
		
	}

	public String getsError() {
		return sError;
	}

	private void setsError(String sError) {
		this.sError = sError;
	}

	/**
	 * 0 means nothing failed since the last sendPrint. Codes 1 to 11 come from the individual
	 * steps or the reader thread, and -1 from an exception that reaches sendPrint.
	 */
	public int getiError() {
		return iError;
	}

	private void setiError(int iError) {
		this.iError = iError;
	}
	

}
