/*
 * Turns command bytes into an 8-bit mono PCM square-wave signal and loads it into a static
 * AudioTrack, and can also save sample data as a WAV file. getCommandAudioTrack calls
 * synthesizeCommandString. For each baud rate it handles, synthesizeCommandString calls
 * adjustFrame to rebuild the per-rate sample frames and then getWaveBufferData, which encodes each
 * byte with the encoder matching the samples-per-bit ratio and concatenates the pieces. The frame
 * arrays, H, L and the smoothing ramp are shared instance state, so adjustFrame must run for a
 * rate before anything is encoded at that rate. Output sample rate, baud rate and wave direction
 * are read from config.
 */
package com.zallatia.unimagsdk.io;

import android.media.AudioFormat;
import android.media.AudioManager;
import android.media.AudioTrack;

import com.zallatia.unipay.Common;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

public class UARTPlayerAudioTrack extends PlayerAudioTrack {

        /**
         * Android treats 8-bit PCM as unsigned, so 0x80 (M) is the midline, 0xFF the top and 0x01
         * near the bottom; each sample is one byte.
         */
        static final int kAUDIO_ENCODING = AudioFormat.ENCODING_PCM_8BIT;
        static final int kAUDIO_CHANNEL = AudioFormat.CHANNEL_OUT_MONO;

        /**
         * H and L are the two half-bit sample levels; adjustFrame swaps them when the output
         * direction setting is 1, which inverts the wave.
         */
        byte H = (byte)0xFF;
        byte M = (byte)0x80;
        byte L = 0x01;
        /**
         * One midline sample, placed between the two halves of a bit only by the ratio-3 encoder.
         */
        byte[] midFrame = {(byte) M};

        /**
         * Filled by adjustFrame for the current rate: lineFrame holds M samples, positiveFrame H
         * samples, negativeFrame L samples, and positiveFrameLine is a copy of positiveFrame.
         */
        byte[] lineFrame = null;
        byte[] positiveFrame = null;
        byte[] negativeFrame = null;
        byte[] positiveFrameLine = null;

        //11 points + 9 points
        byte[] peak2idleSmooth = new byte[11+9];

        @Override
        public AudioTrack getCommandAudioTrack(byte[] command) {
            int frequenceOutput = config.getFrequenceOutput();
            //Calculate Command frequence data
            int[] framesOfBaudRates = new int[2];
            // Common.coverAllBaudRate decides whether command is encoded at the configured baud
            // rate or replaced by baud/level commands for 9600, 4800 and 2400 in turn.
            byte[] commandSoundFrequencesAll = synthesizeCommandString(command,
                    Common.coverAllBaudRate, frequenceOutput, framesOfBaudRates);
            //Load AudioTrack
            AudioTrack track = null;
            // In static mode the buffer must hold the whole signal, and with one byte per sample
            // its size is just the array length.
            track = new AudioTrack(AudioManager.STREAM_MUSIC, frequenceOutput, kAUDIO_CHANNEL, kAUDIO_ENCODING, commandSoundFrequencesAll.length,
                    AudioTrack.MODE_STATIC);

            //Write frequence data
            if (track.write(
                    commandSoundFrequencesAll, 0, commandSoundFrequencesAll.length) != commandSoundFrequencesAll.length) {
                // A short write leaves the static buffer incomplete, so the track is released
                // before failing.
                track.release();
                throw new RuntimeException();
            }

            // Construction can yield an uninitialized track, which could not be played.
            if (track.getState() != AudioTrack.STATE_INITIALIZED) {
                throw new RuntimeException();
            }

            return track;
        }

