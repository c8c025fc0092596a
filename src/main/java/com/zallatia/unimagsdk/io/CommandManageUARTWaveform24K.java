/*
 * Builds byte buffers of sample values, either for one 4-bit value or for one marker code, from
 * fixed byte patterns held in fields. adjustDirection fills the four ramp tables. It also mirrors
 * the start, stop, positive and negative patterns between two polarities and interleaves the ramps
 * into smooth and smoothFromIdle. getWaveBufferDataByFlag reads the high nibble of its flag to
 * choose what to emit, then copies the chosen patterns into a new array. The field initializers
 * already hold the direction 0 frames, but smooth and smoothFromIdle stay all zero until
 * adjustDirection(0) or adjustDirection(1) runs, so that call should come first.
 */
package com.zallatia.unimagsdk.io;

import android.util.Log;

public class CommandManageUARTWaveform24K extends CommandManageUARTWaveform
{
    /**
     * Two-byte separator placed between the two halves of every encoded bit.
     */
    byte[] lineFrame = { -128, -128 };

    /**
     * Returned alone for marker code 7; it is twice the length of lineFrame.
     */
    byte[] idleLineFrame = { -128, -128, -128, -128 };

    /**
     * negativeFrame and positiveFrame are mirror images; each encoded bit is one of them, then
     * lineFrame, then the other, so their order carries the bit value.
     */
    byte[] negativeFrame = { 0x01, (byte)0xFF, 0x01, (byte)0xFF };
    byte[] positiveFrame = { (byte)0xFF, 0x01, (byte)0xFF, 0x01 };

    /**
     * Two separator bytes followed by a four-byte pattern; its length of 6 enters the buffer size
     * computed for data values.
     */
    byte[] startFrame = { -128, -128, 0x01, (byte)0xFF, 0x01, (byte)0xFF };

    byte[] stopFrame = { (byte)0xFF, 0x01, (byte)0xFF, 0x01 };

    /**
     * Both are filled only by adjustDirection, each as an 8-byte interleave of two 4-byte ramp
     * tables.
     */
    byte[] smooth = new byte[8];
    byte[] smoothFromIdle = new byte[8];

    /**
     * The idle2 tables end up holding the same bytes as peak2idleSmooth and valley2idelSmooth, in
     * reverse order.
     */
    byte[] peak2idleSmooth = new byte[4];
    byte[] valley2idelSmooth = new byte[4];
    byte[] idle2peakSmooth = new byte[4];
    byte[] idel2valleySmooth = new byte[4];

