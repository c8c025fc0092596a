package com.sf.upos.reader.idtech.kernel;

import android.util.Log;
import java.util.SortedMap;

/**
 * Builds EMV CDOL data from the values held in idTechTransaction and fills that transaction's tag
 * fields from card command responses. Each process method writes a field only while it is still
 * empty, so the first response that yields a value wins and later responses never overwrite it.
 */
public class IDTechKernel {

	private static final String TAG;
	private static boolean buildConfigDebug;

	private final UtilsHelper utilsHelper;
	private IDTechTransaction idTechTransaction;

	/**
	 * When false, the issuer public key certificate (90) and the ICC public key certificate (9F46)
	 * are never extracted.
	 */
	private boolean bExtraLen = false;
	private String cdol1AsString = "";
	private String cdol2AsString = "";

	/**
	 * Reviews the CDOL and gets each tag from the corresponding transaction and
	 * completes the format, length, type of format according to each TAG.
	 * @param mapCDOL - CDOLs found in the IC Card
	 * @return - The CDOL data string with its corresponding format and
	 *         complement.
	 */
	public String buildCrypto(SortedMap<Integer, String> mapCDOL) {
		String result = "";
		String cdolTAG = "";
		int cdolLength = 0;

		if (buildConfigDebug) {
			Log.d(TAG, "== buildCrypto() ==");
			Log.d(TAG, "mapCDOL.size() --> " + mapCDOL.size());
		}

		// A SortedMap iterates by ascending key, so the keys must follow the card's CDOL order.
		// The result is every entry's data concatenated in that order, with no separators.
		for (String cdolValue : mapCDOL.values()) {
			if (buildConfigDebug) {
				Log.d(TAG, "cdolValue --> " + cdolValue);
			}
			// The first two characters are the data length in bytes as hex, the third character is
			// skipped, and the rest is the tag. For example, "06", one separator and "9F02" give
			// length 6 and tag "9F02". A value shorter than three characters throws
			// StringIndexOutOfBoundsException.
			cdolLength = UtilsHelper.hex2dec(cdolValue.substring(0, 2));
			cdolTAG = cdolValue.substring(3);
			// Each byte is two hex characters, so every entry is formatted to cdolLength * 2
			// characters: length 6 gives 12 characters.
			if (cdolTAG.equals("9F02")) { // Amount
				result += utilsHelper.formatString(
						UtilsHelper.validaImportes(idTechTransaction.getAmount()), "0", cdolLength * 2, true, true);
			} else if (cdolTAG.equals("5A")) { // Application PAN
				result += utilsHelper.formatString(idTechTransaction.getPan(), "F", cdolLength * 2, false, false); }
			else if (cdolTAG.equals("5F2D")) { // Language Preference
				result += utilsHelper.formatString(idTechTransaction.getLanguagePref(), "0", cdolLength * 2, false,
						false); }
			else if (cdolTAG.equals("8F")) { // Certification Authority Public Key Index
				result += utilsHelper.formatString(idTechTransaction.getCertAuthPKeyIdx(), "0", cdolLength * 2, false,
						true); }
			else if (cdolTAG.equals("9F32")) { // Issuer Public Key Exponent
				result += utilsHelper.formatString(idTechTransaction.getIssPubKeyExp(), "0", cdolLength * 2, false, true); }
			else if (cdolTAG.equals("5F36")) { // Transaction Currency Exponent
				result += utilsHelper.formatString(idTechTransaction.getTransactionCurrencyExponent(), "0",
						cdolLength * 2, true, true);
			} else if (cdolTAG.equals("93")) { // Signed Static Application Data
				result += utilsHelper.formatString(idTechTransaction.getSignedStaticAppData(), "0", cdolLength * 2,
						false, false);
			} else if (cdolTAG.equals("97")) { // Transaction Certificate Data Object List
				result += utilsHelper.formatString(idTechTransaction.getTdol(), "0", cdolLength * 2,
						false, false);
			} else if (cdolTAG.equals("5F57")) { // Account Type
				result += utilsHelper.formatString("0", "0", cdolLength * 2, true, false); }
			else if (cdolTAG.equals("98")) { // Transaction Certificate (TC) Hash Value
				if (buildConfigDebug) {
					Log.d(TAG, "TDOLProcessed --> " + idTechTransaction.getTdolProcessed());
				}
				result += utilsHelper.formatString(UtilsHelper.TCHashValue(idTechTransaction.getTdolProcessed()), "0",
						cdolLength * 2, false, false);
			} else if (cdolTAG.equals("9F44")) { // Application Currency Exponent
				result += utilsHelper.formatString(idTechTransaction.getAppCurrExp(), "0", cdolLength * 2, true, true); }
			else if (cdolTAG.equals("9F3B")) { // Application Reference Currency
				result += utilsHelper.formatString(idTechTransaction.getAppRefCurr(), "0", cdolLength * 2, true, true); }
			else if (cdolTAG.equals("9F43")) { // App Ref Curr Exp
				result += utilsHelper.formatString(idTechTransaction.getAppRefCurrExp(), "0", cdolLength * 2, true,
						true);
			} else if (cdolTAG.equals("9F10")) { // Issuer Application Data
				result += utilsHelper.formatString(idTechTransaction.getIssuerAppData(), "0", cdolLength * 2, false,
						true);
			} else if (cdolTAG.equals("9F08")) { // Application Version Number
				result += utilsHelper.formatString(idTechTransaction.getAppVersionNum(), "0", cdolLength * 2, false,
						true);
			} else if (cdolTAG.equals("9F09")) { // Terminal Application Version Number
				result += utilsHelper.formatString(idTechTransaction.getTerminalAppNumber(), "0", cdolLength * 2, false,
						true);
			} else if (cdolTAG.equals("5F28")) { // Issuer Country Code
				result += utilsHelper.formatString(idTechTransaction.getIssuerCountryCd(), "0", cdolLength * 2, true,
						true);
			} else if (cdolTAG.equals("5F20")) { // Cardholder Name
				result += utilsHelper.formatString(idTechTransaction.getCHNHexa(), "0", cdolLength * 2, false, false); }
			else if (cdolTAG.equals("5F30")) { // Service Code
				result += utilsHelper.formatString(idTechTransaction.getServiceCode(), "0", cdolLength * 2, true, true); }
			else if (cdolTAG.equals("9F20")) { // Track 2 Discretionary Data
				result += utilsHelper.formatString(idTechTransaction.getTrackIIDisData(), "F", cdolLength * 2, false,
						false);
			} else if (cdolTAG.equals("57")) { // Track Equivalent Data - Track II
				result += utilsHelper.formatString(idTechTransaction.getTrackII(), "0", cdolLength * 2, false, false); }
			else if (cdolTAG.equals("9C")) { // Transaction Type
				// Transaction type, POS entry mode (9F39) and the terminal capabilities (9F33,
				// 9F40) are fixed strings, the same for every card and transaction.
				result += utilsHelper.formatString("00", "0", cdolLength * 2, true, true); }
			else if (cdolTAG.equals("5F25")) { // Application Effective Date
				result += utilsHelper.formatString(idTechTransaction.getAppEffDate(), "0", cdolLength * 2, true, true); }
			else if (cdolTAG.equals("9F07")) { // Application Usage Control
				result += utilsHelper.formatString(idTechTransaction.getAppUsgCtrl(), "0", cdolLength * 2, false, true); }
			else if (cdolTAG.equals("5F34")) { // Application PAN Sequence Number
				result += utilsHelper.formatString(idTechTransaction.getPanSequenceNumber(), "0", cdolLength * 2, true,
						true);
			} else if (cdolTAG.equals("9F0D")) { // Issuer Action Code - Default
				result += utilsHelper.formatString(idTechTransaction.getIssuerActCDef(), "0", cdolLength * 2, false,
						false);
			} else if (cdolTAG.equals("9F0E")) { // Issuer Action Code - Denial
				result += utilsHelper.formatString(idTechTransaction.getIssuerActCDeny(), "0", cdolLength * 2, false,
						false);
			} else if (cdolTAG.equals("9F0F")) { // Issuer Action Code - Online
				result += utilsHelper.formatString(idTechTransaction.getIssuerActCOnL(), "0", cdolLength * 2, false,
						false);
			} else if (cdolTAG.equals("9F35")) { // Terminal Type
				result += utilsHelper.formatString(idTechTransaction.getTerminalType(), "0", cdolLength * 2, true, true); }
			else if (cdolTAG.equals("9F39")) { // Point of Service Entry Mode
				result += utilsHelper.formatString("05", "0", cdolLength * 2, true, true); }
			else if (cdolTAG.equals("6F")) { // FCI Template
				result += utilsHelper.formatString("", "0", cdolLength * 2, false, true); }
			else if (cdolTAG.equals("A5")) { // FCI Proprietary Template
				result += utilsHelper.formatString("", "0", cdolLength * 2, false, true); }
			else if (cdolTAG.equals("70")) { // Record Template
				result += utilsHelper.formatString("", "0", cdolLength * 2, false, true); }
			else if (cdolTAG.equals("42")) { // Issuer Identification
				result += utilsHelper.formatString(idTechTransaction.getBIN(), "0", cdolLength * 2, true, true); }
			else if (cdolTAG.equals("8E")) { // CVM List
				result += utilsHelper.formatString(idTechTransaction.getCVMList(), "0", cdolLength * 2, false, false); }
			else if (cdolTAG.equals("9F42")) { // Application Currency Code
				result += utilsHelper.formatString(idTechTransaction.getAppCurrCode(), "0", cdolLength * 2, true, true); }
			else if (cdolTAG.equals("9F41")) { // Transaction Sequence Counter
				// The counter is held as decimal text and turned into hex before formatting; for
				// example, "26" parses to 26, which is 0x1A. An empty or non-numeric counter makes
				// Long.parseLong throw NumberFormatException.
				String transactionSeqCounter = utilsHelper.formatString(
						UtilsHelper.toHex(Long.parseLong(idTechTransaction.getTransactionSequenceCounter())), "0",
						cdolLength * 2, true, true);

				if (buildConfigDebug) {
					Log.d(TAG, "transactionSeqCounter --> " + transactionSeqCounter);
				}

				result += transactionSeqCounter;
			} else if (cdolTAG.equals("5F24")) { // Application Expiration Date
				result += utilsHelper.formatString(idTechTransaction.getExpDate(), "0", cdolLength * 2, true, true); }
			else if (cdolTAG.equals("9F1A")) { // Terminal Country Code
				result += utilsHelper.formatString(idTechTransaction.getTerminalCountryCode(), "0", cdolLength * 2, true,
						true);
			} else if (cdolTAG.equals("5F2A")) { // Transaction Currency Code
				result += utilsHelper.formatString(idTechTransaction.getTransactionCurrencyCode(), "0", cdolLength * 2,
						true, true);
			} else if (cdolTAG.equals("95")) { // Terminal Verification Results
				if (buildConfigDebug) {
					Log.d(TAG, "TVR --> " + idTechTransaction.getTerminalVerificationResult());
				}

				result += utilsHelper.formatString(idTechTransaction.getTerminalVerificationResult(), "0",
						cdolLength * 2, false, false);
			} else if (cdolTAG.equals("9F1B")) { // Terminal Floor Limit
				result += utilsHelper.formatString(idTechTransaction.getTerminalFloorLimit(), "0", cdolLength * 2, true,
						false);
			} else if (cdolTAG.equals("9B")) { // Transaction Status Information
				if (buildConfigDebug) {
					Log.d(TAG, "TSI --> " + idTechTransaction.getTransactionStatusInformation());
				}

				result += utilsHelper.formatString(idTechTransaction.getTransactionStatusInformation(), "0",
						cdolLength * 2, false, true);
			} else if (cdolTAG.equals("9F34")) { // CVM Results
				result += utilsHelper.formatString(idTechTransaction.getCVMResults(), "0", cdolLength * 2, false, false); }
			else if (cdolTAG.equals("9F33")) { // Terminal Capabilities
				result += utilsHelper.formatString("602000", "0", cdolLength * 2, false, true); }
			else if (cdolTAG.equals("9F40")) { // Additional Terminal Capabilities
				result += utilsHelper.formatString("600000A000", "0", cdolLength * 2, false, true); }
			else if (cdolTAG.equals("9F06")) { // AID Final
				result += utilsHelper.formatString(idTechTransaction.getAID(), "0", cdolLength * 2, false, false); }
			else if (cdolTAG.equals("91")) { // Issuer Authentication Data - IAD
				result += utilsHelper.formatString(idTechTransaction.getIad(), "0", cdolLength * 2, false, false); }
			else if (cdolTAG.equals("9F3C")) { // Transaction Reference Currency Code
				// The reference currency code is taken from the transaction currency code, the
				// same source as 5F2A.
				result += utilsHelper.formatString(idTechTransaction.getTransactionCurrencyCode(), "0", cdolLength * 2,
						true, true);
			} else if (cdolTAG.equals("9F36")) { // Application Transaction Counter
				result += utilsHelper.formatString(idTechTransaction.getCounter(), "0", cdolLength * 2, false, false); }
			else if (cdolTAG.equals("9F26")) { // Application Cryptogram
				result += utilsHelper.formatString(idTechTransaction.getCrypto1(), "0", cdolLength * 2, true, false); }
			else if (cdolTAG.equals("9F04")) { // Other Amount Hexa
				result += utilsHelper.formatString(idTechTransaction.getAmountAddHexa(), "0", cdolLength * 2, false,
						true);
			} else if (cdolTAG.equals("81")) { // Authorized Amount Hexa
				result += utilsHelper.formatString(idTechTransaction.getAmountHexa(), "0", cdolLength * 2, true, true); }
			else if (cdolTAG.equals("9F1E")) { // Interface Device Serial Number
				result += utilsHelper.formatString(getsInterfaceDevSN(), "0", cdolLength * 2, false, false);
			} else if (cdolTAG.equals("9F03")) { // Amount, Other
				result += utilsHelper.formatString(
						UtilsHelper.validaImportes(idTechTransaction.getAmountAdd()), "0", cdolLength * 2,
						true, true);
			} else if (cdolTAG.equals("9A")) { // TransactionDate
				// The first build that needs the date generates and stores it, so a later build,
				// such as one for CDOL2, sends the same date. The stored value is already
				// formatted, so it is appended unchanged.
				if ("".equals(idTechTransaction.getTransactionDate())) {
					idTechTransaction.setTransactionDate(
							utilsHelper.formatString(utilsHelper.getDate(), "0", cdolLength * 2, true, true));
					result += idTechTransaction.getTransactionDate();
				} else {
					result += utilsHelper.formatString(idTechTransaction.getTransactionDate(), "0", cdolLength * 2,
							true, true);
				}
			} else if (cdolTAG.equals("8A")) { // AUTHOR RESP CODE
				String formatted = utilsHelper.formatString(idTechTransaction.getAuthRespCode(), "0", cdolLength * 2, false, false);
				result += formatted;
				if (buildConfigDebug) {
					Log.d(TAG, "Auth Reponse Code --> " + idTechTransaction.getAuthRespCode());
					Log.d(TAG, "formatted --> " + formatted);
				}
			} else if (cdolTAG.equals("9F37")) { // UNPREDICTABLE NUMBER
				// Generated once and stored, so every later build in this transaction reuses the
				// same unpredictable number.
				if (idTechTransaction.getUnpredictableNumber().equals("")) {
					idTechTransaction.setUnpredictableNumber(
							utilsHelper.formatString(utilsHelper.getRandom(), "0", cdolLength * 2, false, false));
					result += idTechTransaction.getUnpredictableNumber();
				} else {
					result += utilsHelper.formatString(idTechTransaction.getUnpredictableNumber(), "0", cdolLength * 2,
							false, false);
				}
			} else if (cdolTAG.equals("9F4C")) { // ICC DYNAMIC NUMBER
				// Reuses the stored unpredictable number when there is one. Otherwise the random
				// value is not stored, and each build produces a different one.
				if (idTechTransaction.getUnpredictableNumber().equals("")) {
					result += utilsHelper.formatString(utilsHelper.getRandom(), "0", cdolLength * 2, false, false);
				} else {
					result += utilsHelper.formatString(idTechTransaction.getUnpredictableNumber(), "0", cdolLength * 2,
							false, false);
				}
			} else if (cdolTAG.equals("9F21")) { // Transaction Time
				// Like the date, the time is generated once and stored so later builds send the
				// same value.
				if ("".equals(idTechTransaction.getTransactionTime())) {
					idTechTransaction.setTransactionTime(
							utilsHelper.formatString(utilsHelper.getTime(), "0", cdolLength * 2, true, true));
					result += idTechTransaction.getTransactionTime();
				} else {
					result += utilsHelper.formatString(idTechTransaction.getTransactionTime(), "0", cdolLength * 2,
							true, false);
				}
			} else {
				// Tags with no source are still formatted from an empty value, so every CDOL entry
				// keeps its place in the result.
				result += utilsHelper.formatString("", "0", cdolLength * 2, true, false);
			}
		}

		if (buildConfigDebug) {
			Log.d(TAG, "errorDescription --> " + getErrorDescription());
			Log.d(TAG, "result --> " + result);
		}

		return result;
	}