        /**
         * Rebuilds the shared frames for one baud rate from x = round(outputRate / baudRate). For
         * example, 48000 Hz at 9600 baud gives x = 5, so each frame has 5 samples, and 14400 Hz at
         * 4800 baud gives x = 3, which yields 2-sample frames. Only ratios 3, 5, 10 and 20 build
         * frames. positiveFrame and negativeFrame are cleared first so that they do not keep an
         * earlier rate's samples.
         */
        private void adjustFrame(int baudRate) {

            //Create Frame
            int nLen = 0;
            int frequenceOutput = config.getFrequenceOutput();

            positiveFrame = null;
            negativeFrame = null;

            // Direction 1 swaps the levels and makes the ramp climb 6, 12, ... 120; otherwise it
            // falls 249, 243, ... 135. In both cases the ramp runs from the positive level's side
            // toward the midline.
            if (1 == config.getDirectionOutputWave()) {
                H = 0x01;
                L = (byte)0xFF;

                for (int i = 0; i < peak2idleSmooth.length; i++) {
                    byte data = 0x06;
                    peak2idleSmooth[i] = (byte)((i + 1) * data);

                }
            } else {
                for (int i = 0; i < peak2idleSmooth.length; i++) {
                    byte data = 0x06;
                    peak2idleSmooth[i] = (byte)(255 - (i + 1) * data);

                }
            }

            // samples per bit
            int x = (int)Math.round((frequenceOutput / (double) baudRate));
            // At ratio 3 the frames are 2 samples long, and the ratio-3 encoder adds one midFrame
            // sample per bit, so each data bit spans 2 + 1 + 2 = 5 samples.
            if (x == 3) {
                nLen = x - 1;
                positiveFrame = new byte[nLen];
                positiveFrameLine = new byte[nLen];
                negativeFrame = new byte[nLen];
                lineFrame = new byte[nLen];
                for (int i = 0; i < nLen; i++) {
                    positiveFrame[i] = H;
                    negativeFrame[i] = L;
                    lineFrame[i] = M;
                }
            } else if (x == 5 || x == 10 || x == 20) {
                nLen = x;
                positiveFrame = new byte[nLen];
                positiveFrameLine = new byte[nLen];
                negativeFrame = new byte[nLen];
                lineFrame = new byte[nLen];
                for (int i = 0; i < nLen; i++) {
                    positiveFrame[i] = H;
                    negativeFrame[i] = L;
                    lineFrame[i] = M;
                }
            }

            // positiveFrameLine is what the 0xF high-nibble marker emits.
            System.arraycopy(positiveFrame, 0, positiveFrameLine, 0, positiveFrame.length);
        }


        /**
         * Encodes each input byte on its own with the encoder for frameLength and concatenates the
         * results in input order. For example, two bytes at ratio 5 give 50 samples each, 100 in
         * all. Returns null when buffer is null or empty, or when frameLength is not 3, 5, 10 or
         * 20.
         */
        private byte[] getWaveBufferData(byte[] buffer, int frameLength) {
            byte[] reBuffer = null;
            List<byte[]> tempList = new ArrayList<byte[]>();

            switch(frameLength) {
                case 3: {
                    if (buffer != null) {
                        for (int j = 0; j < buffer.length; j++) {
                            byte b = buffer[j];
                            tempList.add(getWaveBufferDataByFlag3(b));
                        }
                    }
                    break;
                }
                case 5:
                case 10:
                case 20: {
                    if (buffer != null) {
                        for (int j = 0; j < buffer.length; j++) {
                            byte b = buffer[j];
                            tempList.add(getWaveBufferDataByFlag5X(b));
                        }
                    }
                    break;
                }
            }

            if (tempList.size() <= 0)
                return null;

            // First pass sums the piece lengths so the result is allocated once; second pass
            // copies the pieces end to end.
            int nLenData = 0;
            for (int nIndex = 0; nIndex < tempList.size(); nIndex++) {
                nLenData += tempList.get(nIndex).length;
            }

            reBuffer = new byte[nLenData];
            int nPos = 0;
            for (int nIndex = 0; nIndex < tempList.size(); nIndex++) {
                System.arraycopy(tempList.get(nIndex), 0, reBuffer, nPos, tempList.get(nIndex).length);
                nPos = nPos + tempList.get(nIndex).length;
            }
            tempList.clear();

            return reBuffer;

        }

