/*
 * Holds one authorization record and converts it to and from a compact JSON object keyed by the
 * short codes declared below. toJSON writes every field, with the two authorization amounts as
 * strings and the timestamp as epoch milliseconds, plus a digits-only date taken from the stored
 * formatted date or, failing that, from the timestamp. fromJSON reads the same keys back; it fills
 * defaults for some missing keys and leaves others untouched. AuthDetailList depends on fromJSON
 * always leaving a non-null timestamp, because it uses that time as a sort key.
 */
package ralmelin.mobile.messaging;

import java.sql.Timestamp;
import java.text.SimpleDateFormat;

import org.json.me.JSONObject;

//Clase para crecion de una autorizacion   
public class AuthDetail
   extends Message implements JSONAble
{
	
	/**
	 * Short keys used in the JSON object, and toJSON and fromJSON must use the same ones. fdt
	 * carries the formatted date as stored, while dtf carries a digits-only form of it.
	 */
	private final String CARD_NUMBER              = "cn";	
	private final String AUTHORIZATION_NUMBER     = "an";
	private final String AUTHORIZATION_AMOUNT     = "aa";
	private final String STATUS_DESCRIPTION       = "sd";
	private final String DATE_TRANSACTION         = "dt";
	private final String DATE_TRANSACTION_FORMATTED = "dtf";
	private final String FORMATTED_DATE_TRANSACTION = "fdt";
	private final String REFERENCES                 = "ref";
	private final String TYPE                       = "tp";
	private final String AUTHORIZATION_RRCEXT       = "ext";
	private final String IS_SIGNED                  = "iss";
	private final String PRINTING_INFO                  = "pin";
	private final String ADD_AMNT                  = "addA";
	private final String AUTHORIZATION_AMOUNT_AVAILABLE  = "ama";
	private final String MESERO                  = "mes";
	private final String FIELD_1                  = "f1";
	private final String FIELD_2                  = "f2";
	private final String FIELD_3                  = "f3";
	private final String NUM_MSI                  = "nmsi";
   
    private String cardNumber;   
    private String authorizationNumber;
    private double authorizationAmount;
    private String statusDescription;
    /**
     * Written as epoch milliseconds under dt. fromJSON replaces a missing value with Timestamp(0),
     * so after fromJSON it is never null.
     */
    private Timestamp dateTransaction;
    /**
     * Sent twice: unchanged under fdt, and under dtf with spaces, colons and hyphens removed. When
     * this is null or empty, dtf is derived from dateTransaction instead.
     */
    private String formattedDateTransaction;
    private String references;
    private String type;
    private String authorizationRRCExt;
    /**
     * Kept as an int and read back with getInt, unlike the string-typed fields around it.
     */
    private int    isSigned;
    private String       printingInfo;
    /**
     * Unlike the two authorization amounts, which travel as strings, this one is put as a Double,
     * and fromJSON parses it with Double.valueOf.
     */
    private double addAmount;
    private String mesero;
    private double authorizationAmountAvailable;
    private String field1;
    private String field2;
    private String field3;
    private String numMSI;
    
	public String getPrintingInfo() {
		return printingInfo;
	}

	public void setPrintingInfo(String printingInfo) {
		this.printingInfo = printingInfo;
	}

	public int getIsSigned() {
		return isSigned;
	}

	public void setIsSigned(int isSigned) {
		this.isSigned = isSigned;
	}

	public String getAuthorizationRRCExt() {
		return authorizationRRCExt;
	}

	public void setAuthorizationRRCExt(String authorizationRRCExt) {
		this.authorizationRRCExt = authorizationRRCExt;
	}

	public String getReferences() {
		return references;
	}

	public void setReferences(String references) {
		this.references = references;
	}

	public String getType() {
		return type;
	}

	public void setType(String type) {
		this.type = type;
	}

	public String getFormattedDateTransaction() {
		return formattedDateTransaction;
	}

	public void setFormattedDateTransaction(String formattedDateTransaction) {
		this.formattedDateTransaction = formattedDateTransaction;
	}

	public String getCardNumber() {
		return cardNumber;
	}

	public void setCardNumber(String cardNumber) {
		this.cardNumber = cardNumber;
	}

	public String getAuthorizationNumber() {
		return authorizationNumber;
	}

	public void setAuthorizationNumber(String authorizationNumber) {
		this.authorizationNumber = authorizationNumber;
	}

	public double getAuthorizationAmount() {
		return authorizationAmount;
	}

	public void setAuthorizationAmount(double authorizationAmount) {
		this.authorizationAmount = authorizationAmount;
	}

	public String getStatusDescription() {
		return statusDescription;
	}

	public void setStatusDescription(String statusDescription) {
		this.statusDescription = statusDescription;
	}

	public Timestamp getDateTransaction() {
		return dateTransaction;
	}

	public void setDateTransaction(Timestamp dateTransaction) {
		this.dateTransaction = dateTransaction;
	}
	
	public double getAddAmount() {
		return addAmount;
	}

	public void setAddAmount(double addAmount) {
		this.addAmount = addAmount;
	}

	public String getMesero() {
		return mesero;
	}

	public void setMesero(String mesero) {
		this.mesero = mesero;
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
	
	public double getAuthorizationAmountAvailable() {
		return authorizationAmountAvailable;
	}

	public void setAuthorizationAmountAvailable(double authorizationAmountAvailable) {
		this.authorizationAmountAvailable = authorizationAmountAvailable;
	}
	
	public AuthDetail() {} 
	
   /**
    * Builds the JSON object field by field. Any exception from put is printed, and the object
    * built so far is still returned, so a caller gets no signal that the result is partial.
    */
   public String toJSON()
   { 	   
      JSONObject jobj = new JSONObject();

		try
		{
			jobj.put(CARD_NUMBER, this.getCardNumber());
			jobj.put(AUTHORIZATION_NUMBER,      this.getAuthorizationNumber());
			// Amounts are sent as strings, so 150.5 becomes "150.5", which fromJSON turns back
			// into a number with Double.parseDouble.
			jobj.put(AUTHORIZATION_AMOUNT,      String.valueOf(this.getAuthorizationAmount()));
			jobj.put(AUTHORIZATION_AMOUNT_AVAILABLE,      String.valueOf(this.getAuthorizationAmountAvailable()));
			if(this.getDateTransaction() != null) {
				jobj.put(DATE_TRANSACTION,          this.getDateTransaction().getTime());
			}			
			// An empty string counts as absent here, so dtf falls back to the timestamp written as
			// year, month, day, hour, minute and second digits.
			if(this.getFormattedDateTransaction()== null || this.getFormattedDateTransaction().length() == 0){
				SimpleDateFormat df = new SimpleDateFormat();
				df.applyPattern("yyyyMMddHHmmss");
				// This needs a non-null dateTransaction. Without one the key is left out.
				if(this.getDateTransaction() != null) {
					jobj.put(DATE_TRANSACTION_FORMATTED, df.format(this.getDateTransaction())); 
				}
			}else{
				// Stripping the separators turns a value such as "1-2 3:4" into "1234"; all other
				// characters pass through unchanged.
				jobj.put(DATE_TRANSACTION_FORMATTED, this.getFormattedDateTransaction().replaceAll(" ", "").replaceAll(":", "").replaceAll("-", ""));
			}			
			jobj.put(STATUS_DESCRIPTION,        this.getStatusDescription());
			jobj.put(FORMATTED_DATE_TRANSACTION, this.getFormattedDateTransaction());
			jobj.put(TYPE, this.getType());
			jobj.put(REFERENCES, this.getReferences());
			jobj.put(AUTHORIZATION_RRCEXT, this.getAuthorizationRRCExt());
			jobj.put(IS_SIGNED, this.getIsSigned());
			jobj.put(PRINTING_INFO, this.getPrintingInfo());
			jobj.put(ADD_AMNT, Double.valueOf(this.getAddAmount()));
			jobj.put(MESERO, this.getMesero());
			jobj.put(FIELD_1, this.getField1());
			jobj.put(FIELD_2, this.getField2());
			jobj.put(FIELD_3, this.getField3());
			jobj.put(NUM_MSI, this.getNumMSI());

		}
		catch (Exception e)
		{
			System.out.println(e.getMessage());
		}

      return jobj.toString();
   }   
   
   /**
    * For missing keys, cn, an, fdt and nmsi become null, the two amounts 0, sd and ext "NOT SET",
    * and dt a Timestamp of 0. When absent, iss, pin, tp, addA, mes and f1 to f3 keep their current
    * values. Any failure is rethrown as IllegalArgumentException carrying only the message.
    */
   public void fromJSON(String jsonString)
   {
	   try {

		   // Printed on every call, including the one AuthDetailList makes for each element it
		   // parses.
		   System.out.println("JSON recibido");

		   JSONObject jobj = new JSONObject(jsonString);

		   this.setCardNumber(jobj.has(CARD_NUMBER) ? jobj.getString(CARD_NUMBER): null);

		   this.setAuthorizationNumber(jobj.has(AUTHORIZATION_NUMBER) ? jobj.getString(AUTHORIZATION_NUMBER):null);
		   // A missing amount parses "0" and gives 0.0. A present but non-numeric one throws
		   // NumberFormatException, which the catch below converts.
		   this.setAuthorizationAmount(Double.parseDouble(jobj.has(AUTHORIZATION_AMOUNT) ? jobj.getString(AUTHORIZATION_AMOUNT):"0"));
		   this.setAuthorizationAmountAvailable(Double.parseDouble(jobj.has(AUTHORIZATION_AMOUNT_AVAILABLE) ? jobj.getString(AUTHORIZATION_AMOUNT_AVAILABLE):"0"));
		   // With dt absent this becomes Timestamp(0), the epoch, so the date is non-null once
		   // this line runs.
		   this.setDateTransaction(new Timestamp (jobj.has(DATE_TRANSACTION) ? jobj.getLong(DATE_TRANSACTION):0));
		   this.setStatusDescription(jobj.has(STATUS_DESCRIPTION) ? jobj.getString(STATUS_DESCRIPTION): "NOT SET");
		   // A missing fdt stays null, so a later toJSON builds dtf from the timestamp.
		   this.setFormattedDateTransaction(jobj.has(FORMATTED_DATE_TRANSACTION) ? jobj.getString(FORMATTED_DATE_TRANSACTION): null);
		   this.setAuthorizationRRCExt(jobj.has(AUTHORIZATION_RRCEXT) ? jobj.getString(AUTHORIZATION_RRCEXT): "NOT SET");
		   this.setNumMSI(jobj.has(NUM_MSI) ? jobj.getString(NUM_MSI): null);
		   
		   // From here on, each key is applied only when present. When one instance parses several
		   // messages, these fields can therefore carry values over from an earlier message.
		   if(jobj.has(IS_SIGNED))
			   this.setIsSigned(jobj.getInt(IS_SIGNED));
		   
		   if(jobj.has(PRINTING_INFO))
			   this.setPrintingInfo(jobj.getString(PRINTING_INFO));

		   if(jobj.has(TYPE))
			   this.setType(jobj.getString(TYPE));
		   
		   if (jobj.has(ADD_AMNT))
			   this.setAddAmount( Double.valueOf( jobj.getString(ADD_AMNT) ) );
		   
		   if (jobj.has(MESERO))
			   this.setMesero( jobj.getString(MESERO) );
		   
		   if (jobj.has(FIELD_1))
			   this.setField1( jobj.getString(FIELD_1) );

		   if (jobj.has(FIELD_2))
			   this.setField2( jobj.getString(FIELD_2) );

		   if (jobj.has(FIELD_3))
			   this.setField3( jobj.getString(FIELD_3) );


		   
		}
	   catch(Exception e)
	   {
		throw new IllegalArgumentException(e.getMessage());
	   }
   } 

   public String toString()
   {
     // Joins the fields with "-" and ends with a trailing "-". Null fields print as "null", and
     // the timestamp uses Timestamp.toString.
     return    this.getCardNumber()
     +"-"+ this.getAuthorizationNumber()
     +"-"+ this.getAuthorizationAmount()
     +"-"+ this.getAuthorizationAmountAvailable()
     +"-"+ this.getDateTransaction()
     +"-"+ this.getFormattedDateTransaction()
     +"-"+ this.getStatusDescription()
     +"-"+ this.getNumMSI()
     + "-";
   } 
   
   
/**
 * numMSI travels under nmsi and is written and read as a string; a missing key sets it to null.
 */
public String getNumMSI() {
	return numMSI;
}

public void setNumMSI(String numMSI) {
	this.numMSI = numMSI;
}

}
