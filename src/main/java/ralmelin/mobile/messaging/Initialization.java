/*
 * Carries the fields of an initialization request and validates them as they are read from JSON.
 * Setters for plan id, pay count, grace count and currency code reject out-of-range values by
 * throwing. fromJSON collects missing or negative required fields into one message. Any
 * RuntimeException raised while reading clears tokens, amount, reference code and user before
 * being rethrown, while plan id, currency code, pay count and grace count keep whatever was set
 * before the failure. Malformed JSON becomes an IllegalArgumentException instead.
 */
package ralmelin.mobile.messaging;

import org.json.me.JSONException;
import org.json.me.JSONObject;

public class Initialization extends ApprovableMessage implements JSONAble {

	// Fields provided 
	private String tokens;
	/**
	 * Defaults to 0 until a non-negative amount is read.
	 */
	private Double amount = 0d;
	private String retrievalReferenceCode;
	private String user;
	/**
	 * Default used when a message has no "cc".
	 */
	private String currencyCode = "0484";
	private int planID;
	/**
	 * Defaults to 1, which setQtyPay's lower bound also requires.
	 */
	private int qtyPay = 1;
	/**
	 * Stays 0 until set, although setGraceNumbers itself accepts only values of 1 or more.
	 */
	private int graceNumbers;
	
	
	private final String TOKENS = "tk";
	private final String AMOUNT = "am";
	private final String RETRIEVAL_REFERENCE_CODE = "rrc";
	private final String USER = "us";
	private final String CURRENCY_CODE = "cc";
	private final String PLAN_ID = "pid";
	private final String QTY_PAY = "qpy";
	private final String GRACE_NUMBERS = "gnu";
	
	public String getUser() {
		return user;
	}

	public void setUser(String user) {
		this.user = user;
	}

	public String getRetrievalReferenceCode() {
		return retrievalReferenceCode;
	}

	public void setRetrievalReferenceCode(String retrievalReferenceCode) {
		this.retrievalReferenceCode = retrievalReferenceCode;
	}

	public String getTokens() {
		return tokens;
	}

	public void setTokens(String tokens) {
		this.tokens = tokens;
	}	

	public Double getAmount() {
		return amount;
	}

	public void setAmount(Double amount) {
		this.amount = amount;
	}

	public String toJSON() {
		JSONObject jsonParser = new JSONObject();
		try{
			// All eight fields are written, including defaults and nulls as they stand.
			jsonParser.put(this.TOKENS, this.getTokens());
			jsonParser.put(this.AMOUNT, this.getAmount());
			jsonParser.put(this.RETRIEVAL_REFERENCE_CODE, this.getRetrievalReferenceCode());
			jsonParser.put(this.USER, this.getUser());
			jsonParser.put(this.CURRENCY_CODE, this.getCurrencyCode());
			jsonParser.put(this.PLAN_ID, this.getPlanID());
			jsonParser.put(this.QTY_PAY, this.getQtyPay());
			jsonParser.put(this.GRACE_NUMBERS, this.getGraceNumbers());
		}catch(Exception e){
			System.out.println("Initialization.toJson(Error) : " + e.getMessage());
			throw new RuntimeException("Message couldn't be builded");
		}
		return jsonParser.toString();
	}