        /**
         * Encodes one byte at ratio 3 with 2-sample frames: a 2-sample negative start, four
         * 5-sample bits and a 2-sample positive end, 24 samples, which fits in the
         * positiveFrame.length * 10 + 5 allocation.
         */
        private byte[] getWaveBufferDataByFlag3(byte in) {

            byte[] reData = new byte[positiveFrame.length * 10 + 5];
            int pos = 0;

            //Begin Bit and One Wave Length
            System.arraycopy(negativeFrame, 0, reData, pos, negativeFrame.length);
            pos += negativeFrame.length;


            byte b = in;

            // The high nibble picks the output: 0 sends the low nibble as data bits, 15 one
            // positive frame, 6 the smoothing ramp and 7 one midline frame. Any other value
            // returns the allocated array with only the start frame written.
            int data = (b >> 4) & 0xf;
            if (data == 0) {
                // low nibble, least significant bit first
                for (int nIndex = 0; nIndex < 4; nIndex++) {
                    // Shifting right by nIndex and masking with 0x01 reads one bit; for example,
                    // 0x05 gives 1, 0, 1, 0 in that order.
                    byte c = (byte)(b >> nIndex);
                    c = (byte)(c & 0x01);

                    // A 0 bit goes positive then negative and a 1 bit negative then positive, with
                    // the midline sample between the halves.
                    if (c == 0) {
                        System.arraycopy(positiveFrame, 0, reData, pos, positiveFrame.length);
                        pos += positiveFrame.length;

                        System.arraycopy(midFrame, 0, reData, pos, midFrame.length);
                        pos += midFrame.length;

                        System.arraycopy(negativeFrame, 0, reData, pos, negativeFrame.length);
                        pos += negativeFrame.length;
                    } else {
                        System.arraycopy(negativeFrame, 0, reData, pos, negativeFrame.length);
                        pos += negativeFrame.length;

                        System.arraycopy(midFrame, 0, reData, pos, midFrame.length);
                        pos += midFrame.length;

                        System.arraycopy(positiveFrame, 0, reData, pos, positiveFrame.length);
                        pos += positiveFrame.length;
                    }
                }

                //End Bit
                System.arraycopy(positiveFrame, 0, reData, pos, positiveFrame.length);
                pos += positiveFrame.length;

            } else if (data == 15) {
                // The marker cases replace reData, so the start frame already written is dropped.
                reData = new byte[positiveFrameLine.length];
                int postion = 0;
                for (int i = 0; i < 1; i++) {
                    System.arraycopy(positiveFrameLine, 0, reData, postion, positiveFrameLine.length);
                    postion += positiveFrameLine.length;
                }
            }
            else if (data == 6) {
                reData = new byte[peak2idleSmooth.length];
                int postion = 0;
                for (int i = 0; i < 1; i++) {
                    System.arraycopy(peak2idleSmooth, 0, reData, postion, peak2idleSmooth.length);
                    postion += peak2idleSmooth.length;
                }

            } else if (data == 7) {
                reData = new byte[lineFrame.length];
                int postion = 0;
                for (int i = 0; i < 1; i++) {
                    System.arraycopy(lineFrame, 0, reData, postion, lineFrame.length);
                    postion += lineFrame.length;
                }

            }

            return reData;
        }

        /**
         * Same layout as the ratio-3 encoder but without midFrame: a start frame, four bits of two
         * frames each, and an end frame, exactly 10 frames. At ratio 10 a byte becomes 100
         * samples.
         */
        private byte[] getWaveBufferDataByFlag5X(byte in) {

            byte[] reData = new byte[positiveFrame.length * 10];
            int pos = 0;

            //Begin Bit and One Wave Length
            System.arraycopy(negativeFrame, 0, reData, pos, negativeFrame.length);
            pos += negativeFrame.length;

            byte b = in;
            // Same high-nibble dispatch as the ratio-3 encoder.
            int data = (b >> 4) & 0xf;
            if (data == 0) {
                // low nibble, least significant bit first
                for (int nIndex = 0; nIndex < 4; nIndex++) {
                    byte c = (byte)(b >> nIndex);
                    c = (byte)(c & 0x01);

                    // A 0 bit is positive then negative and a 1 bit negative then positive.
                    if (c == 0) {
                        System.arraycopy(positiveFrame, 0, reData, pos, positiveFrame.length);
                        pos += positiveFrame.length;

                        System.arraycopy(negativeFrame, 0, reData, pos, negativeFrame.length);
                        pos += negativeFrame.length;
                    } else {
                        System.arraycopy(negativeFrame, 0, reData, pos, negativeFrame.length);
                        pos += negativeFrame.length;

                        System.arraycopy(positiveFrame, 0, reData, pos, positiveFrame.length);
                        pos += positiveFrame.length;
                    }
                }

                //End Bit
                System.arraycopy(positiveFrame, 0, reData, pos, positiveFrame.length);
                pos += positiveFrame.length;

            } else if (data == 15) {
                // Marker outputs replace reData, discarding the start frame written above.
                reData = new byte[positiveFrameLine.length];
                int postion = 0;
                for (int i = 0; i < 1; i++) {
                    System.arraycopy(positiveFrameLine, 0, reData, postion, positiveFrameLine.length);
                    postion += positiveFrameLine.length;
                }
            }
            else if (data == 6) {
                reData = new byte[peak2idleSmooth.length];
                int postion = 0;
                for (int i = 0; i < 1; i++) {
                    System.arraycopy(peak2idleSmooth, 0, reData, postion, peak2idleSmooth.length);
                    postion += peak2idleSmooth.length;
                }
            } else if (data == 7) {
                reData = new byte[lineFrame.length];
                int postion = 0;
                for (int i = 0; i < 1; i++) {
                    System.arraycopy(lineFrame, 0, reData, postion, lineFrame.length);
                    postion += lineFrame.length;
                }
            }

            return reData;
        }