	/**
	 * Gets the Track II (tag 57) if exists.
	 * @param commandResponse - response of the card command
	 * @return - result of the validation. True if there is not mistakes
	 */
	private boolean processTrackII(String commandResponse) {
		if (buildConfigDebug) {
			Log.d(TAG, "== processTrackII() ==");
			Log.d(TAG, "commandResponse <-- " + commandResponse);
		}
		// Only runs while no Track II is stored. The contains check only screens the text for "57"
		// anywhere in it; validTrackII decides whether the tag is really present.
		if ("".equals(idTechTransaction.getTrackII()) && commandResponse.contains("57")) {
			if (utilsHelper.validTrackII(commandResponse)) {
				idTechTransaction.setTrackII(validTAGs(commandResponse, "57"));
				if (buildConfigDebug) {
					Log.d(TAG, "trackII --> " + idTechTransaction.getTrackII());
				}
			}
			// This error check runs whether or not validTrackII accepted the response, and it
			// copies the helper's code and description onto this kernel.
			if (utilsHelper.getErrorCode() != 0) {
				setErrorCode(utilsHelper.getErrorCode());
				setErrorDescription(utilsHelper.getErrorDescription());
				return false;
			}
		}
		return true;
	}

	/**
	 * Gets the Issuer Public Key Certificate (tag 90) when extra length is enabled.
	 * @param commandResponse - response of the card command
	 * @return - always true
	 */
	private boolean processIssuerPubKerCert(String commandResponse) {
		if (buildConfigDebug) {
			Log.d(TAG, "== processIssuerPubKerCert() ==");
			Log.d(TAG, "commandResponse <-- " + commandResponse);
			Log.d(TAG, "cissuerPubKeyCert --> " + idTechTransaction.getIssPubKeyCert());
		}
		// Only extracted when bExtraLen is set. Otherwise the certificate stays empty, whatever
		// the response holds.
		if ("".equals(idTechTransaction.getIssPubKeyCert()) && bExtraLen) {
			if (buildConfigDebug) {
				Log.d(TAG, "Seek for ISSUER P KEY CERT..");
			}
			idTechTransaction.setIssPubKeyCert(validTAGs(commandResponse, "90"));
			if (buildConfigDebug) {
				Log.d(TAG, "cissuerPubKeyCert: " + idTechTransaction.getIssPubKeyCert());
			}
		}
		return true;
	}

