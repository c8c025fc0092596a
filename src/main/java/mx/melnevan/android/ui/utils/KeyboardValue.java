/*
 * Collects keypad digits on a stack and renders them as a money amount after the prefix, with the
 * last two digits as cents. numberKeyPressed pushes digits, and deleteKeyPressed and clear remove
 * them. getValue rebuilds the text from the stack on every call, and subclasses override it to
 * change the format.
 */
package mx.melnevan.android.ui.utils;

import android.util.Log;

import java.util.EmptyStackException;
import java.util.Stack;

public class KeyboardValue {
    private static final String TAG =
            KeyboardValue.class.getSimpleName();

    private static final String DECIMAL_POINT = ".";
    private static final String COMMA = ",";
    private static final String EMPTY_STRING = "";
    protected final String prefix;
    private Boolean isDebug;
    /**
     * Holds one String per key press, with the oldest at index 0. Subclasses read it directly.
     */
    protected final Stack st;

    public KeyboardValue(String prefix) {
        this.prefix = prefix;
        st = new Stack();
        isDebug = false;
    }

    public void setDebug(Boolean isDebug) {
        this.isDebug = isDebug;
    }

    public int size() {
        return st.size();
    }

    public String getValue() {
        StringBuilder sb = new StringBuilder();

        sb.append(prefix);
        //if there are less than 3 characers add 0's "D.00"
        int size = st.size();
        // Fewer than three digits are left-padded so there are always two decimals: one digit 5
        // gives 0.05, and digits 1 and 2 give 0.12.
        if (size < 3) {
            switch (size) {
                case 0: {
                    sb.append("0.00");

                    break;
                }
                case 1: {
                    sb.append("0.0");

                    break;
                }
                case 2: {
                    sb.append("0.");

                    break;
                }
            }
        }

        for (int i = 0; i < st.size(); i++) {
            String value = (String) st.get(i);
            sb.append(value);
            // The point follows the third-last digit and the comma the sixth-last, so digits 1 to
            // 6 give 1,234.56. For stacks shorter than three these indexes are negative and never
            // match.
            if (i == (size - 3)) {
                sb.append(DECIMAL_POINT);
            }

            if(i == (size - 6)) {
                sb.append(COMMA);
            }
        }

        return sb.toString();
    }

    public String getValueForDouble() {

        return getValue().replace(COMMA, EMPTY_STRING);
    }

    public void numberKeyPressed(String s) {
        if(isDebug) {
            Log.d(TAG, "== numberKeyPressed() ==");
        }

        // A zero pressed on an empty stack is dropped, so the amount never starts with a leading
        // zero.
        if (st.size() == 0 && "0".equals(s)) {
            return;
        }

        st.push(s);
    }

    public void deleteKeyPressed() {
        if(isDebug) {
            Log.d(TAG, "== deleteKeyPressed() ==");
        }

        // Popping an empty stack throws, and the exception is caught and logged, so a delete with
        // no digits changes nothing.
        try {
            st.pop();
        }
        catch(EmptyStackException ex) {
            Log.e(TAG, ex.getMessage() + "");
        }
    }

    public void clear() {
        if(isDebug) {
            Log.d(TAG, "== clear() ==");
        }

        st.clear();
    }

    public String getRawValue() {

        return getValue();
    }
}
