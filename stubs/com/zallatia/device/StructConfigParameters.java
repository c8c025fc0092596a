package com.zallatia.device;

/**
 * The Universal SDK's name for the audio-jack profile, IDTech.MSR.XMLManager.StructConfigParameters.
 */
public class StructConfigParameters extends IDTech.MSR.XMLManager.StructConfigParameters {
}
