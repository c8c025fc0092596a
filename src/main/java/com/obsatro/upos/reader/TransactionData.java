/*
 * Holds the card and payment data for one transaction in mutable String and int fields. Some
 * fields are filled in one step from a TransactionDataRequest by
 * loadDataFromTransactionDataRequest; others come from separate setters for values read from the
 * card, such as the PAN, track data, expiration date and chip fields. A few setters derive or
 * check data: setRawPAN also fills the masked PAN, setTrackII truncates, and setExpirationDate
 * rejects dates before the current month. getTrackIIEx, and toString through it, read data chosen
 * by posEntryMode, so posEntryMode should be set before they are called. Most other members store
 * and return a value unchanged.
 */
package com.obsatro.upos.reader;

import java.text.SimpleDateFormat;
import java.util.Date;

public class TransactionData {


	private static final String TAG = TransactionData.class.getSimpleName();
	private static final String DEFAULT_CVV = "";
	/**
	 * Initial value of codErrorCapX, kept until setCodErrorCapX replaces it.
	 */
	private static final String TRUE_CAPX = "00";
	/**
	 * Initial value of liquidation, kept until setLiquidation replaces it.
	 */
	private static final String DEFAULT_DRAFT_CAPTURE = "1";
	private static final String EXPIRED_CARD = "Tarjeta Expirada";
	private String transactionID;
	private String expirationDate;
	/**
	 * feeAmount and amount start as the text "0.0", and loadDataFromTransactionDataRequest
	 * overwrites both with whatever the request holds.
	 */
	private String feeAmount = "0.0";
   
	private String maskedPAN;
	private String amount = "0.0";
	private String panSequenceNumber;
	private int posEntryMode;	
	private String dedicatedFileName;
	private String terminalID;
	private String rawPAN;
	private String CVV = DEFAULT_CVV;
	/**
	 * Starts as TRUE_CAPX, so a transaction that never sets an error code reports "00".
	 */
	private String codErrorCapX = TRUE_CAPX;
	private String keyLoad;
	private String serialNumber;	
	private String internalNaturalKey;
	private String trackI;
	private String typeLector;
	
	public String getTypeLector() {
		return typeLector;
	}

	public void setTypeLector(String typeLector) {
		this.typeLector = typeLector;
	}

	public String getTrackI() {
		return trackI;
	}

	public void setTrackI(String trackI) {
		this.trackI = trackI;
	}
	
	public String getInternalNaturalKey() {
		return internalNaturalKey;
	}

	public void setInternalNaturalKey(String internalNaturalKey) {
		this.internalNaturalKey = internalNaturalKey;
	}
	
	public String getKl(){
		return keyLoad;
	}
	
	public void setKl( String kl){
		this.keyLoad = kl;
	}
	
	public String getSn(){
		return serialNumber;
	}
	
	public void setSn(String value){
		serialNumber = value;
	}
	
	public String getCodErrorCapX() {
		return codErrorCapX;
	}

	public void setCodErrorCapX(String codErrorCapX) {
		this.codErrorCapX = codErrorCapX;
	}
	
	

	private String field1;
	private String field2;
	private String field3;
	

	public String getField1() {
		return field1;
	}

	public void setField1(String value) {
		this.field1 = value;
	}

	public String getField2() {
		return field2;
	}

	public void setField2(String value) {
		this.field2 = value;
	}
	
	public String getField3() {
		return field3;
	}

	public void setField3(String value) {
		this.field3 = value;
	}
	
	
	          
	/**
	 * @return the mesero
	 */
	
	public String getMesero() {
		return mesero;
	}

	/**
	 * @param mesero the mesero to set
	 */
	
	public void setMesero(String mesero) {
		this.mesero = mesero;
	}

	/**
	 * @return the mesa
	 */
	
	public String getMesa() {
		return mesa;
	}

	/**
	 * @param mesa the mesa to set
	 */
	
	public void setMesa(String mesa) {
		this.mesa = mesa;
	}

