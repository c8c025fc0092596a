/*
 * Builds the JSON request strings sent to the server, one static method per operation. Most
 * methods fill a payload object from their arguments, serialize it with toJSON, and store that
 * string as the message of a new MobileRequest together with an integer type code taken from the
 * constants below. The envelope is then serialized and returned, either directly or through
 * getMessageWithBusinessRulesApplied, which returns its input unchanged, so both routes give the
 * same string. The class keeps no state between calls: each call builds fresh objects, so the
 * methods can be called in any order and from any thread that can reach them.
 */
package ralmelin.mobile.messaging;

/**
 * Holds only int constants and static methods, so callers use it without creating an instance or
 * doing any setup first.
 */
public class MessageFactory {

	/**Message types**/
	public static final int MSJ_TYPE_CHECK_BALANCE = 1;
	/**
	 * Each constant is the type code a builder passes to setMessageType; the server side reads
	 * this number to know how to handle the payload, so changing a value changes what every
	 * matching request means.
	 */
	public static final int MSJ_TYPE_ACTIVATE = 2;
	public static final int MSJ_TYPE_SEND_MONEY = 3;
	public static final int MSJ_TYPE_NOTIFICATION = 4;
	public static final int MSJ_TYPE_PURCHASE_POS = 5;
	public static final int MSJ_TYPE_LAST_MOVEMENTS_POS = 6;
	public static final int MSJ_TYPE_LAST_MOVEMENTS_PLATFORM_USER = 7;
	public static final int MSJ_TYPE_GET_TOKEN = 8;
	public static final int MSJ_TYPE_VALIDATE_TOKEN = 9;
	public static final int MSJ_TYPE_VALIDATE_CARD_SUBSIDY = 10;
	public static final int MSJ_TYPE_VALIDATE_CONTACT_MEAN_SUBSIDY = 11;
	public static final int MSJ_TYPE_GENERATE_VOUCHER = 12;
	public static final int MSJ_TYPE_REGISTER = 13;
	public static final int MSJ_TYPE_REVERSE = 14;
	public static final int MSJ_TYPE_CANCELATION = 15;
	public static final int MSJ_TYPE_GET_TERMINAL_DATA = 16;
	public static final int MSJ_TYPE_DAILY_AUTHORIZATION_DETAIL = 17;
	public static final int MSJ_TYPE_LOGIN_REQUEST = 18;
	public static final int MSJ_TYPE_CHECK_IN = 19;
	public static final int MSJ_TYPE_CHECK_OUT = 20;
	public static final int MSJ_TYPE_ADJUST_CHECK_OUT = 21;
	public static final int MSJ_TYPE_RE_AUTHORIZATION = 22;
	public static final int MSJ_TYPE_CHECKOUT_EXPRESS = 23;
	public static final int MSJ_TYPE_CHECKIN_CANCELATION = 24;
	public static final int MSJ_TYPE_COMMIT = 25;
	public static final int MSJ_TYPE_DEVOLUTION = 26;
	public static final int MSJ_TYPE_REPRINT = 27;
	public static final int MSJ_TYPE_INITIALIZATION = 28;
	public static final int MSJ_TYPE_ADJUST_TIP = 29;
	public static final int MSJ_TYPE_REGISTER_EXISTING = 30;
	public static final int MSJ_TYPE_CUT = 31;
	public static final int MSJ_TYPE_REV_PURCHASE = 32;
	public static final int MSJ_TYPE_REV_CANCELATION = 33;
	public static final int MSJ_TYPE_CONTROL = 34;
	public static final int MSJ_TYPE_REPORT = 35;
	/**
	 * Codes are not declared in numeric order: 48 appears here between 35 and 40, and 36 to 39
	 * appear further down, so look a code up by value rather than by position. No two constants in
	 * this class share a value.
	 */
	public static final int MSJ_TYPE_REGISTER_SRPAGO= 48;
	public static final int MSJ_TYPE_ADJUST_CHECK_IN = 40;
	/**
	 * The MSG_ prefix from here on is mixed with the MSJ_ prefix above; both kinds are plain int
	 * codes used the same way by the builders.
	 */
	public static final int MSG_TYPE_CANCELATION_CHECKIN = 41;
	public static final int MSG_TYPE_CANCELATION_CHECKOUT = 42;
	public static final int MSG_TYPE_REVERSE_CHECKOUT = 43;
	public static final int MSG_TYPE_REVERSE_CHECKIN = 44;
	public static final int MSG_TYPE_ADJUST_PURCHASE = 45;
	
	/**
	 * Code 46 marks the purchase variant whose card data travels as EMV tag and magnetic stripe
	 * strings, built by getPurchaseMessageTLV.
	 */
	public static final int MSG_TYPE_PURCHASE_TLV=46;
	
	public static final int  MSG_TYPE_STATUS_SERVER=47;
	
	/**
	 * Codes 49 and 50 are used by getTerminalsUsers and getRegisterTerminalsUsers respectively.
	 */
	public static final int MSG_TYPE_TERMINALS_USERS_REPORT = 49;
	public static final int MSG_TYPE_REGISTER_TERMINALS_USERS = 50;
	
	public static final int MSG_TYPE_REGISTER_TERMINAL_FULL = 51;
	
	public static final int MSG_TYPE_REGISTER_CONTRACT = 52;
	
	public static final int MSG_TYPE_REPORT_CONTRACT = 53;	
	
	/**
	 * Code 54 is used by getPurchaseMessageTLVandRecurringCharge, which extends the TLV purchase
	 * payload with contract fields.
	 */
	public static final int MSG_TYPE_PURCHASE_TLV_AND_RECURRING_CHARGE = 54;	
	
	public static final int MSG_TYPE_PURCHASE_TLV_AND_MANUAL = 55;	

	/**
	 * Codes 36 to 39 fill the gap between 35 and 40 and are all voucher operations: create on
	 * server, send to an email, resend, and re-sign.
	 */
	public static final int MSG_TYPE_CREATE_VOUCHER_IN_SERVER = 36;
	public static final int MSG_TYPE_SEND_VOUCHER_TO = 37;
	public static final int MSG_TYPE_RESEND_VOUCHER_FROM_MPOS = 38;
	public static final int MSG_TYPE_SIGN_VOUCHER_EX_TEMPORAL = 39;
	
	/**
	 * Codes 70 to 76 form one block; 77 to 79 are not assigned here, and 86 below is declared
	 * before the 80 to 85 block.
	 */
	public static final int MSG_TYPE_RECHARGE_TAE = 70;
	public static final int MSG_TYPE_PAY_SERVICE_INFO = 71;	
	public static final int MSG_TYPE_PAY_SERVICE_EJECUTA = 72;	
	public static final int MSG_TYPE_LIST_SERVICES = 73;
	public static final int MSG_TYPE_SEND_SMS = 74;
	public static final int MSG_TYPE_GET_BALANCE = 75;
	public static final int MSG_TYPE_PURCHASE_QR = 76;
	public static final int MSG_TYPE_GET_COMMERCE = 86;
	
	/**
	 * Codes 80 to 85 form a second block; of these only 85 is used by a builder in this class,
	 * getRegisterTerminalFullMpos.
	 */
	public static final int MSG_TYPE_RECHARGE_TAE_MPOS = 80;
	public static final int MSG_TYPE_PAY_SERVICE_INFO_MPOS = 81;
	public static final int MSG_TYPE_PAY_SERVICE_EXECUTE_MPOS = 82;
	public static final int MSG_TYPE_GET_BALANCE_MPOS = 83;
	public static final int MSG_TYPE_GET_LIST_SERVICES_MPOS = 84;
	public static final int MSG_TYPE_REGISTER_TERMINAL_FULL_MPOS = 85;

	/**
	 * Creation of the messages that will be sent to the server
	 */
	
	public static String getCheckBalanceMessage() {
		// Sends code 1 with no payload: setMessage is never called, so the envelope's message is
		// whatever MobileRequest holds by default.
		MobileRequest mobileRequest = new MobileRequest();
		mobileRequest.setMessageType(MSJ_TYPE_CHECK_BALANCE);
		// The type must be set before this serialization, since toJSON captures the envelope's
		// fields at the moment of the call.
		return getMessageWithBusinessRulesApplied(mobileRequest.toJSON());
	}

	/**
	 * Wraps an ActivateMessage holding the password, carrier id and IMEI under code 2; the
	 * password is placed in the payload exactly as passed in.
	 */
	public static String getActivateMessage(String password, int idCarrier, String imei) {
		MobileRequest mobileRequest = new MobileRequest();
		ActivateMessage activateMessage = new ActivateMessage();
		activateMessage.setPassword(password);
		activateMessage.setIdCarrier(idCarrier);
		activateMessage.setImei(imei);
		mobileRequest.setMessageType(MSJ_TYPE_ACTIVATE);
		// The payload is serialized once here, so every payload setter has to run before this line
		// or its value will be missing from the request.
		mobileRequest.setMessage(activateMessage.toJSON());
		return getMessageWithBusinessRulesApplied(mobileRequest.toJSON());
	}

	/**
	 * Builds a SendMoneyMessage under code 3. It returns mobileRequest.toJSON() directly instead
	 * of going through getMessageWithBusinessRulesApplied; because that helper returns its input
	 * unchanged, the output is the same either way.
	 */
	public static String getSendMoneyMessage(String targetNumber, double amount) {
		SendMoneyMessage sendMoneyMessage = new SendMoneyMessage();
		MobileRequest mobileRequest = new MobileRequest();
		sendMoneyMessage.setTargetNumber(targetNumber);
		// The amount is a double and is stored as given; this method does no rounding or range
		// check, so zero or negative values pass through.
		sendMoneyMessage.setAmount(amount);
		mobileRequest.setMessageType(MSJ_TYPE_SEND_MONEY);
		mobileRequest.setMessage(sendMoneyMessage.toJSON());
		return mobileRequest.toJSON();
	}

