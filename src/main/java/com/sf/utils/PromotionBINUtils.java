package com.sf.utils;

import java.util.Arrays;
import java.util.List;

/**
 * The card BINs whose issuers take part in the months-without-interest (MSI) promotions.
 */
public class PromotionBINUtils {

    private static final List<String> PARTICIPANT_BINS = Arrays.asList("411111", "545454");

    public static boolean isThisParticipantBIN(String bin) {
        return PARTICIPANT_BINS.contains(bin);
    }
}
