/*
 * Wraps a message type and a text payload as JSON under "mT" and "ms". The type is stored through
 * the MobileMessage superclass. When reading, a missing type becomes -1 and a missing payload
 * becomes null. Only malformed JSON or a wrongly typed value raises an error, rethrown as
 * IllegalArgumentException.
 */
package ralmelin.mobile.messaging;

import org.json.me.JSONException;
import org.json.me.JSONObject;

public class MobileRequest extends MobileMessage implements JSONAble {
	
	private String message;
	private final String MESSAGE = "ms";
	
	public String getMessage() {
		return message;
	}

	public MobileRequest(){
		super();
	}
	
	public void setMessage(String message) {
		this.message = message;
	}

	public String toString(){
		return this.getMessageType() + "-" + this.getMessage() + "-" ;
	}

	public String toJSON() {
		JSONObject jsonParser = new JSONObject();
		try{
			jsonParser.put("mT", this.getMessageType());
			jsonParser.put(MESSAGE, this.getMessage());
		}catch(Exception e){
		
		}
		return jsonParser.toString();
	}

	public void fromJSON(String jsonString) {
		try{
			JSONObject jsonParser = new JSONObject(jsonString);
			// A non-integer "mT" makes getInt throw JSONException, which becomes the
			// IllegalArgumentException below.
			this.setMessageType(jsonParser.has("mT")? jsonParser.getInt("mT") : -1);
			this.setMessage(jsonParser.has(MESSAGE)? jsonParser.getString(MESSAGE) : null);
		}catch(JSONException e){
			throw new IllegalArgumentException(e.getMessage());
		}
		
	}

}
