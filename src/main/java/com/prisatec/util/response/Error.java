package com.prisatec.util.response;

import java.io.Serializable;

/**
 * Why a wallet-gateway call failed: the gateway's code (for example "49": the device needs its
 * activation token), the text to show and a short name.
 */
public class Error implements Serializable {

	private String code;
	private String message;
	private String name;

	public Error() {
	}

	public Error(String code, String message) {
		this.code = code;
		this.message = message;
	}

	public String getCode() {
		return code;
	}

	public void setCode(String code) {
		this.code = code;
	}

	public String getMessage() {
		return message;
	}

	public void setMessage(String message) {
		this.message = message;
	}

	public void setName(String name) {
		this.name = name;
	}

}
