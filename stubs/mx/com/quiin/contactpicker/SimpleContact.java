/*
 * Stand-in for the quiin ContactPicker library (mx.com.quiin.contactpicker), which no
 * registry serves: a picked contact, its name and its phone number.
 */
package mx.com.quiin.contactpicker;

import java.io.Serializable;

public class SimpleContact implements Comparable<SimpleContact>, Serializable {

    private final String displayName;
    private final String communication;

    public SimpleContact(String displayName, String communication) {
        this.displayName = displayName;
        this.communication = communication;
    }

    public String getDisplayName() {
        return displayName;
    }

    public String getCommunication() {
        return communication;
    }

    @Override
    public int compareTo(SimpleContact other) {
        int byName = displayName.compareTo(other.displayName);
        return byName != 0 ? byName : communication.compareTo(other.communication);
    }

    @Override
    public String toString() {
        return displayName + " " + communication;
    }
}