	/**
	 * @return the turno
	 */
	
	public String getTurno() {
		return turno;
	}

	/**
	 * @param turno the turno to set
	 */
	
	public void setTurno(String turno) {
		this.turno = turno;
	}
	private String reference1;
	private String reference2;
	private String mesero;
	private String mesa;
	private String turno;

	private String user;
	
	private String latitud;
	
	private String longitud;
	
	public String getTlv() {
		return tlv;
	}

	public void setTlv(String tlv) {
		this.tlv = tlv;
	}

	private String tlv;
	
	private String liquidation = DEFAULT_DRAFT_CAPTURE;
	
	
	public String getLiquidation() {
		return liquidation;
	}

	public void setLiquidation(String liquidation) {
		this.liquidation = liquidation;
	}
	

	public String getMsr1() {
		return msr1;
	}

	public void setMsr1(String msr1) {
		this.msr1 = msr1;
	}

	public String getMsr2() {
		return msr2;
	}

	public void setMsr2(String msr2) {
		this.msr2 = msr2;
	}

	public String getMsr3() {
		return msr3;
	}

	public void setMsr3(String msr3) {
		this.msr3 = msr3;
	}
	private String msr1;
	private String msr2;
	private String msr3;
	
	private String originator;
	
    public String getOriginator() {
		return originator;
	}

	public void setOriginator(String originator) {
		this.originator = originator;
	}

	private String cardDataBlockZ;  
    private String cardDataBlockY;  
    private String crcez;  
    private String crcey;
    
    
    
    
    /**
     * The Ez/Ey accessors read and write the cardDataBlockZ and cardDataBlockY fields, so the
     * accessor names and field names differ.
     */
    public String getEz(){   
        return this.cardDataBlockZ;   
    }   
  
    public void setEz(String ez){   
        this.cardDataBlockZ = ez;   
    }   
  
    public String getEy(){   
        return this.cardDataBlockY;   
    }   
  
    public void setEy(String ey){   
        this.cardDataBlockY = ey;   
    }   
  
    public String getCrcez(){  
        return this.crcez;   
    }   
  
    public void setCrcez(String crcez){   
        this.crcez = crcez;   
    }   
  
    public String getCrcey(){  
        return this.crcey;   
    }   
  
    public void setCrcey(String crcey){   
        this.crcey = crcey;   
    }   
    
    
    
	          
    /**
     * @return the cVV
	 */
	public String getCVV() {
		return CVV;
	}

	/**
	 * @param cVV the cVV to set
	 */
	public void setCVV(String cVV) {
		CVV = cVV;
	}

	/**
	 * @return the cvmResults
	 */
	public String getCvmResults() {
		return cvmResults;
	}

	/**
	 * @param cvmResults the cvmResults to set
	 */
	public void setCvmResults(String cvmResults) {
		this.cvmResults = cvmResults;
	}
	
	/**
	 * @return the reference1
	 */
	public String getReference1() {
		return reference1;
	}

	/**
	 * @param reference1 the reference1 to set
	 */
	public void setReference1(String reference1) {
		this.reference1 = reference1;
	}

	/**
	 * @return the reference2
	 */
	public String getReference2() {
		return reference2;
	}

	/**
	 * @param reference2 the reference2 to set
	 */
	public void setReference2(String reference2) {
		this.reference2 = reference2;
	}

	/**
	 * @return the user
	 */
	public String getUser() {
		return user;
	}

	/**
	 * @param user the user to set
	 */
	public void setUser(String user) {
		this.user = user;
	}

	/**
	 * @return the latitud
	 */
	public String getLatitud() {
		return latitud;
	}

	/**
	 * @param latitud the latitud to set
	 */
	public void setLatitud(String latitud) {
		this.latitud = latitud;
	}

	/**
	 * @return the longitud
	 */
	public String getLongitud() {
		return longitud;
	}
	
	
	
	

	/**
	 * @param longitud the longitud to set
	 */
	public void setLongitud(String longitud) {
		this.longitud = longitud;
	}

