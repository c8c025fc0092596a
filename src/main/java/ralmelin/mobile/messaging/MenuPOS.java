/*
 * Carries one menu id, read and written as JSON under "id". Every id passes through a static
 * translation table before it is stored, so several received ids collapse onto the same stored id.
 * A failed read caused by a RuntimeException sets the id to -1, and malformed JSON becomes an
 * IllegalArgumentException instead.
 */
package ralmelin.mobile.messaging;

import java.util.HashMap;

import org.json.me.JSONException;
import org.json.me.JSONObject;

public class MenuPOS extends Message implements JSONAble {

	private int menuPOSId;
	private final String MENU_POS_ID = "id";
	// Translates received menu ids to the ids actually stored
	private static final HashMap<Integer, Integer> hmTranslate = new HashMap<Integer, Integer>();
	static {
		// Ids 1, 2, 3, 8 and 11 map to themselves, so stored ids are stable when they are read
		// again.
		hmTranslate.put(1, 1);hmTranslate.put(2, 2);hmTranslate.put(3, 3);hmTranslate.put(8, 8);hmTranslate.put(11, 11);
		// The remaining entries fold other ids onto those five. For example, 20 and 24 both become
		// 2, and 27 becomes 8.
		hmTranslate.put(19, 1);hmTranslate.put(20, 2);hmTranslate.put(21, 3);hmTranslate.put(22, 11);
		hmTranslate.put(23, 1);hmTranslate.put(24, 2);hmTranslate.put(25, 11);hmTranslate.put(26, 3);hmTranslate.put(27, 8);
	}
	
	public MenuPOS(){
		super();
	}
	
	public int getMenuPOSId() {
		return menuPOSId;
	}

	public void setMenuPOSId(int menuPOSId) {
		System.out.println("== setMenuPOSId() ==");
		if (hmTranslate.containsKey(menuPOSId)){
			int iMenuPOSIdTemp = (Integer) hmTranslate.get(menuPOSId);
			System.out.println("changing " + menuPOSId + " by " + iMenuPOSIdTemp);
			menuPOSId = iMenuPOSIdTemp;
		}
		// Ids not in the table are stored unchanged, so 5 stays 5.
		this.menuPOSId = menuPOSId;
	}

	public String toJSON() {
		JSONObject jsonParser = new JSONObject();
		try{
			// Writes the translated id, so an object set from 22 serializes as 11.
			jsonParser.put(MENU_POS_ID, this.getMenuPOSId());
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
			if (jsonParser.has(this.MENU_POS_ID))
				this.setMenuPOSId((int)jsonParser.getInt(this.MENU_POS_ID));
			else
				errorFields += "" + "menuPOSId ";
				
			if (errorFields.length() > 0)
				throw new RuntimeException(errorFields + "is(are) required field(s).");

		}catch(JSONException e){
			System.out.println("MenuPOS.fromJson (error) : " + e.getMessage());
			// This path keeps the previous id, unlike the RuntimeException path.
			throw new IllegalArgumentException("Formato de Mensaje Incorrecto");
		}catch(RuntimeException e){
			// A missing "id" is thrown just above and caught here, so it ends with id -1.
			this.menuPOSId = -1;
			throw new RuntimeException(e.getMessage());
		}
		
	}
	
	public String toString(){
		return "" + this.getMenuPOSId();
	}
	
	public boolean equals(Object o){
		if (o instanceof MenuPOS){
			MenuPOS m = (MenuPOS) o;
			// Compares stored ids after translation, so a MenuPOS set from 19 equals one set from
			// 1.
			return this.getMenuPOSId() == m.getMenuPOSId();
		}
		return false;		
	}

}
