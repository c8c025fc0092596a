/*
 * Produces short byte-sample waveforms on request. adjustDirection fills ramp tables and sets the
 * sign pattern of several ten-sample frames that alternate between +1 and -1.
 * getWaveBufferDataByFlag copies from those shared fields into a new array, chosen by the upper
 * four bits of a flag. When the upper nibble is zero, the low four bits are encoded least
 * significant first as 100 bytes of frames, each picked by the current and previous bit. Nibbles
 * 5, 6, 7 and 15 return fixed patterns, and any other nibble returns null; the ramp-based patterns
 * stay zero until adjustDirection runs with 0 or 1.
 */
package com.zallatia.unimagsdk.io;

import android.util.Log;

/**
 * adjustDirection rewrites every field in place, and getWaveBufferDataByFlag only reads and copies
 * them, so each buffer reflects the direction last set on this instance.
 */
public class CommandManageUARTWaveform48K extends CommandManageUARTWaveform {
    /**
     * Descending ramp: entry i is 255 - 6*(i+1) read unsigned, from 249 down to 135 (stored as -7
     * down to -121). It stays zero until adjustDirection runs.
     */
    byte peak2idleSmooth[] = new byte[20];
    /**
     * Ascending ramp: entry i is 6*(i+1), from 6 up to 120.
     */
    byte valley2idelSmooth[]  = new byte[20];
    byte idle2peakSmooth[] = new byte[4];
    byte idel2valleySmooth[] = new byte[4];
    /**
     * 40 bytes holding the two 20-entry ramps interleaved one sample at a time; which ramp comes
     * first depends on the direction.
     */
    byte smooth[] = new byte[peak2idleSmooth.length+valley2idelSmooth.length];
    /**
     * 8 bytes holding the two 4-entry ramps interleaved; the order depends on the direction.
     */
    byte smoothFromIdle[] = new byte[idle2peakSmooth.length+idel2valleySmooth.length];
    /**
     * Ten samples of 0x80 (-128 signed, 128 unsigned), returned for upper nibble 7 and never
     * rewritten.
     */
    byte lineFrame[] = {(byte) 0x80,(byte) 0x80,(byte) 0x80,(byte) 0x80,(byte) 0x80,(byte) 0x80,(byte) 0x80,(byte) 0x80,(byte) 0x80,(byte) 0x80};
    byte negativeFrameLine[] = {1,-1,1,-1,1,-1,1,-1,1,-1};
    /**
     * Returned whole for upper nibble 15; its sign pattern depends on the direction.
     */
    byte positiveFrameLine[] = {-1,1,-1,1,-1,1,-1,1,-1,1};
    /**
     * Base frames for the bit encoding; direction 0 sets their first two samples to 0x80.
     */
    byte negativeFrame[] = {1,-1,1,-1,1,-1,1,-1,1,-1};
    byte positiveFrame[] = {-1,1,-1,1,-1,1,-1,1,-1,1};
    /**
     * The Flat frames match the plain frames at first and under direction 1; after direction 0
     * they differ only in keeping ±1 where the plain frames hold 0x80. The encoder uses a Flat
     * frame where the bit changes from the previous one.
     */
    byte negativeFrameFlat[] = {1,-1,1,-1,1,-1,1,-1,1,-1};
    byte positiveFrameFlat[] = {-1,1,-1,1,-1,1,-1,1,-1,1};
    byte endFrame[] = {-1,1,-1,1,-1,1,-1,1};
    
