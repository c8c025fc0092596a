package com.zallatia.unimagsdk.io;

/**
 * Stand-in for the UniMag SDK's base of the waveform tables the audio commands are played with.
 */
public abstract class CommandManageUARTWaveform {

    public abstract void adjustDirection(int direction);

    public abstract byte[] getWaveBufferDataByFlag(byte flag);
}
