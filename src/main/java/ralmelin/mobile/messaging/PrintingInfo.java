/*
 * Holds 31 string fields, such as amount, card number, date and hour, authorization and reference
 * numbers, titles, tokens and merchant and terminal identifiers, and converts them to and from a
 * JSON text. toJSON writes every field under a short key taken from the constants. fromJSON parses
 * the text and assigns each field it reads, using "" for any absent key; no field is required.
 * Keys are defined once as constants, so both directions stay in step when one changes. The three
 * merchant and terminal identifiers are written by toJSON but not read by fromJSON.
 */
package ralmelin.mobile.messaging;

import org.json.me.JSONException;
import org.json.me.JSONObject;

public class PrintingInfo extends Message implements JSONAble {
    /**
     * Short JSON keys used by both toJSON and fromJSON; they are the names on the wire, so
     * renaming one breaks exchange with texts built under the old key. Every key here is distinct,
     * so no two fields overwrite each other in the JSON object.
     */
    private final String  AMOUNT = "am";
    private final String ARQC = "arqc";
    private final String AUTHORIZATION_NUMBER = "an";
    private final String BAT_NUMBER_INTERNAL = "bat";
    private final String CARD_NUMBER = "cn";                              
    private final String CURRENCY_CODE = "cc";										  
    private final String DATE_TRANSACTION = "dt";                          
    private final String EXTERNAL_TRACE = "etc";	                          
    private final String FEE_AMOUNT = "fam";                                       
    private final String HOUR_TRANSACTION = "ht";							    
    private final String NAME = "nm";  											   
    private final String OPERATION = "ope";										
    private final String POS_ENTRY_MODE = "pem";								
    private final String PRODUCT_NAME = "pnm";									   
    private final String PRODUCT_TYPE = "pt";										
    private final String RE_AUTHORIZATIONS = "rea";							
    private final String TICKET_NUMBER = "tn";									
    private final String TITLE = "tit";	
    private final String TITLE1 = "ti1";
    private final String TRACING_NUMBER = "ns";									
    private final String USER = "us"; 
    private final String INITIALIZATION = "ini";
    /**
     * "tex" and "em" are the same keys MobileResponse uses for its tex and email fields.
     */
    private final String TOKEN_EX = "tex";
    private final String TOKEN_ER = "ter";
    private final String FAILED_ENCRYPTED_COUNTER = "fec";
    private final String EXTERNAL_MERCHANT_ID = "emi";
    private final String EXTERNAL_TERMINAL_ID = "eti";
    private final String INTERNAL_MERCHANT_ID = "imi";
    private final String RETRIEVAL_REFERENCE_CODE = "rrc";
    private final String ISSUER_NAME = "issn";
    private final String E_MAIL = "em";
    //ADDITIONAL TERMINAL DATA BEGIN
    private String externalMerchantID;                                                 
    private String externalTerminalID;   	    
    private String internalMerchantID;
    //ADDITIONAL TERMINAL DATA FINISH    
    private String amount;
    private String arqc;
    private String authorizationNumber;
    private String batNumberInternal;
    private String cardNumber;
    private String currencyCode;
    private String dateTransaction;
    private String externalTrace;	                                                    
    private String feeAmount;
    private String hourTransaction;
    private String name;												    
    private String operation;
    private String posEntryMode;								
    private String productName;									
    private String productType;
    private String reAuthorizations;							    
    private String tickectNumber;								
    private String title;
    private String title1;			  									
    private String tracingNumber;									
    private String user; 
    private String initialization;
    private String tokenEx;
    private String tokenEr;
    private String failedEncryptedCounter;
    private String retrievalReferenceCode;
    private String issuerName;
    private String email;
    

