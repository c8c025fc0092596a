package ralmelin.mobile.messaging;

/**
 * Base of every switch message.
 */
public abstract class Message {

	/**
	 * The message format's version; only messages that carry one on the wire override it.
	 */
	public String getVersion() {
		return "";
	}

	/**
	 * True when the whole string is an integer: digits only, with no sign, spaces or decimals.
	 */
	protected boolean isInteger(String value) {
		if (value == null || value.length() == 0) {
			return false;
		}
		for (int i = 0; i < value.length(); i++) {
			if (!Character.isDigit(value.charAt(i))) {
				return false;
			}
		}
		return true;
	}
}
