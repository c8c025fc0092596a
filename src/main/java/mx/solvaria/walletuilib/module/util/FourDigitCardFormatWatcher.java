/*
 * Keeps a card number field grouped in fours by rebuilding the whole text after every change:
 * spaces are dropped and one is put back before every fourth character. Only afterTextChanged does
 * any work.
 */
package mx.solvaria.walletuilib.module.util;

import android.text.Editable;
import android.text.TextWatcher;

/**
 * Shows a card number in groups of four digits: "1234567812345678" reads "1234 5678 1234 5678".
 */
public class FourDigitCardFormatWatcher implements TextWatcher {

    private static final char SPACE = ' ';

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
    }

    @Override
    public void afterTextChanged(Editable s) {
        StringBuilder formatted = new StringBuilder();
        // Counts every character that is not a space, not only digits.
        int digits = 0;
        for (int i = 0; i < s.length(); i++) {
            char c = s.charAt(i);
            if (c == SPACE) {
                continue;
            }
            // For "12345" the space goes in when digits reaches 4, before the '5', giving "1234
            // 5"; no trailing space is ever added.
            if (digits > 0 && digits % 4 == 0) {
                formatted.append(SPACE);
            }
            formatted.append(c);
            digits++;
        }
        // Replacing calls this watcher again, which then finds nothing to change.
        if (!formatted.toString().equals(s.toString())) {
            s.replace(0, s.length(), formatted);
        }
    }
}
