/*
 * Holds the data of one purchase or recurring-charge request and converts it to and from a JSON
 * string keyed by short codes such as "am" or "cn". toJSON writes the amount, location, card,
 * client, simulator, operation and id fields. fromJSON reads them back through private per-field
 * setters, which record problems in one shared StringBuilder, and throws once at the end if any
 * were recorded. Amount, entry mode, user, latitude, longitude, RRC and currency are required. The
 * client, simulator, operation, recurring-charge and id fields default to empty strings or zero
 * when absent.
 */
package ralmelin.mobile.messaging;


import org.json.me.JSONException;
import org.json.me.JSONObject;

/**
 * Instances are mutable and reusable. A later fromJSON call overwrites only the fields its message
 * carries, plus those that fall back to a default when absent.
 */
public class PurchaseMessageTLV implements JSONAble {

	/**
	 * Each constant is the JSON key under which the matching field is written by toJSON and read
	 * by fromJSON.
	 */
	private static final String	AMOUNT						= "am";
	private static final String	FEE_AMOUNT					= "fam";
	private static final String	POS_ENTRY_MODE				= "pe";
	private static final String	USER						= "us";
	private static final String	LATITUD						= "lt";
	private static final String	LONGITUD					= "lg";
	private static final String	RETRIEVAL_REFERENCE_CODE	= "rrc";
	private static final String	CURRENCY_CODE	= "cc";
	private static final String	PLAN_ID			= "pid";
	private static final String	QTY_PAY			= "qpy";
	private static final String	GRACE_NUMBER	= "gnu";
	private static final String	LIQUIDATION		= "liq";
	private static final String	DEFAULT_DRAFT_CAPTURE	= "1";
	private static final String	CVC						= "cvc";
	private static final String	REFERENCE_ONE			= "ref1";
	private static final String	REFERENCE_TWO			= "ref2";
	private static final String	EMV_TAGS				= "tlv";
	private static final String	MSR1					= "msr1";
	private static final String	MSR2					= "msr2";
	private static final String	MSR3					= "msr3";
	private static final String	CARD_NUMBER				= "cn";
	private static final String	EXPIRATION_DATE			= "expdate";
	/**
	 * Alternate key for the expiration date. fromJSON reads it only when "expdate" is absent, and
	 * toJSON always writes "expdate".
	 */
	private static final String	EXP_DATE				= "ed";
	private static final String	CARDHOLDER_NAME			= "chn";

	private static final String	TRACK_1	= "tr1";
	private static final String	TRACK_2	= "tr2";
	//Recargas
	private final String B_PURCHASE_AND_RECURRING_CHARGE = "bprc";
	
	//Cliente
	private final String NUMBER_CONTRACT = "nct";
	private final String NAME_CLIENT = "ncl";
	private final String LAST_NAME_CLIENT = "lnc";
	private final String LAST_SECOND_NAME_CLIENT = "lsnc";
	private final String E_MAIL = "eml";
	private final String CARD_VERIFY= "cvr";
	//Simulador
	private final String FIRST_PERIOD_CHARGE= "fpc";
    private final String FIRST_PERIOD_CHARGE_CALCULATE = "fpcc";

    private final String LAST_DATE_MODIFY = "ldm";
    //Periodisidad
    private final String DAY_RECURRING_CHARGE = "drc";
    private final String PERIOD_MONTH_RECURRING_CHARGE = "pmrc";
    //Tipo Transacción
    private final String TYPE_OPERATION = "top";
    //IDs
    private final String ID_CONTRACT = "idc";
    private final String ID_TERMINAL = "idt";
	
	/**
	 * Boxed, so it stays null until set. fromJSON fills it from the required "am" key; for example
	 * "12.50" becomes 12.5.
	 */
	private Double				amount;
	private Double				feeAmount;
	private int					posEntryMode;
	private String				user;
	private String				latitud;
	private String				longitud;
	private String				retrievalReferenceCode;
	private String				currencyCode;
	/**
	 * planID, quantityPay and graceNumber are optional in fromJSON. On a fresh instance an absent
	 * key leaves each of them at 0.
	 */
	private int					planID;
	private int					quantityPay;
	private int					graceNumber;
	private String				liquidation;
	
