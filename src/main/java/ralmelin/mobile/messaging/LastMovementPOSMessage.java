/*
 * Carries a user and an optional date range, read and written as JSON under "us", "id" and "fd".
 * The dates are stored as text with no format check and default to empty strings. A missing user
 * makes fromJSON fail, and on that failure the user is cleared before the error is rethrown.
 */
package ralmelin.mobile.messaging;

import org.json.me.JSONException;
import org.json.me.JSONObject;

public class LastMovementPOSMessage extends Message implements JSONAble {

	private String user;
	private final String USER = "us";
	private final String INITIAL_DATE = "id";
	private final String FINAL_DATE = "fd";
	
	/**
	 * Empty rather than null by default, so toJSON always writes both date keys.
	 */
	private String initialDate = "";
	private String finalDate = "";
	
	public String getUser() {
		return user;
	}

	public LastMovementPOSMessage(){
		super();
	}
	
	public void setUser(String user) {
		this.user = user;
	}

	public String getInitialDate() {
		return initialDate;
	}

	public void setInitialDate(String initialDate) {
		this.initialDate = initialDate;
	}

	public String getFinalDate() {
		return finalDate;
	}

	public void setFinalDate(String finalDate) {
		this.finalDate = finalDate;
	}

	public String toJSON() {
		JSONObject jsonParser = new JSONObject();
		try{
			jsonParser.put(USER, this.getUser());
			jsonParser.put(INITIAL_DATE, this.getInitialDate());
			jsonParser.put(FINAL_DATE, this.getFinalDate());					
		}catch(Exception e){
			// Errors are only printed, so the returned JSON may be partial.
			System.out.println(e.getMessage());
		}
		return jsonParser.toString();
	}

	public void fromJSON(String jsonString) {
		try{
			JSONObject jsonParser = new JSONObject(jsonString);
			// This exception is caught by the RuntimeException clause below, which clears the user
			// and wraps it.
			if (!jsonParser.has(USER)) throw new RuntimeException("User field is required");
			this.setUser(jsonParser.getString(USER));
			// Absent dates keep their current values rather than being reset to "".
			if (jsonParser.has(INITIAL_DATE)) this.setInitialDate(jsonParser.getString(INITIAL_DATE));
			if (jsonParser.has(FINAL_DATE)) this.setFinalDate(jsonParser.getString(FINAL_DATE));
		}catch(JSONException e){
			// Malformed JSON takes this path and leaves the user unchanged.
			throw new IllegalArgumentException(e.getMessage());
		}catch(RuntimeException e){
			this.user = null;
			// Wraps the original exception as the cause instead of copying only its message.
			throw new RuntimeException(e);
		}			
	}

	public String toString(){
		return this.getUser() + "-";
	}

}