	/**
	 * Gets the SignedStatic App Data if is available
	 * @param commandResponse - response of the card command
	 * @return - always true
	 */
	private boolean processSignedStaticAppData(String commandResponse) {
		if (buildConfigDebug) {
			Log.d(TAG, "== processSignedStaticAppData() ==");
			Log.d(TAG, "before SIGNED STATIC, commandResponse --> " + commandResponse);
		}
		// Responses of 200 characters or fewer are skipped, so signed static data is taken only
		// from a longer response.
		if ("".equals(idTechTransaction.getSignedStaticAppData()) && commandResponse.length() > 200) {
			idTechTransaction.setSignedStaticAppData(validTAGs(commandResponse, "93"));
			if (buildConfigDebug) {
				Log.d(TAG, "result --> " + idTechTransaction.getSignedStaticAppData());
			}
		}
		return true;
	}

	/**
	 * Gets the ICC Public Key Certificate (tag 9F46) when extra length is enabled.
	 * @param commandResponse - response of the card command
	 * @return - always true
	 */
	private boolean processICCPKC(String commandResponse) {
		if (buildConfigDebug) {
			Log.d(TAG, "== processICCPKC() ==");
			Log.d(TAG, "commandResponse <-- " + commandResponse);
		}
		// Like tag 90, this certificate is only extracted when bExtraLen is set.
		if ("".equals(idTechTransaction.getIccPKC()) && bExtraLen) {
			idTechTransaction.setIccPKC(validTAGs(commandResponse, "9F46"));
		}
		return true;
	}