	private String cvc;
	private String reference1;
	private String reference2;
	private String emvTags;
	private String msr1;
	private String msr2;
	private String msr3;
	private String	cardNumber;
	private String	expirationDate;
	private String	cardHolderName;
	private String	track1;
	private String	track2;
	//RECARGAS
	private String b_purchaseAndRecurringCharge;

	//Cliente
	private String numberContract;
    private String nameClient;
    private String lastNameClient;
    private String lastSecondNameClient;
    private String e_mail;
    private String card_Verify;

    //Simulador
    private String firstPeriodCharge;
    private String firstPeriodCharge_calculate;

    private String lasDateModify;

    //Periodisidad
     private String dayRecurringCharge;
     private String periodMonthRecurringCharge;

    //Tipo Transacción
     private String typeOperation;

    //IDs
		private int idContract;
		/**
		 * Both ids are parsed with Integer.parseInt from the string form of "idc" and "idt".
		 * Absent keys set 0.
		 */
		private int idTerminal;
	
	public PurchaseMessageTLV() {
	}
	
	/**
	 * Builds a JSONObject from the getters in a fixed key order and returns its text. Any
	 * exception is printed and swallowed, so the caller still receives the JSON of the keys put
	 * before the failure.
	 */
	@Override
	public String toJSON() {
		JSONObject json = new JSONObject();
		try {
			json.put(AMOUNT,getAmount());
			json.put(FEE_AMOUNT,getFeeAmount());
			json.put(POS_ENTRY_MODE,getPosEntryMode());
			json.put(USER,getUser());
			json.put(LATITUD,getLatitud());
			json.put(LONGITUD,getLongitud());
			json.put(RETRIEVAL_REFERENCE_CODE,getRetrievalReferenceCode());
			json.put(CURRENCY_CODE,getCurrencyCode());
			json.put(PLAN_ID,getPlanID());
			json.put(QTY_PAY,getQuantityPay());
			json.put(GRACE_NUMBER,getGraceNumber());
			json.put(LIQUIDATION,getLiquidation());
			json.put(CVC,getCvc());
			json.put(REFERENCE_ONE,getReference1());
			json.put(REFERENCE_TWO,getReference2());
			json.put(EMV_TAGS,getEmvTags());
			json.put(MSR1,getMsr1());
			json.put(MSR2,getMsr2());
			json.put(MSR3,getMsr3());
			json.put(CARD_NUMBER,getCardNumber());
			json.put(EXPIRATION_DATE,getExpirationDate());

			// The recurring-charge, client, simulator, periodicity, operation and id values
			// follow. fromJSON treats all of these as optional and fills defaults when they are
			// missing.
			json.put(B_PURCHASE_AND_RECURRING_CHARGE,getB_purchaseAndRecurringCharge());
			json.put(NUMBER_CONTRACT,getNumberContract());
			json.put(NAME_CLIENT,getNameClient());
			json.put(LAST_NAME_CLIENT,getLastNameClient());
			json.put(LAST_SECOND_NAME_CLIENT,getLastSecondNameClient());
			json.put(E_MAIL,getE_mail());
			json.put(CARD_VERIFY,getCard_Verify());
			json.put(FIRST_PERIOD_CHARGE,getFirstPeriodCharge());
			json.put(FIRST_PERIOD_CHARGE_CALCULATE,getFirstPeriodCharge_calculate());
			json.put(LAST_DATE_MODIFY,getLasDateModify());
			json.put(DAY_RECURRING_CHARGE,getDayRecurringCharge());
			json.put(PERIOD_MONTH_RECURRING_CHARGE,getPeriodMonthRecurringCharge());
			json.put(TYPE_OPERATION,getTypeOperation());
			json.put(ID_CONTRACT,getIdContract());
			json.put(ID_TERMINAL,getIdTerminal());


		} catch(Exception e) {
			// Only the message is printed. The partly filled object is still turned into text
			// below.
			System.out.println(e.getMessage());
		}
		return json.toString();
	}
	
