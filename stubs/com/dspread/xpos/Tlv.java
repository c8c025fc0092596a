package com.dspread.xpos;

/**
 * Stand-in for the dspread SDK's TLV item, as QPOSService.getTag returns it: tag and value in hex.
 */
public class Tlv {

    private final String tag;
    private final String value;

    Tlv(String tag, String value) {
        this.tag = tag;
        this.value = value;
    }

    public String getTag() {
        return tag;
    }

    public String getValue() {
        return value;
    }
}