	private String terminalType;



	private String terminalCountryCode;
	
	
	private String cryptoInfoData;
	
	private String cvmResults;
	
	private String issuerApplicationData;
	
	private String unpredictableNumber;
	
	private String applicationInterchangeProfile;
	
	private String applicationTransactionCounter;
	
	private String cardHolderName;
	
	private String transactionCurrencyCode;

	private String appCryptogram;
	
	
	
	public TransactionData(){
		
	}
	public String getRawPAN() {
		return rawPAN;
	}

	/**
	 * Stores the full PAN and also derives the masked PAN, which has no public setter. Expects a
	 * non-null value of at least 10 characters.
	 */
	public void setRawPAN(String rawPAN) {
		this.rawPAN = rawPAN ;
		// An empty PAN is stored as given, and the masked PAN keeps its previous value.
		if(!"".equals(rawPAN)){
			// Keeps the first 6 and last 4 characters and puts six asterisks between them, e.g.
			// "1234567890123456" becomes "123456******3456". The middle always has six asterisks,
			// whatever the PAN length.
			setMaskedPAN(rawPAN.substring(0, 6)+"******"+rawPAN.substring(rawPAN.length()-4));
		}
	}
	
		
	public void setTerminalCountryCode(String terminalCountryCode) {
		this.terminalCountryCode = terminalCountryCode;
	}
	
	public void setTerminalType(String terminalType) {
		this.terminalType = terminalType;
	}
	
	public String getCryptoInfoData() {
		return cryptoInfoData;
	}

	public void setCryptoInfoData(String cryptoInfoData) {
		this.cryptoInfoData = cryptoInfoData;
	}

	/**
	 * Reads the same cvmResults field as getCvmResults, so the two spellings always agree.
	 */
	public String getCVMResults() {
		return cvmResults;
	}

	public void setCVMResults(String cvmResults) {
		this.cvmResults = cvmResults;
	}

	public String getIssuerApplicationData() {
		return issuerApplicationData;
	}

	public void setIssuerApplicationData(String issuerApplicationData) {
		this.issuerApplicationData = issuerApplicationData;
	}

	public String getUnpredictableNumber() {
		return unpredictableNumber;
	}

	public void setUnpredictableNumber(String unpredictableNumber) {
		this.unpredictableNumber = unpredictableNumber;
	}

	public String getApplicationInterchangeProfile() {
		return applicationInterchangeProfile;
	}

	public void setApplicationInterchangeProfile(
			String applicationInterchangeProfile) {
		this.applicationInterchangeProfile = applicationInterchangeProfile;
	}

	public String getApplicationTransactionCounter() {
		return applicationTransactionCounter;
	}

	public void setApplicationTransactionCounter(
			String applicationTransactionCounter) {
		this.applicationTransactionCounter = applicationTransactionCounter;
	}

	public String getCardHolderName() {
		return cardHolderName;
	}

	public void setCardHolderName(String cardHolderName) {
		this.cardHolderName = cardHolderName;
	}

	public String getTransactionCurrencyCode() {
		return transactionCurrencyCode;
	}

	public void setTransactionCurrencyCode(String transactionCurrencyCode) {
		this.transactionCurrencyCode = transactionCurrencyCode;
	}

	public String getAppCryptogram() {
		return appCryptogram;
	}

	public void setAppCryptogram(String appCryptogram) {
		this.appCryptogram = appCryptogram;
	}

	
	public String getTransactionID() {
		return transactionID;		
	}
	
	public void setTransactionID(String transactionID) {
		this.transactionID = transactionID;
	}
	
	

	public String getFeeAmount() {
		return feeAmount;
	}

