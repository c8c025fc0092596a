package com.zallatia.device;

/**
 * Stand-in for the IDTech Universal SDK's holder of a command's response data.
 */
public class ResDataStruct {
}
