/*
 * Keeps a collection of RegisterMessageContract entries twice. One copy is a Hashtable under
 * sequence keys "1", "2" and so on. The other is a TreeMap keyed by the negated last-modified
 * time, so iteration runs newest first. Add parses each entry's date and fills both maps. toJSON
 * joins every entry's own JSON with "|" into one string under the "ht" key, and fromJSON splits
 * that string, rebuilds each entry and passes it back through Add.
 */
package ralmelin.mobile.messaging;

import com.sf.util.StringTokenizer;

import java.sql.Timestamp;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.TreeMap;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.json.me.JSONException;
import org.json.me.JSONObject;

public class ContractDetailList extends Message implements JSONAble
{

    private final String HASH_TABLE = "ht";
    private final String LIST_SEPARATOR = "|";
    private Hashtable ht = null;
    private TreeMap<Long, RegisterMessageContract> orderedList = null;
    private SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd hh:mm:ss.SSS");
    /**
     * Holds the date from the most recent Add call, as shared instance state.
     */
    Date parsedDate = null;

    public ContractDetailList()
    {
        ht = new Hashtable();
        orderedList = new TreeMap();
    }

    /**
     * @return the list
     */
    @Deprecated
    public Hashtable getList()
    {
        return ht;
    }

    /**
     * @return the orderedList
     */
    public TreeMap getOrderedList()
    {
        return orderedList;
    }

    public void Add(RegisterMessageContract v)
    {
        try
        {
            // The date must match the format above. If parsing fails, the exception is logged and
            // rethrown as IllegalArgumentException before either map changes.
            parsedDate = dateFormat.parse(v.getLasDateModify());
        }
        catch (ParseException ex)
        {
            Logger.getLogger(ContractDetailList.class.getName()).log(Level.SEVERE, null, ex);
            throw new IllegalArgumentException(ex.getMessage());
        }
        // The key is the next count, so the first entry gets "1" and the second gets "2".
        ht.put(String.valueOf(ht.size() + 1), v);
        // negated key so the newest modification comes first
        Timestamp timestamp = new java.sql.Timestamp(parsedDate.getTime());
        // Example: times of 1000 and 2000 ms give keys -1000 and -2000, and -2000 sorts first. Two
        // entries with the same time share a key, so the later one replaces the earlier here while
        // the Hashtable keeps both.
        orderedList.put(timestamp.getTime() * -1, v);

    }

    private String getSerializedHashtable()
    {
        Enumeration e = ht.elements();
        String v = "";
        while (e.hasMoreElements())
        {

            RegisterMessageContract trans;
            try
            {
                trans = (RegisterMessageContract) e.nextElement();
            }
            catch (ClassCastException ex)
            {
                System.out.println("error casting RegisterMessageContract " + ex.toString());
                trans = null;

            }
            if (trans != null)
            {
                // The separator is added only when more elements follow, so three entries yield
                // "a|b|c" with no trailing "|".
                v += trans.toJSON() + (e.hasMoreElements() ? LIST_SEPARATOR : "");
            }

        }
        return v;
    }

    @Override
    public String toJSON()
    {
        JSONObject o = new JSONObject();
        try
        {
            o.put(HASH_TABLE, getSerializedHashtable());
        }
        catch (Exception e)
        {
            System.out.println(e.getMessage());
        }
        return o.toString();
    }

    @Override
    public void fromJSON(String s)
    {
        try
        {
            // ht and orderedList start empty on every read. If the "ht" key is absent, they stay empty.
            ht = new Hashtable();
            orderedList = new TreeMap();
            JSONObject json = new JSONObject(s);
            if (json.has(HASH_TABLE))
            {
                unserializedHashTable(json);
            }
        }
        catch (org.json.me.JSONException e)
        {
            throw new IllegalArgumentException(e.getMessage());
        }
        catch (Exception e)
        {
            throw new RuntimeException("RegisterMessageContract.UnserializedException " + e.getMessage());
        }
    }

    private void unserializedHashTable(JSONObject json) throws org.json.me.JSONException
    {
        String serialization = json.getString(HASH_TABLE);
        // Every "|" splits the string, so an entry whose JSON text contains that character would
        // not survive a round trip.
        StringTokenizer st = new StringTokenizer(serialization, LIST_SEPARATOR);
        while (st.hasMoreElements())
        {
            String data = st.nextToken();
            RegisterMessageContract vourcher = new RegisterMessageContract();
            vourcher.fromJSON(data);
            this.Add(vourcher);
        }
    }

    @Override
    public String toString()
    {
        String v = "";
        v += "elements : " + String.valueOf(ht.size());
        return v;
    }
}
