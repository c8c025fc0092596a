/*
 * Formats the entered digits as a card number in groups of four separated by spaces. Digits at
 * indexes between the two mask bounds are replaced by '*', and unfilled positions up to
 * valueLength are shown as '-'. The digits come unformatted from KeyboardValueRaw's getValue,
 * which getRawValue also returns.
 */
package mx.melnevan.android.ui.utils;

public class KeyboardValueCreditCard extends KeyboardValueRaw {
    // digits at positions strictly between maskInitialIndex and
    // maskFinalIndex are shown as '*'
    private int maskInitialIndex;
    private int maskFinalIndex;
    private int valueLength;

    public KeyboardValueCreditCard(final String prefix) {
        this(prefix, 5, 12, 16);
    }

    public KeyboardValueCreditCard(final String prefix,
                                   int maskInitialIndex, int maskFinalIndex, int valueLength) {
        super(prefix);

        setMaskInitialIndex(maskInitialIndex);
        setMaskFinalIndex(maskFinalIndex);
        setValueLength(valueLength);
    }

    @Override
    public String getValue() {
        StringBuilder str = new StringBuilder();
        int spaces = 0;
        // insert a space char every n tokens
        for (int i = 0; i < super.getValue().length(); i++) {

            // With the defaults 5 and 12, indexes 6 to 11 are masked, so 1234567890123456 shows as
            // 1234 56** **** 3456.
            if (i > getMaskInitialIndex() && i < getMaskFinalIndex()) {
                str.append('*');
            }
            else {

                str.append(super.getValue().charAt(i));
            }

            // No space is added after the last position of valueLength, so a full card has no
            // trailing space.
            if ((i+1) % 4 == 0 && i != getValueLength() - 1) {
                str.append(' ');
                spaces++;
            }
        }

        // pad the remaining positions with '-'
        StringBuilder str2 = new StringBuilder(str.toString());
        // Padding starts at the count of digits written, because the inserted spaces are
        // subtracted from the length. Four digits give 1234 ---- ---- ----.
        for (int i = str.toString().length() - spaces; i < getValueLength(); i++) {
            str2.append('-');
            if((i+1) % 4 == 0 && i != getValueLength() - 1) {
                str2.append(' ');
            }
        }

        return str2.toString();
    }

    @Override
    public String getRawValue() {

        return super.getValue();
    }

    public int getMaskInitialIndex() {

        return maskInitialIndex;
    }

    public void setMaskInitialIndex(int maskInitialIndex) {

        this.maskInitialIndex = maskInitialIndex;
    }

    public int getMaskFinalIndex() {

        return maskFinalIndex;
    }

    public void setMaskFinalIndex(int maskFinalIndex) {

        this.maskFinalIndex = maskFinalIndex;
    }

    public int getValueLength() {

        return valueLength;
    }

    public void setValueLength(int valueLength) {

        this.valueLength = valueLength;
    }
}
