package com.zallatia.device;

/**
 * Stand-in for the IDTech Universal SDK's reader kinds.
 */
public class ReaderInfo {

    public enum DEVICE_TYPE { DEVICE_VP3300_BT }
}
