package com.evtavia.base;

import com.google.gson.Gson;

import java.io.Serializable;

/**
 * A services-gateway request: the message type (70 to 75, 86) and the request's own JSON.
 */
public class RequestServices implements Serializable {

	private String messageType;
	private String contentRequestBase;

	public void setMessageType(String messageType) {
		this.messageType = messageType;
	}

	public void setContentRequestBase(String contentRequestBase) {
		this.contentRequestBase = contentRequestBase;
	}

	public String toJson() {
		return new Gson().toJson(this);
	}

}