    /**
     * Direction 1 and 0 swap the 0x01/0xFF order of positiveFrame, negativeFrame, stopFrame and
     * the tail of startFrame. Any other value only refills the ramp tables and leaves the frames
     * and interleaved arrays as they were.
     */
    @Override
    public void adjustDirection(int direction)
    {
        peak2idleSmooth[0] = (byte) 0xDE;
        peak2idleSmooth[0+1] = (byte) 0xBE;
        peak2idleSmooth[0+2] = (byte) 0x9E;
        peak2idleSmooth[0+3] = (byte) 0x8B;

        valley2idelSmooth[0] = (byte) 0x0C;
        valley2idelSmooth[0+1] = 0x1F;
        valley2idelSmooth[0+2] = 0x3F;
        valley2idelSmooth[0+3] = 0x5F;

        // Written from index 3 down, so this table is peak2idleSmooth reversed; idel2valleySmooth
        // below is valley2idelSmooth reversed the same way.
        idle2peakSmooth[3] = (byte) 0xDE;
        idle2peakSmooth[2] = (byte) 0xBE;
        idle2peakSmooth[1] = (byte) 0x9E;
        idle2peakSmooth[0] = (byte) 0x8B;

        idel2valleySmooth[3] = (byte) 0x0C;
        idel2valleySmooth[2] = 0x1F;
        idel2valleySmooth[1] = 0x3F;
        idel2valleySmooth[0] = 0x5F;

        Log.d("^^^^^^^^", "adjustDirection 24K");

        if (direction == 1)
        {
            positiveFrame[0] = 0x01;
            positiveFrame[0+1] = (byte) 0xFF;
            positiveFrame[0+2] = 0x01;
            positiveFrame[0+3] = (byte) 0xFF;

            negativeFrame[0] = (byte) 0xFF;
            negativeFrame[0+1] = 0x01;
            negativeFrame[0+2] = (byte) 0xFF;
            negativeFrame[0+3] = 0x01;

            startFrame[0] = -128;
            startFrame[1] = -128;
            startFrame[2] = (byte) 0xFF;
            startFrame[2+1] = 0x01;
            startFrame[2+2] = (byte) 0xFF;
            startFrame[2+3] = 0x01;

            stopFrame[0] = 0x01;
            stopFrame[0+1] = (byte) 0xFF;
            stopFrame[0+2] = 0x01;
            stopFrame[0+3] = (byte) 0xFF;

            // Alternates the two ramps byte by byte: valley[0], peak[0], valley[1], peak[1] and so
            // on. Direction 0 starts with the peak ramp instead.
            smooth[0] = valley2idelSmooth[0];
            smooth[0+1] = peak2idleSmooth[0];
            smooth[0+2] = valley2idelSmooth[0+1];
            smooth[0+3] = peak2idleSmooth[0+1];
            smooth[0+4] = valley2idelSmooth[0+2];
            smooth[0+5] = peak2idleSmooth[0+2];
            smooth[0+6] = valley2idelSmooth[0+3];
            smooth[0+7] = peak2idleSmooth[0+3];

            // Same interleave for the ramps leaving idle, peak first here and valley first for
            // direction 0.
            smoothFromIdle[0] = idle2peakSmooth[0];
            smoothFromIdle[0+1] = idel2valleySmooth[0];
            smoothFromIdle[0+2] = idle2peakSmooth[0+1];
            smoothFromIdle[0+3] = idel2valleySmooth[0+1];
            smoothFromIdle[0+4] = idle2peakSmooth[0+2];
            smoothFromIdle[0+5] = idel2valleySmooth[0+2];
            smoothFromIdle[0+6] = idle2peakSmooth[0+3];
            smoothFromIdle[0+7] = idel2valleySmooth[0+3];

        }
        else if (direction == 0) {
            positiveFrame[0] = (byte) 0xFF;
            positiveFrame[0+1] = 0x01;
            positiveFrame[0+2] = (byte) 0xFF;
            positiveFrame[0+3] = 0x01;

            negativeFrame[0] = 0x01;
            negativeFrame[0+1] = (byte) 0xFF;
            negativeFrame[0+2] = 0x01;
            negativeFrame[0+3] = (byte) 0xFF;

            stopFrame[0] = (byte) 0xFF;
            stopFrame[0+1] = 0x01;
            stopFrame[0+2] = (byte) 0xFF;
            stopFrame[0+3] = 0x01;

            startFrame[0] = -128;
            startFrame[1] = -128;
            startFrame[2] = 0x01;
            startFrame[2+1] = (byte) 0xFF;
            startFrame[2+2] = 0x01;
            startFrame[2+3] = (byte) 0xFF;

            smooth[0] = peak2idleSmooth[0];
            smooth[0+1] = valley2idelSmooth[0];
            smooth[0+2] = peak2idleSmooth[0+1];
            smooth[0+3] = valley2idelSmooth[0+1];
            smooth[0+4] = peak2idleSmooth[0+2];
            smooth[0+5] = valley2idelSmooth[0+2];
            smooth[0+6] = peak2idleSmooth[0+3];
            smooth[0+7] = valley2idelSmooth[0+3];


            smoothFromIdle[0] = idel2valleySmooth[0];
            smoothFromIdle[0+1] = idle2peakSmooth[0];
            smoothFromIdle[0+2] = idel2valleySmooth[0+1];
            smoothFromIdle[0+3] = idle2peakSmooth[0+1];
            smoothFromIdle[0+4] = idel2valleySmooth[0+2];
            smoothFromIdle[0+5] = idle2peakSmooth[0+2];
            smoothFromIdle[0+6] = idel2valleySmooth[0+3];
            smoothFromIdle[0+7] = idle2peakSmooth[0+3];

        }
    }

