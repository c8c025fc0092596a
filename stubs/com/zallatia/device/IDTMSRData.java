package com.zallatia.device;

/**
 * Stand-in for the IDTech Universal SDK's swiped-card data: the tracks as read.
 */
public class IDTMSRData {

    public String track1;
    public String track2;
}
