/*
 * Stand-in for the quiin ContactPicker library (mx.com.quiin.contactpicker), which no
 * registry serves.
 */
package mx.com.quiin.contactpicker.interfaces;

import mx.com.quiin.contactpicker.Contact;

public interface ContactSelectionListener {
    void onContactSelected(Contact contact, String communication);

    void onContactDeselected(Contact contact, String communication);
}
