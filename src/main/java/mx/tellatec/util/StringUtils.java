package mx.tellatec.util;

import java.text.Normalizer;

/**
 * Text helpers of the point of sale.
 */
public class StringUtils {

    /**
     * The text without its diacritics: "Café Ñandú" gives "Cafe Nandu".
     */
    public static String stripAccents(String text) {
        return Normalizer.normalize(text, Normalizer.Form.NFD).replaceAll("\\p{M}", "");
    }
}