	public void setFeeAmount(String feeAmount) {
		this.feeAmount = feeAmount;
	}

	
	/**
	 * Returns the part of the track II data after the field separator, or the expiration date for
	 * some entry modes. The separator character depends on posEntryMode. Returns "" when there is
	 * no track II data or no separator is found.
	 */
	public String getTrackIIEx() {
		// Modes 4, 5 and 6 skip the track data entirely and return expirationDate, which may be
		// null.
		switch (posEntryMode) {
		case 4:
		case 5:
		case 6:
			return expirationDate;
		default:
			if (trackII != null) {
				// Cuts trackII at the first "F" and writes the shorter value back to the field, so
				// calling this getter also changes what getTrackII returns afterwards.
				int separetorPosition = trackII.indexOf("F");
				if(separetorPosition>-1)
					trackII = trackII.substring(0, separetorPosition);
				// Mode 1 splits at "=", and modes 2 and 3 split at "D". Example: with mode 2 and
				// trackII "1234567890123456D2512101F", the "F" cut leaves
				// "1234567890123456D2512101", "D" is at index 16, and the result is "2512101".
				if (1 == posEntryMode) {
					separetorPosition = trackII.indexOf("=");
				} else if (2 == posEntryMode
						|| 3 == posEntryMode) {
					separetorPosition = trackII.indexOf("D");
				} else {
					// Any mode other than 1 to 6, including the default 0, throws once trackII is
					// non-null.
					throw new RuntimeException(
							"[TrackII Getter] Invalid POSEntryMode : "
									+ posEntryMode);
				}
				// Only the first separator counts; everything after it is returned, including any
				// later separators.
				if (separetorPosition > -1) {
					final String tmp = trackII.substring(separetorPosition + 1);
					return tmp;
				}
			}
		}

		return "";
	}

	private String trackII;

	/**
	 * Keeps at most the first 37 characters, e.g. a 40-character input loses its last 3. A null
	 * argument fails on length().
	 */
	public void setTrackII(String trackII) {
		this.trackII = (trackII.length() > 37) ? trackII.substring(0, 37)
				: trackII;
	}

	public String getTrackII() {
		return trackII;
	}

	public String getExpirationDate() {
		return expirationDate;
	}
	
	/**
	 * Returns the first four characters of the stored expiration date, or "" when none is set. A
	 * stored value shorter than four characters makes substring throw.
	 */
	public String getExpirationDateEx() {
		if (expirationDate==null)
			return "";
		else
			return expirationDate.substring(0, 4);
	}


	/**
	 * Both the argument and the current date are parsed as integers, so the argument must be
	 * digits in the same yyMM order for the comparison to work. Non-numeric text throws
	 * NumberFormatException. The field is left unchanged whenever an exception is thrown.
	 */
	public void setExpirationDate(String expirationDate) {
		int iExpirationDate = Integer.parseInt(expirationDate);
		int iCurrentDate = Integer.parseInt(getDate());
		
		// Only a value strictly below the current yyMM number is rejected, so a card expiring in
		// the current month is accepted.
		if(iExpirationDate<iCurrentDate)
			throw new IllegalArgumentException(EXPIRED_CARD);
			
		this.expirationDate = expirationDate;
		
	}
	/**
	 * Formats the current time as two-digit year followed by two-digit month, using the default
	 * time zone. It creates a new formatter on each call.
	 */
	private String getDate(){
		Date date = new Date();
		SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyMM");
		String currentDate = simpleDateFormat.format(date);
		return currentDate;		
	}

	public int getPosEntryMode() {
		return posEntryMode;
	}

	public void setPosEntryMode(int posEntryMode) {
		this.posEntryMode = posEntryMode;
	}

	public String getTerminalID() {
		return terminalID;
	}

	public void setTerminalID(String terminalID) {
		this.terminalID = terminalID;
	}

	public String getMaskedPAN() {
		return maskedPAN;
	}
	
	/**
	 * Private, so the masked PAN can only be changed through setRawPAN.
	 */
	private void setMaskedPAN(String maskedPAN) {
		this.maskedPAN = maskedPAN;
	}
	
	public String getPanSequenceNumber() {
		return panSequenceNumber;
	}

	public void setPanSequenceNumber(String panSequenceNumber) {
		this.panSequenceNumber = panSequenceNumber;
	}