        /**
         * Writes audioData as an 8-bit mono WAV file in the app storage folder, named after the
         * current day, hour, minute, second and output rate, and returns the name even when
         * opening or writing fails. The header sizes come from allBytesLength, not
         * audioData.length, so callers pass the byte count of audioData.
         */
        public String writethedata(byte[] audioData, int allBytesLength, boolean isBr) {
            //Create File Name
            Calendar calendar = Calendar.getInstance();
            int nDay = calendar.get(Calendar.DATE);
            int nHours = calendar.get(Calendar.HOUR_OF_DAY);
            int nMinute = calendar.get(Calendar.MINUTE);
            int nSecond = calendar.get(Calendar.SECOND);
            int nHz = config.getFrequenceOutput();

            String name = null;
            // The BR or XX prefix is the only difference between the two names.
            if (isBr) {
                name = String.format("BR_Swipe_Log_Wave_%d_%d_%d_%d_%d.wav", nDay, nHours, nMinute, nSecond, nHz);
            } else {
                name = String.format("XX_Swipe_Log_Wave_%d_%d_%d_%d_%d.wav", nDay, nHours, nMinute, nSecond, nHz);
            }

            //Get File Path
            String path = Common.getMyStorageFilePath(Common.context);
            path = path + File.separator + name;
            RandomAccessFile waveFile = null;
            try {
                // Mode "rw" creates the file when it does not exist.
                waveFile = new RandomAccessFile(path, "rw");
            } catch (FileNotFoundException e1) {
                e1.printStackTrace();
                return name;
            }
            // A 44-byte PCM WAV header. Bytes not set stay zero, and the fields at offsets 4, 24,
            // 28 and 40 are rewritten after the data is written.
            byte[] header = new byte[44];
            header[0] = 82; //R
            header[1] = 73; //I
            header[2] = 70; //F
            header[3] = 70; //F
            header[4] = 48; //placeholder, corrected below
            header[8] = 87; //W
            header[9] = 65; //A
            header[10] = 86;//V
            header[11] = 69; //E
            header[12] = 102;//f
            header[13] = 109;//m
            header[14] = 116;//t
            header[15] = 32; //space
            header[16] = 16; //fmt chunk size
            header[17] = 0;
            header[18] = 0;
            header[19] = 0;
            header[20] = 1;  //PCM format
            header[21] = 0;
            header[22] = 1;  //num of channels
            header[23] = 0;
            // These rate bytes are overwritten with nHz below.
            header[24] = -128;  //sample rate[0]
            header[25] = -69;  //sample rate[1]
            header[26] = 0;  //sample rate[2]
            header[27] = 0;  //sample rate[3]
            header[28] = 0;//byte rate
            header[29] = 119;//byte rate
            header[30] = 1;  //byte rate
            header[31] = 0;
            // Block align 1 with 8 bits means one mono byte per sample frame, so the byte rate
            // equals the sample rate.
            header[32] = 1;  //block align
            header[33] = 0;
            header[34] = 8;  //8bit
            header[35] = 0;
            header[36] = 100;//d
            header[37] = 97; //a
            header[38] = 116;//t
            header[39] = 97; //a

            //Write Wave file header
            try {
                // The header and then the data are written in sequence from offset 0, so the data
                // starts at byte 44.
                waveFile.write(header);
            } catch (IOException e) {
                e.printStackTrace();
                closeQuietly(waveFile);
                return name;
            }

            //Write Wave file audioData
            try {
                waveFile.write(audioData);
            } catch (IOException e) {
                e.printStackTrace();
                closeQuietly(waveFile);
                return name;
            }

            //Sleep 10 ms then correct the length written
            try {
                // If interrupted, the file is closed with the size fields not yet filled in.
                Thread.sleep(10);
            } catch (InterruptedException e) {
                e.printStackTrace();
                closeQuietly(waveFile);
                return name;
            }

            //Correct the length written
            try {
                //RIFF header ChunkSize (wav file length - 8)
                //Little-endian
                int nAllLength = header.length + allBytesLength - 8;
                // ChunkSize counts everything after its own 8 bytes. For 1000 data bytes it is 44
                // + 1000 - 8 = 1036, written low byte first as 0x0C, 0x04, 0, 0.
                waveFile.seek(4L);
                waveFile.write((byte)(nAllLength & 0xFF));
                waveFile.write((byte)(nAllLength >> 8 & 0xFF));
                waveFile.write((byte)(nAllLength >> 16 & 0xFF));
                waveFile.write((byte)(nAllLength >> 24 & 0xFF));

                //SampleRate
                //Little-endian
                int i = nHz;
                // Replaces the template sample rate with the configured output rate.
                waveFile.seek(24L);
                waveFile.write((byte)(i & 0xFF));
                waveFile.write((byte)(i >> 8 & 0xFF));
                waveFile.write((byte)(i >> 16 & 0xFF));
                waveFile.write((byte)(i >> 24 & 0xFF));

                //ByteRate
                //Little-endian
                i = nHz;
                // With one byte per sample the byte rate is nHz as well.
                waveFile.seek(28L);
                waveFile.write((byte)(i & 0xFF));
                waveFile.write((byte)(i >> 8 & 0xFF));
                waveFile.write((byte)(i >> 16 & 0xFF));
                waveFile.write((byte)(i >> 24 & 0xFF));

                //DataLength
                //Little-endian
                waveFile.seek(40L);
                // The data chunk size is written low byte first after the "data" tag.
                waveFile.write((byte)(allBytesLength & 0xFF));
                waveFile.write((byte)(allBytesLength >> 8 & 0xFF));
                waveFile.write((byte)(allBytesLength >> 16 & 0xFF));
                waveFile.write((byte)(allBytesLength >> 24 & 0xFF));

                // A failure while patching or closing falls through to closeQuietly, and the name
                // is still returned.
                waveFile.close();
            } catch (IOException e) {
                e.printStackTrace();
                closeQuietly(waveFile);
            }

            return name;
        }

