/*
 * Keeps AuthDetail records in two maps. A Hashtable keyed by insertion count is what gets
 * serialized, and a TreeMap keyed by negated transaction time gives newest-first access. toJSON
 * joins each detail's JSON with "|" into one string under ht. fromJSON clears both maps, splits
 * that string on "|" and re-adds each parsed detail through Add.
 */
package ralmelin.mobile.messaging;

import com.sf.util.StringTokenizer;

import java.util.Enumeration;
import java.util.Hashtable;
import java.util.TreeMap;

import org.json.me.JSONException;
import org.json.me.JSONObject;

//Clase para otorgar el protocolo de la autorizaciones realizadas en el POS
public class AuthDetailList
   extends Message implements JSONAble
{
	private final String HASH_TABLE = "ht";
	private final String LIST_SEPARATOR = "|";

	private Hashtable ht = null;
	private TreeMap<Long,AuthDetail> orderedList = null;

	public AuthDetailList()
	{
		ht = new Hashtable();
		orderedList = new TreeMap<Long, AuthDetail>();
	}

	@Deprecated
	public Hashtable getList()
	{
		return ht;
	}

	public TreeMap getOrderedList()
	{
		return orderedList;
	}

	public void Add(AuthDetail newAuthDetail)
	{
		// Keys run "1", "2" and so on, taken from the current size, so numbering restarts at 1
		// after fromJSON clears the table.
		ht.put(String.valueOf(ht.size() + 1), newAuthDetail);
		// Negating the milliseconds makes ascending TreeMap order newest first: times 1000 and
		// 2000 give keys -1000 and -2000, so the later detail comes first. Details with equal
		// times share a key, so only the last one added stays here. A null date throws
		// NullPointerException.
		orderedList.put(newAuthDetail.getDateTransaction().getTime()* -1,newAuthDetail);
	}
   
   private String getSerializedHashtable()
   {
      Enumeration e = ht.elements();
      AuthDetail detail = null;
      
      String htString = "";
      
      while(e.hasMoreElements())
      {
         try {
			detail = (AuthDetail) e.nextElement(); 
	    	} catch(ClassCastException cce) {
				detail = null;
	    		System.out.println("error casting authDetail " + cce.toString());
	    	}
         if( detail != null ) {
        	 // The separator goes only between elements, which arrive in Hashtable enumeration
        	 // order, not necessarily insertion order.
        	 htString += detail.toJSON() + ((e.hasMoreElements()) ? LIST_SEPARATOR : "");
         }
         
      }
      
      return htString;
   }
   
   public String toJSON()
   {
      JSONObject jobj = new JSONObject();

		try
		{
			jobj.put(HASH_TABLE, this.getSerializedHashtable());
		}
		catch (Exception e)
		{
			System.out.println(e.getMessage());
		}

      return jobj.toString();
   }
   
   public void fromJSON(String jsonString)
   {
	   try {
		   // Both maps are replaced before parsing, so a failure partway through leaves only the
		   // details read so far.
		   this.ht = new Hashtable();
		   this.orderedList = new TreeMap<Long, AuthDetail>();
		   JSONObject jobj = new JSONObject(jsonString);
		   if( jobj.has("ht") ) 
		   {
			   this.unserializedHashTable(jobj);
		   }
		}
	   catch(JSONException e)
	   {
		throw new IllegalArgumentException(e.getMessage());
	   }
	   catch(Exception e)
	   {
		// The IllegalArgumentException thrown by AuthDetail.fromJSON for a bad element ends up
		// here and is rewrapped with this prefix.
		throw new RuntimeException("AuthDetailList.UnserializedException " + e.getMessage());
	   }
   }   
   
   private void unserializedHashTable(JSONObject jobj) throws JSONException
   {
      String htString = jobj.getString(HASH_TABLE);
      StringTokenizer stkn = new StringTokenizer(htString,LIST_SEPARATOR);
      String ds = "";
      AuthDetail detail = null;
      
      
		 while (stkn.hasMoreElements())
		 {
			  ds 				= (String)stkn.nextToken();
			  detail = new AuthDetail();
			  detail.fromJSON(ds);
			  this.Add(detail);
		 }
		 
      
   }
   public String toString()
   {
     return "elements : " + String.valueOf(this.ht.size());
   } 

}
