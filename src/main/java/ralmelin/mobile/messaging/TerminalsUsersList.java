/*
 * Holds a list of TerminalDataResponse entries in two maps at once and converts the list to and
 * from a single JSON field. Inside this class, Add is the only method that puts entries, and
 * fromJSON rebuilds through it, so the hashtable and the TreeMap are filled together. toJSON joins
 * each entry's own JSON with a pipe under key "tru". fromJSON splits that string back apart and
 * rebuilds each entry from its piece.
 */
package ralmelin.mobile.messaging;

import com.sf.util.StringTokenizer;

import java.util.Enumeration;
import java.util.Hashtable;
import java.util.TreeMap;

import org.json.me.JSONException;
import org.json.me.JSONObject;

public class TerminalsUsersList extends Message implements JSONAble
{
	private final String HASH_TABLE = "tru";
	private final String LIST_SEPARATOR = "|";

	private Hashtable ht = null;
	private TreeMap<Integer, TerminalDataResponse> orderedList = null;

	public TerminalsUsersList ()
	{
		ht = new Hashtable();
		orderedList = new TreeMap();		
	}

	@Deprecated
	public Hashtable getList ()
	{
		return ht;
	}
	
	public TreeMap getOrderedList()
	{
		return orderedList;
	}

	public void Add (TerminalDataResponse terminalData_response)
	{
		// The hashtable key is the count before insertion plus one, so entries get "1", "2", "3".
		// The TreeMap is keyed by terminal-user id instead, so a second entry with the same id
		// replaces the first there while the hashtable keeps both.
		ht.put (String.valueOf(ht.size() + 1), terminalData_response);
		orderedList.put(terminalData_response.getIdTerminalUser(), terminalData_response);
	}

	private String getSerializedHashtable ()
	{
		Enumeration enu = ht.elements();
		TerminalDataResponse terminalData_response;
		String serialized_hashtable = "";

		while (enu.hasMoreElements ())
		{
			try
			{
				terminalData_response = (TerminalDataResponse) enu.nextElement();
			}
			catch (ClassCastException e)
			{
				terminalData_response = null;
				System.out.println ("error casting terminalData_response " + e.toString());
			}

			// The separator is added only when another element follows, so three entries give
			// a|b|c with no trailing pipe. The order follows Hashtable enumeration, not insertion.
			if (terminalData_response != null)
				serialized_hashtable += (terminalData_response.toJSON () + (enu.hasMoreElements() ? LIST_SEPARATOR : ""));
		}

		return serialized_hashtable;
	}

	public String toJSON ()
	{
		JSONObject j = new JSONObject ();

		try
		{
			j.put (HASH_TABLE, getSerializedHashtable());
		}
		catch (Exception e)
		{
			System.out.println (e.getMessage ());
		}

		return j.toString ();
	}

	public void fromJSON (String s)
	{
		JSONObject j;

		try
		{
			// Both maps are replaced before parsing, so earlier content is dropped even when
			// parsing then fails.
			ht = new Hashtable();
			orderedList = new TreeMap();
		
			j = new JSONObject (s);

			if (j.has (HASH_TABLE))
				unserializedHashTable (j);
		}
		catch (JSONException jsone)
		{
			throw new IllegalArgumentException(jsone.getMessage());
		}
		catch (Exception e)
		{
			throw new RuntimeException("TerminalDataResponse.UnserializedException " + e.getMessage());
		}
	}

	private void unserializedHashTable (JSONObject j) throws JSONException
	{
		String strings_to_unserialized = j.getString (HASH_TABLE);
		StringTokenizer st = new StringTokenizer (strings_to_unserialized, LIST_SEPARATOR);

		String json_terminalData_response;
		TerminalDataResponse terminalData_response;

		while (st.hasMoreElements())
		{
			json_terminalData_response = st.nextToken();

			terminalData_response = new TerminalDataResponse ();
			terminalData_response.fromJSON (json_terminalData_response);

			Add (terminalData_response);
		}
	}

	public String toString ()
	{
		return "elements : " + String.valueOf(ht.size());
	}
}
