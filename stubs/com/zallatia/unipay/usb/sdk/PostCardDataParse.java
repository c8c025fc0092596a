package com.zallatia.unipay.usb.sdk;

/**
 * Stand-in for the UniPay USB SDK's track parser: cardholder name, expiry (YYMM) and the redacted
 * card number of a plain track 1 or 2, bank card or AAMVA driver's licence.
 */
public class PostCardDataParse {

    public String cardHolderName = "";
    public String expirationDate = "";
    public String redactedNum = "";

    /** "%B" PAN "^" NAME "^" YYMM ... "?" */
    public void parseTrack1(byte[] track) {
        String t = new String(track);
        String[] f = t.substring(t.indexOf('%') + 2).split("\\^");
        if (f.length >= 3) {
            redactedNum = redact(f[0]);
            cardHolderName = f[1].trim();
            expirationDate = f[2].substring(0, 4);
        }
    }

    /** ";" PAN "=" YYMM ... "?" */
    public void parseTrack2(byte[] track) {
        String t = new String(track);
        int eq = t.indexOf('=');
        if (eq > 0) {
            redactedNum = redact(t.substring(t.indexOf(';') + 1, eq));
            expirationDate = t.substring(eq + 1, eq + 5);
        }
    }

    /** "%" state, city "^" name "^" address "?": the name is the second field. */
    public void parseAAMVATrack1(byte[] track) {
        String[] f = new String(track).split("\\^");
        if (f.length >= 2) {
            cardHolderName = f[1].replace('$', ' ').trim();
        }
    }

    /** ";" IIN and licence number "=" YYMM expiry ... "?" */
    public void parseAAMVATrack2(byte[] track) {
        String t = new String(track);
        int eq = t.indexOf('=');
        if (eq > 0) {
            redactedNum = redact(t.substring(t.indexOf(';') + 1, eq));
            expirationDate = t.substring(eq + 1, eq + 5);
        }
    }

    private static String redact(String pan) {
        if (pan.length() <= 10) {
            return pan;
        }
        return pan.substring(0, 6) + pan.substring(6, pan.length() - 4).replaceAll(".", "*") + pan.substring(pan.length() - 4);
    }
}
