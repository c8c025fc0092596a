/*
 * Contract for objects that turn themselves into JSON and back.
 */
package com.evtavia.base;

public interface JSonable {
	public String toJson();

	public Object fromJSON(String json, Class c);

	public Object fromJSON(String s);
}