	/**
	 * Code 6 request for a user's movements between two dates; the dates are plain strings and
	 * their format is not checked here, so the server must accept whatever text the caller
	 * supplies.
	 */
	public static String getLastMovementsPOSMessage(String user, String initialDate, String finalDate) {
		MobileRequest mobileRequest = new MobileRequest();
		LastMovementPOSMessage lastMovementPOSMessage = new LastMovementPOSMessage();
		lastMovementPOSMessage.setUser(user);
		lastMovementPOSMessage.setInitialDate(initialDate);
		lastMovementPOSMessage.setFinalDate(finalDate);
		mobileRequest.setMessageType(MSJ_TYPE_LAST_MOVEMENTS_POS);
		mobileRequest.setMessage(lastMovementPOSMessage.toJSON());
		return getMessageWithBusinessRulesApplied(mobileRequest.toJSON());
	}

	/**
	 * Code 35 report request built from a ReportRequest payload; transactionType and reportDate
	 * are strings copied without validation.
	 */
	public static String getReportRequestMessage(String user, String tracingNumber, String transactionType, String reportDate) {
		MobileRequest mobileRequest = new MobileRequest();
		ReportRequest reportMessage = new ReportRequest();
		reportMessage.setUser(user);
		reportMessage.setTracingNumber(tracingNumber);
		reportMessage.setTransactionType(transactionType);
		reportMessage.setReportDate(reportDate);
		mobileRequest.setMessageType(MSJ_TYPE_REPORT);
		mobileRequest.setMessage(reportMessage.toJSON());
		return getMessageWithBusinessRulesApplied(mobileRequest.toJSON());

	}

	/**
	 * Like getCheckBalanceMessage, sends only a type code, 7 here, with no payload attached.
	 */
	public static String getLastMovementsPlatformUserMessage() {
		MobileRequest mobileRequest = new MobileRequest();
		mobileRequest.setMessageType(MSJ_TYPE_LAST_MOVEMENTS_PLATFORM_USER);
		return getMessageWithBusinessRulesApplied(mobileRequest.toJSON());
	}

	/**
	 * Code 8 request with a RequestTokenMessage; getValidateToken sends the same targetNumber and
	 * idSubsidiary pair plus the token under code 9.
	 */
	public static String getGetTokenMessage(String targetNumber, String idSubsidiary) {
		RequestTokenMessage rtMessage = new RequestTokenMessage();
		MobileRequest mobileRequest = new MobileRequest();
		rtMessage.setTargetNumber(targetNumber);
		rtMessage.setIdSubsidiary(idSubsidiary);
		mobileRequest.setMessageType(MSJ_TYPE_GET_TOKEN);
		mobileRequest.setMessage(rtMessage.toJSON());
		return getMessageWithBusinessRulesApplied(mobileRequest.toJSON());
	}

	/**
	 * Uses a separate ValidateTokenMessage payload; the setters run in a different order than the
	 * parameters, but each argument is set exactly once.
	 */
	public static String getValidateToken(String targetNumber, String idSubsidiary, String token) {
		ValidateTokenMessage vtMessage = new ValidateTokenMessage();
		MobileRequest mobileRequest = new MobileRequest();
		vtMessage.setIdSubsidiary(idSubsidiary);
		vtMessage.setTargetNumber(targetNumber);
		vtMessage.setToken(token);
		mobileRequest.setMessageType(MSJ_TYPE_VALIDATE_TOKEN);
		mobileRequest.setMessage(vtMessage.toJSON());
		return getMessageWithBusinessRulesApplied(mobileRequest.toJSON());
	}

	/**
	 * Code 10 request carrying a card number and subsidiary id in a ValidateCardSubsidy payload.
	 */
	public static String getValidateCardSubsidy(String cardNumber, String idSubsidiary) {
		ValidateCardSubsidy vcsMessage = new ValidateCardSubsidy();
		MobileRequest mobileRequest = new MobileRequest();
		vcsMessage.setIdSubsidiary(idSubsidiary);
		vcsMessage.setCardNumber(cardNumber);
		mobileRequest.setMessageType(MSJ_TYPE_VALIDATE_CARD_SUBSIDY);
		mobileRequest.setMessage(vcsMessage.toJSON());
		return getMessageWithBusinessRulesApplied(mobileRequest.toJSON());
	}

	/**
	 * Code 11 counterpart of getValidateCardSubsidy, with a contact mean string in place of the
	 * card number.
	 */
	public static String getValidateContactMeanSubsidy(String contactMean, String idSubsidiary) {
		ValidateContactMeanSubsidy vcmMessage = new ValidateContactMeanSubsidy();
		MobileRequest mobileRequest = new MobileRequest();
		vcmMessage.setIdSubsidiary(idSubsidiary);
		vcmMessage.setContactMean(contactMean);
		mobileRequest.setMessageType(MSJ_TYPE_VALIDATE_CONTACT_MEAN_SUBSIDY);
		mobileRequest.setMessage(vcmMessage.toJSON());
		return getMessageWithBusinessRulesApplied(mobileRequest.toJSON());
	}

	/**
	 * Minimal code 13 registration: only the internal nature key and user are set on the
	 * RegisterMessage, so its other fields keep their defaults. getRegisterEx sends the same code
	 * with a fuller payload.
	 */
	public static String getRegisterMessage(String internalNatureKey, String user) {
		RegisterMessage registerMessage = new RegisterMessage();
		MobileRequest mobileRequest = new MobileRequest();
		registerMessage.setInternalNatureKey(internalNatureKey);
		registerMessage.setUser(user);
		mobileRequest.setMessageType(MSJ_TYPE_REGISTER);
		mobileRequest.setMessage(registerMessage.toJSON());
		return mobileRequest.toJSON();
	}

	/**
	 * Code 28 request; the tokens argument is a single string handed to the Initialization payload
	 * as is.
	 */
	public static String getInitializationMessage(String tokens, String user) {
		Initialization messageObject = new Initialization();
		MobileRequest mobileRequest = new MobileRequest();
		messageObject.setTokens(tokens);
		messageObject.setUser(user);
		mobileRequest.setMessageType(MSJ_TYPE_INITIALIZATION);
		mobileRequest.setMessage(messageObject.toJSON());
		return mobileRequest.toJSON();
	}

	/**
	 * Same code 13 as getRegisterMessage but also sets name, password and the affiliation id,
	 * which is filled from applicationId.
	 */
	public static String getRegisterEx(String internalNatureKey, String applicationId, String name, String lastName, String user, String password) {
		RegisterMessage registerMessage = new RegisterMessage();
		MobileRequest mobileRequest = new MobileRequest();
		registerMessage.setInternalNatureKey(internalNatureKey);
		registerMessage.setName(name);
		registerMessage.setEmail(lastName);
		registerMessage.setUser(user);
		registerMessage.setPassword(password);
		registerMessage.setAffiliationID(applicationId);
		mobileRequest.setMessageType(MSJ_TYPE_REGISTER);
		mobileRequest.setMessage(registerMessage.toJSON());
		return mobileRequest.toJSON();
	}
	
	/**
	 * Builds code 51 from 27 positional String arguments. Its setter sequence matches
	 * getRegisterTerminalFullMpos line for line; only the type code differs. Because every
	 * argument is a String, swapping two adjacent arguments still compiles, so callers must keep
	 * the exact order.
	 */
	public static String getRegisterTerminalFull(String internalNatureKey, String applicationId, String name, String lastName, String user, String password,
			String fistname,String twoname,String cellphone,String nameEstablishement,String cuentaBank,String clabe,String directionofEstablishment,
			String ine,
			String phototypeidentificationA,String nationalFileA,String strnameIdentificationA,String nationalFileB,String strnameIdentificationB,
			String phototypServiceA,String nationalserviceFileA,String strnameIdentificationC,String nationalserviceFileB,String strnameIdentificationD,
			String isMerchant,String photoDevice,String amountTokens) {
		RegisterMessage registerMessage = new RegisterMessage();
		MobileRequest mobileRequest = new MobileRequest();
		registerMessage.setInternalNatureKey(internalNatureKey);
		registerMessage.setName(name);
		registerMessage.setEmail(lastName);
		registerMessage.setUser(user);
		registerMessage.setPassword(password);
		registerMessage.setAffiliationID(applicationId);	
		// The second block of setters adds personal, banking and address data on top of the six
		// fields that getRegisterEx also sets.
		registerMessage.setFirstName(fistname);
		registerMessage.setLastName(twoname);
		registerMessage.setNumberTelephone(cellphone);
		registerMessage.setNameMerchant(nameEstablishement);
		registerMessage.setCountBank( cuentaBank);
		registerMessage.setCountClabeBank(clabe);
		registerMessage.setAddressHome(directionofEstablishment);
		registerMessage.setInternalNaturalKeyReturn(ine);		
		// Each identification and address document comes as a type, photo and name triplet, with
		// an A and a B variant for each.
		registerMessage.setIdTypeIdentification(phototypeidentificationA);
		registerMessage.setPhotoIdentificationA(nationalFileA);
		registerMessage.setNameIdentificationA(strnameIdentificationA);
		
		registerMessage.setPhotoIdentificationB(nationalFileB);
		registerMessage.setNameIdentificationB(strnameIdentificationB);
		registerMessage.setIdTypeAddress(phototypServiceA);
		registerMessage.setPhotoAddressA(nationalserviceFileA);
		registerMessage.setNameAddressA(strnameIdentificationC);
		
		registerMessage.setPhotoAddressB(nationalserviceFileB);
		registerMessage.setNameAddressB(strnameIdentificationD);		
		registerMessage.setIdTypeMerchant(isMerchant);		
		registerMessage.setIdTypeDevice(photoDevice);
		registerMessage.setIdtokenPromotor(amountTokens);
		
		
		// Code 51 is what sets this request apart from the MPOS variant, which sends 85 with an
		// identical payload.
		mobileRequest.setMessageType(MSG_TYPE_REGISTER_TERMINAL_FULL);
		mobileRequest.setMessage(registerMessage.toJSON());
		return mobileRequest.toJSON();
	}
	

