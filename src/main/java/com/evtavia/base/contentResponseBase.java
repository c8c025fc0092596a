package com.evtavia.base;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import java.io.Serializable;

/**
 * Base of the services gateway's answers; Gson writes and reads the runtime class.
 */
public class contentResponseBase implements Serializable {

	public String toJson() {
		Gson gson = new GsonBuilder().setDateFormat("yyyy-MM-dd").create();
		return gson.toJson(this);
	}

	public Object fromJSON(String json, Class c) {
		Gson gson = new GsonBuilder().setDateFormat("yyyy-MM-dd").create();
		return gson.fromJson(json, c);
	}

}
