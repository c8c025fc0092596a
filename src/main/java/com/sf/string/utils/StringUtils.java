/*
 * Pads a string on the left or right with a repeated character up to length n. Strings already n
 * or longer come back unchanged and are never cut; for example, padLeft("7", 3, '0') gives "007".
 */
package com.sf.string.utils;

public class StringUtils {

    public static String padLeft(String s, int n,char aChar) {
        if (s.length() >= n) {
            return s;
        }
        return getPad(n - s.length(),aChar)+s;
    }

    public static String padRight(String s, int n,char aChar) {
        if (s.length() >= n) {
            return s;
        }
        return s+getPad(n - s.length(),aChar);
    }

    private static String getPad(int n,char aChar)
    {
        String ret = "";
        for(int i = 0; i<n; i++)
        {
            ret += aChar;
        }
        return ret;
    }
}