	/**
	 * Sets the same six RegisterMessage fields as getRegisterEx plus a mail domain, and sends them
	 * under code 48 instead of 13.
	 */
	public static String getRegisterTermSrPago(String internalNatureKey, String applicationId, String name, String lastName, String user, String password,  String dominiomail) {
		RegisterMessage registerMessage = new RegisterMessage();
		MobileRequest mobileRequest = new MobileRequest();
		registerMessage.setInternalNatureKey(internalNatureKey);
		registerMessage.setName(name);
		registerMessage.setEmail(lastName);
		registerMessage.setUser(user);
		registerMessage.setPassword(password);
		registerMessage.setAffiliationID(applicationId);	
		registerMessage.setDomainMail(dominiomail);
		
		
		mobileRequest.setMessageType(MSJ_TYPE_REGISTER_SRPAGO);
		mobileRequest.setMessage(registerMessage.toJSON());
		return mobileRequest.toJSON();
	}
	
	
	
	/**
	 * Code 50 registration of terminal users. The affiliation id is set to an empty string here,
	 * so the field is present in the payload instead of being left at its default.
	 */
	public static String getRegisterTerminalsUsers(String name, String user, String password, String email, String internalNatureKey) {
		RegisterMessage registerMessage = new RegisterMessage();
		MobileRequest mobileRequest = new MobileRequest();
		registerMessage.setInternalNatureKey(internalNatureKey);
		registerMessage.setName(name);
		registerMessage.setEmail(email);
		registerMessage.setUser(user);
		registerMessage.setPassword(password);
		registerMessage.setAffiliationID("");	
		mobileRequest.setMessageType(MSG_TYPE_REGISTER_TERMINALS_USERS);
		mobileRequest.setMessage(registerMessage.toJSON());
		return mobileRequest.toJSON();

	}

	/**
	 * Copies 32 arguments one to one into a CheckIn payload and sends code 19. The argument list
	 * and setter order are the same in getReverseCheckInMessage, so a field added to one usually
	 * has to be added to both.
	 */
	public static String getCheckInMessage(String cardNumber, String expirationDate, String trackII, String tokens, double amount, double feeAmount, int posEntryMode,
			String user, String latitud, String longitud, String retrievalReferenceCode, String arqc, String aid, String currencyCode, String cardHolderName, int planId,
			int qtyPay, int graceNumbers, String terminalVerificationResult, String applicationTransactionCounter, String applicationInterchangeProfile,
			String unpredictableNumber, String issuerApplicationData, String lastCVM, String applPANSeqNum, String zzz, String liquidation, String cvc, String reference1,
			String reference2, String cryptoInfoData,String roomNumber) {

		CheckIn checkIn = new CheckIn();
		MobileRequest mobileRequest = new MobileRequest();
		checkIn.setCardNumber(cardNumber);
		checkIn.setExpirationDate(expirationDate);
		checkIn.setTrackII(trackII);
		checkIn.setTokens(tokens);
		// Amount and fee are separate doubles; nothing here adds them together or checks that the
		// fee is below the amount.
		checkIn.setAmount(amount);
		checkIn.setFeeAmount(feeAmount);
		checkIn.setPosEntryMode(posEntryMode);
		checkIn.setUser(user);
		checkIn.setLatitud(latitud);
		checkIn.setLongitud(longitud);
		checkIn.setRetrievalReferenceCode(retrievalReferenceCode);
		checkIn.setArqc(arqc);
		checkIn.setAid(aid);
		checkIn.setCurrencyCode(currencyCode);
		checkIn.setCardHolderName(cardHolderName);
		checkIn.setPlanID(planId);
		checkIn.setQtyPay(qtyPay);
		checkIn.setGraceNumbers(graceNumbers);
		checkIn.setTerminalVerificationResult(terminalVerificationResult);
		checkIn.setApplicationTransactionCounter(applicationTransactionCounter);
		checkIn.setApplicationInterchangeProfile(applicationInterchangeProfile);
		checkIn.setUnpredictableNumber(unpredictableNumber);
		checkIn.setIssuerApplicationData(issuerApplicationData);
		checkIn.setLastCVM(lastCVM);
		checkIn.setApplPANSeqNum(applPANSeqNum);
		checkIn.setZzz(zzz);
		checkIn.setLiquidation(liquidation);
		checkIn.setCvc(cvc);
		// reference1 and reference2 go into the ReferenceOne and ReferenceTwo setters.
		checkIn.setReferenceOne(reference1);
		checkIn.setReferenceTwo(reference2);
		checkIn.setCryptoInfoData(cryptoInfoData);
		checkIn.setRoomNumber(roomNumber);
		

		
		// The type code is chosen after the payload is filled; only the value set before the final
		// toJSON call counts.
		mobileRequest.setMessageType(MSJ_TYPE_CHECK_IN);
		mobileRequest.setMessage(checkIn.toJSON());
		return mobileRequest.toJSON();
	}

	/**
	 * Same 32 arguments and setter sequence as getCheckInMessage, but the payload is a
	 * ReverseCheckin and the code is 44.
	 */
	public static String getReverseCheckInMessage(String cardNumber, String expirationDate, String trackII, String tokens, double amount, double feeAmount, int posEntryMode,
			String user, String latitud, String longitud, String retrievalReferenceCode, String arqc, String aid, String currencyCode, String cardHolderName, int planId,
			int qtyPay, int graceNumbers, String terminalVerificationResult, String applicationTransactionCounter, String applicationInterchangeProfile,
			String unpredictableNumber, String issuerApplicationData, String lastCVM, String applPANSeqNum, String zzz, String liquidation, String cvc, String reference1,
			String reference2, String cryptoInfoData,String roomNumber) {

		ReverseCheckin checkIn = new ReverseCheckin();
		MobileRequest mobileRequest = new MobileRequest();
		checkIn.setCardNumber(cardNumber);
		checkIn.setExpirationDate(expirationDate);
		checkIn.setTrackII(trackII);
		checkIn.setTokens(tokens);
		checkIn.setAmount(amount);
		checkIn.setFeeAmount(feeAmount);
		checkIn.setPosEntryMode(posEntryMode);
		checkIn.setUser(user);
		checkIn.setLatitud(latitud);
		checkIn.setLongitud(longitud);
		checkIn.setRetrievalReferenceCode(retrievalReferenceCode);
		checkIn.setArqc(arqc);
		checkIn.setAid(aid);
		checkIn.setCurrencyCode(currencyCode);
		checkIn.setCardHolderName(cardHolderName);
		checkIn.setPlanID(planId);
		checkIn.setQtyPay(qtyPay);
		checkIn.setGraceNumbers(graceNumbers);
		checkIn.setTerminalVerificationResult(terminalVerificationResult);
		checkIn.setApplicationTransactionCounter(applicationTransactionCounter);
		checkIn.setApplicationInterchangeProfile(applicationInterchangeProfile);
		checkIn.setUnpredictableNumber(unpredictableNumber);
		checkIn.setIssuerApplicationData(issuerApplicationData);
		checkIn.setLastCVM(lastCVM);
		checkIn.setApplPANSeqNum(applPANSeqNum);
		checkIn.setZzz(zzz);
		checkIn.setLiquidation(liquidation);
		checkIn.setCvc(cvc);
		checkIn.setReferenceOne(reference1);
		checkIn.setReferenceTwo(reference2);
		checkIn.setCryptoInfoData(cryptoInfoData);
		checkIn.setRoomNumber(roomNumber);
		// Code 44 is a separate constant from MSJ_TYPE_REVERSE (14), which getReverseMessage uses
		// with a different payload.
		mobileRequest.setMessageType(MSG_TYPE_REVERSE_CHECKIN);
		mobileRequest.setMessage(checkIn.toJSON());
		return mobileRequest.toJSON();
	}
	
