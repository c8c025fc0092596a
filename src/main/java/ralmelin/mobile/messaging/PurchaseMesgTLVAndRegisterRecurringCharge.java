/*
 * Holds one purchase request that also carries the data for registering a recurring charge, and
 * converts it to and from a flat JSON object keyed by the short codes declared below. toJSON
 * writes the transaction values and then the recurring values under their keys. toString joins
 * only the contract-related recurring values with "|". fromJSON parses the text and runs a private
 * reader per transaction key; each reader stores the value through the public setter, or appends a
 * note to a shared StringBuilder. The recurring keys are checked inline and their notes gather in
 * a separate string, and at the end both are merged into one RuntimeException that lists the
 * recorded problems together.
 */
package ralmelin.mobile.messaging;


import org.json.me.JSONException;
import org.json.me.JSONObject;

/**
 * Instances are mutable, and the public setters accept any value without checks. Only fromJSON
 * checks whether keys are present and readable, so an object built through setters can hold
 * combinations that fromJSON would reject.
 */
public class PurchaseMesgTLVAndRegisterRecurringCharge implements JSONAble {
	/**
	 * Keys under which the transaction values appear in the JSON object. toJSON and the private
	 * readers share each key, so renaming one changes the wire format for both writing and
	 * reading.
	 */
	private final static String AMOUNT           = "am";
    private final static String FEE_AMOUNT       = "fam";
    private final static String POS_ENTRY_MODE   = "pe";
    private final static String USER             = "us";
    private final static String LATITUD          = "lt";
    private final static String LONGITUD         = "lg";
    private final static String RETRIEVAL_REFERENCE_CODE = "rrc";
    private final static String CURRENCY_CODE    = "cc";
    private final static String PLAN_ID          = "pid";
    private final static String QTY_PAY          = "qpy";
    private final static String GRACE_NUMBER     = "gnu";
    private final static String LIQUIDATION      = "liq";
    private final static String CVC              = "cvc";
    private final static String REFERENCE_ONE    = "ref1";
    private final static String REFERENCE_TWO    = "ref2";
    private final static String EMV_TAGS         = "tlv";
    private final static String MSR1             = "msr1";
    private final static String MSR2             = "msr2";
    private final static String MSR3             = "msr3";
    private final static String CARD_NUMBER      = "cn";
    private final static String EXPIRATION_DATE  = "expdate";
	//claves del cobro recurrente
	private final String B_PURCHASE_AND_RECURRING_CHARGE  = "bprc";
	/**
	 * These recurring-charge keys are instance constants rather than static ones, but toJSON and
	 * fromJSON use them exactly like the static keys above.
	 */
	private final String NUMBER_CONTRACT                  = "nct";
	private final String NAME_CLIENT                      = "ncl";
	private final String LAST_NAME_CLIENT                 = "lnc";
	private final String LAST_SECOND_NAME_CLIENT          = "lsnc";
	private final String E_MAIL                           = "eml";
	private final String CARD_VERIFY                      = "cvr";
	private final String FIRST_PERIOD_CHARGE              = "fpc";
	private final String FIRST_PERIOD_CHARGE_CALCULATE    = "fpcc";
	private final String LAST_DATE_MODIFY                 = "ldm";
	private final String DAY_RECURRING_CHARGE             = "drc";
	private final String PERIOD_MONTH_RECURRING_CHARGE    = "pmrc";
	private final String TYPE_OPERATION                   = "top";
	private final String ID_CONTRACT                      = "idc";
	private final String ID_TERMINAL                      = "idt";

	private static final String DEFAULT_DRAFT_CAPTURE = "1";
	private static final String CARDHOLDER_NAME = "chn";
	private static final String TRACK_1 = "tr1";
	private static final String TRACK_2 = "tr2";
	//CAMPOS RECURRING
	private String  b_purchaseAndRecurringCharge;
	/**
	 * After a successful fromJSON, the required recurring values come from their keys. The
	 * optional ones hold an empty string when their key was absent, because fromJSON resets them
	 * instead of leaving them as they were.
	 */
	private String  numberContract              ;
	private String  nameClient                  ;
	private String  lastNameClient              ;
	private String  lastSecondNameClient        ;
	private String  e_mail                      ;
	private String  card_Verify                 ;
	private String  firstPeriodCharge           ;
	private String  firstPeriodCharge_calculate ;
	private String  lasDateModify               ;
	private String  dayRecurringCharge          ;
	private String  periodMonthRecurringCharge  ;
	private String  typeOperation               ;
	/**
	 * Read with Integer.parseInt from the key's string form, and reset to 0 when the key is
	 * absent. A non-numeric value ends fromJSON with a RuntimeException that carries the parse
	 * message.
	 */
	private int     idContract                  ;
	private int     idTerminal                  ;


