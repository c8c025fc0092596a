/*
 * Holds the card, EMV, amount and merchant data of a reverse purchase and converts it to and from
 * a flat JSON object with short keys. fromJSON reads every field in one pass: optional fields get
 * defaults, while missing or invalid required fields are collected into one message that is thrown
 * after the pass. Some errors abort at once instead. Any runtime failure clears the core card,
 * amount and location fields before rethrowing. toJSON writes every field back under the same
 * keys, and the latitude and longitude getters may rewrite their field when read.
 */
package ralmelin.mobile.messaging;

import org.json.me.JSONException;
import org.json.me.JSONObject;

public class ReversePurchase extends ApprovableMessage implements JSONAble {

	// JSON-Message-Fields
	private static final String CARD_NUMBER = "cn";
	private static final String CARD_HOLDER_NAME = "chn";
	private static final String EXPIRATION_DATE = "ed";
	private static final String TRACKII = "tr";
	private static final String TOKENS = "tk";
	private static final String AMOUNT = "am";
	private static final String FEE_AMOUNT = "fam";
	private static final String RETRIEVAL_REFERENCE_CODE = "rrc";
	private static final String USER = "us";
	private static final String LATITUD = "lt";
	private static final String LONGITUD = "lg";
	private static final String ARQC = "qc";
	private static final String AID = "aid";
	private static final String POS_ENTRY_MODE = "pe";
	private static final String EMV_TERMINAL_CAPABILITIES = "etercap";
	private static final String EMPTY_STRING = "";
	private static final String CRYPTO_INFO_DAT = "cid";
	private static final String CURRENCY_CODE = "cc";
	private static final String PLAN_ID = "pid";
	private static final String QTY_PAY = "qpy";
	private static final String GRACE_NUMBERS = "gnu";
	private static final String CAPX = "capx";
	private static final String CVC = "cvc";
	private static final String TERMINAL_VERIFICATION_RESULT = "tvr";
	private static final String APPLICATION_TRANSACTION_COUNTER = "atc";
	private static final String APPLICATION_INTERCHANGE_PROFILE = "aip";
	private static final String UNPREDICTABLE_NUMBER = "unn";
	private static final String ISSUER_APPLICATION_DATA = "iad";
	private static final String LAST_CVM = "lcvm";
	private static final String APPL_PAN_SEQ_NUM = "apsn";
	private static final String ZZZ = "zzz";
	private static final String TSI = "tsi";
	private static final String LIQUIDATION = "liq";
	private static final String AUTHORIZATION_NUMBER = "anu";
	private static final String REFERENCE_ONE = "ref1";
	private static final String REFERENCE_TWO = "ref2";
	private static final String REFERENCE_THREE = "ref3";
	private static final String MESA = "mesa";
	private static final String MESERO = "mesero";
	private static final String TURNO = "turno";
	private static final String FIELD1 = "field1";
	private static final String FIELD2 = "field2";
	private static final String FIELD3 = "field3";
	
	/**
	 * Returned unchanged by getTransactionType for every instance.
	 */
	private static final String TRANSACTION_TYPE = "V";
	private static final String DEFAULT_DRAFT_CAPTURE="1";

	/**
	 * Entry-mode codes offered to callers; fromJSON stores any value above zero, not only these
	 * three.
	 */
	public static final int POS_ENTRY_MODE_SWIPE = 1;
	public static final int POS_ENTRY_MODE_CHIP = 2;
	public static final int POS_ENTRY_MODE_CHIP_BNX = 3;

	private String zzz;
	/**
	 * The three references start empty and fromJSON sets them to empty when their key is absent.
	 */
	private String referenceOne = EMPTY_STRING;
	private String referenceTwo = EMPTY_STRING;
	private String referenceThree = EMPTY_STRING;
	private String cardNumber;
	private String cardHolderName;
	private String expirationDate;
	private String trackII;
	private String tokens;
	/**
	 * -1 marks an amount that was never set. fromJSON accepts only zero and above, so this
	 * default is never accepted.
	 */
	private Double amount = new Double(-1);
	private Double feeAmount = new Double(0);
	/**
	 * -1 marks an entry mode that was never set; fromJSON stores only values above zero and puts
	 * -1 back when parsing fails.
	 */
	private int posEntryMode = -1;
	/**
	 * These three defaults survive a parse when the key is missing or its value is not an integer,
	 * because fromJSON ignores those parse errors.
	 */
	private int planID = 0;
	private int qtyPay = 1;
	private int graceNumbers = 0;
	private String retrievalReferenceCode;
	private String user;
	private String latitud;
	private String longitud;
	private String arqc;
	private String aid;
	private String capx;
	private String cvc;
	