	/**
	 * Code 20 check-out from a CheckOut payload. getReauthMessage sends the same code with a
	 * Reauthorization payload, and getReverseCheckoutMessage sends this same payload under code
	 * 43.
	 */
	public static String getCheckOutMessage(double amount, String user, String retrievalReferenceCode, String numberAuth) {
		CheckOut checkOut = new CheckOut();
		MobileRequest mobileRequest = new MobileRequest();
		checkOut.setAmount(amount);
		checkOut.setUser(user);
		checkOut.setRetrievalReferenceCode(retrievalReferenceCode);
		checkOut.setRoomNumber(numberAuth);
		mobileRequest.setMessageType(MSJ_TYPE_CHECK_OUT);
		mobileRequest.setMessage(checkOut.toJSON());
		return mobileRequest.toJSON();
	}

	
	/**
	 * Identical to getCheckOutMessage apart from the type code, 43 instead of 20.
	 */
	public static String getReverseCheckoutMessage(double amount, String user, String retrievalReferenceCode, String numberAuth) {
		CheckOut checkOut = new CheckOut();
		MobileRequest mobileRequest = new MobileRequest();
		checkOut.setAmount(amount);
		checkOut.setUser(user);
		checkOut.setRetrievalReferenceCode(retrievalReferenceCode);
		checkOut.setRoomNumber(numberAuth);
		mobileRequest.setMessageType(MSG_TYPE_REVERSE_CHECKOUT);
		mobileRequest.setMessage(checkOut.toJSON());
		return mobileRequest.toJSON();
	}
	
	/**
	 * One of five builders that fill an AdjustCheckOut with the same five fields in the same
	 * order: this one (40), getAdjustCheckOutMessage (21), getAdjustPurchaseMessage (45),
	 * getCancelCheckOutMessage (42) and getCancelCheckInMessage (24). Only the type code tells
	 * them apart.
	 */
	public static String getAdjustCheckInMessage(double amount, String user, String retrievalReferenceCode, String room, String authorizationNumber) {
		AdjustCheckOut adjustCheckOut = new AdjustCheckOut();
		MobileRequest mobileRequest = new MobileRequest();
		adjustCheckOut.setAmount(amount);
		adjustCheckOut.setUser(user);
		adjustCheckOut.setRetrievalReferenceCode(retrievalReferenceCode);
		adjustCheckOut.setRoom(room);
		adjustCheckOut.setAuthorizationNumber(authorizationNumber);
		mobileRequest.setMessageType(MSJ_TYPE_ADJUST_CHECK_IN);
		mobileRequest.setMessage(adjustCheckOut.toJSON());
		return mobileRequest.toJSON();
	}
	
	/**
	 * Same payload as getAdjustCheckInMessage; only code 21 differs.
	 */
	public static String getAdjustCheckOutMessage(double amount, String user, String retrievalReferenceCode, String room, String authorizationNumber) {
		AdjustCheckOut adjustCheckOut = new AdjustCheckOut();
		MobileRequest mobileRequest = new MobileRequest();
		adjustCheckOut.setAmount(amount);
		adjustCheckOut.setUser(user);
		adjustCheckOut.setRetrievalReferenceCode(retrievalReferenceCode);
		adjustCheckOut.setRoom(room);
		adjustCheckOut.setAuthorizationNumber(authorizationNumber);
		mobileRequest.setMessageType(MSJ_TYPE_ADJUST_CHECK_OUT);
		mobileRequest.setMessage(adjustCheckOut.toJSON());
		return mobileRequest.toJSON();
	}
	
	/**
	 * Reuses the AdjustCheckOut payload for a purchase adjustment under code 45.
	 */
	public static String getAdjustPurchaseMessage(double amount, String user, String retrievalReferenceCode, String room, String authorizationNumber) {
		AdjustCheckOut adjustCheckOut = new AdjustCheckOut();
		MobileRequest mobileRequest = new MobileRequest();
		adjustCheckOut.setAmount(amount);
		adjustCheckOut.setUser(user);
		adjustCheckOut.setRetrievalReferenceCode(retrievalReferenceCode);
		adjustCheckOut.setRoom(room);
		adjustCheckOut.setAuthorizationNumber(authorizationNumber);
		mobileRequest.setMessageType(MSG_TYPE_ADJUST_PURCHASE);
		mobileRequest.setMessage(adjustCheckOut.toJSON());
		return mobileRequest.toJSON();
	}

	/**
	 * Cancellation of a check-out sends code 42 with the same AdjustCheckOut fields as the adjust
	 * builders.
	 */
	public static String getCancelCheckOutMessage(double amount, String user, String retrievalReferenceCode, String room, String authorizationNumber) {
		AdjustCheckOut adjustCheckOut = new AdjustCheckOut();
		MobileRequest mobileRequest = new MobileRequest();
		adjustCheckOut.setAmount(amount);
		adjustCheckOut.setUser(user);
		adjustCheckOut.setRetrievalReferenceCode(retrievalReferenceCode);
		adjustCheckOut.setRoom(room);
		adjustCheckOut.setAuthorizationNumber(authorizationNumber);
		mobileRequest.setMessageType(MSG_TYPE_CANCELATION_CHECKOUT);
		mobileRequest.setMessage(adjustCheckOut.toJSON());
		return mobileRequest.toJSON();
	}
	
	/**
	 * Sends code 24, the same code getCheckInCancelationMessage uses with a CheckInCancelation
	 * payload, so code 24 can arrive with either payload shape.
	 */
	public static String getCancelCheckInMessage(double amount, String user, String retrievalReferenceCode, String room, String authorizationNumber) {
		AdjustCheckOut adjustCheckOut = new AdjustCheckOut();
		MobileRequest mobileRequest = new MobileRequest();
		adjustCheckOut.setAmount(amount);
		adjustCheckOut.setUser(user);
		adjustCheckOut.setRetrievalReferenceCode(retrievalReferenceCode);
		adjustCheckOut.setRoom(room);
		adjustCheckOut.setAuthorizationNumber(authorizationNumber);
		mobileRequest.setMessageType(MSJ_TYPE_CHECKIN_CANCELATION);
		mobileRequest.setMessage(adjustCheckOut.toJSON());
		return mobileRequest.toJSON();
	}
	
	/**
	 * Unlike the AdjustCheckOut builders, the Reauthorization payload has no authorization number
	 * field set; only amount, user, reference code and room are filled.
	 */
	public static String getReauthMessage(double amount, String user, String retrievalReferenceCode, String room) {
		Reauthorization reauthorization = new Reauthorization();
		MobileRequest mobileRequest = new MobileRequest();
		reauthorization.setAmount(amount);
		reauthorization.setUser(user);
		reauthorization.setRetrievalReferenceCode(retrievalReferenceCode);
		reauthorization.setRoomNumber(room);
		mobileRequest.setMessageType(MSJ_TYPE_CHECK_OUT);//Se usa CHECK_OUT tambien para el REAUTH
		mobileRequest.setMessage(reauthorization.toJSON());
		return mobileRequest.toJSON();
	}

	/**
	 * Code 30 registration for an existing account. It sets only four RegisterMessage fields,
	 * leaving the internal key and affiliation id unset, unlike the other register builders.
	 */
	public static String getExistingRegister(String email,String phoneNumber,String user,String password) {
		RegisterMessage registerMessage = new RegisterMessage();
		MobileRequest mobileRequest = new MobileRequest();
		registerMessage.setEmail(email);
		registerMessage.setName(phoneNumber);
		registerMessage.setUser(user);
		registerMessage.setPassword(password);
		mobileRequest.setMessageType( MSJ_TYPE_REGISTER_EXISTING);
		mobileRequest.setMessage(registerMessage.toJSON());
		return mobileRequest.toJSON();
	}
	
	/**
	 * Code 14 reversal. It carries two separate codes, retrievalReferenceCode and rrcToReverse, in
	 * distinct fields, so they must not be swapped when calling.
	 */
	public static String getReverseMessage(String retrievalReferenceCode, String dateTransaction, String user, String rrcToReverse) {
		ReverseMessage rev = new ReverseMessage();
		rev.setRetrievalReferenceCode(retrievalReferenceCode);
		rev.setRrcToReverse(rrcToReverse);;
		rev.setDateTransaction(dateTransaction);
		rev.setUser(user);
		MobileRequest mobileRequest = new MobileRequest();
		mobileRequest.setMessageType(MSJ_TYPE_REVERSE);
		mobileRequest.setMessage(rev.toJSON());
		return mobileRequest.toJSON();
	}
	
	/**
	 * Same fields as getReverseMessage plus a transaction type taken from RevPurchase, sent under
	 * code 32 instead of 14; getReversePurchaseMessage also uses code 32, but with a
	 * PurchaseMessage payload.
	 */
	public static String getReverseMessageEx(String retrievalReferenceCode, String dateTransaction, String user, String rrcToReverse,String RevPurchase) {
		ReverseMessage rev = new ReverseMessage();
		rev.setRetrievalReferenceCode(retrievalReferenceCode);
		rev.setRrcToReverse(rrcToReverse);;
		rev.setDateTransaction(dateTransaction);
		rev.setUser(user);
		rev.setTransactionType(RevPurchase);
		MobileRequest mobileRequest = new MobileRequest();
		mobileRequest.setMessageType(MSJ_TYPE_REV_PURCHASE);
		mobileRequest.setMessage(rev.toJSON());
		return mobileRequest.toJSON();
	}

