package mx.melnevan.android.ui.fragments;

/**
 * The numeric keypad of the PIN dialog. Only its listener is used here: QPOSHALReaderImpl wires
 * the keypad buttons of its layout itself.
 */
public class KeyboardV7 {

    public interface KeyboardListener {

        void onKeyPressed(String value);

        void onDeleteKeyPressed();

        void onClearKeyPressed();
    }
}