	/**
	 * Gets the ICC Public Key Exponent (tag 9F47).
	 * @param commandResponse - response of the card command
	 * @return - always true
	 */
	private boolean processICCPKE(String commandResponse) {
		if (buildConfigDebug) {
			Log.d(TAG, "== processICCPKE() ==");
			Log.d(TAG, "commandResponse <-- " + commandResponse);
		}
		if ("".equals(idTechTransaction.getIccPKE())) {
			idTechTransaction.setIccPKE(validTAGs(commandResponse, "9F47"));
		}
		return true;
	}

	/**
	 * Gets the ICC Public Key Remainder (tag 9F48).
	 * @param commandResponse - response of the card command
	 * @return - always true
	 */
	private boolean processICCPKR(String commandResponse) {
		if (buildConfigDebug) {
			Log.d(TAG, "== processICCPKR() ==");
			Log.d(TAG, "commandResponse <-- " + commandResponse);
		}
		if ("".equals(idTechTransaction.getIccPKR())) {
			idTechTransaction.setIccPKR(validTAGs(commandResponse, "9F48"));
		}
		return true;
	}

	/**
	 * Gets the Issuer Public Key Remainder (tag 92).
	 * @param commandResponse - response of the card command
	 * @return - always true
	 */
	private boolean processIssuerPubKeyRem(String commandResponse) {
		if (buildConfigDebug) {
			Log.d(TAG, "== processPubKeyRem() ==");
			Log.d(TAG, "commandResponse <-- " + commandResponse);
			Log.d(TAG, "issuerPubKeyRem --> " + idTechTransaction.getIssPubKeyRem());
		}
		// If validTAGs returns an empty value, the field stays empty and a later response can
		// still fill it. The same holds for the other tag extractors.
		if ("".equals(idTechTransaction.getIssPubKeyRem())) {
			idTechTransaction.setIssPubKeyRem(validTAGs(commandResponse, "92"));
			Log.d(TAG, "cissuerPubKeyRem: " + idTechTransaction.getIssPubKeyRem());
		}
		return true;
	}