	/**
	 * Code 15 cancellation. Here posEntryMode is a String, while the purchase and check-in
	 * builders take it as an int, so callers convert it before calling.
	 */
	public static String getCancelationMessage(String retrievalReferenceCode, String authorizationNumber, double amount,  String user, String numberTracing, String posEntryMode, String currencyCode, String latitud,String longitud ) {
		CancelationMessage cancelMessage = new CancelationMessage();
		cancelMessage.setAmount(amount);
		cancelMessage.setAuthorizationNumber(authorizationNumber);
		cancelMessage.setRetrievalReferenceCode(retrievalReferenceCode);
		cancelMessage.setUser(user);
		cancelMessage.setNumberTracing(numberTracing);
		cancelMessage.setCurrencyCode(currencyCode);
		cancelMessage.setPosEntryMode(posEntryMode);
		cancelMessage.setLatitud(latitud);
		cancelMessage.setLongitud(longitud);
	
		
		MobileRequest mobileRequest = new MobileRequest();
		mobileRequest.setMessageType(MSJ_TYPE_CANCELATION);
		mobileRequest.setMessage(cancelMessage.toJSON());
		return mobileRequest.toJSON();
	}
	
	
	/**
	 * Same CancelationMessage fields and order as getCancelationMessage, sent under code 26.
	 * getDevolutionTracing and getDevolutionMessage also send code 26, but with a Devolution
	 * payload, so code 26 arrives in two payload shapes.
	 */
	public static String getDevolutionMessageEx(String retrievalReferenceCode, String authorizationNumber, double amount,  String user, String numberTracing, String posEntryMode, String currencyCode, String latitud,String longitud ) {
		CancelationMessage cancelMessage = new CancelationMessage();
		cancelMessage.setAmount(amount);
		cancelMessage.setAuthorizationNumber(authorizationNumber);
		cancelMessage.setRetrievalReferenceCode(retrievalReferenceCode);
		cancelMessage.setUser(user);
		cancelMessage.setNumberTracing(numberTracing);
		cancelMessage.setCurrencyCode(currencyCode);
		cancelMessage.setPosEntryMode(posEntryMode);
		cancelMessage.setLatitud(latitud);
		cancelMessage.setLongitud(longitud);
	
		
		MobileRequest mobileRequest = new MobileRequest();
		mobileRequest.setMessageType(MSJ_TYPE_DEVOLUTION);
		mobileRequest.setMessage(cancelMessage.toJSON());
		return mobileRequest.toJSON();
	}

	/**
	 * Code 5 purchase. Its first 31 arguments match getCheckInMessage up to cryptoInfoData; it
	 * then adds mesa, mesero, turno, three free fields and a TLV string in place of the room
	 * number.
	 */
	public static String getPurchaseMessage(String cardNumber, String expirationDate, String trackII, String tokens, double amount, double feeAmount, int posEntryMode,
			String user, String latitud, String longitud, String retrievalReferenceCode, String arqc, String aid, String currencyCode, String cardHolderName, int planId,
			int qtyPay, int graceNumbers, String terminalVerificationResult, String applicationTransactionCounter, String applicationInterchangeProfile,
			String unpredictableNumber, String issuerApplicationData, String lastCVM, String applPANSeqNum, String zzz, String liquidation, String cvc, String reference1,
			String reference2, String cryptoInfoData, String mesa,String mesero,String turno,String field1,String field2,String field3,String dataTlv) {
		PurchaseMessage purchaseMessage = new PurchaseMessage();
		MobileRequest mobileRequest = new MobileRequest();
		purchaseMessage.setCardNumber(cardNumber);
		purchaseMessage.setExpirationDate(expirationDate);
		purchaseMessage.setTrackII(trackII);
		purchaseMessage.setTokens(tokens);
		purchaseMessage.setAmount(amount);
		purchaseMessage.setFeeAmount(feeAmount);
		purchaseMessage.setPosEntryMode(posEntryMode);
		purchaseMessage.setUser(user);
		purchaseMessage.setLatitud(latitud);
		purchaseMessage.setLongitud(longitud);
		purchaseMessage.setRetrievalReferenceCode(retrievalReferenceCode);
		purchaseMessage.setArqc(arqc);
		purchaseMessage.setAid(aid);
		purchaseMessage.setCurrencyCode(currencyCode);
		purchaseMessage.setCardHolderName(cardHolderName);
		purchaseMessage.setPlanID(planId);
		purchaseMessage.setQtyPay(qtyPay);
		purchaseMessage.setGraceNumbers(graceNumbers);
		purchaseMessage.setTerminalVerificationResult(terminalVerificationResult);
		purchaseMessage.setApplicationTransactionCounter(applicationTransactionCounter);
		purchaseMessage.setApplicationInterchangeProfile(applicationInterchangeProfile);
		purchaseMessage.setUnpredictableNumber(unpredictableNumber);
		purchaseMessage.setIssuerApplicationData(issuerApplicationData);
		purchaseMessage.setLastCVM(lastCVM);
		purchaseMessage.setApplPANSeqNum(applPANSeqNum);
		purchaseMessage.setZzz(zzz);
		purchaseMessage.setLiquidation(liquidation);
		purchaseMessage.setCvc(cvc);
		purchaseMessage.setReferenceOne(reference1);
		purchaseMessage.setReferenceTwo(reference2);
		purchaseMessage.setCryptoInfoData(cryptoInfoData);
		// Writes the mesa value to standard output before storing it; Java string concatenation
		// turns a null argument into the text null, so a null mesa prints as Valor de la mesanull
		// and does not throw.
		System.out.println("Valor de la mesa"+mesa);
		purchaseMessage.setMesa(mesa);
		// The same standard output logging is done for mesero; turno and the fields after it are
		// stored without being printed.
		System.out.println("Valor de la mesero"+mesero);
		purchaseMessage.setMesero(mesero);
		purchaseMessage.setTurno(turno);
		purchaseMessage.setField1(field1);
		purchaseMessage.setField2(field2);
		purchaseMessage.setField3(field3);
		purchaseMessage.setDataTlv(dataTlv);
		
		// The type code is set only after every payload field, including dataTlv, is in place, and
		// the payload is serialized on the next line.
		mobileRequest.setMessageType(MSJ_TYPE_PURCHASE_POS);
		mobileRequest.setMessage(purchaseMessage.toJSON());
		return mobileRequest.toJSON();
	}
	/**
	 * Code 46 purchase. The card's chip and stripe data arrive as an emvTags string and three msr
	 * strings rather than as the separate EMV fields getPurchaseMessage takes. Note the setter
	 * names differ too: quantityPay and graceNumber here against qtyPay and graceNumbers there.
	 */
	public static String getPurchaseMessageTLV(double amount, double feeAmount, int posEntryMode,
			String user, String latitud, String longitud, String retrievalReferenceCode, String currencyCode, int planId,
			int quantityPay, int graceNumber, String liquidation, String cvc, String reference1,
			String reference2,String emvTags,String msr1,String msr2, String msr3, String cardNumber, String expirationDate) {
		PurchaseMessageTLV purchaseMessage = new PurchaseMessageTLV();
		MobileRequest mobileRequest = new MobileRequest();
		purchaseMessage.setAmount(amount);
		purchaseMessage.setFeeAmount(feeAmount);
		purchaseMessage.setPosEntryMode(posEntryMode);
		purchaseMessage.setUser(user);
		purchaseMessage.setLatitud(latitud);
		purchaseMessage.setLongitud(longitud);
		purchaseMessage.setRetrievalReferenceCode(retrievalReferenceCode);
		purchaseMessage.setCurrencyCode(currencyCode);
		purchaseMessage.setPlanID(planId);
		purchaseMessage.setQuantityPay(quantityPay);
		purchaseMessage.setGraceNumber(graceNumber);
		purchaseMessage.setLiquidation(liquidation);
		purchaseMessage.setCvc(cvc);
		// reference1 and reference2 use setters named Reference1 and Reference2 on this payload,
		// not ReferenceOne and ReferenceTwo as on PurchaseMessage.
		purchaseMessage.setReference1(reference1);
		purchaseMessage.setReference2(reference2);
		purchaseMessage.setEmvTags(emvTags);
		purchaseMessage.setMsr1(msr1);
		purchaseMessage.setMsr2(msr2);
		purchaseMessage.setMsr3(msr3);
		purchaseMessage.setCardNumber(cardNumber);
		purchaseMessage.setExpirationDate(expirationDate);
		

		mobileRequest.setMessageType(MSG_TYPE_PURCHASE_TLV);
		mobileRequest.setMessage(purchaseMessage.toJSON());
		return mobileRequest.toJSON();
	}
	
