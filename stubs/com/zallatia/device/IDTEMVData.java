package com.zallatia.device;

import java.util.Map;

/**
 * Stand-in for the IDTech Universal SDK's EMV result: the result code (16 transaction started, 4
 * go online, 2 approved, 3 declined, 17 card swiped) and the EMV data by tag.
 */
public class IDTEMVData {

    public int result;
    public IDTMSRData msr_cardData;
    public Map<String, byte[]> unencryptedTags;
    public Map<String, byte[]> maskedTags;
    public Map<String, byte[]> encryptedTags;
}