    /**
     * Transaction values. An optional key that is absent leaves its field untouched, so a reused
     * instance keeps whatever an earlier parse or setter stored.
     */
    private int posEntryMode;
    private String user;
    private String latitud;
	private String longitud;
    private String retrievalReferenceCode;
    private String currencyCode;
    private int planID;
    private int quantityPay;
    private int graceNumber;
    private String liquidation;
    private String cvc;
    private String reference1;
    private String reference2;
    private String emvTags;
    private String msr1;
    private String msr2;
    private String msr3;
    private String cardNumber;
    private String expirationDate;


    /**
     * These are reached only through their plain getters and setters: neither toJSON nor fromJSON
     * reads or writes them, so they do not travel in the JSON form.
     */
    private String cardHolderName;
    private String track1;
    private String track2;
    /**
     * Boxed, so these stay null until set, whereas the int fields start at 0.
     */
    private Double  amount;
    private Double  feeAmount;
    /**
     * The puts run in a fixed order, transaction keys first, then recurring keys. Any exception
     * stops the remaining puts and prints only its message. The object as built so far is still
     * returned, so a caller can receive a partial object with no sign of failure.
     */
    @Override
    public String toJSON() {
        JSONObject object = new JSONObject();
        try {
            object.put(AMOUNT, this.getAmount());
            object.put(FEE_AMOUNT, this.getFeeAmount());
            object.put(POS_ENTRY_MODE, this.getPosEntryMode());
            object.put(USER, this.getUser());
            object.put(LATITUD, this.getLatitud());
            object.put(LONGITUD, this.getLongitud());
            object.put(RETRIEVAL_REFERENCE_CODE, this.getRetrievalReferenceCode());
            object.put(CURRENCY_CODE, this.getCurrencyCode());
            object.put(PLAN_ID, this.getPlanID());
            object.put(QTY_PAY, this.getQuantityPay());
            object.put(GRACE_NUMBER, this.getGraceNumber());
            object.put(LIQUIDATION, this.getLiquidation());
            object.put(CVC, this.getCvc());
            object.put(REFERENCE_ONE, this.getReference1());
            object.put(REFERENCE_TWO, this.getReference2());
            object.put(EMV_TAGS, this.getEmvTags());
            object.put(MSR1, this.getMsr1());
            object.put(MSR2, this.getMsr2());
            object.put(MSR3, this.getMsr3());
            object.put(CARD_NUMBER, this.getCardNumber());
            object.put(EXPIRATION_DATE, this.getExpirationDate());

            // idContract and idTerminal are ints, so they are put as numbers. fromJSON reads them
            // back through getString followed by parseInt.
            object.put(B_PURCHASE_AND_RECURRING_CHARGE, this.getB_purchaseAndRecurringCharge());
            object.put(NUMBER_CONTRACT, this.getNumberContract());
            object.put(NAME_CLIENT, this.getNameClient());
            object.put(LAST_NAME_CLIENT, this.getLastNameClient());
            object.put(LAST_SECOND_NAME_CLIENT, this.getLastSecondNameClient());
            object.put(E_MAIL, this.getE_mail());
            object.put(CARD_VERIFY, this.getCard_Verify());
            object.put(FIRST_PERIOD_CHARGE, this.getFirstPeriodCharge());
            object.put(FIRST_PERIOD_CHARGE_CALCULATE, this.getFirstPeriodCharge_calculate());
            object.put(LAST_DATE_MODIFY, this.getLasDateModify());
            object.put(DAY_RECURRING_CHARGE, this.getDayRecurringCharge());
            object.put(PERIOD_MONTH_RECURRING_CHARGE, this.getPeriodMonthRecurringCharge());
            object.put(TYPE_OPERATION, this.getTypeOperation());
            object.put(ID_CONTRACT, this.getIdContract());
            object.put(ID_TERMINAL, this.getIdTerminal());

        } catch (Exception e) {
            System.out.println(e.getMessage());
        }
        return object.toString();
    }