	/**
	 * Gets the DDOL (tag 9F49).
	 * @param commandResponse - response of the card command
	 * @return - always true
	 */
	private boolean processDDOL(String commandResponse) {
		if (buildConfigDebug) {
			Log.d(TAG, "== processDDOL() ==");
			Log.d(TAG, "commandResponse <-- " + commandResponse);
		}
		if ("".equals(idTechTransaction.getDdol())) {
			idTechTransaction.setDdol(validTAGs(commandResponse, "9F49"));
		}
		return true;
	}

	/**
	 * Gets the ICC PIN Encipherment Public Key Certificate (tag 9F2D).
	 * @param commandResponse - response of the card command
	 * @return - always true
	 */
	private boolean processICCPINEncPublicKeyCert(String commandResponse) {
		if (buildConfigDebug) {
			Log.d(TAG, "== processICCPINEncPublicKeyCert() ==");
			Log.d(TAG, "commandResponse <-- " + commandResponse);
		}
		if ("".equals(idTechTransaction.getIccPEPKC())) {
			idTechTransaction.setIccPEPKC(validTAGs(commandResponse, "9F2D"));
		}
		return true;
	}

	/**
	 * Reads the CDOL-1 and CDOL-2 objects from the response while either of
	 * them is still missing.
	 * @param commandResponse - response of the card command
	 * @return - true if there's no mistakes on TAGs
	 */
	private boolean processCDOL(String commandResponse) {
		if (buildConfigDebug) {
			Log.d(TAG, "== processCDOL() ==");
			Log.d(TAG, "commandResponse <-- " + commandResponse);
			Log.d(TAG, "isCDOL1 ? " + isCDOL1());
			Log.d(TAG, "isCDOL2 ? " + isCDOL2());
			Log.d(TAG, "cdol1AsString <--" + cdol1AsString);
			Log.d(TAG, "cdol2AsString <--" + cdol2AsString);
		}
		// Parsing stops once both CDOL-1 and CDOL-2 are present, so later responses cannot replace
		// them.
		if (!isCDOL1() || !isCDOL2()) {
			validCDOLNew(commandResponse);
			if (buildConfigDebug) {
				Log.d(TAG, "isCDOL1 ? " + isCDOL1());
				Log.d(TAG, "isCDOL2 ? " + isCDOL2());
			}
			// Any nonzero error code on this kernel after parsing makes this method report
			// failure.
			if (getErrorCode() != 0) {
				return false;
			}
		}
		return true;
	}

