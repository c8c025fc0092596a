package com.evtavia.base;

import com.google.gson.Gson;

import java.io.Serializable;

/**
 * The services gateway's answer: success, the error when it failed, and the answer's own JSON
 * (a contentResponseBase subclass) when it succeeded.
 */
public class Response implements Serializable {

	private boolean success;
	private Error error;
	private String contentResponseBase;

	public boolean isSuccess() {
		return success;
	}

	public void setSuccess(boolean success) {
		this.success = success;
	}

	public Error getError() {
		return error;
	}

	public void setError(Error error) {
		this.error = error;
	}

	public String getContentResponseBase() {
		return contentResponseBase;
	}

	public Object fromJSON(String json) {
		return new Gson().fromJson(json, Response.class);
	}

}
