/*
 * Models the card status answer as nested objects, mirroring the JSON that Gson reads and writes:
 * card holds its number, the holder's denomination and the state code; attention holds the session
 * start; responseSrt holds the operation's answer code. Any level is null when the JSON lacks it,
 * so a chain such as getCard().getState().getCode() needs a check at each step.
 */
package com.prisatec.util.response;

import com.google.gson.Gson;

import java.io.Serializable;

/**
 * A card's status: its number, holder and state code ("01" active, "28" locked by its owner),
 * the start of the holder's last session and the gateway's answer code for the operation.
 */
public class StatusByCardResponse implements Serializable {

	private Card card;
	private Attention attention;
	private ResponseSrt responseSrt;

	public Card getCard() {
		return card;
	}

	public Attention getAttention() {
		return attention;
	}

	public ResponseSrt getResponseSrt() {
		return responseSrt;
	}

	public String toJson() {
		return new Gson().toJson(this);
	}

	public Object fromJSON(String json) {
		return new Gson().fromJson(json, StatusByCardResponse.class);
	}

	public static class Card implements Serializable {

		private String number;
		private Person person;
		private State state;

		public String getNumber() {
			return number;
		}

		public Person getPerson() {
			return person;
		}

		public State getState() {
			return state;
		}
	}

	public static class Person implements Serializable {

		private String denomination;

		public String getDenomination() {
			return denomination;
		}
	}

	/**
	 * The only nested type with a setter, so a parsed state code can be overwritten in place.
	 */
	public static class State implements Serializable {

		private String code;

		public String getCode() {
			return code;
		}

		public void setCode(String code) {
			this.code = code;
		}
	}

	public static class Attention implements Serializable {

		private String start;

		public String getStart() {
			return start;
		}
	}

	public static class ResponseSrt implements Serializable {

		private String code;

		public String getCode() {
			return code;
		}
	}

}
