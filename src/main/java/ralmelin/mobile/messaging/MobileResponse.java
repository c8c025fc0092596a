/*
 * Holds the fields of a response message and converts them to and from a JSON text with short
 * keys. toJSON writes every field, including the message type and originator that come from the
 * superclass. fromJSON parses a JSON text and requires the message type, response code and
 * originator. It fills any absent optional field with an empty string. A failed parse marks the
 * object with -1 type and code and a null originator, then rethrows, so callers learn of failure
 * only by catching the RuntimeException.
 */
package ralmelin.mobile.messaging;

import org.json.me.JSONException;
import org.json.me.JSONObject;

public class MobileResponse extends MobileMessage implements JSONAble {
	
	/**
	 * Response code values. A new response already carries RESPONSE_CODE_NOT_OK because
	 * responseCode starts at -1, so RESPONSE_CODE_OK must be set explicitly.
	 */
	public static final int RESPONSE_CODE_OK = 0;
	public static final int RESPONSE_CODE_NOT_OK = -1;
	
	/**
	 * Short JSON keys shared by toJSON and fromJSON; they are the names on the wire, so renaming
	 * one breaks exchange with texts built under the old key. The first four are protected so
	 * subclasses can reuse them; the rest are private.
	 */
	protected final String RESPONSE_CODE = "rC";
	protected final String AUTHORIZATION_NUMBER = "aN";
	protected final String BALANCE = "ba";
	protected final String DESCRIPTION = "de";
	private final String ISSUER_AUTHENTICATION_DATA = "iad";
	private final String ISSUER_SCRIPT = "isc";
	private final String ARC = "arc";
	private final String TQEX = "tex";
	private final String EMAIL = "em";
	/**
	 * Starts as "-1" rather than null, so toJSON and toString show "-1" until setArc or fromJSON
	 * replaces it; fromJSON puts "" when the key is absent.
	 */
	private String arc = "-1";
	private String tex;
	private String isssuerAuthenticationData;
	private String issuerScript;
	private String description;
	/**
	 * -1 equals RESPONSE_CODE_NOT_OK, so a response is not OK until a code is set.
	 */
	private int responseCode = -1;
	private String authorizationNumber;
	private String balance;
	private String email;
	
	public MobileResponse() {
		super();
		// -1 marks the message type as not yet known; fromJSON only replaces it with a value of 0
		// or more.
		setMessageType( -1 );
	}
	
	public String getTex() {
		return tex;
	}
	public void setTex(String tex) {
		this.tex = tex;
	}
	public String getIssuerAuthenticationData() {
		return isssuerAuthenticationData;
	}
	public void setIssuerAuthenticationData(String isssuerAuthenticationData) {
		this.isssuerAuthenticationData = isssuerAuthenticationData;
	}
	public String getArc() {
		return arc;
	}
	public void setArc(String arc) {
		this.arc = arc;
	}
	public String getIssuerScript() {
		return issuerScript;
	}
	public void setIssuerScript(String issuerScript) {
		this.issuerScript = issuerScript;
	}
	public int getResponseCode() {
		return responseCode;
	}
	public void setResponseCode(int responseCode) {
		this.responseCode = responseCode;
	}
	public String getAuthorizationNumber() {
		return authorizationNumber;
	}
	public void setAuthorizationNumber(String authorizationNumber) {
		this.authorizationNumber = authorizationNumber;
	}
	public String getBalance() {
		return balance;
	}
	public void setBalance(String balance) {
		this.balance = balance;
	}
	public void setDescription(String description) {
		this.description = description;
	}
	public String getDescription() {
		return description;
	}

	/**
	 * Joins the fields with "-" for logging. Null fields print as "null", and tex is not included.
	 */
	public String toString() {
		return getMessageType()+"-"+
		       getOriginator()+"-"+
		       getResponseCode()+"-"+                               
		       getAuthorizationNumber()+"-"+                
		       getBalance()+"-"+                            
		       getDescription()+"-"+                 
		       getIssuerAuthenticationData()+"-"+ 
		       getArc()+"-"+
		       getIssuerScript()+"-"+
		       getEmail();
	}
	
