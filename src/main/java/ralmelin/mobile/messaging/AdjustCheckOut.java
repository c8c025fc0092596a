/*
 * Adjustment message with authorization number, retrieval reference code, room number, user and
 * amount, exchanged as JSON under short keys. fromJSON checks every field and gathers the names of
 * missing ones. It throws a single RuntimeException after all checks, so the message lists every
 * absent field at once; malformed JSON becomes IllegalArgumentException. The factory builds this
 * type for codes 21, 40 and 45.
 */
package ralmelin.mobile.messaging;

import org.json.me.JSONException;
import org.json.me.JSONObject;

public class AdjustCheckOut extends ApprovableMessage implements JSONAble{

	private String authorizationNumber;
	private String retrievalReferenceCode;
	private String user;
	private String roomNumber;
    
	private final String RETRIEVAL_REFERENCE_CODE = "rrc";
	private final String ROOM_NUMBER = "rn";
	private final String USER = "us";
    private final String AMOUNT = "am";
    private final String AUTHORIZATION_NUMBER = "an";
	
	/**
	 * -1.0 marks an unset amount; fromJSON accepts only zero and above.
	 */
	private Double amount = -1.0;
    
	
	public AdjustCheckOut(){
		
	}
	
	public String getAuthorizationNumber() {
		return authorizationNumber;
	}
	public void setAuthorizationNumber(String authorizationNumber) {
		this.authorizationNumber = authorizationNumber;
	}
	
	public String getRetrievalReferenceCode() {
		return retrievalReferenceCode;
	}
	public void setRetrievalReferenceCode(String retrievalReferenceCode) {
		this.retrievalReferenceCode = retrievalReferenceCode;
	}
	public String getRoomNumber() {
		return roomNumber;
	}
	public void setRoom(String roomNumber) {
		this.roomNumber = roomNumber;
	}
    public String getUser() {
		return user;
	}
	public void setUser(String user) {
		this.user = user;
	}
    public Double getAmount() {
		return amount;
	}
	public void setAmount(Double amount) {
		this.amount = amount;
	}

	@Override
	public String toJSON(){
		JSONObject json = new JSONObject();

		try{
			json.put(AUTHORIZATION_NUMBER, this.getAuthorizationNumber());
			json.put(RETRIEVAL_REFERENCE_CODE, this.getRetrievalReferenceCode());
			json.put(ROOM_NUMBER, this.getRoomNumber());
			json.put(USER, this.getUser());
			json.put(AMOUNT, this.getAmount());
		}catch(Exception e){
			System.out.println("AdjustCheckOut.toJson(Error) : " + e.getMessage());
			// Unlike Contact, a failed put aborts, so callers never get a partial JSON string.
			throw new RuntimeException("Message couldn't be builded");
		}

		return json.toString();
	}

	@Override
	public void fromJSON(String json){

		try{

			String ceros = "";
			JSONObject jsonObject = new JSONObject(json);
			
			if(jsonObject.has(AMOUNT)){
				// The amount is read as a string and parsed; a non-numeric value throws
				// NumberFormatException, which lands in the RuntimeException catch.
				Double temp = Double.parseDouble(jsonObject.getString(AMOUNT));
				if(temp >= 0){
					this.setAmount(temp);
				}else{
					// A negative amount is reported under the same name as a missing one.
					ceros += "amount ";
				}
			}else{
				ceros += "amount ";
			}
			if(jsonObject.has(ROOM_NUMBER)){
				this.setRoom(jsonObject.getString(ROOM_NUMBER));
			}else{
				ceros += "roomNumber ";
			}					
			if(jsonObject.has(RETRIEVAL_REFERENCE_CODE)){
				this.setRetrievalReferenceCode(jsonObject.getString(RETRIEVAL_REFERENCE_CODE));
			}else{
				ceros += "RetrievalReferenceCode ";
			}
			if(jsonObject.has(USER)){
				this.setUser(jsonObject.getString(USER));
			}else{
				ceros += "user ";
			}
			
			if(jsonObject.has(AUTHORIZATION_NUMBER)){
				this.setAuthorizationNumber(jsonObject.getString(AUTHORIZATION_NUMBER));
			}else{
				ceros += "authorizationNumber ";
			}
			// Example: with only "am":"10" and "rn":"5" present, the message is
			// "RetrievalReferenceCode user authorizationNumber is(are) required field(s)."
			if(ceros.length() > 0){
				ceros += "is(are) required field(s).";
				throw new RuntimeException(ceros);
			}
		}catch(JSONException jsonException){
			System.out.println("CheckIn.fromJson (error) : " + jsonException.getMessage());
			throw new IllegalArgumentException("Formato de Mensaje Incorrecto");
		}catch(RuntimeException runtimeException){
			// The reset covers room, amount, reference code and user; authorizationNumber keeps
			// any value set before the failure.
			this.roomNumber = "";
			this.amount = -1.0;
			this.retrievalReferenceCode = null;
			this.user = null;
			// Only the message is carried over, so a NumberFormatException reaches callers as a
			// plain RuntimeException.
			throw new RuntimeException(runtimeException.getMessage());
		}
	}
    
    @Override
	public String toString(){
		return this.getAuthorizationNumber() +
				"-" + this.getRetrievalReferenceCode() +
				"-" + this.getRoomNumber() +
				"-" + this.getUser() +
				"-" + this.getAmount();
	}  
    
    @Override
    public String getTracingNumber(){
    	// This type has no tracing number; every call throws.
    	throw new UnsupportedOperationException("Not supported yet.");
    }
}