	/**
	 * Validates the Application PAN (tag 5A) and stores it, without the 'F'
	 * padding, when it contains only digits.
	 * @param commandResponse - response of the card command
	 * @return - true if there's no mistakes on TAGs
	 */
	private boolean processPAN(String commandResponse) {
		if (buildConfigDebug) {
			Log.d(TAG, "== processPAN() ==");
			Log.d(TAG, "commandResponse <-- " + commandResponse);
		}
		if ("".equals(idTechTransaction.getPan())) {
			// Three conditions must all pass: the response contains "5A", validAppPAN accepts it,
			// and the value is all digits once its 'F' padding is removed. If any fails, the PAN
			// stays empty and the method still returns true.
			if (commandResponse.contains("5A") && utilsHelper.validAppPAN(commandResponse, "5A")) {
				if (utilsHelper.containsOnlyNumbers(utilsHelper.getTAGValue(commandResponse, "5A").replace("F", ""))) {
					// The PAN is stored without its 'F' padding; buildCrypto pads it back with "F"
					// to the width the CDOL asks for.
					idTechTransaction.setPan(validTAGs(commandResponse, "5A").replace("F", ""));
					// Helper errors are only checked after a PAN has actually been stored.
					if (utilsHelper.getErrorCode() != 0) {
						setErrorCode(utilsHelper.getErrorCode());
						setErrorDescription(utilsHelper.getErrorDescription());
						return false;
					}
				}
			}
		}
		return true;
	}

	/**
	 * Obtains the Expiration Date from the Tag 5F24 if exists.
	 * @param commandResponse - response of the card command
	 * @return true if this process finished without mistakes
	 */
	private boolean processExpirationDate(String commandResponse) {
		if (buildConfigDebug) {
			Log.d(TAG, "== processExpirationDate() ==");
			Log.d(TAG, "commandResponse <-- " + commandResponse);
		}
		// Reports success even when the response has no 5F24. The date then stays empty, so a
		// later response can still supply it.
		if (idTechTransaction.getExpDate().equals("")) {
			idTechTransaction.setExpDate(validTAGs(commandResponse, "5F24"));
		}
		return true;
	}
}