	/**
	 * Parses the message, then runs the amount, location and card setters, each appending a label
	 * to error instead of throwing. This lets one call report every missing or malformed field
	 * together. Fields are assigned as they are read, so the instance stays partly updated when
	 * the call ends in an exception.
	 */
	@Override
	public void fromJSON(String message) {
		JSONObject json;
		try {
			json = new JSONObject(message);
			// Shared by all the helper setters. If it is non-empty at the end, at least one
			// required field was missing or some value was malformed.
			StringBuilder error = new StringBuilder();
			// Of these setters, amount, POS entry mode, user, latitude, longitude, RRC and
			// currency append a "required" label when their key is absent. The others report only
			// malformed values and otherwise leave their field unchanged. The exception is cvc,
			// which becomes an empty string.
			setAmount(json,error);
			setFeeAmount(json,error);
			setPosEntryMode(json,error);
			setUser(json,error);
			setLatitud(json,error);
			setLongitud(json,error);
			setRetrievalReferenceCode(json,error);
			setCurrencyCode(json,error);
			setPlanID(json,error);
			setQuantityPay(json,error);
			setGraceNumber(json,error);
			setLiquidation(json,error);
			setCvc(json,error);
			setReference1(json,error);
			setReference2(json,error);
			setEmvTags(json,error);
			setMsr1(json,error);
			setMsr2(json,error);
			setMsr3(json,error);
			setCardNumber(json,error);
			setExpirationDate(json,error);

			//Cliente
			if (json.has(NUMBER_CONTRACT))
				setNumberContract(json.getString(NUMBER_CONTRACT));
			else
				setNumberContract("");

            // Each of these keys falls back to an empty string when absent, so after a successful
            // parse these fields are not null. A JSONException from getString skips the remaining
            // fields and leaves through the JSONException branch.
            if (json.has(NAME_CLIENT))
                setNameClient(json.getString(NAME_CLIENT));
            else
                setNameClient("");

            if (json.has(LAST_NAME_CLIENT))
                setLastNameClient(json.getString(LAST_NAME_CLIENT));
            else
                setLastNameClient("");

            if (json.has(E_MAIL))
                setE_mail(json.getString(E_MAIL));
            else
                setE_mail("");

            if (json.has(CARD_VERIFY))
                setCard_Verify(json.getString(CARD_VERIFY));
            else
                setCard_Verify("");

            //Simulador

            if (json.has(FIRST_PERIOD_CHARGE))
                setFirstPeriodCharge(json.getString(FIRST_PERIOD_CHARGE));
            else
                setFirstPeriodCharge("");

            if (json.has(FIRST_PERIOD_CHARGE_CALCULATE))
                setFirstPeriodCharge_calculate(json.getString(FIRST_PERIOD_CHARGE_CALCULATE));
            else
                setFirstPeriodCharge_calculate("");

            if (json.has(LAST_DATE_MODIFY))
                setLasDateModify(json.getString(LAST_DATE_MODIFY));
            else
                setLasDateModify("");

			//Tipo Transacción
			if (json.has(TYPE_OPERATION))
				setTypeOperation(json.getString(TYPE_OPERATION));
			else
				setTypeOperation("");

			//IDs
			if (json.has(ID_CONTRACT))
				setIdContract(Integer.parseInt(json.getString(ID_CONTRACT)));
			else
				setIdContract(0);

			// Both ids arrive as strings and go through Integer.parseInt. For example "42" yields
			// 42, while "4a" throws NumberFormatException, which bypasses the error builder and
			// leaves through the RuntimeException branch.
			if (json.has(ID_TERMINAL))
				setIdTerminal(Integer.parseInt(json.getString(ID_TERMINAL)));
			else
				setIdTerminal(0);

			//Recargas
			if (json.has(B_PURCHASE_AND_RECURRING_CHARGE))
				setB_purchaseAndRecurringCharge(json.getString(B_PURCHASE_AND_RECURRING_CHARGE));
			else
				setB_purchaseAndRecurringCharge("");
			if (json.has(LAST_SECOND_NAME_CLIENT))
				setLastSecondNameClient(json.getString(LAST_SECOND_NAME_CLIENT));
			else
				setLastSecondNameClient("");

			if (json.has(DAY_RECURRING_CHARGE))
				setDayRecurringCharge(json.getString(DAY_RECURRING_CHARGE));
			else
				setDayRecurringCharge("");

			if (json.has(PERIOD_MONTH_RECURRING_CHARGE))
				setPeriodMonthRecurringCharge(json.getString(PERIOD_MONTH_RECURRING_CHARGE));
			else
				setPeriodMonthRecurringCharge("");


			// Checked only after every field has been read, so the exception lists all problems at
			// once. For example, missing "am" and "us" gives "Cantidad(REQUERIDA)
			// Usuario(REQUERIDO)  is(are) required field(s)." with two spaces, because each label
			// already ends in one.
			if (error.toString().length() > 0) {
				RuntimeException e = new RuntimeException(error.append(" is(are) required field(s).").toString());
				throw e;
			}
			
		} catch(JSONException e) {
			// Malformed JSON or a failed getString ends here. The detail is only printed, and the
			// caller receives a generic IllegalArgumentException.
			System.out.println("RegisterMessage.fromJson (error) : " + e.getMessage());
			throw new IllegalArgumentException("Formato de Mensaje Incorrecto");
		} catch(RuntimeException e) {
			// Rewraps the required-field exception and any unchecked parse error, such as a
			// NumberFormatException, into a plain RuntimeException that keeps only the message.
			throw new RuntimeException(e.getMessage());
		}
	}