	private String terminalVerificationResult;
	private String applicationTransactionCounter;
	private String applicationInterchangeProfile;
	private String unpredictableNumber;
	private String issuerApplicationData;
	private String lastCVM;
	private String applPANSeqNum;
	private String transactionStatusInformation;
	private String emvTerminalCapabilities;
	private String cryptoInfoData;
	private String authorizationNumber;
	private String currencyCode;
	/**
	 * Kept when the message carries no liquidation key, since fromJSON only overwrites it when the
	 * key is present.
	 */
	private String liquidation = "1";
	private String mesa = "";
	private String mesero = "";
	private String turno = "";
	private String field1 = "";
	private String field2 = "";
	private String field3 = "";

	public void setAuthorizationNumber(String an) {
		authorizationNumber = an;
	}
	@Override
	public String getAuthorizationNumber(){
		return authorizationNumber;
	}
	@Override
	public String getZzz() {
		return zzz;
	}

	public String getReferenceThree() {
		return referenceThree;
	}

	public void setReferenceThree(String refThree) {
		referenceThree = refThree;
	}

	public String getReferenceOne() {
		return referenceOne;
	}

	public void setReferenceOne(String referenceOne) {
		this.referenceOne = referenceOne;
	}

	public String getReferenceTwo() {
		return referenceTwo;
	}

	public void setReferenceTwo(String referenceTwo) {
		this.referenceTwo = referenceTwo;
	}
	
	public String getLiquidation () {
		return this.liquidation ;
	}
	public void setLiquidation(String liq){
		this.liquidation = liq ;
	}

	public String getTransactionStatusInformation() {
		return transactionStatusInformation;
	}

	public void setTransactionStatusInformation(
			String transactionStatusInformation) {
		this.transactionStatusInformation = transactionStatusInformation;
	}

	public void setZzz(String zzz) {
		this.zzz = zzz;
	}

	public String getTerminalVerificationResult() {
		return terminalVerificationResult;
	}

	public void setTerminalVerificationResult(String terminalVerificationResult) {
		this.terminalVerificationResult = terminalVerificationResult;
	}

	public String getApplicationTransactionCounter() {
		return applicationTransactionCounter;
	}

	public void setApplicationTransactionCounter(
			String applicationTransactionCounter) {
		this.applicationTransactionCounter = applicationTransactionCounter;
	}

	public String getApplicationInterchangeProfile() {
		return applicationInterchangeProfile;
	}

	public void setApplicationInterchangeProfile(
			String applicationInterchangeProfile) {
		this.applicationInterchangeProfile = applicationInterchangeProfile;
	}

	public String getUnpredictableNumber() {
		return unpredictableNumber;
	}

	public void setUnpredictableNumber(String unpredictableNumber) {
		this.unpredictableNumber = unpredictableNumber;
	}

	public String getIssuerApplicationData() {
		return issuerApplicationData;
	}

	public void setIssuerApplicationData(String issuerApplicationData) {
		this.issuerApplicationData = issuerApplicationData;
	}

	public String getLastCVM() {
		return lastCVM;
	}

	public void setLastCVM(String lastCVM) {
		this.lastCVM = lastCVM;
	}

	public String getApplPANSeqNum() {
		return applPANSeqNum;
	}

	public void setApplPANSeqNum(String applPANSeqNum) {
		this.applPANSeqNum = applPANSeqNum;
	}

	public String getField1() {
		return field1;
	}

	public void setField1(String field1) {
		this.field1 = field1;
	}

	public String getField2() {
		return field2;
	}

	public void setField2(String field2) {
		this.field2 = field2;
	}

	public String getField3() {
		return field3;
	}

	public void setField3(String field3) {
		this.field3 = field3;
	}

	@Override
	public String getMesa() {
		return mesa;
	}

	public void setMesa(String mesa) {
		this.mesa = mesa;
		System.out.println("Valor de la mesa:" + this.mesa);
	}

	@Override
	public String getMesero() {
		return mesero;
	}

