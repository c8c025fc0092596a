/*
 * Drives a Bluetooth LE card reader through an EMV purchase and returns the outcome as a
 * TransactionDataResult. startReader scans for the reader and registers the SDK listener once a
 * matching device is seen. startTransaction configures the reader, starts the EMV transaction and
 * blocks on the witness monitor until a callback wakes it. The SDK then calls emvTransactionData:
 * on start success it authenticates; on go-online it gathers tags into a TLV string, sends it
 * through the switch connector, builds the result and completes the transaction; other results
 * store a description and wake the caller. The callbacks share emvData, currentTLV, mobileResponse
 * and tdr with startTransaction, and setAmount, setCurrentTDR, setSwitchConnector and setListener
 * must be called before a transaction.
 */
package com.sf.upos.reader.idtech.bluetooth;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothManager;
import android.content.Context;
import android.os.Handler;
import android.util.Log;

import com.zallatia.device.Common;
import com.zallatia.device.IDTEMVData;
import com.zallatia.device.IDTMSRData;
import com.zallatia.device.IDT_VP3300;
import com.zallatia.device.OnReceiverListener;
import com.zallatia.device.ReaderInfo;
import com.zallatia.device.ResDataStruct;
import com.zallatia.device.StructConfigParameters;
import com.zallatia.device.bluetooth.BluetoothLEController;
import com.sf.connectors.ISwitchConnector;
import com.obsatro.upos.reader.TransactionData;
import com.obsatro.upos.reader.TransactionDataRequest;
import com.obsatro.upos.reader.TransactionDataResult;

import java.util.HashMap;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.Map;

import ralmelin.mobile.messaging.MobileResponse;
import ralmelin.mobile.messaging.PrintingInfo;

/**
 * The IDT_VP3300 created in initializeReader gets this instance as its listener, so the SDK
 * invokes the callback methods below while startTransaction is blocked waiting.
 */
public class VP3300Reader implements OnReceiverListener {
	/**
	 * Host-side callbacks; update_status receives the progress and outcome texts during a
	 * transaction.
	 */
	public interface VP3300ReaderListener
	{
		TransactionDataResult processOnline(String tlv);
		void update_status(String info);
		void setPOSEntryMode(POSEntryMode pos);
		void onSwipedTransaction(Hashtable<String,String> data);
	}

	private ISwitchConnector switchConnector;
	private VP3300ReaderListener vp3300ReaderListener;
	/**
	 * Fields of this request are copied by createTransactionDataWithTLV into the data sent to the
	 * switch, so it must be set before a GO_ONLINE result arrives.
	 */
	private TransactionDataRequest currentTDR;
	/**
	 * Decimal text parsed by startTransaction with Double.parseDouble; null or non-numeric text
	 * throws there before any reader command is sent.
	 */
	private String amount;
	public enum POSEntryMode
	{
		chip,
		swipe
	}
	/**
	 * The instance initializer and field initializers run before this body, so the scan callback
	 * and handler already exist when initializeReader creates the device.
	 */
	public VP3300Reader(Context context) {
		super();
		this.context = context;
		initializeReader(context);
		// A new String object instead of a literal gives each reader its own monitor, so two
		// readers never share a lock through the interned empty literal.
		witness = new String();
	}
	/**
	 * Static, so it affects logging in every instance; initializeReader reads it only when the
	 * device is created, so verbose SDK logging follows the value at that moment.
	 */
	private static boolean buildConfigDebug = false;
	public static void setBuildConfigDebug(boolean x){
		buildConfigDebug = x;
	}
	private final static String TAG = VP3300Reader.class.getSimpleName();
	private IDT_VP3300 device;
	private IDTEMVData emvData;
	private Context context;
	private boolean isConnected;
	private final int emvTimeout = 30;
	public boolean isConnected() {
		return isConnected;
	}