	/**
	 * Null string fields appear as "null" and the ids as decimal digits; for example, idContract 7
	 * contributes "7|".
	 */
	@Override
	public String toString()
	{
		// Joins only the client, simulator, operation and id fields. No card data, amounts or
		// location are included. The delimiter is "|", and
		// a delimiter also follows the last field.
		return	getNumberContract() + "|" +
                getNameClient() + "|" +
				getLastNameClient() + "|" +
                getE_mail() + "|" +
                getCard_Verify() + "|" +
				getFirstPeriodCharge() + "|" +
				getFirstPeriodCharge_calculate() + "|" +
				getLasDateModify() + "|" +
				getTypeOperation() + "|" +
				getIdContract() + "|" +
				getIdTerminal() + "|";
	}


	/**
	 * The client accessors are plain field access. fromJSON sets these fields to "" when their key
	 * is absent.
	 */
	public String getNumberContract() {
		return numberContract;
	}

	public void setNumberContract(String numberContract) {
		this.numberContract = numberContract;
	}

	public String getNameClient() {
		return nameClient;
	}

	public void setNameClient(String nameClient) {
		this.nameClient = nameClient;
	}

	public String getLastNameClient() {
		return lastNameClient;
	}

	public void setLastNameClient(String lastNameClient) {
		this.lastNameClient = lastNameClient;
	}

	public String getE_mail() {
		return e_mail;
	}

	public void setE_mail(String e_mail) {
		this.e_mail = e_mail;
	}

	public String getCard_Verify() {
		return card_Verify;
	}

	public void setCard_Verify(String card_Verify) {
		this.card_Verify = card_Verify;
	}

	public String getFirstPeriodCharge() {
		return firstPeriodCharge;
	}

	public void setFirstPeriodCharge(String firstPeriodCharge) {
		this.firstPeriodCharge = firstPeriodCharge;
	}

	public String getFirstPeriodCharge_calculate() {
		return firstPeriodCharge_calculate;
	}

	public void setFirstPeriodCharge_calculate(String firstPeriodCharge_calculate) {
		this.firstPeriodCharge_calculate = firstPeriodCharge_calculate;
	}

	public String getLasDateModify() {
		return lasDateModify;
	}

	public void setLasDateModify(String lasDateModify) {
		this.lasDateModify = lasDateModify;
	}

	public String getTypeOperation() {
		return typeOperation;
	}

	public void setTypeOperation(String typeOperation) {
		this.typeOperation = typeOperation;
	}

	/**
	 * Zero when fromJSON found no "idc" key.
	 */
	public int getIdContract() {
		return idContract;
	}