	public void setMesero(String mesero) {
		System.out.println("Valor de la mesare:" + mesero);
		this.mesero = mesero;
	}

	@Override
	public String getTurno() {
		return turno;
	}

	public void setTurno(String turno) {
		this.turno = turno;
	}
	
	public String getCvc() {
		return cvc;
	}

	public void setCvc(String cvc) {
		this.cvc = cvc;
	}

	public String getCapx() {
		return capx;
	}

	public void setCapx(String capx) {
		this.capx = capx;
	}

	@Override
	public String getAID() {
		return aid;
	}

	public void setAid(String aid) {
		this.aid = aid;
	}

	@Override
	public String getARQC() {
		return arqc;
	}

	public void setArqc(String arqc) {
		this.arqc = arqc;
	}

	@Override
	public String getLongitud() {
		// A stored value equal to the text "(null)" is replaced by a fixed fallback that is
		// written back into the field, so this getter changes state and later calls, toJSON and
		// toString all see the fallback.
		if (("(null)").equals(longitud))
			longitud = "-100.31390294";
		return longitud;
	}

	public void setLongitud(String longitud) {
		this.longitud = longitud;
	}

	@Override
	public String getLatitud() {
		// Same rule as getLongitud, with its own fixed fallback.
		if (("(null)").equals(latitud))
			latitud = "25.66877711";
		return latitud;
	}

	public void setLatitud(String latitud) {
		this.latitud = latitud;
	}

	@Override
	public String getUser() {
		return user;
	}

	@Override
	public void setUser(String user) {
		this.user = user;
	}

	@Override
	public String getRetrievalReferenceCode() {
		return retrievalReferenceCode;
	}

	@Override
	public void setRetrievalReferenceCode(String referenceCode) {
		retrievalReferenceCode = referenceCode;
	}

	@Override
	public String getCardNumber() {
		return cardNumber;
	}

	@Override
	public void setCardNumber(String cardNumber) {
		this.cardNumber = cardNumber;
	}

	@Override
	public String getExpirationDate() {
		return expirationDate;
	}

	public void setExpirationDate(String expirationDate) {
		this.expirationDate = expirationDate;
	}

	@Override
	public String getTrackII() {
		return trackII;
	}

	@Override
	public void setTrackII(String trackII) {
		this.trackII = trackII;
	}

	@Override
	public String getTokens() {
		return tokens;
	}

	@Override
	public void setTokens(String tokens) {
		this.tokens = tokens;
	}

	@Override
	public Double getAmount() {
		return amount;
	}

	public void setAmount(Double amount) {
		this.amount = amount;
	}

	@Override
	public Double getFeeAmount() {
		return feeAmount;
	}

	public void setFeeAmount(Double feeAmount) {
		this.feeAmount = feeAmount;
	}

	public int getPosEntryMode() {
		return posEntryMode;
	}

	@Override
	public void setPosEntryMode(int posEntryMode) {
		this.posEntryMode = posEntryMode;
	}

	public String getEmvTerminalCapabilities() {
		return emvTerminalCapabilities;
	}

	public void setEmvTerminalCapabilities(String emvTerminalCapabilities) {
		this.emvTerminalCapabilities = emvTerminalCapabilities;
	}

	public String getCryptoInfoData() {
		return cryptoInfoData;
	}

	public void setCryptoInfoData(String cryptoInfoData) {
		this.cryptoInfoData = cryptoInfoData;
	}

