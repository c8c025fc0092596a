package ralmelin.mobile.messaging;

/**
 * What requests and responses share on the wire: the message type ("mT") and the originator
 * ("or").
 */
public abstract class MobileMessage {

	private int messageType;
	private String originator;

	public int getMessageType() {
		return messageType;
	}

	public void setMessageType(int messageType) {
		this.messageType = messageType;
	}

	public String getOriginator() {
		return originator;
	}

	public void setOriginator(String originator) {
		this.originator = originator;
	}
}