	public void setIdContract(int idContract) {
		this.idContract = idContract;
	}

	public int getIdTerminal() {
		return idTerminal;
	}

	public void setIdTerminal(int idTerminal) {
		this.idTerminal = idTerminal;
	}

	/**
	 * Null until a message containing "am" is parsed or the public setter is called.
	 */
	public Double getAmount() {
		return amount;
	}
	
	public void setAmount(Double amount) {
		this.amount = amount;
	}
	
	/**
	 * Reads the required amount. A non-numeric string appends the FORMATO_INCORRECTO label, a
	 * getString failure the JSON label, and a missing key the REQUERIDA label; in every one of
	 * these cases amount is left unchanged.
	 */
	private void setAmount(JSONObject json, StringBuilder error) {
		if (json.has(AMOUNT)) {
			try {
				this.setAmount(Double.valueOf(json.getString(AMOUNT)));
			} catch (NumberFormatException e) {
				e.printStackTrace(System.err);
				error.append("Cantidad(FORMATO_INCORRECTO) ");
			} catch (JSONException e) {
				e.printStackTrace(System.err);
				error.append("Cantidad(FORMATO_INCORRECTO_JSON) ");
			}
		} else {
			error.append("Cantidad(REQUERIDA) ");
		}
	}
	
	public Double getFeeAmount() {
		return feeAmount;
	}
	
	public void setFeeAmount(Double feeAmount) {
		this.feeAmount = feeAmount;
	}
	
	/**
	 * Optional: adds no label and changes nothing when the key is absent. Malformed values are
	 * reported the same way as for the amount.
	 */
	private void setFeeAmount(JSONObject json, StringBuilder error) {
		if (json.has(FEE_AMOUNT)) {
			try {
				this.setFeeAmount(Double.valueOf(json.getString(FEE_AMOUNT)));
			} catch (NumberFormatException e) {
				e.printStackTrace(System.err);
				error.append("Propina(FORMATO_INCORRECTO) ");
			} catch (JSONException e) {
				e.printStackTrace(System.err);
				error.append("Propina(FORMATO_INCORRECTO_JSON) ");
			}
		}
	}

	public int getPosEntryMode() {
		return posEntryMode;
	}

	public void setPosEntryMode(int posEntryMode) {
		this.posEntryMode = posEntryMode;
	}
	
	/**
	 * Required. Integer.valueOf is unboxed into the int setter, and only JSONException is caught
	 * here. A non-numeric value therefore throws NumberFormatException out of fromJSON instead of
	 * joining the error list.
	 */
	private void setPosEntryMode(JSONObject json, StringBuilder error) {
		if (json.has(POS_ENTRY_MODE)) {
			try {
				this.setPosEntryMode(Integer.valueOf(json.getString(POS_ENTRY_MODE)));
			} catch (JSONException e) {
				e.printStackTrace(System.err);
				error.append("POSEntryMode(FORMATO_INCORRECTO) ");
			}
		} else {
			error.append("POSEntryMode(Requerido) ");
		}
	}

	public String getUser() {
		return this.user;
	}
	
	public void setUser(String user) {
		this.user = user;
	}
	
	/**
	 * Required. The value is stored as given, with no trimming or format check.
	 */
	private void setUser(JSONObject json, StringBuilder error) {
		if (json.has(USER)) {
			try {
				this.setUser(json.getString(USER));
			} catch (JSONException e) {
				e.printStackTrace(System.err);
				error.append("Usuario(FORMATO_INCORRECTO) ");
			}
		} else {
			error.append("Usuario(REQUERIDO) ");
		}
	}
	
	public String getLatitud() {
		return this.latitud;
	}
	
	public void setLatitud(String latitud) {
		this.latitud = latitud;
	}
	
	/**
	 * Required. Latitude stays a string, and no numeric range is checked.
	 */
	private void setLatitud(JSONObject json, StringBuilder error) {
		if (json.has(LATITUD)) {
			try {
				this.setLatitud(json.getString(LATITUD));
			} catch (JSONException e) {
				e.printStackTrace(System.err);
				error.append("Latitud(FORMATO_INCORRECTO) ");
			}
		} else {
			error.append("Latitud(REQUERIDO) ");
		}
	}
	