	/**
	 * Takes the same first 21 arguments as getPurchaseMessageTLV, then 12 contract and
	 * recurring-charge fields, and sends them all on one PurchaseMessageTLV under code 54.
	 */
	public static String getPurchaseMessageTLVandRecurringCharge(double amount, double feeAmount, int posEntryMode,
			String user, String latitud, String longitud, String retrievalReferenceCode, String currencyCode, int planId,
			int quantityPay, int graceNumber, String liquidation, String cvc, String reference1,
			String reference2,String emvTags,String msr1,String msr2, String msr3, String cardNumber, String expirationDate,
			String b_purchaseAndRecurringCharge, String numberContract,String nameClient, String lastNameClient, String lastSecondNameClient, String email, String cardVerify, 
			String firstPeriodCharge, String dayRecurringCharge, String periodMonthRecurringCharge, String typeOperation, int idContract) {
		PurchaseMessageTLV purchaseMessage = new PurchaseMessageTLV();
		MobileRequest mobileRequest = new MobileRequest();
		purchaseMessage.setAmount(amount);
		purchaseMessage.setFeeAmount(feeAmount);
		purchaseMessage.setPosEntryMode(posEntryMode);
		purchaseMessage.setUser(user);
		purchaseMessage.setLatitud(latitud);
		purchaseMessage.setLongitud(longitud);
		purchaseMessage.setRetrievalReferenceCode(retrievalReferenceCode);
		purchaseMessage.setCurrencyCode(currencyCode);
		purchaseMessage.setPlanID(planId);
		purchaseMessage.setQuantityPay(quantityPay);
		purchaseMessage.setGraceNumber(graceNumber);
		purchaseMessage.setLiquidation(liquidation);
		purchaseMessage.setCvc(cvc);
		purchaseMessage.setReference1(reference1);
		purchaseMessage.setReference2(reference2);
		purchaseMessage.setEmvTags(emvTags);
		purchaseMessage.setMsr1(msr1);
		purchaseMessage.setMsr2(msr2);
		purchaseMessage.setMsr3(msr3);
		purchaseMessage.setCardNumber(cardNumber);
		purchaseMessage.setExpirationDate(expirationDate);
		// The contract fields are Strings here, including the recurring day and month period,
		// while registerContract takes those two as ints, so callers convert them differently
		// depending on which builder they use.
		purchaseMessage.setB_purchaseAndRecurringCharge(b_purchaseAndRecurringCharge);
		purchaseMessage.setNumberContract(numberContract);
		purchaseMessage.setNameClient(nameClient);
		purchaseMessage.setLastNameClient(lastNameClient);
		purchaseMessage.setLastSecondNameClient(lastSecondNameClient);
		purchaseMessage.setE_mail(email);
		purchaseMessage.setCard_Verify(cardVerify);
		purchaseMessage.setFirstPeriodCharge(firstPeriodCharge);
		purchaseMessage.setDayRecurringCharge(dayRecurringCharge);
		purchaseMessage.setPeriodMonthRecurringCharge(periodMonthRecurringCharge);
		purchaseMessage.setTypeOperation(typeOperation);
		// idContract is the only int among the contract fields; a caller with no contract still
		// has to pass some int value.
		purchaseMessage.setIdContract(idContract);

		mobileRequest.setMessageType(MSG_TYPE_PURCHASE_TLV_AND_RECURRING_CHARGE);
		mobileRequest.setMessage(purchaseMessage.toJSON());
		return mobileRequest.toJSON();
	}
	
	/**
	 * Code 12 voucher request. The signature arrives as a raw byte array and is handed to the
	 * payload unchanged; how it is encoded inside the JSON depends on AuthorizedVoucherMessage.
	 */
	public static String getGenerateVoucherMessage(String customerName, String email, String authorizationNumber, String referencePOS,byte[] sign) {
		
		AuthorizedVoucherMessage authorizedVoucherMessage = new AuthorizedVoucherMessage();
		MobileRequest mobileRequest = new MobileRequest();
		authorizedVoucherMessage.setCustomerName(customerName);
		authorizedVoucherMessage.setEmail(email);
		authorizedVoucherMessage.setAuthorizationNumber(authorizationNumber);
		authorizedVoucherMessage.setReferencePOS(referencePOS);
		authorizedVoucherMessage.setSign(sign);
		
		mobileRequest.setMessageType(MSJ_TYPE_GENERATE_VOUCHER);
		mobileRequest.setMessage(authorizedVoucherMessage.toJSON());
		return getMessageWithBusinessRulesApplied(mobileRequest.toJSON());
	}

	/**
	 * Also sends code 12, but with a Voucher payload whose signature is already a String, so code
	 * 12 can carry either payload shape.
	 */
	public static String getVoucherMessage(String customerName, String email,
			String authorizationNumber, String retrievalReferenceCode,
			String signature, String user, String transactionType) {
		Voucher voucher = new Voucher();
		MobileRequest mobileRequest = new MobileRequest();
		voucher.setCustomerName(customerName);
		voucher.setEmail(email);
		voucher.setAuthorizationNumber(authorizationNumber);
		voucher.setRetrievalReferenceCode(retrievalReferenceCode);
		voucher.setSignature(signature);
		voucher.setUser(user);
		voucher.setTransactionType(transactionType);
		
		mobileRequest.setMessageType(MSJ_TYPE_GENERATE_VOUCHER);
		mobileRequest.setMessage(voucher.toJSON());
		return getMessageWithBusinessRulesApplied(mobileRequest.toJSON());
	}
	
	/**
	 * Delegates to getVoucherMessageToResignWithName with an empty customer name, so the request
	 * always includes a blank name rather than omitting it.
	 */
	public static String getVoucherMessageToResign(String signature, 
			String email, String authorizationNumber, 
			String retrievalReferenceCodeExt, String user, 
			String transactionType){
		return getVoucherMessageToResignWithName(signature,
				email,
				authorizationNumber,
				retrievalReferenceCodeExt,
				user,
				transactionType,
				"");
	}
	
	/**
	 * Code 39 re-sign request. It stores the reference in retrievalReferenceCodeExt, while
	 * getVoucherMessage uses the plain retrievalReferenceCode field, so the two voucher builders
	 * fill different reference fields.
	 */
	public static String getVoucherMessageToResignWithName(String signature, 
			String email, String authorizationNumber, 
			String retrievalReferenceCodeExt, String user, 
			String transactionType, String customerName) {
		Voucher voucher = new Voucher();
		voucher.setCustomerName(customerName);
		voucher.setSignature(signature);
		voucher.setEmail(email);
		voucher.setAuthorizationNumber(authorizationNumber);
		voucher.setRetrievalReferenceCodeExt(retrievalReferenceCodeExt);
		voucher.setTransactionType(transactionType);
		voucher.setUser(user);
		MobileRequest mobileRequest = new MobileRequest();
		mobileRequest.setMessageType(MSG_TYPE_SIGN_VOUCHER_EX_TEMPORAL);
		mobileRequest.setMessage(voucher.toJSON());
		return getMessageWithBusinessRulesApplied(mobileRequest.toJSON());
	}
	
	/**
	 * Code 38 resend. It sets no signature and no customer name, only what identifies the voucher
	 * and where to send it.
	 */
	public static String getVoucherMessageToResendFromMPOS(String email, String authorizationNumber, 
			String retrievalReferenceCodeExt, String user, 
			String transactionType){
		Voucher voucher = new Voucher();
		voucher.setEmail(email);
		voucher.setAuthorizationNumber(authorizationNumber);
		voucher.setRetrievalReferenceCodeExt(retrievalReferenceCodeExt);
		voucher.setTransactionType(transactionType);
		voucher.setUser(user);
		MobileRequest mobileRequest = new MobileRequest();
		mobileRequest.setMessageType(MSG_TYPE_RESEND_VOUCHER_FROM_MPOS);
		mobileRequest.setMessage(voucher.toJSON());
		return getMessageWithBusinessRulesApplied(mobileRequest.toJSON());
	}

	/**
	 * Code 16 request with user and operation type; it returns the envelope directly without the
	 * pass-through helper.
	 */
	public static String getTerminalData(String user,String typeOperation) {
		MobileRequest mobileRequest = new MobileRequest();
		TerminalDataRequest terminalDataRequest = new TerminalDataRequest();
		terminalDataRequest.setUser(user);
		terminalDataRequest.setTypeOperation(typeOperation);
		mobileRequest.setMessageType(MSJ_TYPE_GET_TERMINAL_DATA);
		mobileRequest.setMessage(terminalDataRequest.toJSON());
		
		return mobileRequest.toJSON();
	}
	
	/**
	 * Reuses TerminalDataRequest with only the user set, leaving typeOperation unset, and sends
	 * code 49.
	 */
	public static String getTerminalsUsers(String user) {
		MobileRequest mobileRequest = new MobileRequest();
		TerminalDataRequest terminalDataRequest = new TerminalDataRequest();
		terminalDataRequest.setUser(user);
		mobileRequest.setMessageType(MSG_TYPE_TERMINALS_USERS_REPORT);
		mobileRequest.setMessage(terminalDataRequest.toJSON());
		return mobileRequest.toJSON();
	}
	
	/**
	 * Reuses LastMovementPOSMessage with only the user, so both date fields stay at their
	 * defaults, under code 17.
	 */
	public static String getRequestSummaryAuthDetailMessage(String user) {
		MobileRequest mobileRequest = new MobileRequest();
		LastMovementPOSMessage lastMovementPOSMessage = new LastMovementPOSMessage();
		lastMovementPOSMessage.setUser(user);
		mobileRequest.setMessageType(MSJ_TYPE_DAILY_AUTHORIZATION_DETAIL);
		mobileRequest.setMessage(lastMovementPOSMessage.toJSON());

		return getMessageWithBusinessRulesApplied(mobileRequest.toJSON());
	}
	
	/**
	 * Code 18 login. It sets user, password and token on a LoginRequest; getControlRequest builds
	 * the same payload without the token.
	 */
	public static String getLoginRequest(String user, String password, String token) {
		MobileRequest mobileRequest = new MobileRequest();
		LoginRequest loginRequest = new LoginRequest();
		loginRequest.setUser(user);
		loginRequest.setPassword(password);
		loginRequest.setToken(token);
		mobileRequest.setMessageType( MSJ_TYPE_LOGIN_REQUEST);
		mobileRequest.setMessage(loginRequest.toJSON());
		return getMessageWithBusinessRulesApplied(mobileRequest.toJSON());
	}
	
	/**
	 * Same payload as getLoginRequest, without the token. Only the type code differs, 34 instead of 18.
	 */
	public static String getControlRequest(String user, String password) {
		// The token setter is never called here, so the token field keeps its default value in the
		// payload.
		MobileRequest mobileRequest = new MobileRequest();
		LoginRequest loginRequest = new LoginRequest();
		loginRequest.setUser(user);
		loginRequest.setPassword(password);
		mobileRequest.setMessageType( MSJ_TYPE_CONTROL);
		mobileRequest.setMessage(loginRequest.toJSON());
		return getMessageWithBusinessRulesApplied(mobileRequest.toJSON());
	}
	