    /**
     * The order of steps matters here. The private readers run first and write into errorMessage,
     * and the recurring checks then append to error; the two are joined as errorMessage + error.
     * Example: input lacking am and nct ends with "Cantidad(REQUERIDA)
     * NUMBER_CONTRACT(isEmpty=True) is(are) required field(s)." Values stored before the throw
     * stay in the fields.
     */
    @Override
    public void fromJSON(String json) {
        try {
            // Malformed text makes this constructor throw JSONException, which the outer catch
            // turns into IllegalArgumentException before any field is touched.
            JSONObject object = new JSONObject(json);
            StringBuilder errorMessage = new StringBuilder();
			// Collects the recurring-field notes apart from errorMessage. These notes always come
			// after the reader notes in the final message.
			String error = "";
        //transaccion
			setAmount(object, errorMessage);
			setFeeAmount(object, errorMessage);
			setPosEntryMode(object, errorMessage);
			setUser(object, errorMessage);
			setLatitud(object, errorMessage);
			setLongitud(object, errorMessage);
			setRetrievalReferenceCode(object, errorMessage);
			setCurrencyCode(object, errorMessage);
			setPlanID(object, errorMessage);
			setQuantityPay(object, errorMessage);
			setGraceNumber(object, errorMessage);
			setLiquidation(object, errorMessage);
			setCvc(object, errorMessage);
			setReference1(object, errorMessage);
			setReference2(object, errorMessage);
			setEmvTags(object, errorMessage);
			setMsr1(object, errorMessage);
			setMsr2(object, errorMessage);
			setMsr3(object, errorMessage);
			setCardNumber(object, errorMessage);
	        setExpirationDate(object, errorMessage);
        //RECURRING
			if (object.has(NUMBER_CONTRACT))
				setNumberContract(object.getString(NUMBER_CONTRACT));
			else
				error += "NUMBER_CONTRACT(isEmpty=True) ";

			// Each required recurring key is read with getString. If the key is absent, a note is
			// added. A getString failure on a present key throws JSONException and skips every
			// later check.
			if (object.has(NAME_CLIENT))
				setNameClient(object.getString(NAME_CLIENT));
			else
				error += "NAME_CLIENT(isEmpty=True) ";

			if (object.has(LAST_NAME_CLIENT))
				setLastNameClient(object.getString(LAST_NAME_CLIENT));
			else
				error += "LAST_NAME_CLIENT(isEmpty=True) ";

			if (object.has(E_MAIL))
				setE_mail(object.getString(E_MAIL));
			else
				error += "E_MAIL(isEmpty=True) ";

			if (object.has(CARD_VERIFY))
				setCard_Verify(object.getString(CARD_VERIFY));
			else
				error += "CARD_VERIFY(isEmpty=True) ";

			if (object.has(FIRST_PERIOD_CHARGE))
				setFirstPeriodCharge(object.getString(FIRST_PERIOD_CHARGE));
			else
				error += "FIRST_PERIOD_CHARGE(isEmpty=True) ";

			// fpcc and ldm are optional. Absent keys reset them to an empty string rather than
			// recording a note.
			if (object.has(FIRST_PERIOD_CHARGE_CALCULATE))
				setFirstPeriodCharge_calculate(object.getString(FIRST_PERIOD_CHARGE_CALCULATE));
			else
				setFirstPeriodCharge_calculate("");

			if (object.has(LAST_DATE_MODIFY))
				setLasDateModify(object.getString(LAST_DATE_MODIFY));
			else
				setLasDateModify("");

			if (object.has(TYPE_OPERATION))
				setTypeOperation(object.getString(TYPE_OPERATION));
			else
				error += "TYPE_OPERATION(isEmpty=True) ";

			// A NumberFormatException from parseInt is not caught locally. It skips the remaining
			// checks, and the RuntimeException catch at the end receives it.
			if (object.has(ID_CONTRACT))
				setIdContract(Integer.parseInt(object.getString(ID_CONTRACT)));
			else
				setIdContract(0);

			if (object.has(ID_TERMINAL))
				setIdTerminal(Integer.parseInt(object.getString(ID_TERMINAL)));
			else
				setIdTerminal(0);


			// bprc is required and is checked after the ids, so its note, when present, is the
			// last one in error.
			if (object.has(B_PURCHASE_AND_RECURRING_CHARGE))
				setB_purchaseAndRecurringCharge(object.getString(B_PURCHASE_AND_RECURRING_CHARGE));
			else
				error += "B_PURCHASE_AND_RECURRING_CHARGE(isEmpty=True) ";

			// lsnc, drc and pmrc are optional. Like fpcc, they default to an empty string when
			// absent.
			if (object.has(LAST_SECOND_NAME_CLIENT))
				setLastSecondNameClient(object.getString(LAST_SECOND_NAME_CLIENT));
			else
				setLastSecondNameClient("");

			if (object.has(DAY_RECURRING_CHARGE))
				setDayRecurringCharge(object.getString(DAY_RECURRING_CHARGE));
			else
				setDayRecurringCharge("");

			if (object.has(PERIOD_MONTH_RECURRING_CHARGE))
				setPeriodMonthRecurringCharge(object.getString(PERIOD_MONTH_RECURRING_CHARGE));
			else
				setPeriodMonthRecurringCharge("");


			// Reader notes come first. The suffix is added whatever the notes say, so a message
			// whose only problem is a badly formatted pe gives "POSEntryMode(FORMATO_INCORRECTO)
			// is(are) required field(s)."
			error = errorMessage.toString() + error;
			if(error.length()>0){
				error += "is(are) required field(s).";
				// This exception is thrown inside the try, so it passes through the
				// RuntimeException catch below and is rethrown there with the same message.
				throw new RuntimeException(error);
			}
        } catch (JSONException jpe) {
            // Reached by malformed text or by a failed getString on a recurring key. The detail
            // goes only to standard output; callers see the fixed message.
            System.out.println("RegisterMessage.fromJson (error) : " + jpe.getMessage());
            throw new IllegalArgumentException("Formato de Mensaje Incorrecto");
        } catch (RuntimeException re){
			// Rewraps any runtime failure as a plain RuntimeException with the same message,
			// including the validation error above and a NumberFormatException from the id
			// parsing. The original exception type and stack trace are not kept.
			throw new RuntimeException(re.getMessage());
		}
    }
//RECURRING (inicio)
	@Override
	public String toString() {
		// The delimiter is "|". Only the recurring fields from numberContract to idTerminal are joined; bprc,
		// lsnc, drc and pmrc are left out. A separator also follows the last value.
		return  this.getNumberContract() + "|" +
				this.getNameClient() + "|" +
				this.getLastNameClient() + "|" +
				this.getE_mail() + "|" +
				this.getCard_Verify() + "|" +
				this.getFirstPeriodCharge() + "|" +
				this.getFirstPeriodCharge_calculate() +  "|" +
				this.getLasDateModify() + "|" +
				this.getTypeOperation() + "|" +
				this.getIdContract() + "|" +
				this.getIdTerminal() + "|" ;
	}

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
//RECURRING (final)

