/*
 * Drives the reader through a UniPayReaderHelper, which handles device monitoring, open and close,
 * swipe control and commands. Each command's hex string is framed by Common.makeCommand, passed to
 * the helper's sendCommand, and the byte[] reply is handed back as is. A reply can be passed to
 * getErrorCode for a text status, and open or close results to getErrorCodeInfo. Device make and
 * model are read from android.os.Build by reflection.
 */
package com.zallatia.unipay.usb;

import android.content.Context;
import android.os.Build;

import com.zallatia.unipay.usb.sdk.Common;
import com.zallatia.unipay.usb.sdk.UniPayReaderHelper;

import java.lang.reflect.Field;

/**
 * USB variant: each command blocks for and returns the reader's raw response bytes instead of
 * starting a task. It uses the same hex commands as the com.zallatia.unipay reader.
 */
public class UniPayReader {
	/**
	 * Created in the constructor. monitor, open and close check it for null and fall back to doing
	 * nothing or returning FAIL.
	 */
	private UniPayReaderHelper mUniPayReaderHelper;
	/**
	 * Fixed text returned by getSDKVersionInfo; it is not read from the helper.
	 */
	private String _strSDKVersion = "UniPay USB SDK Ver 0.4";

	public UniPayReader(UniPayReaderMsg callBack, Context context) {
		this.mUniPayReaderHelper = new UniPayReaderHelper(callBack, context);
	}

	public String getSDKVersionInfo() {
		return _strSDKVersion;
	}

	public String getInfoManufacture() {
		Field field = null;
		String manufacturer = null;

		try {
			// Looks up the public static MANUFACTURER field by name.
			field = Build.class.getField("MANUFACTURER");
		} catch (NoSuchFieldException e) {
			e.printStackTrace();
		}
		try {
			// For a static field the instance argument is ignored. If an access exception is
			// caught, the method returns null.
			manufacturer = (String) field.get(new Build());
		} catch (IllegalArgumentException e) {
			e.printStackTrace();
		} catch (IllegalAccessException e) {
			e.printStackTrace();
		}

		return manufacturer;
	}

	public String getInfoModel() {
		Field field = null;
		String model = null;

		try {
			field = Build.class.getField("MODEL");
		} catch (NoSuchFieldException e) {
			e.printStackTrace();
		}
		try {
			// Same reflective read as getInfoManufacture, with the same null result when an access
			// exception is caught.
			model = (String) field.get(new Build());
		} catch (IllegalArgumentException e) {
			e.printStackTrace();
		} catch (IllegalAccessException e) {
			e.printStackTrace();
		}

		return model;
	}

	public void startMonitorDevice() {
		if (mUniPayReaderHelper != null) {
			mUniPayReaderHelper.startMonitorDevice();
		}
	}

	public void stopMonitorDevice() {
		if (mUniPayReaderHelper != null) {
			mUniPayReaderHelper.stopMonitorDevice();
		}
	}

	public int open() {
		if (mUniPayReaderHelper != null) {
			// The helper's int is meant to be checked against the UniPayErrorCodeInfo constants.
			return mUniPayReaderHelper.open();
		}
		return UniPayErrorCodeInfo.FAIL;
	}

	public int close() {
		if (mUniPayReaderHelper != null) {
			return mUniPayReaderHelper.close();
		}
		return UniPayErrorCodeInfo.FAIL;
	}

	public boolean startSwipeCard() {
		return mUniPayReaderHelper.startSwipeCard();
	}

	public void stopSwipeCard() {
		mUniPayReaderHelper.stopSwipeCard();
	}

	public boolean isSwipeCardRunning() {
		return mUniPayReaderHelper.isSwipeCardRunning();
	}

	/*
	 * Send Command
	 */
	public byte[] sendCommandEnableSwipingMSRCard() {
		return sendCommnad_helper("73465130");
	}

	public byte[] sendCommandCancelSwipingMSRCard() {
		return sendCommnad_helper("734619");
	}

