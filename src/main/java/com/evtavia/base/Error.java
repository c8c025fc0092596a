/*
 * Wraps one message string, set only by the constructor and read back through getMessage.
 */
package com.evtavia.base;

import java.io.Serializable;

/**
 * Why a services-gateway call failed.
 */
public class Error implements Serializable {

	private String message;

	public Error(String message) {
		this.message = message;
	}

	public String getMessage() {
		return message;
	}

}
