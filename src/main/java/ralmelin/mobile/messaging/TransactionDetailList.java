/*
 * Collects TransactionDetail entries in a hashtable keyed "1", "2" and so on, and converts the
 * whole list to and from JSON by joining each entry's JSON with a pipe under key "ht". The
 * hashtable is created lazily by Add or fresh by fromJSON, so it stays null until one of them
 * runs.
 */
package ralmelin.mobile.messaging;

import com.sf.util.StringTokenizer;

import java.util.Enumeration;
import java.util.Hashtable;

import org.json.me.JSONException;
import org.json.me.JSONObject;

public class TransactionDetailList extends Message implements JSONAble
{
	private final String HASH_TABLE = "ht";
	private final String LIST_SEPARATOR = "|";

	private Hashtable ht = null;

	public TransactionDetailList()
	{
	}

	public void Add(TransactionDetail transactionDetail)
	{
		// The table starts null, and getList returns null until the first Add or fromJSON.
		if (ht == null)
			ht = new Hashtable();

		ht.put(String.valueOf(ht.size() + 1), transactionDetail);
	}

	public Hashtable getList()
	{
		return ht;
	}

	private String getSerializedHashtable()
	{
		// While ht is still null this line throws NullPointerException, which toJSON catches, so a
		// never-filled list serializes as {} without the "ht" key.
		Enumeration enu = ht.elements();
		TransactionDetail transactionDetail;
		String serialized_hashtable = "";

		while (enu.hasMoreElements())
		{
			try
			{
				transactionDetail = (TransactionDetail) enu.nextElement();
			}
			catch (ClassCastException e)
			{
				transactionDetail = null;
				System.out.println("error casting transactionDetail "
						+ e.toString());
			}

			// A pipe follows every element except the last one enumerated, giving a|b for two
			// entries.
			if (transactionDetail != null)
				serialized_hashtable += (transactionDetail.toJSON() + (enu
						.hasMoreElements() ? LIST_SEPARATOR : ""));
		}

		return serialized_hashtable;
	}

	private void unserializedHashTable(JSONObject j) throws JSONException
	{
		String strings_to_unserialized = j.getString(HASH_TABLE);
		StringTokenizer st = new StringTokenizer(strings_to_unserialized,
				LIST_SEPARATOR);

		String json_transactionDetail;
		TransactionDetail transactionDetail;

		while (st.hasMoreElements())
		{
			json_transactionDetail = st.nextToken();

			transactionDetail = new TransactionDetail();
			transactionDetail.fromJSON(json_transactionDetail);
			Add(transactionDetail);
		}
	}

	public String toJSON()
	{
		JSONObject j = new JSONObject();

		try
		{
			j.put(HASH_TABLE, getSerializedHashtable());
		}
		catch (Exception e)
		{
			System.out.println(e.getMessage());
		}

		return j.toString();
	}

	public void fromJSON(String s)
	{
		JSONObject j;

		try
		{
			// The table is replaced before parsing, so old entries are dropped even if parsing
			// then throws.
			ht = new Hashtable();
			j = new JSONObject(s);

			if (j.has(HASH_TABLE))
				unserializedHashTable(j);
			else
				ht = new Hashtable();
		}
		catch (JSONException jsone)
		{
			throw new IllegalArgumentException(jsone.getMessage());
		}
		catch (Exception e)
		{
			throw new RuntimeException("AuthDetailList.UnserializedException "
					+ e.getMessage());
		}
	}

	public String toString()
	{
		StringBuffer toString = new StringBuffer();
		if (ht == null)
			toString.append("not instantiate");
		else
		{
			toString.append("elements : ");
			toString.append(String.valueOf(ht.size()));
		}
		return toString.toString();
	}

}
