/*
 * Stand-in for the quiin ContactPicker library (mx.com.quiin.contactpicker), which no
 * registry serves: a contact of the phone, as the picker's listeners receive it.
 */
package mx.com.quiin.contactpicker;

public class Contact {
}