	@Override
	public String toJSON() {
		JSONObject jobj = new JSONObject();
		try {
			jobj.put(CARD_NUMBER, getCardNumber());
			jobj.put(EXPIRATION_DATE, getExpirationDate());
			jobj.put(TRACKII, getTrackII());
			jobj.put(TOKENS, getTokens());
			jobj.put(AMOUNT, getAmount());
			jobj.put(FEE_AMOUNT, getFeeAmount());
			jobj.put(POS_ENTRY_MODE, getPosEntryMode());
			jobj.put(RETRIEVAL_REFERENCE_CODE, getRetrievalReferenceCode());
			jobj.put(USER, getUser());
			jobj.put(LATITUD, getLatitud());
			jobj.put(LONGITUD, getLongitud());
			jobj.put(ARQC, getARQC());
			jobj.put(AID, getAID());
			jobj.put(CURRENCY_CODE, getCurrencyCode());
			jobj.put(CARD_HOLDER_NAME, getCardHolderName());
			jobj.put(PLAN_ID, getPlanID());
			jobj.put(QTY_PAY, getQtyPay());
			jobj.put(GRACE_NUMBERS, getGraceNumbers());
			jobj.put(CAPX, getCapx());
			jobj.put(CVC, getCvc());
			jobj.put(TERMINAL_VERIFICATION_RESULT, getTerminalVerificationResult());
			jobj.put(APPLICATION_TRANSACTION_COUNTER, getApplicationTransactionCounter());
			jobj.put(APPLICATION_INTERCHANGE_PROFILE, getApplicationInterchangeProfile());
			jobj.put(UNPREDICTABLE_NUMBER, getUnpredictableNumber());
			jobj.put(ISSUER_APPLICATION_DATA, getIssuerApplicationData());
			jobj.put(LAST_CVM, getLastCVM());
			jobj.put(APPL_PAN_SEQ_NUM, getApplPANSeqNum());
			jobj.put(ZZZ, getZzz());
			jobj.put(TSI, getTransactionStatusInformation());
			jobj.put(LIQUIDATION, getLiquidation());
			jobj.put(EMV_TERMINAL_CAPABILITIES, getEmvTerminalCapabilities());
			jobj.put(CRYPTO_INFO_DAT, getCryptoInfoData());
			jobj.put(AUTHORIZATION_NUMBER, getAuthorizationNumber());
			jobj.put(REFERENCE_ONE, getReferenceOne());
			jobj.put(REFERENCE_TWO, getReferenceTwo());
			jobj.put(REFERENCE_THREE, getReferenceThree());
			jobj.put(MESA, getMesa());
			jobj.put(MESERO, getMesero());
			jobj.put(TURNO, getTurno());
			jobj.put(FIELD1, getField1());
			jobj.put(FIELD2, getField2());
			jobj.put(FIELD3, getField3());
		} catch (Exception ex) {
			System.out.println("PurchaseMessage.toJson(Error) : "
					+ ex.getMessage());
			throw new RuntimeException("Message couldn't be builded");
		}
		return jobj.toString();
	}

