/*
 * Turns reader replies and open/close result codes into readable text. getErrorCode checks that a
 * reply's length field matches its size, then reads the status byte. 0x06 yields a fixed no-error
 * message, 0x15 has its two-byte code looked up in getErrorCodeDescription, and any other status
 * is reported as unknown format. getErrorCodeInfo maps the int results returned by the USB
 * reader's open and close.
 */
package com.zallatia.unipay.usb;

public class UniPayErrorCodeInfo {

	/**
	 * These values are the results of open and close and the keys of getErrorCodeInfo; FAIL is
	 * also returned by the USB reader when it has no helper.
	 */
	public static final int FAIL = 0x00;
	public static final int SUCCESS = 0x01;
	public static final int ERROR_NOT_OPENED = 0x02;
	public static final int ERROR_HAS_OPENED = 0x03;

	public static String getErrorCode(byte[] result) {

		String errorInfo = "";

		// At least 7 bytes are needed, since indexes 1 to 5 are read below.
		if (result.length > 6) {
			// Length is little-endian: byte 1 is low and byte 2 is high, so bytes 0x02, 0x00 give
			// 2. The short cast makes values from 0x8000 up negative, and those then fail the next
			// check.
			int commandLen = (short) (((result[2] << 8) & 0xff00) | (result[1] & 0xff));
			// The reply must be exactly length plus 6 bytes; a length of 2 needs an 8-byte array.
			if (result.length == commandLen + 6) {
				if (0x06 == result[3]) {
					errorInfo = "No Error Code.";
				} else if (0x15 == result[3]) {
					// The error code is big-endian, with byte 4 high and byte 5 low, the opposite
					// order to the length. For example, 0x81, 0x00 give 0x8100, which the short
					// cast turns into -32512.
					int errorCode = (short) (((result[4] << 8) & 0xff00) | (result[5] & 0xff));
					errorInfo = getErrorCodeDescription(errorCode);
				} else {
					errorInfo = "Unknown format.";
				}
			} else {
				errorInfo = "Response data length error.";
			}
		} else {
			errorInfo = "Response data length error.";
		}

		return errorInfo;
	}

	private static String getErrorCodeDescription(int errorCode) {
		// Returned for any code that has no case below.
		String errorInfo = "Unknown error code.";

		// The mask restores the unsigned 16-bit value lost in the short cast, so -32512 becomes
		// 0x8100 and matches the swipe-timeout case.
		switch (0xffff & errorCode) {
		case 0x7300:
			errorInfo = "0x7300:\tPIN DUKPT is STOP (21 bit 1)";
			break;
		case 0x6a00:
			errorInfo = "0x6A00:\tUnsupported Command - Protocol and task ID are right, but command is invalid";
			break;
		case 0x6a01:
			errorInfo = "0x6A01:\tUnsupported Command - Protocol and task ID are right, but command is invalid - In this State";
			break;
		case 0x6b00:
			errorInfo = "0x6B00:\tUnknown parameter in command - Protocol task ID and command are right, but parameter is invalid";
			break;
		case 0x6900:
			errorInfo = "0x6900:\tInvalid Command - Protocol is right, but task ID is invalid";
			break;
		case 0x6c00:
			errorInfo = "0x6C00:\tUnknown parameter in command - Protocol task ID and command are right, but length is out of the requirement.";
			break;
		case 0x8400:
			errorInfo = "0x8400:\tTriMagII no Response";
			break;
		case 0x8300:
			errorInfo = "0x8300:\tNo Card Data";
			break;
		case 0x8200:
			errorInfo = "0x8200:\tWrong operate step";
			break;
		case 0x8100:
			errorInfo = "0x8100:\tSwipe MSR Card Timeout.";
			break;
		case 0x8B10:
			errorInfo = "0x8B10:\tICC error on power-up";
			break;
		case 0xf002:
			errorInfo = "0xF002:\tICC communication timeout";
			break;
		case 0xf003:
			errorInfo = "0xF003:\tICC communication Error";
			break;
		case 0x2c06:
			errorInfo = "0x2C06:\tNo card seated to request ATR";
			break;
		case 0x3000:
			errorInfo = "0x3000:\tSecurity Chip is deactivation & Device is In Removal Legally State";
			break;
		case 0x30ff:
			errorInfo = "0x30FF:\tSecurity Chip is not connect";
			break;
		case 0x3101:
			errorInfo = "0x3101:\tSecurity Chip is activation & Device is In Removal Legally State";
			break;
		case 0x6000:
			errorInfo = "0x6000:\tSave or Config Failed / Or Read Config Error";
			break;
		case 0x0400:
			errorInfo = "0x0400: Related Key was not loaded";
			break;
		case 0x0702:
			errorInfo = "0x0702: PAN is Error";
			break;
		case 0x0D00:
			errorInfo = "0x0D00:\tThis Key was loaded";
			break;
		case 0x0F00:
			errorInfo = "0x0F00:\tEncryption Or Decryption Failed";
			break;
		case 0x1000:
			errorInfo = "0x1000:\tLow power, please charge the UniPay.";
			break;
		case 0x5500:
			errorInfo = "0x5500:\tNo Admin DUKPT Key";
			break;
		case 0x5501:
			errorInfo = "0x5501:\tAdmin DUKPT Key STOP";
			break;
		case 0x5502:
			errorInfo = "0x5502:\tAdmin DUKPT Key KSN is Error";
			break;
		case 0x5503:
			errorInfo = "0x5503:\tGet Authentication Code1 Failed";
			break;
		case 0x5504:
			errorInfo = "0x5504:\tValidate Authentication Code Error";
			break;
		case 0x5505:
			errorInfo = "0x5505:\tEncrypt Or Decrypt data failed";
			break;
		case 0x5506:
			errorInfo = "0x5506:\tNot Support the New Key Type";
			break;
		case 0x5507:
			errorInfo = "0x5507:\tNew Key Index is Error";
			break;
		case 0x5508:
			errorInfo = "0x5508:\tStep Error";
			break;
		case 0x550f:
			errorInfo = "0x550F:\tOther Error";
			break;
		case 0x6200:
			errorInfo = "0x6200:\tNo Serial Number";
			break;
		}

		return errorInfo;
	}

	public static String getErrorCodeInfo(int errorCode) {
		String errorInfo = "Unknown error code.";

		// Compares against the four constants above; any other int gives "Unknown error code.".
		switch (errorCode) {
		case FAIL:
			errorInfo = "Open Device Failed.";
			break;
		case SUCCESS:
			errorInfo = "Open Device Succeeded.";
			break;
		case ERROR_NOT_OPENED:
			errorInfo = "UniPay USB Device not yet opened.";
			break;
		case ERROR_HAS_OPENED:
			errorInfo = "UniPay USB Device has already been opened.";
			break;
		}

		return errorInfo;
	}

}
