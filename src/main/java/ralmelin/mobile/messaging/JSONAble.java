package ralmelin.mobile.messaging;

/**
 * A wire message that writes itself to JSON and reads itself back from it.
 */
public interface JSONAble {

	String toJSON();

	void fromJSON(String json);
}
