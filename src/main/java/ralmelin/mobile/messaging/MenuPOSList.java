/*
 * Holds an ordered list of MenuPOS and converts it to and from one JSON object. Each element's
 * JSON is joined with "|" into one string stored under "ht". fromJSON resets the list, splits that
 * string, and rebuilds each element through MenuPOS.fromJSON, which applies the id translation
 * again. Serialized ids are already translated and map to themselves, so a round trip keeps the
 * same ids in the same order.
 */
package ralmelin.mobile.messaging;

import com.sf.util.StringTokenizer;

import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;

import org.json.me.JSONException;
import org.json.me.JSONObject;

public class MenuPOSList extends Message implements JSONAble {
	private final String HASH_TABLE = "ht";
	private final String LIST_SEPARATOR = "|";
	
	/**
	 * Keys are 1-based positions as text, assigned by Add. The LinkedHashMap preserves insertion
	 * order.
	 */
	private HashMap<String, MenuPOS> hm;

	public MenuPOSList(){
		hm = new LinkedHashMap<String, MenuPOS>(); 
	}
	
	public HashMap<String, MenuPOS> getList(){
		return this.hm;
	}
	
	public void Add(MenuPOS mp){
		// Adding to a list of four elements stores under key "5".
		this.hm.put(String.valueOf(this.hm.size() + 1), mp);
	}
	
	public String getSerializedHashMap(){
		String jsonList = "";
		Iterator<MenuPOS> vIterator = this.hm.values().iterator();
		while(vIterator.hasNext()){
			// The separator goes only between elements. An element's JSON, such as {"id":3},
			// contains no "|", so splitting recovers each element.
			jsonList += vIterator.next().toJSON() + (vIterator.hasNext() ? LIST_SEPARATOR : "");
		}				
				
		return jsonList;
	}

	public String toJSON() {
		JSONObject jsonParser = new JSONObject();
		try{
			// Errors are only printed, so the result may be "{}".
			jsonParser.put(HASH_TABLE, this.getSerializedHashMap());
		}catch(Exception e){
			System.out.println(e.getMessage());
		}
		return jsonParser.toString();
	}

	public void fromJSON(String jsonString) {
		try{
			// The reset comes before parsing, so an input without "ht" gives an empty list and a
			// failure discards the earlier content.
			this.hm = new LinkedHashMap<String, MenuPOS>();
			JSONObject jsonParser = new JSONObject(jsonString);
			if (jsonParser.has(HASH_TABLE)) 
				this.unserializedHashMap(jsonParser);
			
		}catch(JSONException e){
			throw new IllegalArgumentException(e.getMessage());
		}catch(Exception e){
			// This also catches an element's failure, for example one with no "id", and rewraps it
			// with this prefix.
			throw new RuntimeException("AuthDetailList.UnserializedException " + e.getMessage());
		}
		
		
	}
	
	public String toString(){
		return "elements : " + String.valueOf(this.hm.size());
	}
	
	private void unserializedHashMap(JSONObject jsonParser) throws JSONException{
		String jsonList = jsonParser.getString(HASH_TABLE);
		
		StringTokenizer st = new StringTokenizer(jsonList, LIST_SEPARATOR);
		while(st.hasMoreElements()){
			String mpString = (String) st.nextToken();			
			MenuPOS mp = new MenuPOS();
			mp.fromJSON(mpString);
			this.Add(mp);
		}
	}
}
