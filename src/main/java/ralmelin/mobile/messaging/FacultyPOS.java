/*
 * Carries a single faculty POS id, read and written as JSON under "idf". Every id passes through a
 * static translation table before it is stored. When fromJSON fails on a missing field, the id is
 * set to -1 before the error is rethrown.
 */
package ralmelin.mobile.messaging;

import java.util.HashMap;

import org.json.me.JSONException;
import org.json.me.JSONObject;

public class FacultyPOS extends Message implements JSONAble {
	
	private int FacultyPOSId;
	private final String FACULTY_POS_ID = "idf";
	/**
	 * Each entry maps an id to itself (1, 2, 3), so the stored id always equals the argument
	 * whether or not it is in the table.
	 */
	private static final HashMap<Integer, Integer> hmTranslate = new HashMap<Integer, Integer>();
	static {
		hmTranslate.put(1, 1);hmTranslate.put(2, 2);hmTranslate.put(3, 3);
	}
	
	public FacultyPOS(){
		super();
	}
	
	public int getFacultyPOSId() {
		return FacultyPOSId;
	}

	public void setFacultyPOSId(int FacultyPOSId) {
		System.out.println("== setFacultyPOSId() ==");
		if (hmTranslate.containsKey(FacultyPOSId)){
			int iMenuPOSIdTemp = (Integer) hmTranslate.get(FacultyPOSId);
			System.out.println("changing " + FacultyPOSId + " by " + iMenuPOSIdTemp);
			FacultyPOSId = iMenuPOSIdTemp;
		}
		// Ids outside the table are stored unchanged, e.g. 7 stays 7.
		this.FacultyPOSId = FacultyPOSId;
	}

	public String toJSON() {
		JSONObject jsonParser = new JSONObject();
		try{
			jsonParser.put(FACULTY_POS_ID, this.getFacultyPOSId());
		}catch(Exception e){
			System.out.println("MenuPOS.toJson(Error) : " + e.getMessage());
			throw new RuntimeException("Message couldn't be builded");
		}
		return jsonParser.toString();		
	}

	public void fromJSON(String msg) {
		try{
			JSONObject jsonParser = new JSONObject(msg);
			String errorFields = "";
			if (jsonParser.has(this.FACULTY_POS_ID))
				this.setFacultyPOSId((int)jsonParser.getInt(this.FACULTY_POS_ID));
			else
				errorFields += "" + "menuPOSId ";
				
			if (errorFields.length() > 0)
				throw new RuntimeException(errorFields + "is(are) required field(s).");

		}catch(JSONException e){
			System.out.println("MenuPOS.fromJson (error) : " + e.getMessage());
			// This path leaves the previous id in place. Only the RuntimeException path sets it to
			// -1.
			throw new IllegalArgumentException("Formato de Mensaje Incorrecto");
		}catch(RuntimeException e){
			// The -1 marks a failed read. The missing-field exception thrown just above is caught
			// here, so a message without "idf" ends with id -1.
			this.FacultyPOSId = -1;
			throw new RuntimeException(e.getMessage());
		}
		
	}
	
	public String toString(){
		return "" + this.getFacultyPOSId();
	}

	public boolean equals(Object o){
		if (o instanceof FacultyPOS){
			FacultyPOS fp = (FacultyPOS) o;
			// Equality is by id alone.
			return this.getFacultyPOSId() == fp.getFacultyPOSId();
		}
		return false;		
	}
	
}