    /**
     * Returns a new array, so later adjustDirection calls do not alter buffers already handed out.
     * High nibble 0 encodes the low nibble; 15, 7, 5 and 6 return one fixed pattern; every other
     * value returns null.
     */
    @Override
    public byte[] getWaveBufferDataByFlag(byte flag)
    {
        byte[] waveData = null;
        // Masking after the shift keeps only the high nibble even for a negative flag: for flag
        // 0xF0 the shift gives -1 and the mask gives 15.
        int j = (byte)(flag >> 4 & 0xF);
        // The size works out as 4 bits times (4 + 4 + 2), plus 6 + 4, which is 50 bytes for the
        // shown field lengths.
        if (j == 0)
        {
            // start frame, four encoded low bits, stop frame
            waveData = new byte[4 * (this.positiveFrame.length + this.negativeFrame.length + this.lineFrame.length) + this.startFrame.length + this.stopFrame.length];
            int i = 0;
            System.arraycopy(this.startFrame, 0, waveData, 0, this.startFrame.length);
            i = 0 + this.startFrame.length;
            int k = 0;
            byte bits = flag;
            // Bits are taken least significant first. For flag 0x05, bit 0 is 1 and yields
            // negative, line, positive; bit 1 is 0 and yields positive, line, negative; bits 2 and
            // 3 follow the same way.
            for (;k < 4;)
            {
                if ((byte)(bits & 1) == 0)
                {
                    System.arraycopy(this.positiveFrame, 0, waveData, i, this.positiveFrame.length);
                    i += this.positiveFrame.length;

                    System.arraycopy(this.lineFrame, 0, waveData, i, this.lineFrame.length);
                    i += this.lineFrame.length;

                    System.arraycopy(this.negativeFrame, 0, waveData, i, this.negativeFrame.length);
                    i += this.negativeFrame.length;
                } else {
                    System.arraycopy(this.negativeFrame, 0, waveData, i, this.negativeFrame.length);
                    i += this.negativeFrame.length;

                    System.arraycopy(this.lineFrame, 0, waveData, i, this.lineFrame.length);
                    i += this.lineFrame.length;

                    System.arraycopy(this.positiveFrame, 0, waveData, i, this.positiveFrame.length);
                    i += this.positiveFrame.length;
                }
                k++;
                // Shifting the original flag by the new count puts bit k in the lowest position
                // for the next test.
                bits = (byte)(flag >> k);
            }
            // i is 6 + 4 * 10 = 46 here, so the stop pattern fills the last four bytes of the
            // 50-byte buffer exactly.
            System.arraycopy(this.stopFrame, 0, waveData, i, this.stopFrame.length);
            int l = i + this.stopFrame.length;
        }
        else if (j == 15)
        {
            // With a count of one, the loop copies positiveFrame exactly once.
            int i = 1;
            waveData = new byte[i * this.positiveFrame.length];
            int k = 0;
            for (int l = 0; l < i; l++)
            {
                System.arraycopy(this.positiveFrame, 0, waveData, k, this.positiveFrame.length);
                k += this.positiveFrame.length;
            }
        }
        else
        {
            int i = 1;
            // Codes 5, 6 and 7 each copy one pattern. No case matches the other nibbles, so
            // waveData stays null and null is returned.
            switch (j)
            {
                case 7:
                    waveData = new byte[i * this.idleLineFrame.length];
                    int k = 0;
                    for (int l = 0; l < i; l++)
                    {
                        System.arraycopy(this.idleLineFrame, 0, waveData, k, this.idleLineFrame.length);
                        k += this.idleLineFrame.length;
                    }
                    break;
                // Before adjustDirection has run, smoothFromIdle and smooth are eight zero bytes,
                // and that is what gets copied.
                case 5:
                    waveData = new byte[i * this.smoothFromIdle.length];
                    k = 0;
                    for (int l = 0; l < i; l++)
                    {
                        System.arraycopy(this.smoothFromIdle, 0, waveData, k, this.smoothFromIdle.length);
                        k += this.smoothFromIdle.length;
                    }
                    break;
                case 6:
                    waveData = new byte[i * this.smooth.length];
                    k = 0;
                    for (int l = 0; l < i; l++)
                    {
                        System.arraycopy(this.smooth, 0, waveData, k, this.smooth.length);
                        k += this.smooth.length;
                    }
                    break;
            }
        }
        return waveData;
    }
}