    /*
     * Rebuilds the smoothing ramps and sets the polarity of the frames
     * for direction 1 or 0; other values only rebuild the ramps.
     */
    @Override
    public void adjustDirection(int direction) {
        // Rebuilt on every call, so repeated calls are idempotent.
        for (int i = 0; i < peak2idleSmooth.length; i++) {
            peak2idleSmooth[i] = (byte) (255 - 6 * (i + 1));
        }
        for (int i = 0; i < valley2idelSmooth.length; i++) {
            valley2idelSmooth[i] = (byte)(6 * (i + 1));
        }
        // Index 0 holds 139, the value copied first into smoothFromIdle; the values rise toward
        // 222 at index 3.
        idle2peakSmooth[3] = (byte) 222;
        idle2peakSmooth[2] = (byte) 190;
        idle2peakSmooth[1] = (byte) 158;
        idle2peakSmooth[0] = (byte) 139;
        // Index 0 holds 95, and the values fall to 12 at index 3.
        idel2valleySmooth[3] = 12;
        idel2valleySmooth[2] = 31;
        idel2valleySmooth[1] = 63;
        idel2valleySmooth[0] = 95;
        Log.d("^^^^^^^^", "adjustDirection 48K");
        // Direction 1 makes the positive frames start at +1 and the negative frames at -1. For any
        // direction other than 0 or 1, smooth and smoothFromIdle keep whatever the previous call
        // left there.
        if (direction == 1) {
            positiveFrameLine[0] = 1;
            positiveFrameLine[1] = -1;
            positiveFrameLine[2] = 1;
            positiveFrameLine[3] = -1;
            positiveFrameLine[4] = 1;
            positiveFrameLine[5] = -1;
            positiveFrameLine[6] = 1;
            positiveFrameLine[7] = -1;
            positiveFrameLine[8] = 1;
            positiveFrameLine[9] = -1;

            positiveFrame[0] = 1;
            positiveFrame[1] = -1;
            positiveFrame[2] = 1;
            positiveFrame[3] = -1;
            positiveFrame[4] = 1;
            positiveFrame[5] = -1;
            positiveFrame[6] = 1;
            positiveFrame[7] = -1;
            positiveFrame[8] = 1;
            positiveFrame[9] = -1;

            negativeFrame[0] = -1;
            negativeFrame[1] = 1;
            negativeFrame[2] = -1;
            negativeFrame[3] = 1;
            negativeFrame[4] = -1;
            negativeFrame[5] = 1;
            negativeFrame[6] = -1;
            negativeFrame[7] = 1;
            negativeFrame[8] = -1;
            negativeFrame[9] = 1;

            positiveFrameFlat[0] = 1;
            positiveFrameFlat[1] = -1;
            positiveFrameFlat[2] = 1;
            positiveFrameFlat[3] = -1;
            positiveFrameFlat[4] = 1;
            positiveFrameFlat[5] = -1;
            positiveFrameFlat[6] = 1;
            positiveFrameFlat[7] = -1;
            positiveFrameFlat[8] = 1;
            positiveFrameFlat[9] = -1;

            negativeFrameFlat[0] = -1;
            negativeFrameFlat[1] = 1;
            negativeFrameFlat[2] = -1;
            negativeFrameFlat[3] = 1;
            negativeFrameFlat[4] = -1;
            negativeFrameFlat[5] = 1;
            negativeFrameFlat[6] = -1;
            negativeFrameFlat[7] = 1;
            negativeFrameFlat[8] = -1;
            negativeFrameFlat[9] = 1;
            
            endFrame[0] = -1;
            endFrame[1] = 1;
            endFrame[2] = -1;
            endFrame[3] = 1;
            endFrame[4] = -1;
            endFrame[5] = 1;
            endFrame[6] = -1;
            endFrame[7] = 1;

            // Valley ramp first: smooth becomes 6, 249, 12, 243, ..., 120, 135, so alternate
            // samples close in on 128 from below and above.
            for (int i = 0; i < peak2idleSmooth.length; i++) {
                smooth[2 * i] = valley2idelSmooth[i];
                smooth[2 * i + 1] = peak2idleSmooth[i];
            }
            // Gives 139, 95, 158, 63, 190, 31, 222, 12: alternate samples move away from 128 in
            // opposite directions.
            smoothFromIdle[0] = idle2peakSmooth[0];
            smoothFromIdle[1] = idel2valleySmooth[0];

            smoothFromIdle[2] = idle2peakSmooth[1];
            smoothFromIdle[3] = idel2valleySmooth[1];

            smoothFromIdle[4] = idle2peakSmooth[2];
            smoothFromIdle[5] = idel2valleySmooth[2];

            smoothFromIdle[6] = idle2peakSmooth[3];
            smoothFromIdle[7] = idel2valleySmooth[3];

        } else if (direction == 0) {
            // Direction 0 reverses each frame's sign pattern relative to direction 1. In
            // positiveFrame and negativeFrame it also replaces the first two samples with 0x80.
            positiveFrameLine[0] = -1;
            positiveFrameLine[1] = 1;
            positiveFrameLine[2] = -1;
            positiveFrameLine[3] = 1;
            positiveFrameLine[4] = -1;
            positiveFrameLine[5] = 1;
            positiveFrameLine[6] = -1;
            positiveFrameLine[7] = 1;
            positiveFrameLine[8] = -1;
            positiveFrameLine[9] = 1;

            positiveFrame[0] = (byte) 0x80;
            positiveFrame[1] = (byte) 0x80;
            positiveFrame[2] = -1;
            positiveFrame[3] = 1;
            positiveFrame[4] = -1;
            positiveFrame[5] = 1;
            positiveFrame[6] = -1;
            positiveFrame[7] = 1;
            positiveFrame[8] = -1;
            positiveFrame[9] = 1;

            negativeFrame[0] = (byte) 0x80;
            negativeFrame[1] = (byte) 0x80;
            negativeFrame[2] = 1;
            negativeFrame[3] = -1;
            negativeFrame[4] = 1;
            negativeFrame[5] = -1;
            negativeFrame[6] = 1;
            negativeFrame[7] = -1;
            negativeFrame[8] = 1;
            negativeFrame[9] = -1;

            positiveFrameFlat[0] = -1;
            positiveFrameFlat[1] = 1;
            positiveFrameFlat[2] = -1;
            positiveFrameFlat[3] = 1;
            positiveFrameFlat[4] = -1;
            positiveFrameFlat[5] = 1;
            positiveFrameFlat[6] = -1;
            positiveFrameFlat[7] = 1;
            positiveFrameFlat[8] = -1;
            positiveFrameFlat[9] = 1;

            negativeFrameFlat[0] = 1;
            negativeFrameFlat[1] = -1;
            negativeFrameFlat[2] = 1;
            negativeFrameFlat[3] = -1;
            negativeFrameFlat[4] = 1;
            negativeFrameFlat[5] = -1;
            negativeFrameFlat[6] = 1;
            negativeFrameFlat[7] = -1;
            negativeFrameFlat[8] = 1;
            negativeFrameFlat[9] = -1;
            
            // Peak ramp first: 249, 6, 243, 12, ..., 135, 120.
            for (int i = 0; i < peak2idleSmooth.length; i++) {
                smooth[2 * i] = peak2idleSmooth[i];
                smooth[2 * i + 1] = valley2idelSmooth[i];
            }

            // Valley value first: 95, 139, 63, 158, 31, 190, 12, 222.
            smoothFromIdle[0] = idel2valleySmooth[0];
            smoothFromIdle[1] = idle2peakSmooth[0];

            smoothFromIdle[2] = idel2valleySmooth[1];
            smoothFromIdle[3] = idle2peakSmooth[1];

            smoothFromIdle[4] = idel2valleySmooth[2];
            smoothFromIdle[5] = idle2peakSmooth[2];

            smoothFromIdle[6] = idel2valleySmooth[3];
            smoothFromIdle[7] = idle2peakSmooth[3];

        }
    }