	@Override
	public void fromJSON(String json) {
		try {
			JSONObject jsonMsg = new JSONObject(json);
			// Collects names of missing or invalid required fields; each entry ends with a space
			// so they read as one sentence when thrown.
			String excep = EMPTY_STRING;
			if (jsonMsg.has(CARD_NUMBER)) {
				String cardnumber = jsonMsg.getString(CARD_NUMBER);
				// Only values of 15 or more characters are stored; for example, a 14-character
				// value is recorded as cardNumber(isEmpty=True).
				if (cardnumber.length() > 14) {
					setCardNumber(cardnumber);
				} else {
					excep += "cardNumber(isEmpty=True) ";
				}
			} else {
				excep += "cardNumber ";
			}
			if (jsonMsg.has(CARD_HOLDER_NAME)) {
				setCardHolderName(jsonMsg.getString(CARD_HOLDER_NAME));
			} else {
				setCardHolderName(EMPTY_STRING);
			}
			if (jsonMsg.has(EXPIRATION_DATE)) {
				// Trimmed first, then it must pass isInteger and be exactly 4 characters long; for
				// example, " 1225 " is stored as "1225", while "125" is reported as Invalid
				// Length.
				String expdate = jsonMsg.getString(EXPIRATION_DATE).trim();
				if (isInteger(expdate)) {
					if (expdate.length() == 4) {
						setExpirationDate(expdate);
					} else {
						excep += "expirationDate(Invalid Length) ";
					}
				} else {
					excep += "expirationDate(Contains invalid characters) ";
				}
			} else {
				excep += "expirationDate ";
			}
			if (jsonMsg.has(TRACKII)) {
				setTrackII(jsonMsg.getString(TRACKII));
			} else {
				excep += "trackII ";
			}
			if (jsonMsg.has(CURRENCY_CODE)) {
				// setCurrencyCode throws on a non-integer value. That exception is not collected
				// in excep but goes straight to the RuntimeException handler, which clears fields
				// and rethrows.
				setCurrencyCode(jsonMsg.getString(CURRENCY_CODE));
			} else {
				excep += "currencyCode ";
			}
			// planID, qtyPay and graceNumbers are optional: a value that is not an integer is
			// ignored and the field keeps its earlier value.
			if (jsonMsg.has(PLAN_ID)) {
				try {
					setPlanID(Integer.parseInt(jsonMsg.getString(PLAN_ID)));
				} catch (Exception exAux) {

				}
			}
			if (jsonMsg.has(QTY_PAY)) {
				try {
					setQtyPay(Integer.parseInt(jsonMsg.getString(QTY_PAY)));
				} catch (Exception exAux) {

				}
			}
			if (jsonMsg.has(LIQUIDATION)) {
				setLiquidation(jsonMsg.getString(LIQUIDATION));
			}
			if (jsonMsg.has(GRACE_NUMBERS)) {
				try {
					setGraceNumbers(Integer.parseInt(jsonMsg
							.getString(GRACE_NUMBERS)));
				} catch (Exception exAux) {

				}
			}
			if (jsonMsg.has(TOKENS)) {
				setTokens(jsonMsg.getString(TOKENS));
			} else {
				// An absent key stores null rather than an empty string, unlike most optional
				// fields below.
				setTokens(null);
			}
			
			// An absent capx is stored as "0" and an absent cvc as an empty string.
			if (jsonMsg.has(CAPX)) {
				setCapx(jsonMsg.getString(CAPX));
			} else {
				setCapx("0");
			}
				
			if (jsonMsg.has(CVC)) {
				setCvc(jsonMsg.getString(CVC));
			} else {
				setCvc("");
			}
			
			// Absent terminal capability and cryptogram info values get fixed default strings,
			// stored as given.
			if (jsonMsg.has(EMV_TERMINAL_CAPABILITIES)) {
				setEmvTerminalCapabilities(jsonMsg
						.getString(EMV_TERMINAL_CAPABILITIES));
			} else {
				setEmvTerminalCapabilities("E0B0C800");
			}
			if (jsonMsg.has(CRYPTO_INFO_DAT)) {
				setCryptoInfoData(jsonMsg.getString(CRYPTO_INFO_DAT));
			} else {
				setCryptoInfoData("80");
			}

			// The amount is read as a string and parsed. A negative or non-numeric value is added
			// to excep and leaves amount as it was, -1 on a fresh object. A JSON read error aborts
			// the parse.
			if (jsonMsg.has(AMOUNT)) {
				try {
					Double amount = Double.parseDouble(jsonMsg
							.getString(AMOUNT));
					if (amount >= 0) {
						setAmount(amount);
					} else {
						excep += "amount ";
					}
				} catch (JSONException ex) {
					System.out.println(ex.getMessage());
					throw new RuntimeException("Error al interpretar el mensaje");
				} catch (NumberFormatException ex) {
					excep += "Valor Incorrecto, en la cantidad ";
				}
			} else {
				excep += "amount ";
			}
			if (jsonMsg.has(FEE_AMOUNT)) {
				try {
					// The fee may equal but not exceed the amount: a fee of 10.0 with an amount of
					// 10.0 is stored, and 10.5 throws at once. The amount is read from the JSON
					// again here, so a fee without an amount key raises JSONException, reported as
					// the interpretation error.
					if (Double.parseDouble(jsonMsg.getString(FEE_AMOUNT)) > Double
							.parseDouble(jsonMsg.getString(AMOUNT)))
						throw new RuntimeException(
								"El monto adicional excede el importe de la transaccion");
					else
						setFeeAmount(Double.parseDouble(jsonMsg
								.getString(FEE_AMOUNT)));
				} catch (JSONException ex) {
					System.out.println(ex.getMessage());
					throw new RuntimeException("Error al interpretar el mensaje");
				} catch (NumberFormatException ex) {
					excep += ". Valor Incorrecto, en la cantidad adicional";
				}
			}
			if (jsonMsg.has(POS_ENTRY_MODE)) {
				// A non-integer value throws NumberFormatException, which skips excep and goes to
				// the reset in the RuntimeException handler. Zero or a negative value is collected
				// in excep with the value shown.
				int posentrymode = Integer.parseInt(jsonMsg
						.getString(POS_ENTRY_MODE));
				if (posentrymode > 0) {
					setPosEntryMode(posentrymode);
				} else {
					excep += "PosEntryMode(value = " + posentrymode + ") ";
				}
			} else {
				excep += "PosEntryMode ";
			}

			// Reference code and user are required; each absence adds its name to excep.
			if (jsonMsg.has(RETRIEVAL_REFERENCE_CODE)) {
				setRetrievalReferenceCode(jsonMsg
						.getString(RETRIEVAL_REFERENCE_CODE));
			} else {
				excep += "RetrievalReferenceCode ";
			}
			if (jsonMsg.has(USER)) {
				setUser(jsonMsg.getString(USER));
			} else {
				excep += "user ";
			}
			// Missing coordinates become "0.0", not null, so the getters' "(null)" fallback
			// applies only when the sender put that exact text.
			if (jsonMsg.has(LATITUD))
				setLatitud(jsonMsg.getString(LATITUD));
			else
				setLatitud("0.0");
			if (jsonMsg.has(LONGITUD))
				setLongitud(jsonMsg.getString(LONGITUD));
			else
				setLongitud("0.0");
			// Each EMV field from here on defaults to an empty string when absent, except the PAN
			// sequence number, which defaults to "01".
			if (jsonMsg.has(ARQC)) {
				setArqc(jsonMsg.getString(ARQC));
			} else {
				setArqc("");
			}
			if (jsonMsg.has(AID)) {
				setAid(jsonMsg.getString(AID));
			} else {
				setAid("");
			}
			if (jsonMsg.has(TERMINAL_VERIFICATION_RESULT)) {
				setTerminalVerificationResult(jsonMsg.getString(TERMINAL_VERIFICATION_RESULT));
			} else {
				setTerminalVerificationResult("");
			}
			if (jsonMsg.has(APPLICATION_TRANSACTION_COUNTER)) {
				setApplicationTransactionCounter(jsonMsg.getString(APPLICATION_TRANSACTION_COUNTER));
			} else {
				setApplicationTransactionCounter("");
			}
			if (jsonMsg.has(APPLICATION_INTERCHANGE_PROFILE)) {
				setApplicationInterchangeProfile(jsonMsg.getString(APPLICATION_INTERCHANGE_PROFILE));
			} else {
				setApplicationInterchangeProfile("");
			}
			if (jsonMsg.has(UNPREDICTABLE_NUMBER)) {
				setUnpredictableNumber(jsonMsg.getString(UNPREDICTABLE_NUMBER));
			} else {
				setUnpredictableNumber("");
			}
			if (jsonMsg.has(ISSUER_APPLICATION_DATA)) {
				setIssuerApplicationData(jsonMsg.getString(ISSUER_APPLICATION_DATA));
			} else {
				setIssuerApplicationData("");
			}
			if (jsonMsg.has(LAST_CVM)) {
				setLastCVM(jsonMsg.getString(LAST_CVM));
			} else {
				setLastCVM("");
			}
			if (jsonMsg.has(APPL_PAN_SEQ_NUM)) {
				setApplPANSeqNum(jsonMsg.getString(APPL_PAN_SEQ_NUM));
			} else {
				setApplPANSeqNum("01");
			}
			if (jsonMsg.has(ZZZ)) {
				setZzz(jsonMsg.getString(ZZZ));
			} else {
				setZzz("");
			}
			if (jsonMsg.has(TSI)) {
				setTransactionStatusInformation(jsonMsg.getString(TSI));
			} else {
				setTransactionStatusInformation("");
			}
			if (jsonMsg.has(AUTHORIZATION_NUMBER)) {
				setAuthorizationNumber(jsonMsg.getString(AUTHORIZATION_NUMBER));
			} else {
				setAuthorizationNumber("");
			}
			if (jsonMsg.has(REFERENCE_ONE)) {
				setReferenceOne(jsonMsg.getString(REFERENCE_ONE));
			} else {
				setReferenceOne("");
			}
			if (jsonMsg.has(REFERENCE_TWO)) {
				setReferenceTwo(jsonMsg.getString(REFERENCE_TWO));
			} else {
				setReferenceTwo("");
			}
			if (jsonMsg.has(REFERENCE_THREE)) {
				setReferenceThree(jsonMsg.getString(REFERENCE_THREE));
			} else {
				setReferenceThree("");
			}
			if (jsonMsg.has(MESA)) {
				setMesa(jsonMsg.getString(MESA));
			} else {
				setMesa("");
			}
			if (jsonMsg.has(MESERO)) {
				setMesero(jsonMsg.getString(MESERO));
			} else {
				setMesero("");
			}
			if (jsonMsg.has(TURNO)) {
				setTurno(jsonMsg.getString(TURNO));
			} else {
				setTurno("");
			}
			if (jsonMsg.has(FIELD1)) {
				setField1(jsonMsg.getString(FIELD1));
			} else {
				setField1("");
			}
			if (jsonMsg.has(FIELD2)) {
				setField2(jsonMsg.getString(FIELD2));
			} else {
				setField2("");
			}
			if (jsonMsg.has(FIELD3)) {
				setField3(jsonMsg.getString(FIELD3));
			} else {
				setField3("");
			}

			// Throws only after every field has been read, so the message lists all collected
			// problems; for example, missing trackII and user gives "trackII user is(are) required
			// field(s).".
			if (excep.length() > 0) {
				excep += "is(are) required field(s).";
				throw new RuntimeException(excep);
			}
		} catch (org.json.me.JSONException jEx) {
			// A malformed JSON string becomes an IllegalArgumentException; this handler clears
			// nothing, so fields set before the error keep their values.
			System.out.println("PurchaseMessage.fromJson (error) : "
					+ jEx.getMessage());
			throw new IllegalArgumentException("Formato de Mensaje Incorrecto");
		} catch (RuntimeException eX) {
			// Every runtime failure, including the collected-field error, clears card number,
			// expiry, track, tokens, entry mode, reference code, user and coordinates, then
			// rethrows a new RuntimeException with the same message. Amount becomes 0 here, not
			// the -1 default, and the other fields set earlier keep their values.
			eX.printStackTrace();
			cardNumber = null;
			expirationDate = null;
			trackII = null;
			tokens = null;
			amount = new Double(0);
			posEntryMode = -1;
			retrievalReferenceCode = null;
			user = null;
			latitud = null;
			longitud = null;
			throw new RuntimeException(eX.getMessage());
		}

	}

