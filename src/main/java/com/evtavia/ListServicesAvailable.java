/*
 * Holds a list of Service entries and converts itself to and from JSON through Gson. Each method
 * builds a fresh Gson with a yyyy-MM-dd date pattern, so dates written by toJson read back under
 * the same pattern.
 */
package com.evtavia;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.evtavia.base.JSonable;

import java.io.Serializable;
import java.util.List;

public class ListServicesAvailable implements JSonable, Serializable {

	private List<Service> cServicio;

	public List<Service> getcServicio() {
		return cServicio;
	}

	public void setcServicio(List<Service> cServicio) {
		this.cServicio = cServicio;
	}

	@Override
	public String toJson() {
		Gson gson = new GsonBuilder().setDateFormat("yyyy-MM-dd").create();
		String s = gson.toJson(this);
		return s;
	}

	@Override
	public Object fromJSON(String json, Class c) {
		Gson gson = new GsonBuilder().setDateFormat("yyyy-MM-dd").create();
		return gson.fromJson(json, c);
	}

	@Override
	public Object fromJSON(String s) {
		Gson gson = new GsonBuilder().setDateFormat("yyyy-MM-dd").create();
		// Decodes into ListServicesAvailable whatever the caller's type; use the two-argument form
		// for another target class.
		return gson.fromJson(s, ListServicesAvailable.class);
	}
	
}