    public Double getAmount() {
        return amount;
    }

    public void setAmount(Double amount) {
        this.amount = amount;
    }

/**
 * Reads am as a string and parses it with Double.valueOf, so "12.50" stores 12.5 and "12,50"
 * appends Cantidad(FORMATO_INCORRECTO). A failure of getString itself is noted separately as
 * FORMATO_INCORRECTO_JSON, and a missing key as REQUERIDA. This overload is private; only its
 * parameters set it apart from the public setter.
 */
private void setAmount(JSONObject json, StringBuilder errorMessage){
    if (json.has(AMOUNT)) {
        try {
            this.setAmount(Double.valueOf(json.getString(AMOUNT)));
        } catch (NumberFormatException nfe) {
            nfe.printStackTrace(System.err);
            errorMessage.append("Cantidad(FORMATO_INCORRECTO) ");
        } catch (JSONException je) {
            je.printStackTrace(System.err);
            errorMessage.append("Cantidad(FORMATO_INCORRECTO_JSON) ");
        }
    } else {
        errorMessage.append("Cantidad(REQUERIDA) ");
    }
}
    //propina
public Double getFeeAmount() {
    return feeAmount;
}

    public void setFeeAmount(Double feeAmount) {
        this.feeAmount = feeAmount;
    }
/**
 * Parses the same way as the amount reader, but fam is optional. No note is recorded when the key
 * is absent, so feeAmount keeps its earlier value, which is null on a fresh instance.
 */
private void setFeeAmount(JSONObject json, StringBuilder errorMessage){
        if (json.has(FEE_AMOUNT)) {
            try {
                this.setFeeAmount(Double.valueOf(json.getString(FEE_AMOUNT)));
            } catch (NumberFormatException nfe) {
                nfe.printStackTrace(System.err);
                errorMessage.append("Propina(FORMATO_INCORRECTO) ");
            } catch (JSONException je) {
                je.printStackTrace(System.err);
                errorMessage.append("Propina(FORMATO_INCORRECTO_JSON) ");
            }
        }
}
        //pos entry mode
public int getPosEntryMode() {
    return posEntryMode;
}

