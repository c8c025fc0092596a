/*
 * Contact record with an id, alias and cell number that converts to and from a JSON object through
 * JSONAble. Only alias and cell number are exchanged, under keys "al" and "CN"; id is never
 * written or read, so fromJSON leaves it unchanged.
 */
package ralmelin.domain;

import org.json.me.JSONException;
import org.json.me.JSONObject;

import ralmelin.mobile.messaging.JSONAble;

public class Contact implements JSONAble {
	private int id;
	private String alias;
	private String cellNumber;
	
	private final String SEPARATOR = "-";
	private final String ALIAS = "al";
	private final String CELL_NUMBER = "CN";
	
	public int getId() {
		return id;
	}
	public void setId(int id) {
		this.id = id;
	}
	public String getAlias() {
		return alias;
	}
	public void setAlias(String alias) {
		this.alias = alias;
	}
	public String getCellNumber() {
		return cellNumber;
	}
	public void setCellNumber(String cellNumber) {
		this.cellNumber = cellNumber;
	}	
	
	@Override
	public String toJSON(){
		
		JSONObject result = new JSONObject();

		try{

			result.put(ALIAS, this.getAlias());
			result.put(CELL_NUMBER, this.getCellNumber());

		}catch (Exception e) {
			// Put errors are only printed, so the returned JSON may lack a key.
			System.out.println(e.getMessage());
		}
		return result.toString();
	}
	@Override
	public void fromJSON(String json){
		
		try{
			JSONObject jsonObject = new JSONObject(json);
			// A missing key sets the field to null instead of failing.
			this.setAlias(jsonObject.has(ALIAS) ? jsonObject.getString(ALIAS) : null);
			this.setCellNumber(jsonObject.has(CELL_NUMBER) ? jsonObject.getString(CELL_NUMBER) : null);

		}catch(JSONException jsonException){
			throw new IllegalArgumentException(jsonException.getMessage());
		}
		
	}
	
	@Override
	public String toString() {
		// Always ends with the separator: alias "x" and number "123" give "x-123-".
		return 
				this.getAlias() + SEPARATOR + 
				this.getCellNumber() + SEPARATOR;
	}
}