	public String getDedicatedFileName() {
		return dedicatedFileName;
	}

	/**
	 * Same value as getDedicatedFileName; there is no separate AID field.
	 */
	public String getAID() {
		return getDedicatedFileName();
	}
	
	public void setDedicatedFileName(String dedicatedFileName) {
		this.dedicatedFileName = dedicatedFileName;
	}

	private String terminalVerificationResult;
	
	public String getAmount() {
		return amount;
	}

	public void setAmount(String amount) {
		this.amount = amount;
	}

	public String getTerminalVerificationResult() {
		return terminalVerificationResult;
	}

	public void setTerminalVerificationResult(String terminalVerificationResult) {
		this.terminalVerificationResult = terminalVerificationResult;
	}
	/**
	 * Year and month are the first two and the next two characters of expirationDate. Both return
	 * null when no date is set and throw if it is shorter than four characters.
	 */
	public String getExpirationDateYearValue(){
		return expirationDate!=null ? expirationDate.substring(0, 2):null;
	}
	public String getExpirationDateMonthValue(){
		return expirationDate!=null ? expirationDate.substring(2,4):null;
	}
	
	/**
	 * Reports only the masked PAN and the length of the getTrackIIEx result, never the raw PAN or
	 * track content. Because it calls getTrackIIEx, it shares that method's side effect on trackII
	 * and its exception for unknown entry modes.
	 */
	@Override
	public String toString() {
		// The null check covers modes 4 to 6, where getTrackIIEx returns expirationDate and that
		// can be null.
		return "TransactionID :" + getTransactionID() + "; PAN :"
				+ getMaskedPAN() + "; POSEntryMode :" + getPosEntryMode()
				+ "; ExpDate :" + getExpirationDate() + "; TrakII.Lenght : "
				+ ( (getTrackIIEx()!=null) ? getTrackIIEx().length() : 0);
	}
	
	
	/**
	 * Copies the request-level fields (amounts, terminal, user, location, references, table and
	 * shift data, custom fields, installment plan and recurring-charge data) into this object. It
	 * does not touch card data such as PAN, track, expiry or chip fields, which must be set
	 * separately.
	 */
	public void loadDataFromTransactionDataRequest(TransactionDataRequest dataRequest){
		setTransactionID(dataRequest.getTransactionID());
		// The currency code is always set to "484", whatever the request holds.
		setTransactionCurrencyCode("484");
		setAmount(dataRequest.getAmount());
		setFeeAmount(dataRequest.getFeeAmount());
		setTerminalID(dataRequest.getTerminalID());
		// getUser is overridable, so a TransactionDataRequestSrPago passes its
		// "userID,operatorID,contextID" string here rather than a stored user name.
		setUser(dataRequest.getUser());
		setLatitud(dataRequest.getLatitud());
		setLongitud(dataRequest.getLongitud());
		setUser(dataRequest.getUser());
		setReference1(dataRequest.getReference1());
		setReference2(dataRequest.getReference2());
		setMesa(dataRequest.getMesa());
		setMesero(dataRequest.getMesero());
		setTurno(dataRequest.getTurno());
		
		setField1(dataRequest.getField1());
		setField2(dataRequest.getField2());
		setField3(dataRequest.getField3());
		
		// These replace the defaults of quantityPay 1, graceNumber 0 and planId 1 with the
		// request's values.
		setQuantityPay(dataRequest.getQuantityPay());
		setGraceNumber(dataRequest.getGraceNumber());
		setPlanId(dataRequest.getPlanid());

		
		setB_purchaseAndRecurringCharge(dataRequest.getB_purchaseAndRecurringCharge());
		setNumberContract(dataRequest.getNumberContract());
		setNameClient(dataRequest.getNameClient());
		setLast_name_client(dataRequest.getLast_name_client());
		setLast_second_name_client(dataRequest.getLast_second_name_client());
		setMail(dataRequest.getMail());
		setCardVerify(dataRequest.getCardVerify() );
		setFirstPeriodCharge(dataRequest.getFirstPeriodCharge());
		setDayRecurringCharge(dataRequest.getDayRecurringCharge());			
		setPeriodMonthRecurringCharge(dataRequest.getPeriodMonthRecurringCharge());
		setTypeOperation(dataRequest.getTypeOperation());
		setIdContract(dataRequest.getIdContract());
		
		
	}