	/**
	 * Code 25 commit. Like getReverseMessage, it carries both a retrievalReferenceCode for this
	 * request and a separate rrcToCommit.
	 */
	public static String getCommitMessage(String dateTransaction, String retrievalReferenceCode, String rrcToCommit, String user) {
		MobileRequest mobileRequest = new MobileRequest();
		Commit commitRequest = new Commit();
		commitRequest.setDateTransaction(dateTransaction);
		commitRequest.setRetrievalReferenceCode(retrievalReferenceCode);
		commitRequest.setRrcToCommit(rrcToCommit);
		commitRequest.setUser(user);
		mobileRequest.setMessageType(MSJ_TYPE_COMMIT);
		mobileRequest.setMessage(commitRequest.toJSON());
		return getMessageWithBusinessRulesApplied(mobileRequest.toJSON());
	}
	
	/**
	 * Code 26 devolution carrying only tracing, authorization, reference, user, amount and
	 * currency. The amount is a boxed Double rather than a primitive.
	 */
	public static String getDevolutionTracing(String devolutionTracingNumber, String originalAuthorizationCode,
			String rrcToDevolution,
			String user,
			Double amount,
			String currencyCode) {
		MobileRequest mobileRequest = new MobileRequest();
		Devolution devolutionRequest = new Devolution();
		devolutionRequest.setNumberTracing(devolutionTracingNumber);
		devolutionRequest.setOriginalAuthorizationCode(originalAuthorizationCode);
		// The rrcToDevolution argument is stored in the payload's plain retrievalReferenceCode
		// field.
		devolutionRequest.setRetrievalReferenceCode(rrcToDevolution);
		devolutionRequest.setUser(user);
		devolutionRequest.setAmount(amount);
		devolutionRequest.setCurrencyCode(currencyCode);
		mobileRequest.setMessageType(MSJ_TYPE_DEVOLUTION);
		mobileRequest.setMessage(devolutionRequest.toJSON());
		return getMessageWithBusinessRulesApplied(mobileRequest.toJSON());
	}
	
	/**
	 * Fuller code 26 devolution that adds card data such as card number, expiry, trackII and
	 * tokens to the fields getDevolutionTracing sets; posEntryMode is a String here.
	 */
	public static String getDevolutionMessage(Double amount,
			String capX,
			String cardHolderName,
			String cardNumber,
			String currencyCode,
			String expirationDate,
			String numberTracing,
			String originalAuthorizationCode,
			String posEntryMode,
			String retrievalReferenceCode,
			String tokens,
			String trackII,
			String user) {
		MobileRequest mobileRequest = new MobileRequest();
		Devolution devolutionRequest = new Devolution();
		
		devolutionRequest.setAmount(amount);
		devolutionRequest.setCapX(capX);
		devolutionRequest.setCardHolderName(cardHolderName);
		devolutionRequest.setCardNumber(cardNumber);
		devolutionRequest.setCurrencyCode(currencyCode);
		devolutionRequest.setExpirationDate(expirationDate);
		devolutionRequest.setNumberTracing(numberTracing);
		devolutionRequest.setOriginalAuthorizationCode(originalAuthorizationCode);
		devolutionRequest.setPosEntryMode(posEntryMode);
		devolutionRequest.setRetrievalReferenceCode(retrievalReferenceCode);
		devolutionRequest.setTokens(tokens);
		devolutionRequest.setTrackII(trackII);
		devolutionRequest.setUser(user);
		mobileRequest.setMessageType(MSJ_TYPE_DEVOLUTION);
		mobileRequest.setMessage(devolutionRequest.toJSON());
		
		return getMessageWithBusinessRulesApplied(mobileRequest.toJSON());
	}
	
	/**
	 * Code 29 tip adjustment. Amount and fee are boxed Doubles, while posEntryMode stays an int.
	 */
	public static String getAdjustTipMessage(Double amount,
			Double feeAmount,
			String numberTracing,
			String retrievalReferenceCodeExt,
			String user,
			int posEntryMode) {
		MobileRequest mobileRequest = new MobileRequest();
		AdjustTip adjustTipRequest = new AdjustTip();
		
		adjustTipRequest.setAmount(amount);
		adjustTipRequest.setFeeAmount(feeAmount);
		adjustTipRequest.setNumberTracing(numberTracing);
		// The Ext reference argument is written into the payload's ordinary retrievalReferenceCode
		// field.
		adjustTipRequest.setRetrievalReferenceCode(retrievalReferenceCodeExt);
		adjustTipRequest.setUser(user);
		adjustTipRequest.setPosEntryMode(posEntryMode);
		
		mobileRequest.setMessageType(MSJ_TYPE_ADJUST_TIP);
		mobileRequest.setMessage(adjustTipRequest.toJSON());
		return getMessageWithBusinessRulesApplied(mobileRequest.toJSON());
	}
	
	/**
	 * Code 27 reprint, identified by tracing number and reference code; currencyCode is also
	 * passed into the payload.
	 */
	public static String getReprintMessage(String currencyCode,
			String numberTracing,
			String retrievalReferenceCode,
			String user) {
		MobileRequest mobileRequest = new MobileRequest();
		Reprint reprintRequest = new Reprint();
		
		reprintRequest.setCurrencyCode(currencyCode);
		reprintRequest.setNumberTracing(numberTracing);
		reprintRequest.setRetrievalReferenceCode(retrievalReferenceCode);
		reprintRequest.setUser(user);
		mobileRequest.setMessageType(MSJ_TYPE_REPRINT);
		mobileRequest.setMessage(reprintRequest.toJSON());
		return getMessageWithBusinessRulesApplied(mobileRequest.toJSON());
	}

	/**
	 * Code 24 check-in cancellation with a CheckInCancelation payload; the room argument goes to
	 * setRoomNumber.
	 */
	public static String getCheckInCancelationMessage(String authorizationNumber,
			String retrievalReferenceCode,
			String room,
			String user) {
		MobileRequest mobileRequest = new MobileRequest();
		CheckInCancelation checkInCancelationRequest = new CheckInCancelation();
		
		checkInCancelationRequest.setAuthorizationNumber(authorizationNumber);
		checkInCancelationRequest.setRetrievalReferenceCode(retrievalReferenceCode);
		checkInCancelationRequest.setRoomNumber(room);
		checkInCancelationRequest.setUser(user);
		mobileRequest.setMessageType(MSJ_TYPE_CHECKIN_CANCELATION);
		mobileRequest.setMessage(checkInCancelationRequest.toJSON());
		return getMessageWithBusinessRulesApplied(mobileRequest.toJSON());
	}
	
	/**
	 * Code 32 reversal of a purchase. It takes the same first 26 arguments as getPurchaseMessage,
	 * ending at zzz, then an authorization number. Liquidation, cvc, the references and the
	 * restaurant fields are never set, so they keep their defaults.
	 */
	public static String getReversePurchaseMessage(String cardNumber, String expirationDate, String trackII, String tokens, double amount, double feeAmount, int posEntryMode,
			String user, String latitud, String longitud, String retrievalReferenceCode, String arqc, String aid, String currencyCode, String cardHolderName, int planId,
			int qtyPay, int graceNumbers, String terminalVerificationResult, String applicationTransactionCounter, String applicationInterchangeProfile,
			String unpredictableNumber, String issuerApplicationData, String lastCVM, String applPANSeqNum, String zzz, String authorizationNumber) {
		PurchaseMessage purchaseMessage = new PurchaseMessage();
		MobileRequest mobileRequest = new MobileRequest();
		purchaseMessage.setCardNumber(cardNumber);
		purchaseMessage.setExpirationDate(expirationDate);
		purchaseMessage.setTrackII(trackII);
		purchaseMessage.setTokens(tokens);
		purchaseMessage.setAmount(amount);
		purchaseMessage.setFeeAmount(feeAmount);
		purchaseMessage.setPosEntryMode(posEntryMode);
		purchaseMessage.setUser(user);
		purchaseMessage.setLatitud(latitud);
		purchaseMessage.setLongitud(longitud);
		purchaseMessage.setRetrievalReferenceCode(retrievalReferenceCode);
		purchaseMessage.setArqc(arqc);
		purchaseMessage.setAid(aid);
		purchaseMessage.setCurrencyCode(currencyCode);
		purchaseMessage.setCardHolderName(cardHolderName);
		purchaseMessage.setPlanID(planId);
		purchaseMessage.setQtyPay(qtyPay);
		purchaseMessage.setGraceNumbers(graceNumbers);
		purchaseMessage.setTerminalVerificationResult(terminalVerificationResult);
		purchaseMessage.setApplicationTransactionCounter(applicationTransactionCounter);
		purchaseMessage.setApplicationInterchangeProfile(applicationInterchangeProfile);
		purchaseMessage.setUnpredictableNumber(unpredictableNumber);
		purchaseMessage.setIssuerApplicationData(issuerApplicationData);
		purchaseMessage.setLastCVM(lastCVM);
		purchaseMessage.setApplPANSeqNum(applPANSeqNum);
		purchaseMessage.setZzz(zzz);
		// The authorization number is the one field this method sets that getPurchaseMessage does
		// not.
		purchaseMessage.setAuthorizationNumber(authorizationNumber);
		mobileRequest.setMessageType(MSJ_TYPE_REV_PURCHASE);
		mobileRequest.setMessage(purchaseMessage.toJSON());
		return mobileRequest.toJSON();
	}
	