        /**
         * Closes and only logs an IOException, so every error path in writethedata can still
         * return the file name.
         */
        private static void closeQuietly(RandomAccessFile file) {
            try {
                file.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }

        /**
         * In all-rate mode cmd is ignored: for 9600, 4800 and 2400 it builds a command with
         * Common.makeSetBaudAndLevelCommand, rebuilds the frames for that rate and encodes the
         * command at that rate's ratio, then joins the three waves in that order. With 48000 Hz
         * output, for example, the ratios are 5, 10 and 20. Otherwise cmd is encoded at config's
         * baud rate.
         */
        private byte[] synthesizeCommandString(byte[] cmd, boolean bAdjustAllCommand, int frequency, int []arrLen) {
            byte[] reData = null;
            int baudRate = config.getBaudRate();
            List<byte[]> tempList = new ArrayList<byte[]>();

            int frameLength = (int)Math.round((frequency / (double)baudRate));

            if (bAdjustAllCommand) {
                int nSize = 3;
                int nNCmd = 0;
                int[] arrBaudRate = new int[nSize];
                arrBaudRate[0] = 9600;
                arrBaudRate[1] = 4800;
                arrBaudRate[2] = 2400;
                for (int nIndex = 0; nIndex < nSize; nIndex++) {
                    nNCmd = arrBaudRate[nIndex];

                    byte[] nCmd = Common.makeSetBaudAndLevelCommand(config, nNCmd);
                    // adjustFrame must run before each encoding because the encoders read the
                    // shared frames; after the loop those frames are left at 2400 baud.
                    adjustFrame(nNCmd);
                    tempList.add(getWaveBufferData(nCmd, (int)Math.round((frequency / (double)nNCmd))));
                }

            } else {
                // Single-rate mode returns the encoded cmd directly, which is null when nothing
                // was encoded.
                adjustFrame(config.getBaudRate());
                reData = getWaveBufferData(cmd, frameLength);
                return reData;
            }

            if (tempList.size() <= 0) {
                return null;
            }

            // Concatenates the per-rate waves into one contiguous sample array, sizing it first
            // from the summed lengths.
            int nLen = 0;
            for (int nIndex = 0; nIndex < tempList.size(); nIndex++) {
                nLen += tempList.get(nIndex).length;
            }
            reData = new byte[nLen];

            int nPos = 0;
            for (int nIndex = 0; nIndex < tempList.size(); nIndex++) {
                System.arraycopy(tempList.get(nIndex), 0, reData, nPos, tempList.get(nIndex).length);
                nPos = nPos + tempList.get(nIndex).length;
            }
            tempList.clear();

            return reData;
        }

}
