/*
 * Maps each Context value to a fixed integer ID, and getContextID returns -1 for a context that
 * has no entry.
 */
package com.obsatro.upos.reader;

import java.util.HashMap;

public class SrPagoUtils {
	 private static final HashMap<Context,Integer> contextHM;
	 
	 static{
		 contextHM = new HashMap<Context,Integer>();
		 contextHM.put(Context.Mobile, 1);
		 contextHM.put(Context.eCommerce, 2);
		 contextHM.put(Context.AMEX, 3);  
	 }
	 
	 public static enum Context{
		 Mobile, eCommerce, AMEX
	 };
	 
	 public static Integer  getContextID(Context context){		
		 // A null context is not a key in the map, so it also returns -1 here instead of failing.
		 if(!contextHM.containsKey(context)) return -1; 
		 return contextHM.get(context); 
	}	 
}
