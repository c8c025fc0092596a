/*
 * Carries login credentials, with user and password always written and a token written only when
 * it is non-empty. When reading, the user is required, a missing password falls back to the user
 * value, and a missing token leaves the previous token in place. A failure clears the user before
 * the error is rethrown.
 */
package ralmelin.mobile.messaging;

import org.json.me.JSONException;
import org.json.me.JSONObject;

public class LoginRequest extends Message implements JSONAble {
	
	private String user;
	private final String USER = "us";
	private String password;
	private final String PASSWORD = "ps";
	private String token;
	private final String TOKEN = "tk";
	
	public LoginRequest(){
		super();
	}
	
	public String getUser() {
		return user;
	}

	public void setUser(String user) {
		this.user = user;
	}

	public String getPassword() {
		return password;
	}

	public void setPassword(String password) {
		this.password = password;
	}

	public String toJSON() {
		JSONObject jsonParser = new JSONObject();
		try{
			jsonParser.put(USER, this.getUser());
			jsonParser.put(PASSWORD, this.getPassword());
			// Null and empty tokens are both left out, so the receiver sees no "tk" key in either
			// case.
			if (this.getToken() != null && this.getToken().length() > 0)
				jsonParser.put(TOKEN, this.getToken());
		}catch(Exception e){
			System.out.println(e.getMessage());
		}
		return jsonParser.toString();		
	}

	public void fromJSON(String jsonString) {
		try{
			JSONObject jsonParser = new JSONObject(jsonString);
			// Caught by the RuntimeException clause below, which clears the user and rethrows it
			// wrapped.
			if (!jsonParser.has(USER)) throw new RuntimeException("User field is required");
			this.setUser(jsonParser.getString(USER));
			if (jsonParser.has(PASSWORD))
				this.setPassword(jsonParser.getString(PASSWORD));
			else
				this.setPassword(this.getUser());
			// With no "tk" the token is not cleared, so a reused object keeps its earlier token.
			if (jsonParser.has(TOKEN))
				this.setToken(jsonParser.getString(TOKEN));
		}catch(JSONException e){
			// Malformed JSON leaves the fields as they were.
			throw new IllegalArgumentException(e.getMessage());
		}catch(RuntimeException e){
			this.user = null;
			throw new RuntimeException(e);
		}		
	}
	
	public String toString(){
		return this.getUser() + "-" + this.getPassword();
	}

	public String getToken() {
		return token;
	}

	public void setToken(String token) {
		this.token = token;
	}

}
