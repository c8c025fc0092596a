package com.datecs.audioreaderemv.util;

import standin.Card;

/**
 * Stand-in for the Datecs EMV SDK's string helper.
 */
public class StringUtils {

    /** Hex of characters, such as a cardholder name in tag 5F20, to the text. */
    public static String convertHexToString(String hex) {
        return new String(Card.bytes(hex));
    }
}