	public String getLongitud() {
		return this.longitud;
	}
	
	public void setLongitud(String longitud) {
		this.longitud = longitud;
	}
	
	/**
	 * Required, handled the same way as the latitude.
	 */
	private void setLongitud(JSONObject json, StringBuilder error) {
		if (json.has(LONGITUD)) {
			try {
				this.setLongitud(json.getString(LONGITUD));
			} catch (JSONException e) {
				e.printStackTrace(System.err);
				error.append("Longitud(FORMATO_INCORRECTO) ");
			}
		} else {
			error.append("Longitud(REQUERIDO) ");
		}
	}

	public String getRetrievalReferenceCode() {
		return this.retrievalReferenceCode;
	}
	
	public void setRetrievalReferenceCode(String retrievalReferenceCode) {
		this.retrievalReferenceCode = retrievalReferenceCode;
	}
	
	/**
	 * Required; the label "RRC" is used when the key is missing.
	 */
	private void setRetrievalReferenceCode(JSONObject json, StringBuilder error) {
		if (json.has(RETRIEVAL_REFERENCE_CODE)) {
			try {
				this.setRetrievalReferenceCode(json.getString(RETRIEVAL_REFERENCE_CODE));
			} catch (JSONException e) {
				e.printStackTrace(System.err);
				error.append("RRC(FORMATO_INCORRECTO) ");
			}
		} else {
			error.append("RRC(REQUERIDO) ");
		}
	}
	
	public String getCurrencyCode() {
		return this.currencyCode;
	}
	
	public void setCurrencyCode(String currencyCode) {
		this.currencyCode = currencyCode;
	}
	
	/**
	 * Required; the currency code is stored exactly as received.
	 */
	private void setCurrencyCode(JSONObject json, StringBuilder error) {
		if (json.has(CURRENCY_CODE)) {
			try {
				this.setCurrencyCode(json.getString(CURRENCY_CODE));
			} catch (JSONException e) {
				e.printStackTrace(System.err);
				error.append("Moneda(FORMATO_INCORRECTO) ");
			}
		} else {
			error.append("Moneda(REQUERIDO) ");
		}
	}
	
	public int getPlanID() {
		return this.planID;
	}
	
	public void setPlanID(int planID) {
		this.planID = planID;
	}
	
	/**
	 * Optional, parsed like the POS entry mode, so a non-numeric value escapes as
	 * NumberFormatException rather than becoming an error label.
	 */
	private void setPlanID(JSONObject json, StringBuilder error) {
		if (json.has(PLAN_ID)) {
			try {
				this.setPlanID(Integer.valueOf(json.getString(PLAN_ID)));
			} catch (JSONException e) {
				e.printStackTrace(System.err);
				error.append("PlanID(FORMATO_INCORRECTO) ");
			}
		}
	}
	
	public int getQuantityPay() {
		return this.quantityPay;
	}
	
	public void setQuantityPay(int quantityPay) {
		this.quantityPay = quantityPay;
	}
	
	/**
	 * Optional number of payments. An absent key keeps the current value, which is 0 on a fresh
	 * instance.
	 */
	private void setQuantityPay(JSONObject json, StringBuilder error) {
		if (json.has(QTY_PAY)) {
			try {
				this.setQuantityPay(Integer.valueOf(json.getString(QTY_PAY)));
			} catch (JSONException e) {
				e.printStackTrace(System.err);
				error.append("Numero de Pagos(FORMATO_INCORRECTO) ");
			}
		}
	}
	
	public int getGraceNumber() {
		return graceNumber;
	}
	
	public void setGraceNumber(int graceNumber) {
		this.graceNumber = graceNumber;
	}
	
	/**
	 * Optional; parsed the same way as the plan id.
	 */
	private void setGraceNumber(JSONObject json, StringBuilder error) {
		if (json.has(GRACE_NUMBER)) {
			try {
				this.setGraceNumber(Integer.valueOf(json.getString(GRACE_NUMBER)));
			} catch (JSONException e) {
				e.printStackTrace(System.err);
				error.append("Periodo de Gracia(FORMATO_INCORRECTO) ");
			}
		}
	}