    public void setPosEntryMode(int posEntryMode) {
        this.posEntryMode = posEntryMode;
    }
/**
 * pe is required and read with getInt. A missing key records POSEntryMode(Requerido), and a value
 * getInt cannot read records the format note instead.
 */
private void setPosEntryMode(JSONObject json, StringBuilder errorMessage){
    if (json.has(POS_ENTRY_MODE)) {
        try {
            this.setPosEntryMode(json.getInt(POS_ENTRY_MODE));
        } catch (JSONException e) {
            e.printStackTrace(System.err);
            errorMessage.append("POSEntryMode(FORMATO_INCORRECTO) ");
        }
    } else {
        errorMessage.append("POSEntryMode(Requerido) ");
    }
}        //us
public String getUser() {
    return user;
}

    public void setUser(String user) {
        this.user = user;
    }
/**
 * us is required. It is stored as the string getString returns, with no check on its content.
 */
private void setUser(JSONObject json, StringBuilder errorMessage){
    if (json.has(USER)) {
        try {
            this.setUser(json.getString(USER));
        } catch (JSONException e) {
            e.printStackTrace(System.err);
            errorMessage.append("Usuario(FORMATO_INCORRECTO) ");
        }
    } else {
        errorMessage.append("Usuario(REQUERIDO) ");
    }
}
        //lt
public String getLatitud() {
    return latitud;
}

    public void setLatitud(String latitud) {
        this.latitud = latitud;
    }
/**
 * The coordinate is kept as raw text and never parsed as a number, so any string passes as long as
 * the key is present.
 */
private void setLatitud(JSONObject json, StringBuilder errorMessage){
    if (json.has(LATITUD)) {
        try {
            this.setLatitud(json.getString(LATITUD));
        } catch (JSONException e) {
            e.printStackTrace(System.err);
            errorMessage.append("Latitud(FORMATO_INCORRECTO) ");
        }
    } else {
        errorMessage.append("Latitud(REQUERIDO) ");
    }
}
        //Lg
public String getLongitud() {
	return longitud;
}

    public void setLongitud(String longitud) {
        this.longitud = longitud;
    }
/**
 * Like the latitude reader: lg is required and stored as raw text.
 */
private void setLongitud(JSONObject json, StringBuilder errorMessage){
    if (json.has(LONGITUD)) {
        try {
            this.setLongitud(json.getString(LONGITUD));
        } catch (JSONException e) {
            e.printStackTrace(System.err);
            errorMessage.append("Longitud(FORMATO_INCORRECTO) ");
        }
    } else {
        errorMessage.append("Longitud(REQUERIDO) ");
    }
}        //rrc
public String getRetrievalReferenceCode() {
    return retrievalReferenceCode;
}

    public void setRetrievalReferenceCode(String retrievalReferenceCode) {
        this.retrievalReferenceCode = retrievalReferenceCode;
    }
/**
 * rrc is required and stored as given. Its note is labelled RRC.
 */
private void setRetrievalReferenceCode(JSONObject json, StringBuilder errorMessage){
    if (json.has(RETRIEVAL_REFERENCE_CODE)) {
        try {
            this.setRetrievalReferenceCode(json.getString(RETRIEVAL_REFERENCE_CODE));
        } catch (JSONException e) {
            e.printStackTrace(System.err);
            errorMessage.append("RRC(FORMATO_INCORRECTO) ");
        }
    } else {
        errorMessage.append("RRC(REQUERIDO) ");
    }
}            //cc
public String getCurrencyCode() {
    return currencyCode;
}