	/**
	 * Requests the creation of a voucher on the server
	 */
	public static String getCreateVoucherMessage(String user, String password,String terminalID,String authorizationID) {
		// Code 36. The CreateVoucher payload carries the user's password along with the terminal
		// and authorization ids.
		MobileRequest mobileRequest = new MobileRequest();
		CreateVoucher createVoucher = new CreateVoucher();
		createVoucher.setUser(user);
		createVoucher.setPassword(password);
		createVoucher.setTerminalID(terminalID);
		createVoucher.setAuthorizationID(authorizationID);
		mobileRequest.setMessageType(MSG_TYPE_CREATE_VOUCHER_IN_SERVER);
		mobileRequest.setMessage(createVoucher.toJSON());
		return getMessageWithBusinessRulesApplied(mobileRequest.toJSON());
	}

	/**
	 * User want to send the voucher to an email
	 */
	public static String getSendVoucherToMessage(String user, String password,String terminalID,String authorizationID, String email) {
		// Same four CreateVoucher fields as getCreateVoucherMessage plus the destination email,
		// sent under code 37.
		MobileRequest mobileRequest = new MobileRequest();
		CreateVoucher createVoucher = new CreateVoucher();
		createVoucher.setUser(user);
		createVoucher.setPassword(password);
		createVoucher.setTerminalID(terminalID);
		createVoucher.setAuthorizationID(authorizationID);
		createVoucher.setEmail(email);
		mobileRequest.setMessageType(MSG_TYPE_SEND_VOUCHER_TO);
		mobileRequest.setMessage(createVoucher.toJSON());
		
		return getMessageWithBusinessRulesApplied(mobileRequest.toJSON());
	}
	
	/**
	 * Server status request
	 */
	public static String getStatusServerRequest(String messageTypeRequest, String user) {
		// Code 47. The message type being asked about is passed as a String in the payload,
		// separate from the envelope's own int code.
		MobileRequest mobileRequest = new MobileRequest();
		StatusServerRequest  terminalDataRequest = new StatusServerRequest ();
		terminalDataRequest.setMessageTypeRequest(messageTypeRequest);
		terminalDataRequest.setUser(user);
		mobileRequest.setMessageType(MSG_TYPE_STATUS_SERVER);
		mobileRequest.setMessage(terminalDataRequest.toJSON());
		return mobileRequest.toJSON();

	}

	/**
	 * Code 52 contract registration. The amount is a String here, passed through the setter
	 * spelled setAmout, while the recurring day and month period are ints.
	 */
	public static String registerContract(String user, String cardNumber, String numberContract, String nameClient,
			String lastNameClient, String lastSecondNameClient, String amount,
			String email, String cardVerify, String firstPeriodCharge, String typeOperation, 
			int idContract,int dayRecurringCharge, int periodMonthRecurringCharge) {
		MobileRequest mobileRequest = new MobileRequest();
		RegisterMessageContract registerMessage = new RegisterMessageContract();
		registerMessage.setUser(user);
		registerMessage.setCardNumber(cardNumber);
		registerMessage.setNumberContract(numberContract);
		registerMessage.setNameClient(nameClient);
		registerMessage.setLastNameClient(lastNameClient);
		registerMessage.setLastSecondNameClient(lastSecondNameClient);
		registerMessage.setAmout(amount);
		registerMessage.setE_mail(email);
		registerMessage.setCard_Verify(cardVerify);
		registerMessage.setFirstPeriodCharge(firstPeriodCharge);
		registerMessage.setTypeOperation(typeOperation);
		registerMessage.setIdContract(idContract);
		registerMessage.setDayRecurringCharge(dayRecurringCharge);
		// The day and period values are stored as given; this method does no range check such as
		// limiting the day to a valid day of the month.
		registerMessage.setPeriodMonthRecurringCharge(periodMonthRecurringCharge);
		mobileRequest.setMessageType(MSG_TYPE_REGISTER_CONTRACT);
		mobileRequest.setMessage(registerMessage.toJSON());

		return mobileRequest.toJSON();
	}

	/**
	 * Code 53 contract report on the same RegisterMessageContract payload. It sets no second last
	 * name and no recurring day or period, so those keep their defaults.
	 */
	public static String reportContracts(String user, String cardNumber, String numberContract, String nameClient,
			String lastNameClient, String amount, String email, String cardVerify,
			String firstPeriodCharge, String typeOperation, int idContract) {
		
		MobileRequest mobileRequest = new MobileRequest();
		
		RegisterMessageContract registerMessage = new RegisterMessageContract();
		
		registerMessage.setUser(user);
		registerMessage.setCardNumber(cardNumber);
		registerMessage.setNumberContract(numberContract);
		registerMessage.setNameClient(nameClient);
		registerMessage.setLastNameClient(lastNameClient);
		registerMessage.setAmout(amount);
		registerMessage.setE_mail(email);
		registerMessage.setCard_Verify(cardVerify);
		registerMessage.setFirstPeriodCharge(firstPeriodCharge);
		registerMessage.setTypeOperation(typeOperation);
		registerMessage.setIdContract(idContract);

		mobileRequest.setMessageType(MSG_TYPE_REPORT_CONTRACT);
		mobileRequest.setMessage(registerMessage.toJSON());

		return mobileRequest.toJSON();

	}
	
	/**
	 * Code 76 QR purchase. The setters run in a different order from the parameters, but each of
	 * the 10 arguments is set exactly once; the amount is a boxed Double.
	 */
	public static String purchaseQr(String user, String cardNumberMask, String userMerchant,Double amount, 
			String orderDesc, String originatorMerchant, String tokenPush, String field_1, 
			String field_2, String field_3) {
		
		PurchaseQR purchaseQr = new PurchaseQR();
		
		MobileRequest mobileRequest = new MobileRequest();
		
		purchaseQr.setAmount(amount);
		purchaseQr.setCardNumberMask(cardNumberMask);
		purchaseQr.setField_1(field_1);
		purchaseQr.setOrderDesc(orderDesc);
		purchaseQr.setTokenPush(tokenPush);
		purchaseQr.setUser(user);
		purchaseQr.setUserMerchant(userMerchant);
		purchaseQr.setOriginatorMerchant(originatorMerchant);
		purchaseQr.setField_2(field_2);
		purchaseQr.setField_3(field_3);
		
		mobileRequest.setMessageType(MSG_TYPE_PURCHASE_QR);
		mobileRequest.setMessage(purchaseQr.toJSON());

		return mobileRequest.toJSON();

	}
	
	/**
	 * The MPOS twin of getRegisterTerminalFull: the same 27 String arguments go through the same
	 * setter sequence, and only the type code differs, 85 instead of 51.
	 */
	public static String getRegisterTerminalFullMpos(String internalNatureKey, String applicationId, String name, String lastName, String user, String password,
			String fistname,String twoname,String cellphone,String nameEstablishement,String cuentaBank,String clabe,String directionofEstablishment,
			String ine,
			String phototypeidentificationA,String nationalFileA,String strnameIdentificationA,String nationalFileB,String strnameIdentificationB,
			String phototypServiceA,String nationalserviceFileA,String strnameIdentificationC,String nationalserviceFileB,String strnameIdentificationD,
			String typeMerchant,String photoDevice,String amountTokens) {
		RegisterMessage registerMessage = new RegisterMessage();
		MobileRequest mobileRequest = new MobileRequest();
		registerMessage.setInternalNatureKey(internalNatureKey);
		registerMessage.setName(name);
		registerMessage.setEmail(lastName);
		registerMessage.setUser(user);
		registerMessage.setPassword(password);
		registerMessage.setAffiliationID(applicationId);	
		registerMessage.setFirstName(fistname);
		registerMessage.setLastName(twoname);
		registerMessage.setNumberTelephone(cellphone);
		registerMessage.setNameMerchant(nameEstablishement);
		registerMessage.setCountBank( cuentaBank);
		registerMessage.setCountClabeBank(clabe);	
		registerMessage.setAddressHome(directionofEstablishment);
		registerMessage.setInternalNaturalKeyReturn(ine);		
		registerMessage.setIdTypeIdentification(phototypeidentificationA);
		registerMessage.setPhotoIdentificationA(nationalFileA);
		registerMessage.setNameIdentificationA(strnameIdentificationA);
		
		registerMessage.setPhotoIdentificationB(nationalFileB);
		registerMessage.setNameIdentificationB(strnameIdentificationB);
		registerMessage.setIdTypeAddress(phototypServiceA);
		registerMessage.setPhotoAddressA(nationalserviceFileA);
		registerMessage.setNameAddressA(strnameIdentificationC);
		
		registerMessage.setPhotoAddressB(nationalserviceFileB);
		registerMessage.setNameAddressB(strnameIdentificationD);		
		registerMessage.setIdTypeMerchant(typeMerchant);		
		registerMessage.setIdTypeDevice(photoDevice);
		registerMessage.setIdtokenPromotor(amountTokens);			
		
		// Code 85 is the only code from the 80 to 85 block that any builder in this class sends.
		mobileRequest.setMessageType(MSG_TYPE_REGISTER_TERMINAL_FULL_MPOS);
		mobileRequest.setMessage(registerMessage.toJSON());
		return mobileRequest.toJSON();
	}
	
	
	/**
	 * Returns the message unchanged.
	 */
	private static String getMessageWithBusinessRulesApplied(String message) {
		// Only the methods that call this helper would be affected by a change here; builders such
		// as getCheckInMessage, getPurchaseMessage and getSendMoneyMessage return their JSON
		// without it.
		return message;
	}
}