	public String getLiquidation() {
		return liquidation;
	}

	public void setLiquidation(String liquidation) {
		this.liquidation = liquidation;
	}
	
	/**
	 * Optional string. An absent key leaves the previous value in place.
	 */
	private void setLiquidation(JSONObject json, StringBuilder error) {
		if (json.has(LIQUIDATION)) {
			try {
				this.setLiquidation(json.getString(LIQUIDATION));
			} catch (JSONException e) {
				e.printStackTrace(System.err);
				error.append("Liquidacion(FORMATO_INCORRECTO) ");
			}
		}
	}
	
	public String getCvc() {
		return this.cvc;
	}
	
	public void setCvc(String cvc) {
		this.cvc = cvc;
	}
	
	/**
	 * Unlike the other optional card fields, an absent key resets cvc to an empty string rather
	 * than keeping the previous value.
	 */
	private void setCvc(JSONObject json, StringBuilder error) {
		if(json.has(CVC)){
			try {
				this.setCvc(json.getString(CVC));
			} catch (JSONException e) {
				e.printStackTrace(System.err);
				error.append("Cvc(FORMATO_INCORRECTO) ");
			}
		} else {
			this.setCvc("");
		}
	}

	public String getReference1() {
		return this.reference1;
	}
	
	public void setReference1(String reference1) {
		this.reference1 = reference1;
	}
	
	/**
	 * Optional. reference1 and reference2 are read independently, and only malformed values are
	 * reported.
	 */
	private void setReference1(JSONObject json, StringBuilder error) {
		if (json.has(REFERENCE_ONE)) {
			try {
				this.setReference1(json.getString(REFERENCE_ONE));
			} catch (JSONException e) {
				e.printStackTrace(System.err);
				error.append("Referencia1(FORMATO_INCORRECTO) ");
			}
		}
	}
	
	public String getReference2() {
		return this.reference2;
	}
	
	public void setReference2(String reference2) {
		this.reference2 = reference2;
	}
	
	private void setReference2(JSONObject json, StringBuilder error) {
		if (json.has(REFERENCE_TWO)) {
			try {
				this.setReference2(json.getString(REFERENCE_TWO));
			} catch (JSONException e) {
				e.printStackTrace(System.err);
				error.append("Referencia2(FORMATO_INCORRECTO) ");
			}
		}
	}
	
	public String getEmvTags() {
		return this.emvTags;
	}
	
	public void setEmvTags(String emvTags) {
		this.emvTags = emvTags;
	}
	
	/**
	 * Optional EMV tag string, stored as received without parsing its contents.
	 */
	private void setEmvTags(JSONObject json, StringBuilder error) {
		if (json.has(EMV_TAGS)) {
			try {
				this.setEmvTags(json.getString(EMV_TAGS));
			} catch (JSONException e) {
				e.printStackTrace(System.err);
				error.append("Tags EMV(FORMATO_INCORRECTO) ");
			}
		}
	}

	public String getMsr1() {
		return this.msr1;
	}
	
	public void setMsr1(String msr1) {
		this.msr1 = msr1;
	}
	
	/**
	 * The three MSR setters share one pattern: an absent key keeps the previous value, and only a
	 * getString failure adds a label.
	 */
	private void setMsr1(JSONObject json, StringBuilder error) {
		if (json.has(MSR1)) {
			try {
				this.setMsr1(json.getString(MSR1));
			} catch (JSONException e) {
				e.printStackTrace(System.err);
				error.append("MSR1(FORMATO_INCORRECTO) ");
			}
		}
	}
	
	public String getMsr2() {
		return this.msr2;
	}
	
	public void setMsr2(String msr2) {
		this.msr2 = msr2;
	}
	
	private void setMsr2(JSONObject json, StringBuilder error) {
		if (json.has(MSR2)) {
			try {
				this.setMsr2(json.getString(MSR2));
			} catch (JSONException e) {
				e.printStackTrace(System.err);
				error.append("MSR2(FORMATO_INCORRECTO) ");
			}
		}
	}
	
