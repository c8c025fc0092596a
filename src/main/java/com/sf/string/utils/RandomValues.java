/*
 * Builds strings of a requested length by drawing characters, with repeats allowed, from a
 * character set through one shared java.util.Random. The two fixed-set helpers delegate to
 * getCustomizedString.
 */
package com.sf.string.utils;

import java.util.Random;

public class RandomValues {

    private static final String alphanumericChars = "01234567890ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz";

    private static final String numberCat = "0123456789";

    private static final Random rnd = new Random();

    public static String getRandomString(int length) {
        return getCustomizedString(length, alphanumericChars);
    }

    public static String getCustomizedString(int length, String customChars) {
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < length; i++)
            sb.append(customChars.charAt(rnd.nextInt(customChars.length())));
        return sb.toString();
    }

    public static String getRandomNumber(int length) {
        return getCustomizedString(length, numberCat);
    }


}
