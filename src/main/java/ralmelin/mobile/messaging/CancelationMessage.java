/*
 * Carries a cancellation request and converts it to and from JSON: authorization number, amount,
 * retrieval reference code, user, entry mode, currency, trace number, and optional capx and
 * coordinates. fromJSON checks every required key in one pass, collecting the names of missing
 * ones before failing, and fills defaults for the optional ones. toJSON writes every field back
 * and throws rather than return a partial message. getTracingNumber exposes the trace number under
 * a second name.
 */
package ralmelin.mobile.messaging;

import org.json.me.JSONException;
import org.json.me.JSONObject;

public class CancelationMessage extends ApprovableMessage 
implements JSONAble
{
	private final String RETRIEVAL_REFERENCE_CODE = "rrc";
	private final String AUTHORIZATION_NUMBER     = "an";
	private final String NUMBER_TRACING	   		   = "ns";
	private final String AMOUNT                   = "am";
	private final String USER                     = "us";
	private final String POS_ENTRY_MODE           = "pe";
	private final String CURRENCY_CODE            = "cc"; 
	private final String CAPX                     = "capx";
	private final String LATITUD                  = "lt";
	private final String LONGITUD                 = "lg";
	
	private String authorizationNumber;
	/**
	 * -1.0 marks an amount not yet set. fromJSON accepts only zero and above, so 0 passes
	 * and -1 is rejected.
	 */
	private double amount=-1.0;
	private String retrievalReferenceCode;
	private String user;
	private String posEntryMode;
	private String currencyCode;
	private String numberTracing;
	
	private String capx;
	private String latitud;
	private String longitud;
	
	public String getLatitud() {
		return latitud;
	}

	public String getLongitud() {
		return longitud;
	}

	public void setLongitud(String longitud) {
		this.longitud = longitud;
	}

	public void setLatitud(String latitud) {
		this.latitud = latitud;
	}

	public String getCapx() {
		return capx;
	}

	public void setCapx(String capx) {
		this.capx = capx;
	}

	/* (non-Javadoc)
	 * @see ralmelin.mobile.messaging.ApprovableMessage#getCurrencyCode()
	 */
	public String getCurrencyCode() {
		return currencyCode;
	}

	public void setCurrencyCode(String currencyCode) {
		this.currencyCode = currencyCode;
	}

	public String getPosEntryMode() {
		return posEntryMode;
	}

	public void setPosEntryMode(String posEntryMode) {
		this.posEntryMode = posEntryMode;
	}

	

	public String getNumberTracing() {
		return numberTracing;
	}

	public void setNumberTracing(String numberTracing) {
		this.numberTracing = numberTracing;
	}

	/* (non-Javadoc)
	 * @see ralmelin.mobile.messaging.ApprovableMessage#getUser()
	 */
	public String getUser() {
		return user;
	}

	/* (non-Javadoc)
	 * @see ralmelin.mobile.messaging.ApprovableMessage#setUser(java.lang.String)
	 */
	@Override
	public void setUser(String user) {
		this.user = user;
	}

	/* (non-Javadoc)
	 * @see ralmelin.mobile.messaging.ApprovableMessage#getRetrievalReferenceCode()
	 */
	public String getRetrievalReferenceCode() {
		return retrievalReferenceCode;
	}

	/* (non-Javadoc)
	 * @see ralmelin.mobile.messaging.ApprovableMessage#setRetrievalReferenceCode(java.lang.String)
	 */
	@Override	
	public void setRetrievalReferenceCode(String retrievalReferenceCode) {
		this.retrievalReferenceCode = retrievalReferenceCode;
	}

	/* (non-Javadoc)
	 * @see ralmelin.mobile.messaging.ApprovableMessage#getAuthorizationNumber()
	 */
	public String getAuthorizationNumber() {
		return authorizationNumber;
	}

	public void setAuthorizationNumber(String authorizationNumber) {
		this.authorizationNumber = authorizationNumber;
	}

	/* (non-Javadoc)
	 * @see ralmelin.mobile.messaging.ApprovableMessage#getAmount()
	 */
	public Double getAmount() {
		// Boxes the stored value, so an amount never set reads -1.0, and one cleared by a failed
		// fromJSON reads NaN.
		return Double.valueOf(amount);
	}

	public void setAmount(double amount) {
		this.amount = amount;
	}

	
   public String toJSON()
   { 	   
      JSONObject jobj = new JSONObject();

		try
		{
			jobj.put(AUTHORIZATION_NUMBER     , this.getAuthorizationNumber());
			// The amount goes in as a Double object, while fromJSON reads it through getString and
			// parses the text.
			jobj.put(AMOUNT                   , this.getAmount());
			jobj.put(RETRIEVAL_REFERENCE_CODE , this.getRetrievalReferenceCode());
			jobj.put(USER                     , this.getUser());
			jobj.put(NUMBER_TRACING     	  , this.getNumberTracing());
			jobj.put(POS_ENTRY_MODE      , this.getPosEntryMode());
			jobj.put(CURRENCY_CODE      , this.getCurrencyCode());
			jobj.put(CAPX      , this.getCapx());
			jobj.put(LATITUD      , this.getLatitud());
			jobj.put(LONGITUD      , this.getLongitud());
		}
		catch (Exception e)
		{
			System.out.println(e.getMessage());
			// Unlike toJSON in the other message classes, a failure here is rethrown instead of
			// returning a partial object.
			throw new RuntimeException("Message couldn't be builded");
		}

      return jobj.toString();
   }
   
	public void fromJSON(String jsonString)
	{
		try {
			

			JSONObject jobj = new JSONObject(jsonString);
			// Names of missing or invalid required fields accumulate here, each followed by a
			// space, so every problem is reported in one message.
			String fieldErrors = "";
			if (jobj.has(AUTHORIZATION_NUMBER))
				this.setAuthorizationNumber(jobj.getString(AUTHORIZATION_NUMBER));
			else
				fieldErrors+="authorizationNumber ";

			if (jobj.has(AMOUNT)) {
				// A non-numeric amount throws NumberFormatException, a RuntimeException, which
				// skips the field list and goes to the reset branch below.
				Double am = Double.parseDouble(jobj.getString(AMOUNT));
				if (am >= 0)
					this.setAmount(am);
				else
					fieldErrors+="amount ";
			}
			else
				fieldErrors+="amount ";

			if (jobj.has(RETRIEVAL_REFERENCE_CODE))
				this.setRetrievalReferenceCode(jobj.getString(RETRIEVAL_REFERENCE_CODE));
			else
				fieldErrors+="retrievalReferenceCode ";

			if (jobj.has(USER))
				this.setUser(jobj.getString(USER));
			else
				fieldErrors+="user ";
			
			
			if (jobj.has(CURRENCY_CODE)) {
				this.setCurrencyCode(jobj.getString(CURRENCY_CODE));
			}
			else {
				fieldErrors+="currencyCode ";
			}
			
			// capx, lt and lg are optional and default to "0", "0.0" and "0.0".
			if (jobj.has(CAPX)) {
				this.setCapx(jobj.getString(CAPX));
			}
			else {
				this.setCapx("0");
			}
			
			if (jobj.has(LATITUD)) {
				this.setLatitud(jobj.getString(LATITUD));
			}
			else {
				this.setLatitud("0.0");
			}
			
			if (jobj.has(LONGITUD)) {
				this.setLongitud(jobj.getString(LONGITUD));
				
			}
			else {
				this.setLongitud("0.0");
			}
			
			if (jobj.has(POS_ENTRY_MODE)) {
				this.setPosEntryMode(jobj.getString(POS_ENTRY_MODE));
			}
			else {
				fieldErrors+="posEntryMode ";
			}
			
			
			if (jobj.has(NUMBER_TRACING)) {
				this.setNumberTracing(jobj.getString(NUMBER_TRACING));
			}
			else 
				fieldErrors+="numberTracing ";
			
			// For example, with am and us missing the message reads "amount user is(are) required
			// field(s).".
			if (fieldErrors.length() > 0 )
			{
				fieldErrors += "is(are) required field(s).";
				throw new RuntimeException(fieldErrors);
			}

		}
		catch (JSONException e) {
			System.out
					.println("CancelattionMessage.fromJson (error) : "
							+ e.getMessage());

			
			// Only JSON parse or type errors reach this catch, and the IllegalArgumentException
			// thrown here is not caught by the catch below.
			throw new IllegalArgumentException("Formato de Mensaje Incorrecto");

		} 
		catch(RuntimeException rte)
		{
			// Only these four fields are reset, with the amount set to NaN. Fields already set
			// earlier in this call, such as currency code or capx, keep their new values. The
			// rethrow keeps only the message.
			this.setAuthorizationNumber(null);
			this.setAmount(Double.NaN);
			this.setRetrievalReferenceCode(null);
			this.setUser(null);
			throw new RuntimeException(rte.getMessage());
		}
	}

   public String toString()
   {
     // Joins the reference code, authorization number, amount and user with "-" and a trailing
     // "-".
     return    this.getRetrievalReferenceCode()
     +"-"+ this.getAuthorizationNumber()
     +"-"+ this.getAmount()
     +"-"+ this.getUser()
     + "-";
   } 
   

   
	public String getTracingNumber()
	{
		return getNumberTracing();
	}
   
}