	public byte[] sendCommandReviewMSRSettings() {
		return sendCommnad_helper("735200");
	}

	public byte[] sendCommandDefaultMSRSettings() {
		return sendCommnad_helper("735300");
	}

	public byte[] sendCommandSetCommonSetting(byte swipeTimeout, byte revMScard) {
		byte[] swipeTimeoutBytes = {swipeTimeout};
		byte[] revMScardBytes = {revMScard};
		// Same layout as the task-based reader: the timeout byte, a fixed "01", then the flag
		// byte, each as hex.
		String cmd = "735301" +
	Common.getHexStringFromBytes(swipeTimeoutBytes) + "01" +
	Common.getHexStringFromBytes(revMScardBytes);
		return sendCommnad_helper(cmd);
	}

	public byte[] sendCommandGetCommonSetting(byte getItem) {
		byte[] getItemBytes = {getItem};
		return sendCommnad_helper("735201" + Common.getHexStringFromBytes(getItemBytes));
	}

	public byte[] sendCommandGetVersion() {
		return sendCommnad_helper("7831");
	}

	public byte[] sendCommandGetSerialNumber() {
		return sendCommnad_helper("784602");
	}

	public byte[] sendCommandGetModelNumber() {
		return sendCommnad_helper("784620");
	}

	public byte[] sendCommandReset() {
		return sendCommnad_helper("784649");
	}

	public byte[] sendCommandPowerOnICC() {
		return sendCommnad_helper("72466E");
	}

	public byte[] sendCommandPowerOffICC() {
		return sendCommnad_helper("72464D");
	}

	public byte[] sendCommandGetICCStatus() {
		return sendCommnad_helper("724624");
	}

	// commandAPDU for plain text
	public byte[] sendCommandExchangeAPDUPlaintext(byte[] commandAPDU) {
		// The APDU bytes are appended as hex, so the command grows with the APDU length.
		return sendCommnad_helper("724641" +
		Common.getHexStringFromBytes(commandAPDU));
	}

	// commandAPDU for encryption
	public byte[] sendCommandExchangeAPDUEncrytion(byte[] commandAPDU) {
		return sendCommnad_helper("724661" +
		Common.getHexStringFromBytes(commandAPDU));
	}

	public byte[] sendCommandSetICCKeyTypeOfDUKPT(byte keyType) {
		byte[] keyTypeBytes = {keyType};
		return sendCommnad_helper("7253010101" +
		Common.getHexStringFromBytes(keyTypeBytes));
	}

	public byte[] sendCommandGetICCKeyTypeOfDUKPT() {
		return sendCommnad_helper("72520101");
	}

	public byte[] sendCommandSetICCEncryptionModeOfDUKPT(byte encryptionMode) {
		byte[] encryptionModeBytes = {encryptionMode};
		return sendCommnad_helper("7253010201" +
		Common.getHexStringFromBytes(encryptionModeBytes));
	}

	public byte[] sendCommandGetICCEncryptionModeOfDUKPT() {
		return sendCommnad_helper("72520102");
	}

	public byte[] sendCommandDefaultICCGroupSetting() {
		return sendCommnad_helper("725300");
	}

	public byte[] sendCommandReviewICCGroupSetting() {
		return sendCommnad_helper("725200");
	}

	private byte[] sendCommnad_helper(String cmd) {

		// The reply is not checked here; getErrorCode validates its length and reads its status
		// when asked.
		byte[] CMDResult = mUniPayReaderHelper.sendCommand(Common
				.makeCommand(cmd));
		return CMDResult;

	}

	public String getErrorCode(byte[] cmdResult) {
		// Expects the raw reply from one of the sendCommand methods.
		return UniPayErrorCodeInfo.getErrorCode(cmdResult);
	}

	public String getErrorCodeInfo(int errorCode) {
		// Meant for the int returned by open or close.
		return UniPayErrorCodeInfo.getErrorCodeInfo(errorCode);
	}
}
