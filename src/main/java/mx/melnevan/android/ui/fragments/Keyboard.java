/*
 * Inflates a keypad layout and wires the ten digit buttons, delete and clear to this fragment's
 * click handler. Each click becomes one listener call, with a digit passed as its text.
 */
package mx.melnevan.android.ui.fragments;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import mx.melnevan.android.ui.numeric.R;

/**
 * On-screen numeric keypad: digits 0-9, delete and clear, reported to the listener set with
 * setOnListenerKey.
 */
public class Keyboard extends Fragment implements View.OnClickListener {

    /**
     * Each id's position in the array is the digit it stands for, so the order must stay 0 to 9.
     */
    private static final int[] DIGITS = { R.id.button0, R.id.button1, R.id.button2, R.id.button3,
            R.id.button4, R.id.button5, R.id.button6, R.id.button7, R.id.button8, R.id.button9 };

    private KeyboardListener listener;

    public interface KeyboardListener {

        void onKeyPressed(String value);

        void onDeleteKeyPressed();

        void onClearKeyPressed();
    }

    public void setOnListenerKey(KeyboardListener listener) {
        this.listener = listener;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_keyboard, container, false);
        for (int id : DIGITS) {
            view.findViewById(id).setOnClickListener(this);
        }
        view.findViewById(R.id.btnDelete).setOnClickListener(this);
        view.findViewById(R.id.btnClear).setOnClickListener(this);
        return view;
    }

    @Override
    public void onClick(View v) {
        // Clicks that come before setOnListenerKey, or while the listener is null, are dropped
        // rather than queued.
        if (listener == null) {
            return;
        }
        if (v.getId() == R.id.btnDelete) {
            listener.onDeleteKeyPressed();
        } else if (v.getId() == R.id.btnClear) {
            listener.onClearKeyPressed();
        } else {
            // Looks up the clicked id's index: a press on button7 matches index 7 and reports "7".
            // An id that is not in the table reports nothing.
            for (int digit = 0; digit < DIGITS.length; digit++) {
                if (DIGITS[digit] == v.getId()) {
                    listener.onKeyPressed(String.valueOf(digit));
                }
            }
        }
    }
}