	@Override
	public String toString() {
		// Joins the main fields with "-" and ends with a trailing "-"; calling getLatitud and
		// getLongitud here can also apply their fallbacks.
		return getCardNumber() + "-" + getAmount() + "-" + getFeeAmount() + "-"
				+ getExpirationDate() + "-" + getPosEntryMode() + "-"
				+ getTokens() + "-" + getTrackII() + "-"
				+ getRetrievalReferenceCode() + "-" + getUser() + "-"
				+ getLatitud() + "-" + getLongitud() + "-" + getARQC() + "-"
				+ getAID() + "-" + getPlanID() + "-" + getQtyPay() + "-"
				+ getGraceNumbers() + "-" + getCurrencyCode()
				+ "-" + getMesa() + "-" + getMesero()+ "-" + getTurno()+ "-" + getField1()+ "-" + getField2()+ "-" + getField3()+ "-";
	}

	@Override
	public String getCurrencyCode() {
		return currencyCode;
	}

	public void setCurrencyCode(String currency) {
		// Rejects what isInteger refuses, then converts through int so the stored text is
		// normalised; for example, "032" is stored as "32".
		if (isInteger(currency) == false) {
			throw new RuntimeException(
					"CurrencyCode (cc) debe ser numérico. Valor Recibido : "
							+ currency);
		}
		int newCurrency = Integer.parseInt(currency);
		currencyCode = Integer.valueOf(newCurrency).toString();
	}

	@Override
	public String getCardHolderName() {
		return cardHolderName;
	}

	public void setCardHolderName(String cardHolderName) {
		this.cardHolderName = cardHolderName;
	}

	@Override
	public int getPlanID() {
		return planID;
	}

	public void setPlanID(int planID) {
		this.planID = planID;
	}

	@Override
	public int getQtyPay() {
		return qtyPay;
	}

	public void setQtyPay(int qtyPay) {
		this.qtyPay = qtyPay;
	}

	@Override
	public int getGraceNumbers() {
		return graceNumbers;
	}

	public void setGraceNumbers(int graceNumbers) {
		this.graceNumbers = graceNumbers;
	}

	@Override
	public String getTracingNumber() {
		throw new UnsupportedOperationException("Not needed");
	}

	public String getTransactionType() {
		return TRANSACTION_TYPE;
	}
}
