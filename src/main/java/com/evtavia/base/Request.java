package com.evtavia.base;

import com.google.gson.Gson;

import java.io.Serializable;

/**
 * The envelope a gateway request travels in: the payload as JSON text and the key it goes with.
 */
public class Request implements Serializable {

	private String key;
	private String data;

	public void setKey(String key) {
		this.key = key;
	}

	public void setData(String data) {
		this.data = data;
	}

	public String toJson() {
		return new Gson().toJson(this);
	}

}