	private String operationType;
	
	public String getOperationType() {
		return operationType;
	}

	public void setOperationType(String operationType) {
		this.operationType = operationType;
	}

	/**
	 * Defaults to 1 and stays at 1 if loadDataFromTransactionDataRequest is never called.
	 */
	private int quantityPay = 1;
	
	public int getQuantityPay() {
		return quantityPay;
	}

	public void setQuantityPay(int quantityPay) {
		this.quantityPay = quantityPay;
	}
	


	private int planId = 1;
	
	
	
	public int getPlanId() {
		return planId;
	}

	public void setPlanId(int planId) {
		this.planId = planId;
	}



	private int graceNumber = 0;
	
	
	
	public int getGraceNumber() {
		return graceNumber;
	}

	public void setGraceNumber(int graceNumber) {
		this.graceNumber = graceNumber;
	}

	private String numberContract;
	
	
	public String getNumberContract() {
		return numberContract;
	}

	public void setNumberContract(String numberContract) {
		this.numberContract = numberContract;
	}
	

	private String nameClient;
	
	public String getNameClient() {
		return nameClient;
	}

	public void setNameClient(String nameClient) {
		this.nameClient = nameClient;
	}

	
	
	private String last_name_client;
	
	public String getLast_name_client() {
		return last_name_client;
	}

	public void setLast_name_client(String last_name_client) {
		this.last_name_client = last_name_client;
	}
	
	private String mail;

	public String getMail() {
		return mail;
	}

	public void setMail(String mail) {
		this.mail = mail;
	}
	
	private  String cardVerify;

	public String getCardVerify() {
		return cardVerify;
	}

	public void setCardVerify(String cardVerify) {
		this.cardVerify = cardVerify;
	}
	
	private String firstPeriodCharge;
	
	

	public String getFirstPeriodCharge() {
		return firstPeriodCharge;
	}

	public void setFirstPeriodCharge(String firstPeriodCharge) {
		this.firstPeriodCharge = firstPeriodCharge;
	}
	
	private String typeOperation;

	public String getTypeOperation() {
		return typeOperation;
	}

	public void setTypeOperation(String typeOperation) {
		this.typeOperation = typeOperation;
	}

	private int idContract;
	
	public int getIdContract() {
		return idContract;
	}

	public void setIdContract(int idContract) {
		this.idContract = idContract;
	}
	

	
	private String b_purchaseAndRecurringCharge;
	

	public String getB_purchaseAndRecurringCharge() {
		return b_purchaseAndRecurringCharge;
	}

	public void setB_purchaseAndRecurringCharge(String b_purchaseAndRecurringCharge) {
		this.b_purchaseAndRecurringCharge = b_purchaseAndRecurringCharge;
	}
	
	
	
	private String last_second_name_client;

	public String getLast_second_name_client() {
		return last_second_name_client;
	}

	public void setLast_second_name_client(String last_second_name_client) {
		this.last_second_name_client = last_second_name_client;
	}

	private String dayRecurringCharge;
	

	public String getDayRecurringCharge() {
		return dayRecurringCharge;
	}

	public void setDayRecurringCharge(String dayRecurringCharge) {
		this.dayRecurringCharge = dayRecurringCharge;
	}

	private String periodMonthRecurringCharge;
	
	public String getPeriodMonthRecurringCharge() {
		return periodMonthRecurringCharge;
	}

	public void setPeriodMonthRecurringCharge(String periodMonthRecurringCharge) {
		this.periodMonthRecurringCharge = periodMonthRecurringCharge;
	}


	
	
	
}