	/*------------------------------------------------------------------------------------------
	public String toJSON()															  Implementing the JSONAble interface.
	--------------------------------------------------------------------------------------------*/
	public String toJSON() {
	   JSONObject jSONObject = new JSONObject();
	   try {
              // The message type and originator use the literal keys "mT" and "or", which fromJSON
              // reads as well, so both methods must change together.
              jSONObject.put("mT", getMessageType());
   	      jSONObject.put("or", getOriginator());	
   	      jSONObject.put(RESPONSE_CODE, getResponseCode());
   	      jSONObject.put(DESCRIPTION, getDescription());
   	      jSONObject.put(AUTHORIZATION_NUMBER, getAuthorizationNumber());
   	      jSONObject.put(BALANCE, getBalance());
   	      jSONObject.put(ISSUER_AUTHENTICATION_DATA, getIssuerAuthenticationData()); 
   	      jSONObject.put(ISSUER_SCRIPT, getIssuerScript());
   	      jSONObject.put(ARC, getArc());
   	      jSONObject.put(TQEX, getTex());
   	      jSONObject.put(EMAIL, getEmail());
           } catch (JSONException je) {
                   // A JSONException is reported as IllegalArgumentException, unlike the
                   // RuntimeException path below.
                   System.out.println("MobileResponse.fromJson (error) : " + je.getMessage());
   	          throw new IllegalArgumentException("Formato de Mensaje Incorrecto");
   	   }
   	  catch(RuntimeException rt) {
   	         // Any other runtime failure first clears the issuer authentication data and script on
   	         // this object. It then rethrows a plain RuntimeException carrying only the message,
   	         // so a failed toJSON changes the instance.
   	         setIssuerAuthenticationData(null);
   	         setIssuerScript(null);
   	         throw new RuntimeException(rt.getMessage());
   	  }
   	  return jSONObject.toString();
	}
	
    /*------------------------------------------------------------------------------------------
	public void fromJson(String message)												Implementing the JSONAble interface.
	--------------------------------------------------------------------------------------------*/
	 public void fromJSON(String message) {
	    try {
	        JSONObject jSONObject = new JSONObject(message);
	        // Collects the names of required keys that are absent or invalid. Every key is checked
	        // before throwing, so one message lists all of them.
	        String missingFields ="";	
	        if (jSONObject.has("mT")){
            	       int value = jSONObject.getInt("mT");
            	       // Negative message types are rejected. For example, "mT":-5 leaves the type
            	       // unchanged and adds "messageType(defaultValue=true) " to the list.
            	       if(value > -1) {
            	          setMessageType(value);
                       } else missingFields += "messageType(defaultValue=true) ";
            	}else missingFields += "messageType "; 
            	
            	if (jSONObject.has(RESPONSE_CODE)) {
        		 // getInt throws on a non-numeric value, which lands in the catch below just like
        		 // a missing field.
        		 setResponseCode(jSONObject.getInt(RESPONSE_CODE));
            	} else missingFields += "responseCode "; 
            	
            	if (jSONObject.has("or")) {
            	    setOriginator(jSONObject.getString("or"));
            	} else missingFields += "originator "; 
            	
            	// Optional fields: an absent key sets "" instead of keeping a value from an
            	// earlier fromJSON call, so a reused instance carries no stale data.
            	if (jSONObject.has(DESCRIPTION)) {
            	    setDescription(jSONObject.getString(DESCRIPTION));
            	} else setDescription(""); 
	
            	if (jSONObject.has(AUTHORIZATION_NUMBER)) {
            	    setAuthorizationNumber(jSONObject.getString(AUTHORIZATION_NUMBER));
            	} else setAuthorizationNumber(""); 

            	if (jSONObject.has(BALANCE)) {
            	    setBalance(jSONObject.getString(BALANCE));
            	} else setBalance(""); 
           
            	if (jSONObject.has(ISSUER_AUTHENTICATION_DATA)) {
            	    setIssuerAuthenticationData(jSONObject.getString(ISSUER_AUTHENTICATION_DATA));
            	} else setIssuerAuthenticationData("");	
         
            	if (jSONObject.has(ISSUER_SCRIPT)) {
            	    setIssuerScript(jSONObject.getString(ISSUER_SCRIPT));
            	} else setIssuerScript(""); 
            		
            	if (jSONObject.has(ARC)) {
            	    setArc(jSONObject.getString(ARC));
            	} else setArc(""); 
            	
            	if (jSONObject.has(TQEX)) {
            	    setTex(jSONObject.getString(TQEX));
            	} else setTex(""); 
            	
            	if (jSONObject.has(EMAIL)) {
            	    setEmail(jSONObject.getString(EMAIL));
            	} else setEmail(""); 
            	
    	        // Example: {"mT":3,"rC":0} lacks "or", giving "originator is(are) required
    	        // field(s)."; this throw is caught right below like any parse error.
    	        if(missingFields.length() > 0) {
    	         missingFields += "is(are) required field(s).";
                         throw new RuntimeException(missingFields);   
                        }

    	     } catch (Exception e) {
             	// Every failure, including the missing-field one above, resets type and code to -1
             	// and the originator to null. Fields assigned before the failure keep their new
             	// values, and the rethrown RuntimeException carries only the message.
             	setMessageType(MobileResponse.RESPONSE_CODE_NOT_OK);
             	setResponseCode(MobileResponse.RESPONSE_CODE_NOT_OK);
                setOriginator(null);
    	        throw new RuntimeException(e.getMessage());  
    	    }    
	}

	public String getEmail() {
		return email;
	}

	public void setEmail(String email) {
		this.email = email;
	}
		
}