	/**
	 * Result returned by startTransaction. The online worker always overwrites it, while timeout
	 * and the fallback branch fill it only when it is still null.
	 */
	TransactionDataResult tdr;
	/**
	 * Switch reply of the latest online pass; read after the worker thread is joined to pick the
	 * completion code and issuer data.
	 */
	MobileResponse mobileResponse;
	private final String witness;
	void setAmount(String amount) {
		this.amount = amount;
	}
	void setCurrentTDR(TransactionDataRequest currentTDR) {
		this.currentTDR = currentTDR;
	}
	void setSwitchConnector(ISwitchConnector switchConnector) {
		this.switchConnector = switchConnector;
	}

	void setListener(VP3300ReaderListener vp3300ReaderListener) {
		this.vp3300ReaderListener = vp3300ReaderListener;
	}
	/**
	 * Resets btleDeviceRegistered so the scan callback can register the listener again for this
	 * run; the scan stops after BLE_ScanTimeout or when deviceConnected fires.
	 */
	public void startReader()
	{
		device.device_setDeviceType(ReaderInfo.DEVICE_TYPE.DEVICE_VP3300_BT);
		btleDeviceRegistered = false;
		// The scan callback reads this value back through Common.getBLEDeviceName; because it is
		// not in the 17-character colon form, devices are matched by name prefix.
		Common.setBLEDeviceName("IDTECH-VP3300-27719");
		final BluetoothManager bluetoothManager = (BluetoothManager) context.
				getSystemService(Context.BLUETOOTH_SERVICE);
		mBtAdapter = bluetoothManager.getAdapter();
		scanLeDevice(true, BLE_ScanTimeout);
	}
	public void stopReader()
	{
		if(buildConfigDebug)Log.d(TAG,"== stopReader() ==");
		releaseSDK();
	}
	/**
	 * Returns early only when emvTransactionData or timeout calls notifyResponse from another
	 * thread; otherwise the wait ends after 60 s.
	 */
	public TransactionDataResult  startTransaction()
	{
		Log.i(TAG, "== startTransaction() ==");
		ResDataStruct resDataStruct = new ResDataStruct();
		double amount = Double.parseDouble(this.amount);
		double cashbackAmount=0.00;
		int timeout =emvTimeout;
		byte[] tags = null;
		boolean forceOnline = false;
		// With fallback, auto-authenticate and auto-complete all off, the reader stops after each
		// EMV stage and emvTransactionData must call authenticate and complete itself.
		IDT_VP3300.emv_allowFallback(false);
		IDT_VP3300.emv_setAutoAuthenticateTransaction(false);
		IDT_VP3300.emv_setAutoCompleteTransaction(false);
		// Clearing tdr matters because timeout and the fallback branch write only into a null tdr,
		// so a stale result would otherwise be returned unchanged.
		tdr = null;
		currentTLV = "";
		device.emv_startTransaction(amount,cashbackAmount, 0, timeout, tags, forceOnline);
		// The tdr returned is the one the online branch stored for this transaction, or null if
		// the transaction ended without going online or the wait timed out.
		waitForResponse();
		return tdr;
	}
	public void lcdDisplay(int mode, String[] lines, int timeout)
	{
		Log.i(TAG, "== OnReceiverListener.lcdDisplay( 3 arguments ) ==");
	}
	public void lcdDisplay(int arg0, String[] arg1, int arg2, byte[] arg3, byte arg4)
	{
		Log.i(TAG, "== OnReceiverListener.lcdDisplay( 5 arguments ) ==");
	}
	/**
	 * Stores emvData before printTags because printTags reads the field, not a parameter.
	 */
	public void emvTransactionData( IDTEMVData emvData)
	{
		Log.i(TAG, "== OnReceiverListener.emvTransactionData() ==");
		this.emvData = emvData;
		Log.i(TAG, "result --> "+emvData.result);
		printTags();
		// Result codes follow emvErrorCodes: 16 is START_TRANS_SUCCESS and 4 is GO_ONLINE. Any
		// other result is logged by printTags and ends the wait in startTransaction.
		if(emvData.result == 16) // START_TRANS_SUCCESS
		{
			vp3300ReaderListener.update_status("Leyendo datos de la tarjeta...");
			Log.i(TAG, "result --> START_TRANS_SUCCESS");
			// No notifyResponse in this branch, so startTransaction keeps waiting for a later
			// callback with another result.
			device.emv_authenticateTransaction(null);
		}
		else if(emvData.result == 4) // GO_ONLINE
		{
			Log.i(TAG, "result --> GO_ONLINE");
			// Tag list handed to emv_retrieveTransactionResult; the map it fills holds the
			// retrieved tag map under the key "tags".
			byte[] tags = new byte[]{
					(byte)0x5F,
					(byte)0x2A,
					(byte)0x9F,
					(byte)0x21,
					(byte)0x9A,
					(byte)0x9C,
					(byte)0x82,
					(byte)0x9F,
					(byte)0x1A,
					(byte)0x9F,
					(byte)0x35,
					(byte)0x9F,
					(byte)0x33
			};
			Map all_Filtered_Tags  = new HashMap<>();
			device.emv_retrieveTransactionResult(tags, all_Filtered_Tags);
			// If the map has no "tags" entry this sets null, and the following printTags skips the
			// unencrypted section, adding nothing to currentTLV.
			emvData.unencryptedTags = (Map<String, byte[]>) all_Filtered_Tags.get("tags" );
			printTags();
			Log.i(TAG, "currentTLV length --> "+currentTLV.length());
			vp3300ReaderListener.update_status("Esperando respuesta del Banco..");
			final TransactionData transactionData = createTransactionDataWithTLV(currentTLV);
			// The purchase runs on its own thread, but join blocks at once, so this callback waits
			// for the switch reply before completing the transaction.
			Thread t = new Thread(new Runnable() {
				public void run() {
					mobileResponse = switchConnector.doPurchase(transactionData);
					tdr = buildTransactionDataResult(transactionData, mobileResponse);
				}
			});
			t.start();
			try {
				// If join is interrupted, the exception is logged and completion continues with
				// whatever mobileResponse holds at that point.
				t.join();
			} catch (Exception e) {
				Log.e(TAG, "" + e.getMessage());
			}
			Log.d(TAG,"end..  VP3300ReaderListener.processOnline(String tlv) ==");

			byte[] issuerAuthData = null;
			byte[] issuerScript = null;
			// One of two fixed two-byte codes is sent: the first when the switch's ARC text equals
			// "00", the second for any other value.
			byte[] arc = new byte[]{(byte)0x30, (byte)0x30};
			if (!mobileResponse.getArc().equals("00")){
				arc = new byte[]{(byte)0x30, (byte)0x35};
			}
			// Issuer fields that are null stay null and are passed that way to
			// emv_completeTransaction; non-null ones go through Common.getByteArray.
			if(mobileResponse.getIssuerAuthenticationData() != null){
				issuerAuthData = Common.getByteArray(mobileResponse.getIssuerAuthenticationData());
			}
			if(mobileResponse.getIssuerScript() != null){
				issuerScript = Common.getByteArray(mobileResponse.getIssuerScript());
			}
			byte[] unencryptedTag = null;
			device.emv_completeTransaction(false,arc,issuerAuthData,issuerScript,unencryptedTag);
			// Wakes startTransaction right after completion is requested, so it returns the tdr
			// built by the worker without waiting for any later callback.
			notifyResponse();

		}
		else
		{
			// An unknown result code gives an empty description, since emvErrorCodes returns ""
			// for codes it does not list.
			if (tdr == null) {
				tdr = new TransactionDataResult();
				tdr.setResponseCodeDescription(emvErrorCodes(emvData.result));
			}
			notifyResponse();
		}
	}
	/**
	 * TLV text built by printTags and sent online; reset only in startTransaction.
	 */
	private String currentTLV="";
	public void deviceConnected()
	{
		Log.i(TAG, "== OnReceiverListener.deviceConnected() ==");
		isConnected = true;
		// Stops the scan early; the delayed stop posted by scanLeDevice still runs later and calls
		// stopLeScan again.
		scanLeDevice(false, BLE_ScanTimeout);
	}
	public void deviceDisconnected()
	{

		Log.i(TAG, "== OnReceiverListener.deviceDisconnected() ==");
		isConnected = false;
	}
	public void msgAudioVolumeAjustFailed()
	{
	}
	public void msgBatteryLow()
	{
		Log.i(TAG, "== OnReceiverListener.msgBatteryLow() ==");
	}
	public void msgToConnectDevice()
	{
		Log.i(TAG, "== OnReceiverListener.msgToConnectDevice() ==");
	}
	public void autoConfigCompleted(StructConfigParameters config)
	{
	}
	public void autoConfigProgress(int progress)
	{
	}
	public void ICCNotifyInfo(byte[] data, String tlv) { }
	/**
	 * Same fill-if-null rule as the fallback branch in emvTransactionData, with a fixed no-card
	 * text, then wakes startTransaction.
	 */
	public void timeout(int arg) {
		if (tdr == null) {
			tdr = new TransactionDataResult();
			tdr.setResponseCodeDescription("No se ha leido ninguna tarjeta");
		}
		notifyResponse();
	}
	public void dataInOutMonitor(byte[] cmd, boolean isIncoming) { Log.i(TAG, "== OnReceiverListener.dataInOutMonitor() ==") ; }
	public void swipeMSRData(IDTMSRData mSRData) {
	}
	public void LoadXMLConfigFailureInfo(int error, String errorMessage) {}