	public String getMsr3() {
		return this.msr3;
	}
	
	public void setMsr3(String msr3) {
		this.msr3 = msr3;
	}
	
	private void setMsr3(JSONObject json, StringBuilder error) {
		if (json.has(MSR3)) {
			try {
				this.setMsr3(json.getString(MSR3));
			} catch (JSONException e) {
				e.printStackTrace(System.err);
				error.append("MSR3(FORMATO_INCORRECTO) ");
			}
		}
	}

	public String getCardNumber() {
		return cardNumber;
	}
	
	public void setCardNumber(String cardNumber) {
		this.cardNumber = cardNumber;
	}
	
	/**
	 * Optional. The card number is stored as received, with no length or digit check.
	 */
	private void setCardNumber(JSONObject json, StringBuilder error) {
		if (json.has(CARD_NUMBER)) {
			try {
				this.setCardNumber(json.getString(CARD_NUMBER));
			} catch (JSONException e) {
				e.printStackTrace(System.err);
				error.append("CARD_NUMBER (FORMATO_INCORRECTO) ");
			}
		}
	}

	public String getExpirationDate() {
		return expirationDate;
	}
	
	public void setExpirationDate(String expirationDate) {
		this.expirationDate = expirationDate;
	}
	
	// "expdate" takes precedence; "ed" is accepted as an alternative key
	private void setExpirationDate(JSONObject json, StringBuilder error) {
		// The error label names whichever key was actually read, so the message shows which form
		// of the date failed.
		if (json.has(EXPIRATION_DATE)) {
			try {
				this.setExpirationDate(json.getString(EXPIRATION_DATE));
			} catch (JSONException e) {
				e.printStackTrace(System.err);
				error.append("EXPIRATION_DATE (FORMATO_INCORRECTO) ");
			}
		} else if (json.has(EXP_DATE)) {
			try {
				this.setExpirationDate(json.getString(EXP_DATE));
			} catch (JSONException e) {
				e.printStackTrace(System.err);
				error.append("EXP_DATE (FORMATO_INCORRECTO) ");
			}
		}
	}

	/**
	 * cardHolderName, track1 and track2 are reached only through these accessors; neither toJSON
	 * nor fromJSON reads or writes them.
	 */
	public String getCardHolderName() {
		return cardHolderName;
	}
	
	public void setCardHolderName(String cardHolderName) {
		this.cardHolderName = cardHolderName;
	}

	public String getTrack1() {
		return track1;
	}

	public void setTrack1(String track1) {
		this.track1 = track1;
	}

	public String getTrack2() {
		return track2;
	}

	public void setTrack2(String track2) {
		this.track2 = track2;
	}

	/**
	 * Written by toJSON under "bprc" and read back by fromJSON, which stores an empty string when
	 * the key is absent.
	 */
	public String getB_purchaseAndRecurringCharge() {
		return b_purchaseAndRecurringCharge;
	}

	public void setB_purchaseAndRecurringCharge(String b_purchaseAndRecurringCharge) {
		this.b_purchaseAndRecurringCharge = b_purchaseAndRecurringCharge;
	}

	public String getLastSecondNameClient() {
		return lastSecondNameClient;
	}

	public void setLastSecondNameClient(String lastSecondNameClient) {
		this.lastSecondNameClient = lastSecondNameClient;
	}

	/**
	 * The day and monthly period of the recurring charge are kept as strings, and fromJSON does no
	 * numeric parsing on them.
	 */
	public String getDayRecurringCharge() {
		return dayRecurringCharge;
	}

	public void setDayRecurringCharge(String dayRecurringCharge) {
		this.dayRecurringCharge = dayRecurringCharge;
	}

	public String getPeriodMonthRecurringCharge() {
		return periodMonthRecurringCharge;
	}

	public void setPeriodMonthRecurringCharge(String periodMonthRecurringCharge) {
		this.periodMonthRecurringCharge = periodMonthRecurringCharge;
	}
}
