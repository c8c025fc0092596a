/*
 * Renders a BigDecimal as a right-aligned dollar amount with two decimals; for example, 12.5 with
 * width 8 gives "  $12.50".
 */
package com.sf.string.formatter;

import com.sf.string.utils.StringUtils;

import java.math.BigDecimal;

public class BigDecimalFormatter {

    public static String getFormattedAmount(BigDecimal aAmount, int charsCount) {
        String value = String.format("%10.2f", aAmount);
        value = value.trim();
        value = "$" + value;
        value = StringUtils.padLeft(value, charsCount, ' ');
        return value;
    }
}