	public void msgRKICompleted(String info) { }


	/**
	 * At construction device is still null, so only creation runs; a later call would release the
	 * old device before replacing it.
	 */
	private void initializeReader(Context context)
	{
		if(device != null)
		{
			releaseSDK();
		}
		device = new IDT_VP3300( this, context );
		device.log_setVerboseLoggingEnable(buildConfigDebug);
	}
	/**
	 * device stays non-null after release, so a second call repeats unregisterListen and release
	 * on the same object.
	 */
	public void releaseSDK()
	{
		Log.i(TAG, "== releaseSDK() ==");
		if(device != null)
		{
			device.unregisterListen();
			device.release();
		}
	}

	private String btleDeviceAddress = "";
	private boolean btleDeviceRegistered = false;
	private BluetoothAdapter mBtAdapter = null;
	/**
	 * Assigned in the instance initializer below, before any constructor body runs.
	 */
	private BluetoothAdapter.LeScanCallback mLeScanCallback;
	/**
	 * Used as the postDelayed delay in scanLeDevice, so a scan lasts at most 5 seconds unless
	 * deviceConnected stops it first.
	 */
	private final long BLE_ScanTimeout = 5000;// ms

	/**
	 * The no-argument Handler binds to the constructing thread's Looper and throws if that thread
	 * has none, so the reader must be constructed on a thread with a Looper.
	 */
	private Handler handler = new Handler();
	/**
	 * Enabling posts a delayed stop and then starts the scan with mLeScanCallback; disabling stops
	 * it at once without removing the posted stop.
	 */
	private void scanLeDevice(final boolean enable, long timeout)
	{
		if(enable)
		{
			// Stops scanning after a pre-defined scan period.
			handler.postDelayed(new Runnable() {
				@Override
				public void run() {
					mBtAdapter.stopLeScan(mLeScanCallback);
				}
			}, timeout);
			mBtAdapter.startLeScan(mLeScanCallback);
		}
		else
		{
			mBtAdapter.stopLeScan(mLeScanCallback);
		}
	}
	private void waitForResponse() {
		if(buildConfigDebug)Log.d(TAG,"== waitForResponse() ==");
		// Blocks the caller until notifyResponse, which emvTransactionData calls for any result
		// other than START_TRANS_SUCCESS, or until 60 s pass. An interrupt also ends the wait early, and
		// the exception is swallowed.
		synchronized(witness) {
			try {
				witness.wait(60 * 1000);
			} catch (Exception e) { }
		}
		if(buildConfigDebug)Log.d(TAG,"end... waitForResponse()");
	}