    /**
     * Returns a newly allocated array every time, or null for an unhandled upper nibble. The
     * encoded form has a fixed length of 100 bytes.
     */
    @Override
    public byte[] getWaveBufferDataByFlag(byte flag) {
        // 100 bytes: the leading 10-byte frame, plus 20 bytes for each of the four bits, plus a
        // closing 10-byte frame, fill it exactly.
        byte[] buffer = new byte[(positiveFrame.length*10)];
        System.arraycopy(negativeFrame, 0, buffer, 0, negativeFrame.length);
        int pos = 0 + negativeFrame.length;
        // The mask keeps only the nibble even for negative flags: (byte) 0xF0 is -16, -16 >> 4 is
        // -1, and & 0x0f gives 15.
        byte flagHigh = (byte) ((flag >> 4)&0x0f);
        if (flagHigh == 0) {
            // encode the low four bits, least significant first
            byte flagT = flag;
            byte temp = 0;
            // Holds the previous bit, starting at 0, and decides which of the two frame pairs is
            // emitted.
            int firstStatus = 0;
            for (int i = 0; i < 4; i++) {
                temp = (byte) (flagT & 0x01);
                // A 0 bit writes a positive frame and then a negative frame; the positive frame is
                // the Flat variant only when the previous bit was 1.
                if (temp == 0) {
                    if (firstStatus == 0) {
                        System.arraycopy(positiveFrame, 0, buffer, pos, positiveFrame.length);
                        pos += positiveFrame.length;
                        System.arraycopy(negativeFrame, 0, buffer, pos, negativeFrame.length);
                        pos += negativeFrame.length;
                    } else if (firstStatus == 1) {
                        System.arraycopy(positiveFrameFlat, 0, buffer, pos, positiveFrameFlat.length);
                        pos += positiveFrameFlat.length;
                        System.arraycopy(negativeFrame, 0, buffer, pos, negativeFrame.length);
                        pos += negativeFrame.length;
                    }
                    firstStatus = 0;
                } else {
                    // A 1 bit writes a negative frame and then a positive frame; negativeFrameFlat
                    // leads only when the previous bit was 0, which includes a first bit of 1.
                    if (firstStatus == 0) {
                        System.arraycopy(negativeFrameFlat, 0, buffer, pos, negativeFrameFlat.length);
                        pos += negativeFrameFlat.length;
                        System.arraycopy(positiveFrame, 0, buffer, pos, positiveFrame.length);
                        pos += positiveFrame.length;
                    } else if (firstStatus == 1) {
                        System.arraycopy(negativeFrame, 0, buffer, pos, negativeFrame.length);
                        pos += negativeFrame.length;
                        System.arraycopy(positiveFrame, 0, buffer, pos, positiveFrame.length);
                        pos += positiveFrame.length;
                    }
                    firstStatus = 1;
                }
                // Shifts the original flag by i+1 rather than shifting flagT, so the next pass
                // sees bit i+1 in its lowest position. In this branch the flag is 0..15, so no
                // sign bits enter.
                flagT = (byte) (flag >> (i + 1));

            }
            // The closing frame is positive after a final 0 and positiveFlat after a final 1.
            // Tracing flag 0x05 (bits 1, 0, 1, 0): negative, negFlat, pos, posFlat, neg, negFlat,
            // pos, posFlat, neg, pos gives ten frames.
            if (firstStatus == 0) {
                System.arraycopy(positiveFrame, 0, buffer, pos, positiveFrame.length);
                pos += positiveFrame.length;
            } else if (firstStatus == 1) {
                System.arraycopy(positiveFrameFlat, 0, buffer, pos, positiveFrameFlat.length);
                pos += positiveFrameFlat.length;
            }
        } else if (flagHigh == 15) {//line
            // Each fixed pattern is copied into a fresh array, so callers may modify the result
            // without touching the fields.
            buffer = new byte[positiveFrameLine.length];
            int pos2 = 0;
            for (int i = 0; i < 1; i++) {
                System.arraycopy(positiveFrameLine, 0, buffer, pos2, positiveFrameLine.length);
                pos2 += positiveFrameLine.length;
            }
            return buffer;
        } else if (flagHigh == 5) {// idle
            // Stays all zeros until adjustDirection has run with direction 0 or 1.
            buffer = new byte[smoothFromIdle.length];
            int pos2 = 0;
            for (int i = 0; i < 1; i++) {
                System.arraycopy(smoothFromIdle, 0, buffer, pos2, smoothFromIdle.length);
                pos2 += smoothFromIdle.length;
            }
            return buffer;
        } else if (flagHigh == 6) {
            buffer = new byte[smooth.length];
            int pos2 = 0;
            for (int i = 0; i < 1; i++) {
                System.arraycopy(smooth, 0, buffer, pos2, smooth.length);
                pos2 += smooth.length;
            }
            return buffer;
        }else if (flagHigh == 7) {
            buffer = new byte[lineFrame.length];
            int pos2 = 0;
            for (int i = 0; i < 1; i++) {
                 System.arraycopy(lineFrame, 0, buffer, pos2, lineFrame.length);
                pos2 += lineFrame.length;
            }
            return buffer;
        }else {
            // Upper nibbles 1 to 4 and 8 to 14 have no pattern and give null, so callers must
            // check the result.
            return null;
        }
        return buffer;
    }
}