    public void setCurrencyCode(String currencyCode) {
        this.currencyCode = currencyCode;
    }
/**
 * The local aliases only rename the parameters. The logic matches the other required readers: cc
 * must be present, and a getString failure records Moneda(FORMATO_INCORRECTO).
 */
private void setCurrencyCode(JSONObject json, StringBuilder errorMessage){
        JSONObject jsonObject = json;
        StringBuilder sbError = errorMessage;
        if (jsonObject.has(CURRENCY_CODE)) {
            try {
                this.setCurrencyCode(jsonObject.getString(CURRENCY_CODE));
            } catch (JSONException e) {
                e.printStackTrace(System.err);
                sbError.append("Moneda(FORMATO_INCORRECTO) ");
            }
        } else {
            sbError.append("Moneda(REQUERIDO) ");
        }
}            //pid
public int getPlanID() {
    return planID;
}

    public void setPlanID(int planID) {
        this.planID = planID;
    }
/**
 * pid, qpy and gnu are optional integers. When a key is absent, the field keeps its current value,
 * which is 0 on a fresh instance. A value that getInt cannot read adds a format note.
 */
private void setPlanID(JSONObject json, StringBuilder errorMessage){
    JSONObject jsonObject = json;
    StringBuilder sbError = errorMessage;
    if (jsonObject.has(PLAN_ID)) {
        try {
            this.setPlanID(jsonObject.getInt(PLAN_ID));
        } catch (JSONException e) {
            e.printStackTrace(System.err);
            sbError.append("PlanID(FORMATO_INCORRECTO) ");
        }
    }
}            //numpagos
public int getQuantityPay() {
    return quantityPay;
}

    public void setQuantityPay(int quantityPay) {
        this.quantityPay = quantityPay;
    }
/**
 * An absent qpy records nothing. toJSON still writes the field's current value under qpy.
 */
private void setQuantityPay(JSONObject json, StringBuilder errorMessage){
        if (json.has(QTY_PAY)) {
            try {
                this.setQuantityPay(json.getInt(QTY_PAY));
            } catch (JSONException e) {
                e.printStackTrace(System.err);
                errorMessage.append("Numero de Pagos(FORMATO_INCORRECTO) ");
            }
        }
}            //gnu
public int getGraceNumber() {
    return graceNumber;
}

    public void setGraceNumber(int graceNumber) {
        this.graceNumber = graceNumber;
    }
private void setGraceNumber(JSONObject json, StringBuilder errorMessage){
    JSONObject jsonObject = json;
    StringBuilder sbError = errorMessage;
    if (jsonObject.has(GRACE_NUMBER)) {
        try {
            this.setGraceNumber(jsonObject.getInt(GRACE_NUMBER));
        } catch (JSONException e) {
            e.printStackTrace(System.err);
            sbError.append("Periodo de Gracia(FORMATO_INCORRECTO) ");
        }
    }
}            //liq
public String getLiquidation() {
    return liquidation;
}

    public void setLiquidation(String liquidation) {
        this.liquidation = liquidation;
    }
/**
 * liq, cvc, ref1, ref2, tlv, msr1 to msr3, cn and expdate are optional strings, all read the same
 * way. Each is stored exactly as given, with a note only when getString fails.
 */
private void setLiquidation(JSONObject json, StringBuilder errorMessage){
        if (json.has(LIQUIDATION)) {
            try {
                this.setLiquidation(json.getString(LIQUIDATION));
            } catch (JSONException e) {
                e.printStackTrace(System.err);
                errorMessage.append("Liquidacion(FORMATO_INCORRECTO) ");
            }
        }
}            //cvc
public String getCvc() {
    return cvc;
}

    public void setCvc(String cvc) {
        this.cvc = cvc;
    }
private void setCvc(JSONObject json, StringBuilder errorMessage){
    if (json.has(CVC)) {
        try {
            this.setCvc(json.getString(CVC));
        } catch (JSONException e) {
            e.printStackTrace(System.err);
            errorMessage.append("Cvc(FORMATO_INCORRECTO) ");
        }
    }
}            //ref1
public String getReference1() {
    return reference1;
}

    public void setReference1(String reference1) {
        this.reference1 = reference1;
    }
private void setReference1(JSONObject json, StringBuilder errorMessage){
    if (json.has(REFERENCE_ONE)) {
        try {
            this.setReference1(json.getString(REFERENCE_ONE));
        } catch (JSONException e) {
            e.printStackTrace(System.err);
            errorMessage.append("Referencia1(FORMATO_INCORRECTO) ");
        }
    }
}            //ref2
public String getReference2() {
    return reference2;
}