	public void fromJSON(String msg) {
		try{
			JSONObject jsonParser = new JSONObject(msg);
				String errorFields = "";
				if (jsonParser.has(this.PLAN_ID)){
					// Read first, so an invalid plan id throws before any other field is read, and
					// the catch below then clears the string fields and amount.
					this.setPlanID((int)jsonParser.getInt(this.PLAN_ID));
				
				}
				
				if (jsonParser.has(this.TOKENS)){
					this.setTokens(jsonParser.getString(this.TOKENS));
				}else{
					// Absent keys clear tokens and reference code, while absent plan, currency,
					// pay count and grace keys keep the current values.
					this.setTokens(null);
				}
				
				if (jsonParser.has(this.RETRIEVAL_REFERENCE_CODE)){
					this.setRetrievalReferenceCode(jsonParser.getString(this.RETRIEVAL_REFERENCE_CODE));
				}else{
					this.setRetrievalReferenceCode(null);
				}
				
				if (jsonParser.has(this.CURRENCY_CODE)){
					this.setCurrencyCode(jsonParser.getString(this.CURRENCY_CODE));
				}
				
				if (jsonParser.has(this.QTY_PAY)){
					this.setQtyPay(jsonParser.getInt(this.QTY_PAY));
				}
				
				if (jsonParser.has(this.GRACE_NUMBERS)){
					int gNumbers = jsonParser.getInt(this.GRACE_NUMBERS);
					// A zero is skipped and the previous value kept. A negative value reaches the
					// setter and throws.
					if (gNumbers != 0)
						this.setGraceNumbers(gNumbers);
				}
				
				if (jsonParser.has(this.AMOUNT)){
					// The value is read as text and parsed, so text that is not a number throws
					// NumberFormatException, which is handled by the RuntimeException clause
					// below.
					Double dAmount = Double.parseDouble(jsonParser.getString(this.AMOUNT));
					// Zero is accepted, and a negative amount is recorded as an error rather than
					// stored. For example, -5 with no "us" ends in "amount(Negative=true) user
					// is(are) required field(s).".
					if (dAmount >= 0)
						this.setAmount(dAmount);
					else
						errorFields += "" + "amount(Negative=true) ";
				}				
				
				if (jsonParser.has(this.USER))
					this.setUser(jsonParser.getString(this.USER));
				else
					errorFields += "user ";
		
				// Errors are thrown only after all fields are read, so several problems are
				// reported in one message.
				if (errorFields.length() > 0)
					throw new RuntimeException(errorFields + "is(are) required field(s).");
				
		}catch(JSONException e){
			System.out.println("PurchaseMessage.fromJson (error) : " + e.getMessage());
			throw new IllegalArgumentException("Formato de Mensaje Incorrecto");
		}catch(RuntimeException e){
			// Resets only these four fields, and the new exception keeps only the message text.
			this.tokens = null;
			this.amount = 0d;
			this.retrievalReferenceCode = null;
			this.user = null;
			throw new RuntimeException(e.getMessage());
		}
	}	
	
	public String toString(){
		return "" + this.getAmount() + "-" + this.getTokens() + "-" + this.getRetrievalReferenceCode() + "-" + this.getUser() + "-"
				+ this.getPlanID() + "-" + this.getQtyPay() + "-" + this.getGraceNumbers() + "-" + this.getCurrencyCode() + "-" ;
	}

	public String getCurrencyCode() {
		return currencyCode;
	}

	public void setCurrencyCode(String currencyCode) {
		// Accepted only when isInteger accepts the text. Otherwise it throws, and inside fromJSON
		// that leads to the reset below.
		if (this.isInteger(currencyCode))
			this.currencyCode = currencyCode;
		else
			throw new RuntimeException("CurrencyCode (cc) debe ser numérico. Valor Recibido : " + currencyCode);
	}

	public int getPlanID() {
		return planID;
	}

	public void setPlanID(int planID) {
		// Only 0 and 1 are valid, and any other value throws.
		switch(planID){
		case 0: case 1:
			this.planID = planID; return;
		default: throw new IllegalArgumentException("planID no válido. Valor recibido : " + planID);
		}
		
	}

	public int getQtyPay() {
		return qtyPay;
	}

	public void setQtyPay(int qtyPay) {
		// Values below 1 are rejected, so the default of 1 is the smallest allowed.
		if(qtyPay < 1)
			throw new IllegalArgumentException("QtyPay, Valor No Válido. Debe ser mayor a cero. Valor recibido : " + qtyPay);
		
		this.qtyPay = qtyPay;
	}

	/**
	 * Fixed value, independent of the object's state.
	 */
	public int getPOSEntryMode() {
		return 9;
	}
	
	public String getTracingNumber(){
		return "1";
	}

	public int getGraceNumbers() {
		return graceNumbers;
	}

	public void setGraceNumbers(int graceNumbers) {
		// Values below 1 are rejected. fromJSON filters out 0 before calling this.
		if(graceNumbers < 1)
			throw new IllegalArgumentException("GraceNumbers, Valor No Válido. Debe ser mayor a cero. Valor recibido : " + graceNumbers);
		
		this.graceNumbers = graceNumbers;
	}
}