	/**
	 * Written by toJSON under "em"; fromJSON sets "" when that key is absent.
	 */
	public String getEmail() {
        return email;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public String getIssuerName() {
        return issuerName;
    }

    public void setIssuerName(String issuerName) {
        this.issuerName = issuerName;
    }

    public String getRetrievalReferenceCode() {
        return retrievalReferenceCode;
    }

    public void setRetrievalReferenceCode(String retrievalReferenceCode) {
        this.retrievalReferenceCode = retrievalReferenceCode;
    }

    public String getFailedEncryptedCounter() {
        return failedEncryptedCounter;
    }

    public void setFailedEncryptedCounter(String failedEncryptedCounter) {
        this.failedEncryptedCounter = failedEncryptedCounter;
    }

    public String getTokenEr() {
        return tokenEr;
    }

    public void setTokenEr(String tokenEr) {
        this.tokenEr = tokenEr;
    }

    public String getTokenEx() {
        return tokenEx;
    }

    public void setTokenEx(String tokenEx) {
        this.tokenEx = tokenEx;
    }

    public String getInitialization() {
        return initialization;
    }

    public void setInitialization(String initialization) {
        this.initialization = initialization;
    }

    /**
     * Leaves every field null. fromJSON later replaces all but the three identifier fields with
     * either the received string or "".
     */
    public PrintingInfo() {
         super();
    }

    /**
     * Amount is kept as text exactly as set or received, with no numeric conversion, so any
     * formatting is up to the caller.
     */
    public String getAmount() {
        return amount;
    }

    public void setAmount(String amount) {
        this.amount = amount;
    }

    public String getArqc() {
        return arqc;
    }

    public void setArqc(String arqc) {
        this.arqc = arqc;
    }

    public String getAuthorizationNumber() {
        return authorizationNumber;
    }

    public void setAuthorizationNumber(String authorizationNumber) {
        this.authorizationNumber = authorizationNumber;
    }

    public String getBatNumberInternal() {
        return batNumberInternal;
    }

    public void setBatNumberInternal(String batNumberInternal) {
        this.batNumberInternal = batNumberInternal;
    }

    public String getCardNumber() {
        return cardNumber;
    }

    public void setCardNumber(String cardNumber) {
        this.cardNumber = cardNumber;
    }

    public String getCurrencyCode() {
        return currencyCode;
    }

    public void setCurrencyCode(String currencyCode) {
        this.currencyCode = currencyCode;
    }

    public String getDateTransaction() {
        return dateTransaction;
    }

    public void setDateTransaction(String dateTransaction) {
        this.dateTransaction = dateTransaction;
    }

    public String getExternalTrace() {
        return externalTrace;
    }

    public void setExternalTrace(String externalTrace) {
        this.externalTrace = externalTrace;
    }

    public String getFeeAmount() {
        return feeAmount;
    }

    public void setFeeAmount(String feeAmount) {
        this.feeAmount = feeAmount;
    }

    public String getHourTransaction() {
        return hourTransaction;
    }

    public void setHourTransaction(String hourTransaction) {
        this.hourTransaction = hourTransaction;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getOperation() {
        return operation;
    }

    public void setOperation(String operation) {
        this.operation = operation;
    }

    public String getPosEntryMode() {
        return posEntryMode;
    }

    public void setPosEntryMode(String posEntryMode) {
        this.posEntryMode = posEntryMode;
    }

    public String getProductName() {
        return productName;
    }

    public void setProductName(String productName) {
        this.productName = productName;
    }

    public String getProductType() {
        return productType;
    }

    public void setProductType(String productType) {
        this.productType = productType;
    }

    public String getReAuthorizations() {
        return reAuthorizations;
    }

    public void setReAuthorizations(String reAuthorizations) {
        this.reAuthorizations = reAuthorizations;
    }

    public String getTickectNumber() {
        return tickectNumber;
    }

    public void setTickectNumber(String tickectNumber) {
        this.tickectNumber = tickectNumber;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }
    
    public String getTitle1() {
        return title1;
    }

   public void setTitle1(String title1) {
        this.title1 = title1;
    }

    public String getTracingNumber() {
        return tracingNumber;
    }

    public void setTracingNumber(String tracingNumber) {
        this.tracingNumber = tracingNumber;
    }

    public String getUser() {
        return user;
    }

    public void setUser(String user) {
        this.user = user;
    }
    
    
    /*------------------------------------------------------------------------------------------
	public String toJSON()													                                              Implementing the JSONAble interface.
	--------------------------------------------------------------------------------------------*/
	public String toJSON() {
	 // Builds the object key by key from the getters. The order of the puts does not fix the order
	 // of keys in the output text, since JSON object members are unordered.
	 JSONObject jSONObject = new JSONObject();
	 
       try {
             jSONObject.put(AMOUNT, getAmount());
    	     jSONObject.put(ARQC, getArqc());
    	     jSONObject.put(AUTHORIZATION_NUMBER, getAuthorizationNumber());
    	     jSONObject.put(BAT_NUMBER_INTERNAL, getBatNumberInternal());
    	     jSONObject.put(CARD_NUMBER, getCardNumber());
    	     jSONObject.put(CURRENCY_CODE, getCurrencyCode());
    	     jSONObject.put(DATE_TRANSACTION, getDateTransaction());
    	     jSONObject.put(EXTERNAL_TRACE, getExternalTrace());
    	     jSONObject.put(FEE_AMOUNT, getFeeAmount());
    	     jSONObject.put(HOUR_TRANSACTION, getHourTransaction());
    	     jSONObject.put(NAME, getName());
    	     jSONObject.put(OPERATION, getOperation());
    	     jSONObject.put(POS_ENTRY_MODE, getPosEntryMode());
    	     jSONObject.put(PRODUCT_NAME, getProductName());
    	     jSONObject.put(PRODUCT_TYPE, getProductType());
    	     jSONObject.put(RE_AUTHORIZATIONS, getReAuthorizations());
    	     jSONObject.put(TICKET_NUMBER, getTickectNumber());
    	     jSONObject.put(TITLE, getTitle());
    	     jSONObject.put(TITLE1, getTitle1());
    	     jSONObject.put(TRACING_NUMBER, getTracingNumber());
    	     jSONObject.put(USER, getUser());
    	     jSONObject.put(INITIALIZATION, getInitialization());
    	     jSONObject.put(TOKEN_EX, getTokenEx());
    	     jSONObject.put(TOKEN_ER, getTokenEr());
    	     jSONObject.put(FAILED_ENCRYPTED_COUNTER, getFailedEncryptedCounter());
    	     // The three identifier fields are written here even though fromJSON does not read
    	     // them back.
    	     jSONObject.put(EXTERNAL_MERCHANT_ID, getExternalMerchantID());
    	     jSONObject.put(EXTERNAL_TERMINAL_ID, getExternalTerminalID());
    	     jSONObject.put(INTERNAL_MERCHANT_ID, getInternalMerchantID());
    	     jSONObject.put(RETRIEVAL_REFERENCE_CODE, getRetrievalReferenceCode());
    	     jSONObject.put(ISSUER_NAME, getIssuerName());
    	     jSONObject.put(E_MAIL, getEmail());
       }
       catch (JSONException je) {
              // A JSONException becomes a RuntimeException with a fixed message; the library's own
              // message only reaches standard output.
              System.out.println("PrintingInfo.toJson(Error) : " + je.getMessage());
              throw new RuntimeException("Message couldn't be builded");
       }
	   return jSONObject.toString();
	}

    /*------------------------------------------------------------------------------------------
	public void fromJSON(String message)										                    Implementing the JSONAble interface.
	--------------------------------------------------------------------------------------------*/
	public void fromJSON(String message) {
        try {
            // The whole text is parsed before any setter runs, so malformed JSON fails here and
            // leaves every field untouched.
            JSONObject jSONObject = new JSONObject(message);
    	       // Each key follows the same rule: if present, the field takes its string value; if
    	       // absent, it takes "". For example, {"am":"10.00"} sets amount to "10.00" and every
    	       // other field read here to "".
    	       if (jSONObject.has(AMOUNT))
    	          setAmount(jSONObject.getString(AMOUNT));
    	    	else 
    	          setAmount("");	
    	    	
    	       if (jSONObject.has(ARQC))
    	          setArqc(jSONObject.getString(ARQC));
    	    	else 
    	          setArqc("");
    	    	
    	       if (jSONObject.has(AUTHORIZATION_NUMBER))
    	          setAuthorizationNumber(jSONObject.getString(AUTHORIZATION_NUMBER));
    	    	else 
    	          setAuthorizationNumber("");	 
    	    	
    	       if (jSONObject.has(BAT_NUMBER_INTERNAL))
    	          setBatNumberInternal(jSONObject.getString(BAT_NUMBER_INTERNAL));
    	    	else 
    	          setBatNumberInternal("");	 
    	    	
    	       if (jSONObject.has(CARD_NUMBER))
    	          setCardNumber(jSONObject.getString(CARD_NUMBER));
    	    	else 
    	          setCardNumber("");	 
    	    	
    	       if (jSONObject.has(CURRENCY_CODE))
    	          setCurrencyCode(jSONObject.getString(CURRENCY_CODE));
    	    	else 
    	          setCurrencyCode("");
    	    	
    	       if (jSONObject.has(DATE_TRANSACTION))
    	          setDateTransaction(jSONObject.getString(DATE_TRANSACTION));
    	    	else 
    	          setDateTransaction("");	 
    	    	
    	       if (jSONObject.has(EXTERNAL_TRACE))
    	          setExternalTrace(jSONObject.getString(EXTERNAL_TRACE));
    	    	else 
    	          setExternalTrace("");	 
    	    	
    	       if (jSONObject.has(FEE_AMOUNT))
    	          setFeeAmount(jSONObject.getString(FEE_AMOUNT));
    	    	else 
    	          setFeeAmount("");
    	    	
    	       if (jSONObject.has(HOUR_TRANSACTION))
    	          setHourTransaction(jSONObject.getString(HOUR_TRANSACTION));
    	    	else 
    	          setHourTransaction("");	 
    	    	
    	       if (jSONObject.has(NAME))
    	          setName(jSONObject.getString(NAME));
    	    	else 
    	          setName("");	 
    	    	
    	       if (jSONObject.has(OPERATION))
    	          setOperation(jSONObject.getString(OPERATION));
    	    	else 
    	          setOperation("");
    	       
    	       if (jSONObject.has(POS_ENTRY_MODE))
    	          setPosEntryMode(jSONObject.getString(POS_ENTRY_MODE));
    	    	else 
    	          setPosEntryMode("");	 
    	    	
    	       if (jSONObject.has(PRODUCT_NAME))
    	          setProductName(jSONObject.getString(PRODUCT_NAME));
    	    	else 
    	          setProductName("");	 
    	    	
    	       if (jSONObject.has(PRODUCT_TYPE))
    	          setProductType(jSONObject.getString(PRODUCT_TYPE));
    	    	else 
    	          setProductType("");
    	    	
    	       if (jSONObject.has(RE_AUTHORIZATIONS))
    	          setReAuthorizations(jSONObject.getString(RE_AUTHORIZATIONS));
    	    	else 
    	          setReAuthorizations("");	 
    	    	
    	       if (jSONObject.has(TICKET_NUMBER))
    	          setTickectNumber(jSONObject.getString(TICKET_NUMBER));
    	    	else 
    	          setTickectNumber("");	 
    	    	
    	       if (jSONObject.has(TITLE))
    	          setTitle(jSONObject.getString(TITLE));
    	    	else 
    	          setTitle("");
    	       
    	       // No field is required, so a text of {} is accepted and clears every field read
    	       // here to "".
    	       if (jSONObject.has(TITLE1))
    	          setTitle1(jSONObject.getString(TITLE1));
    	    	else 
    	          setTitle1("");	      	    	
    	       	 
    	    	
    	       if (jSONObject.has(TRACING_NUMBER))
    	          setTracingNumber(jSONObject.getString(TRACING_NUMBER));
    	    	else 
    	          setTracingNumber("");	 
    	    	
    	       if (jSONObject.has(USER))
    	          setUser(jSONObject.getString(USER));
    	    	else 
    	          setUser("");
    	       
    	       if (jSONObject.has(INITIALIZATION))
    	          setInitialization(jSONObject.getString(INITIALIZATION));
    	    	else 
    	          setInitialization("");
    	       
    	       if (jSONObject.has(TOKEN_EX))
    	          setTokenEx(jSONObject.getString(TOKEN_EX));
    	    	else 
    	          setTokenEx("");
    	       
    	       if (jSONObject.has(TOKEN_ER))
    	          setTokenEr(jSONObject.getString(TOKEN_ER));
    	    	else 
    	          setTokenEr("");  	       
    	       
    	       // These four keys are read in a different order than toJSON writes them. Order does
    	       // not matter, because each lookup is by key.
    	       if (jSONObject.has(RETRIEVAL_REFERENCE_CODE))
	          setRetrievalReferenceCode(jSONObject.getString(RETRIEVAL_REFERENCE_CODE));
	    	else 
	          setRetrievalReferenceCode("");
    	       
    	      if (jSONObject.has(FAILED_ENCRYPTED_COUNTER))
	          setFailedEncryptedCounter(jSONObject.getString(FAILED_ENCRYPTED_COUNTER));
	    	else 
	          setFailedEncryptedCounter("");
	          
	      if (jSONObject.has(ISSUER_NAME))
	          setIssuerName(jSONObject.getString(ISSUER_NAME));
	    	else 
	          setIssuerName("");
    	    
  	      if (jSONObject.has(E_MAIL))
	          setEmail(jSONObject.getString(E_MAIL));
	    	else 
	          setEmail("");
    	       
    	     
	     } catch (JSONException e) {
                    // Malformed JSON or a failed getString surfaces as IllegalArgumentException
                    // with a fixed message. Fields set before the failure keep their new values.
                    System.out.println("PrintingInfo.fromJson (error) : " + e.getMessage());
		    throw new IllegalArgumentException("Formato de Mensaje Incorrecto");   
		    }
	
	      catch (RuntimeException e) {
       		       // Other runtime failures are rethrown as a plain RuntimeException carrying only
       		       // the message, so the original exception type is not kept.
       		       throw new RuntimeException(e.getMessage());
       	} 
		   
	}
    	    	       
        
        /**
         * Joins 22 fields with "-", from amount through initialization; the tokens, failed
         * counter, identifiers, reference code, issuer name and email are not part of it. Null
         * fields print as "null".
         */
        public String toString(){
            return getAmount()+"-"+
        	     getArqc()+"-"+ 
        	     getAuthorizationNumber()+"-"+
        	     getBatNumberInternal()+"-"+ 
        	     getCardNumber()+"-"+ 
        	     getCurrencyCode()+"-"+                                 
        	     getDateTransaction()+"-"+                              
        	     getExternalTrace()+"-"+ 
        	     getFeeAmount()+"-"+
        	     getHourTransaction()+"-"+ 
        	     getName()+"-"+   
        	     getOperation()+"-"+
        	     getPosEntryMode()+"-"+  
        	     getProductName()+"-"+ 
        	     getProductType()+"-"+ 
        	     getReAuthorizations()+"-"+
        	     getTickectNumber()+"-"+                         
        	     getTitle()+"-"+  
        	     getTitle1()+"-"+     
        	     getTracingNumber()+"-"+ 
        	     getUser()+"-"+
        	     getInitialization();	
        	     }  
        	    
		/*-----------------------------------------------------------------------------------------
                        External: Merchant ID    
		/*-----------------------------------------------------------------------------------------*/
		public void setExternalMerchantID(String externalMerchantID) {
            // Written by toJSON under "emi"; fromJSON leaves it unchanged, so only this setter
            // assigns it.
            this.externalMerchantID = externalMerchantID;
        }

		/*-----------------------------------------------------------------------------------------
                        External: Terminal ID    
		/*-----------------------------------------------------------------------------------------*/
		public void setExternalTerminalID(String externalTerminalID) {
            // Written by toJSON under "eti"; like the merchant IDs, only this setter assigns it.
            this.externalTerminalID = externalTerminalID;
        }

		/*-----------------------------------------------------------------------------------------
                        Internal: Merchant ID    
		/*-----------------------------------------------------------------------------------------*/
		public void setInternalMerchantID(String internalMerchantID) {
            // Written by toJSON under "imi"; only this setter assigns it.
            this.internalMerchantID = internalMerchantID;
        }

		/**
		 * Read by toJSON for the three identifier keys; each returns null until its setter is
		 * called.
		 */
		public String getExternalMerchantID() {
            return externalMerchantID;
        }

		public String getExternalTerminalID() {
            return externalTerminalID;
        }

		public String getInternalMerchantID() {
            return internalMerchantID;
        }

}