    public void setReference2(String reference2) {
        this.reference2 = reference2;
    }
private void setReference2(JSONObject json, StringBuilder errorMessage){
    if (json.has(REFERENCE_TWO)) {
        try {
            this.setReference2(json.getString(REFERENCE_TWO));
        } catch (JSONException e) {
            e.printStackTrace(System.err);
            errorMessage.append("Referencia2(FORMATO_INCORRECTO) ");
        }
    }
}            //tlv
public String getEmvTags() {
    return emvTags;
}

    public void setEmvTags(String emvTags) {
        this.emvTags = emvTags;
    }
/**
 * The tlv value is kept as one opaque string. No tag structure is parsed here.
 */
private void setEmvTags(JSONObject json, StringBuilder errorMessage){
    JSONObject jsonObject = json;
    StringBuilder sbError = errorMessage;
    if (jsonObject.has(EMV_TAGS)) {
        try {
            this.setEmvTags(jsonObject.getString(EMV_TAGS));
        } catch (JSONException e) {
            e.printStackTrace(System.err);
            sbError.append("Tags EMV(FORMATO_INCORRECTO) ");
        }
    }
}            //msr1
public String getMsr1() {
    return msr1;
}

    public void setMsr1(String msr1) {
        this.msr1 = msr1;
    }
private void setMsr1(JSONObject json, StringBuilder errorMessage){
    if (json.has(MSR1)) {
        try {
            this.setMsr1(json.getString(MSR1));
        } catch (JSONException e) {
            e.printStackTrace(System.err);
            errorMessage.append("MSR1(FORMATO_INCORRECTO) ");
        }
    }
}            //msr2
public String getMsr2() {
    return msr2;
}

    public void setMsr2(String msr2) {
        this.msr2 = msr2;
    }
private void setMsr2(JSONObject json, StringBuilder errorMessage){
    if (json.has(MSR2)) {
        try {
            this.setMsr2(json.getString(MSR2));
        } catch (JSONException e) {
            e.printStackTrace(System.err);
            errorMessage.append("MSR2(FORMATO_INCORRECTO) ");
        }
    }
}            //msr3
public String getMsr3() {
    return msr3;
}

    public void setMsr3(String msr3) {
        this.msr3 = msr3;
    }
private void setMsr3(JSONObject json, StringBuilder errorMessage){
    if (json.has(MSR3)) {
        try {
            this.setMsr3(json.getString(MSR3));
        } catch (JSONException e) {
            e.printStackTrace(System.err);
            errorMessage.append("MSR3(FORMATO_INCORRECTO) ");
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
 * cn is optional and stored as given. No length or digit check is made.
 */
private void setCardNumber(JSONObject json, StringBuilder errorMessage){
    JSONObject jsonObject = json;
    StringBuilder sbError = errorMessage;
    if (jsonObject.has(CARD_NUMBER)) {
        try {
            this.setCardNumber(jsonObject.getString(CARD_NUMBER));
        } catch (JSONException e) {
            e.printStackTrace(System.err);
            sbError.append("CARD_NUMBER (FORMATO_INCORRECTO) ");
        }
    }
}
public String getExpirationDate() {
    return expirationDate;
}

    public void setExpirationDate(String expirationDate) {
        this.expirationDate = expirationDate;
    }
/**
 * The expiration value is stored as raw text. No date parsing or range check is made.
 */
private void setExpirationDate(JSONObject json, StringBuilder errorMessage){
    if (json.has(EXPIRATION_DATE)) {
        try {
            this.setExpirationDate(json.getString(EXPIRATION_DATE));
        } catch (JSONException e) {
            e.printStackTrace(System.err);
            errorMessage.append("EXPIRATION_DATE (FORMATO_INCORRECTO) ");
        }
    }
}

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
 * bprc is required on input by fromJSON and is written by toJSON.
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
	 * Stored as text. fromJSON does not check that the day value is numeric or within any range.
	 */
	public String getDayRecurringCharge() {
		return dayRecurringCharge;
	}

	public void setDayRecurringCharge(String dayRecurringCharge) {
		this.dayRecurringCharge = dayRecurringCharge;
	}

	/**
	 * Stored as text, the same as the day value. An absent pmrc becomes an empty string after
	 * fromJSON.
	 */
	public String getPeriodMonthRecurringCharge() {
		return periodMonthRecurringCharge;
	}

	public void setPeriodMonthRecurringCharge(String periodMonthRecurringCharge) {
		this.periodMonthRecurringCharge = periodMonthRecurringCharge;
	}
}
