/*
 * Renders the entered digits as one plain string in entry order, ignoring the prefix and adding no
 * point, comma or padding.
 */
package mx.melnevan.android.ui.utils;

import java.util.Stack;

public class KeyboardValueRaw extends KeyboardValue {
    public KeyboardValueRaw(String prefix) {
        super(prefix);
    }

    @Override
    public String getValue() {
        StringBuilder sb = new StringBuilder();
        for(String s : (Stack<String>) st) {
            sb.append(s);
        }

        return sb.toString();
    }
}