	/**
	 * notify wakes one thread already waiting on witness and is not queued, so only a waiter
	 * present at that moment returns early.
	 */
	private void notifyResponse() {
		if(buildConfigDebug)Log.d(TAG,"== notifyResponse() ==");
		synchronized(witness) {
			witness.notify();
		}
	}

	{
		// Instance initializer: builds the scan callback that binds the SDK to the first matching
		// device.
		mBtAdapter = null;
		mLeScanCallback =
				new BluetoothAdapter.LeScanCallback() {
					@Override
					public void onLeScan(final BluetoothDevice device, int rssi, byte[] scanRecord) {
						Log.i(TAG, "== onLeScan() ==");
						Log.i(TAG,"device --> "+device.toString());
						String deviceName = Common.getBLEDeviceName(); //get BLE device name from SDK setting
						//compare device address
						if(deviceName!=null)
						{
							// A 17-character value with colons at positions 2, 5, 8, 11 and 14 has
							// the form of a Bluetooth hardware address and is compared with the
							// device address ignoring case; any other value is used as a name
							// prefix.
							if(deviceName.length() == 17 &&
									deviceName.charAt(2) == ':' &&
									deviceName.charAt(5) == ':' &&
									deviceName.charAt(8) == ':' &&
									deviceName.charAt(11) == ':' &&
									deviceName.charAt(14) == ':')
							{
								String address = device.getAddress();
								if(address != null && address.equalsIgnoreCase(deviceName))
								{
									BluetoothLEController.setBluetoothDevice(device);
									btleDeviceAddress = address;
									// Scan results repeat for the same device, so the flag limits
									// registerListen to once per startReader, while later matches
									// still refresh the bound device and stored address.
									if(!btleDeviceRegistered)
									{
										VP3300Reader.this.device.registerListen();
										btleDeviceRegistered = true;
									}
								}
							}
							else
							{
								String name = device.getName();
								if(name != null && name.startsWith(deviceName))
								{
									BluetoothLEController.setBluetoothDevice(device);
									btleDeviceAddress = device.getAddress();
									if(!btleDeviceRegistered)
									{
										VP3300Reader.this.device.registerListen();
										btleDeviceRegistered = true;
									}
								}
							}
						}
					}
				};
	}
	//Metodos de procesamiento
	private String printTags()
	{
		String msg = new String();
		if (emvData.result == 16) { // START_TRANS_SUCCESS
			msg += "Start transaction response:\r\n";
		} else if (emvData.result == 4) { // GO_ONLINE
			msg += "\r\nAuthentication response:\r\n";
		}
		else if(emvData.result == 17) // MSR_SUCCESS
		{
			// Swipe results return before the tag sections, so a swipe adds nothing to currentTLV;
			// swipeMSRData has an empty body here.
			swipeMSRData(emvData.msr_cardData);
			msg +="\r\n";
			msg += emvErrorCodes(emvData.result) +"\r\n";
			return msg;
		}
		else {
			msg += "\r\nComplete Transaction response:\r\n";
		}
		if (emvData.unencryptedTags != null && !emvData.unencryptedTags.isEmpty()) {
			msg += "Unencrypted Tags:\r\n";
			Iterator<String> it = emvData.unencryptedTags.keySet().iterator();
			while (it.hasNext()) {
				String key = (String)it.next();
				msg += (key + ": ");
				msg += Common.getHexStringFromBytes((byte[])emvData.unencryptedTags.get(key)) + "\r\n";

				// Builds the TLV sent online as key, two-digit hex byte length, then value hex. A
				// 3-byte value "123456" gives length 6/2 = 3, which becomes "03". Only
				// startTransaction clears currentTLV, so every printTags call of a transaction adds
				// to it, including both calls of a GO_ONLINE pass.
				currentTLV+=key;
				String tlvLength = Common.getHexStringFromBytes((byte[])emvData.unencryptedTags.get(key)) ;
				// Values of 256 bytes or more give three or more hex digits, which
				// convertLengtHexa leaves unpadded; 300 bytes gives "12c".
				String hexTlvLength = convertIntToHex(tlvLength.length() / 2);
				String hexTlvLength2= convertLengtHexa(hexTlvLength);
				currentTLV+= hexTlvLength2;
				String hexString = Common.getHexStringFromBytes((byte[])emvData.unencryptedTags.get(key));
				currentTLV += hexString;
			}
		}
		// Masked and encrypted tags are only written to the log text and never enter currentTLV.
		if (emvData.maskedTags != null && !emvData.maskedTags.isEmpty())
		{
			msg += "Masked Tags:\r\n";
			for (String key : emvData.maskedTags.keySet())
			{
				msg +=(key + ": ");
				msg +=Common.getHexStringFromBytes((byte[])emvData.maskedTags.get(key))+ "\r\n";
			}

		}
		if (emvData.encryptedTags != null && !emvData.encryptedTags.isEmpty())
		{
			msg += "Encrypted Tags:\r\n";
			Iterator<String> it = emvData.encryptedTags.keySet().iterator();
			while (it.hasNext())
			{
				String key = (String)it.next();
				msg +=(key + ": ");
				msg +=Common.getHexStringFromBytes((byte[])emvData.encryptedTags.get(key))+ "\r\n";

			}
		}
		msg += emvErrorCodes(emvData.result) +"\r\n";
		return msg;
	}
	/**
	 * Pads a single hex digit to two: "a" becomes "0a"; two or more digits, or an empty string,
	 * pass through unchanged.
	 */
	public String convertLengtHexa(String tlvLength )
	{
		if(tlvLength.length() == 1)
		{
			tlvLength = "0" + tlvLength;
		}
		return tlvLength;
	}
	/**
	 * Integer.toHexString gives lowercase digits without padding, so 10 becomes "a" and 16 becomes
	 * "10".
	 */
	public String convertIntToHex (int numberIntLength ){
		Integer numberInt = numberIntLength;
		String tlvLength = Integer.toHexString(numberInt);
		return tlvLength;
	}
	/**
	 * Maps an EMV result code to its name for logs and result descriptions; any code not listed
	 * returns an empty string.
	 */
	private String emvErrorCodes(int result){
		if(result == 0)			return "APPROVED_OFFLINE";			//0x00 			0
		else if(result == 1)	return "DECLINED_OFFLINE";			//0x01 			1
		else if(result == 2)	return "APPROVED";					//0x02 			2
		else if(result == 3)	return "DECLINED";					//0x03 			3
		else if(result == 4)	return "GO_ONLINE";					//0x04 			4
		else if(result == 5)	return "CALL_YOUR_BANK";			//0x05 			5
		else if(result == 6)	return "NOT_ACCEPTED";				//0x06 			6
		else if(result == 7)	return "USE_MAGSTRIPE";				//0x07 			7
		else if(result == 8)	return "TIME_OUT";					//0x08 			8
		else if(result == 0x10)	return "START_TRANS_SUCCESS";		//0x10 			16
		else if(result == 0x11)	return "MSR_SUCCESS";				//0x11 			17
		else if(result == 0x12)	return "TRANSACTION_CANCELED";		//0x12 			18
		else if(result == 0x7A)	return "CTLS_TWO_CARDS";			//0x7A 			122
		else if(result == 0x7E)	return "CTLS_TERMINATE";			//0x7E 			126
		else if(result == 0x7D)	return "CTLS_TERMINATE_TRY_ANOTHER";//0x7D 			125
		else if(result == 0x80)	return "MSR_SWIPE_CAPTURED";		//0x80 			128
		else if(result == 0x81)	return "REQUEST_ONLINE_PIN";		//0x81 			129
		else if(result == 0x82)	return "REQUEST_SIGNATURE";			//0x82 			130
		else if(result == 0x83)	return "FALLBACK_TO_CONTACT";		//0x83 			131
		else if(result == 0x84)	return "FALLBACK_TO_OTHER";			//0x84 			132
		else if(result == 0x85)	return "REVERSAL_REQUIRED";			//0x85 			133
		else if(result == 0x86)	return "ADVISE_REQUIRED";			//0x86 			134
		else if(result == 0x88)	return "NO_ADVISE_REVERSAL_REQUIRED";//0x88 		136
		else if(result == 0xFF)	return "UNABLE_TO_REACH_HOST";		//0xFF 			255
		else if(result == 0x1001)	return "FILE_ARG_INVALID";		//0x1001 		4097
		else if(result == 0x1002)	return "FILE_OPEN_FAILED";		//0x1002 		4098
		else if(result == 0x1003)	return "FILE_OPERATION_FAILED";	//0x1003 		4099
		else if(result == 0x2001)	return "MEMORY_NOT_ENOUGH";		//0x2001 		8193
		else if(result == 0x3001)	return "SMARTCARD_OK";				//0x3001 		12289
		else if(result == 0x3002)	return "SMARTCARD_FAIL";			//0x3002 		12290
		else if(result == 0x3003)	return "SMARTCARD_INIT_FAILED";		//0x3003 		12291
		else if(result == 0x3004)	return "FALLBACK_SITUATION";		//0x3004 		12292
		else if(result == 0x3005)	return "SMARTCARD_ABSENT";			//0x3005 		12293
		else if(result == 0x3006)	return "SMARTCARD_TIMEOUT";			//0x3006 		12294
		else if(result == 0x3007)	return "MSR_CARD_ERROR";			//0x3007 		12295
		else if(result == 0x5001)	return "PARSING_TAGS_FAILED";		//0x5001 		20481
		else if(result == 0x5002)	return "CARD_DATA_ELEMENT_DUPLICATE";//0x5002 		20482
		else if(result == 0x5003)	return "DATA_FORMAT_INCORRECT";		//0x5003 		20483
		else if(result == 0x5004)	return "APP_NO_TERM";				//0x5004 		20484
		else if(result == 0x5005)	return "APP_NO_MATCHING";			//0x5005 		20485
		else if(result == 0x5006)	return "AMANDATORY_OBJECT_MISSING";	//0x5006 		20486
		else if(result == 0x5007)	return "APP_SELECTION_RETRY";		//0x5007 		20487
		else if(result == 0x5008)	return "AMOUNT_ERROR_GET";			//0x5008 		20488
		else if(result == 0x5009)	return "CARD_REJECTED";				//0x5009 		20489
		else if(result == 0x5010)	return "AIP_NOT_RECEIVED";			//0x5010 		20496
		else if(result == 0x5011)	return "AFL_NOT_RECEIVEDE";			//0x5011 		20497
		else if(result == 0x5012)	return "AFL_LEN_OUT_OF_RANGE";		//0x5012 		20498
		else if(result == 0x5013)	return "SFI_OUT_OF_RANGE";			//0x5013 		20499
		else if(result == 0x5014)	return "AFL_INCORRECT";				//0x5014 		20500
		else if(result == 0x5015)	return "EXP_DATE_INCORRECT";		//0x5015 		20501
		else if(result == 0x5016)	return "EFF_DATE_INCORRECT";		//0x5016 		20502
		else if(result == 0x5017)	return "ISS_COD_TBL_OUT_OF_RANGE";	//0x5017 		20503
		else if(result == 0x5018)	return "CRYPTOGRAM_TYPE_INCORRECT";	//0x5018 		20504
		else if(result == 0x5019)	return "PSE_BY_CARD_NOT_SUPPORTED";	//0x5019 		20505
		else if(result == 0x5020)	return "USER_LANGUAGE_SELECTED";	//0x5020 		20512
		else if(result == 0x5021)	return "SERVICE_NOT_ALLOWED";		//0x5021 		20513
		else if(result == 0x5022)	return "NO_TAG_FOUND";				//0x5022 		20514
		else if(result == 0x5023)	return "CARD_BLOCKED";				//0x5023 		20515
		else if(result == 0x5024)	return "LEN_INCORRECT";				//0x5024 		20516
		else if(result == 0x5025)	return "CARD_COM_ERROR";			//0x5025 		20517
		else if(result == 0x5026)	return "TSC_NOT_INCREASED";			//0x5026 		20518
		else if(result == 0x5027)	return "HASH_INCORRECT";			//0x5027 		20519
		else if(result == 0x5028)	return "ARC_NOT_PRESENCED";			//0x5028 		20520
		else if(result == 0x5029)	return "ARC_INVALID";				//0x5029 		20521
		else if(result == 0x5030)	return "COMM_NO_ONLINE";			//0x5030 		20528
		else if(result == 0x5031)	return "TRAN_TYPE_INCORRECT";		//0x5031 		20529
		else if(result == 0x5032)	return "APP_NO_SUPPORT";			//0x5032 		20530
		else if(result == 0x5033)	return "APP_NOT_SELECT";			//0x5033 		20531
		else if(result == 0x5034)	return "LANG_NOT_SELECT";			//0x5034 		20532
		else if(result == 0x5035)	return "TERM_DATA_NOT_PRESENCED";	//0x5035 		20533
		else if(result == 0x6001)	return "CVM_TYPE_UNKNOWN";			//0x6001 		24577
		else if(result == 0x6002)	return "CVM_AIP_NOT_SUPPORTED";		//0x6002 		24578
		else if(result == 0x6003)	return "CVM_TAG_8E_MISSING";		//0x6003 		24579
		else if(result == 0x6004)	return "CVM_TAG_8E_FORMAT_ERROR";	//0x6004 		24580
		else if(result == 0x6005)	return "CVM_CODE_IS_NOT_SUPPORTED";	//0x6005 		24581
		else if(result == 0x6006)	return "CVM_COND_CODE_IS_NOT_SUPPORTED";//0x6006 	24582
		else if(result == 0x6007)	return "CVM_NO_MORE";				//0x6007 		24583
		else if(result == 0x6008)	return "PIN_BYPASSED_BEFORE";		//0x6008 		24584
		else if(result == 0xFFFF)	return "UNKONWN";					//0xFFFF 		65535
		else return "";
	}
	/**
	 * Copies the pending request, then overrides the TLV and sets the entry mode to 2 for every
	 * online pass.
	 */
	private TransactionData createTransactionDataWithTLV(String tlv) {
		if(buildConfigDebug)Log.d(TAG,"== createTransactionDataWithTLV(String tlv) ==");
		TransactionData data = new TransactionData();
		data.loadDataFromTransactionDataRequest(currentTDR);
		data.setTlv(tlv);
		data.setPosEntryMode(2);
		return data;
	}
	/**
	 * Runs on the worker thread started in emvTransactionData, so update_status is also called
	 * from that thread.
	 */
	private TransactionDataResult buildTransactionDataResult(TransactionData transactionData, MobileResponse mobileResponse) {
		if(buildConfigDebug)Log.d(TAG,"== buildTransactionDataResult() ==");
		TransactionDataResult tr = new TransactionDataResult();
		if(buildConfigDebug)Log.d(TAG,"== TransactionDataResult || buildTransactionDataResult() =="+tr.toString());
		tr.setAmount(transactionData.getAmount());
		tr.setCardHolderName(transactionData.getCardHolderName());
		tr.setFeeAmount(transactionData.getFeeAmount());
		tr.setPosEntryMode(transactionData.getPosEntryMode());
		tr.setTransactionID(transactionData.getTransactionID());
		tr.setARQC(transactionData.getAppCryptogram());
		tr.setSwiped(false);
		tr.setExpirationDate(transactionData.getExpirationDateEx());
		tr.setAID(transactionData.getAID());
		tr.setResponseCode(mobileResponse.getResponseCode());
		// Only response code 0 counts as approved; card details then come from parsing the switch
		// description as JSON with PrintingInfo, while any other code keeps that description as
		// plain text.
		if(tr.getResponseCode() == 0)
		{
			vp3300ReaderListener.update_status("APROBADA");
			Log.i(TAG, "APROBADA");
			PrintingInfo info = new PrintingInfo();
			info.fromJSON(mobileResponse.getDescription());
			tr.setAuthorizationNumber(mobileResponse.getAuthorizationNumber());
			tr.setMaskedPAN(info.getCardNumber());
			tr.setIssuerName(info.getIssuerName());
			tr.setTracingNumber(info.getTracingNumber());
			tr.setProductName(info.getProductName());
			tr.setProductType(info.getProductType());
			tr.setBatNumberInternal(info.getBatNumberInternal());
			tr.setTlvResponse("8A023030");
		}
		else
		{
			vp3300ReaderListener.update_status("RECHAZADA");
			Log.i(TAG, "RECHAZADA");
			tr.setResponseCodeDescription(mobileResponse.getDescription());
			tr.setTlvResponse("8A023031");
		}
		return tr;
	}

}
