package com.datecs.audioreader;

import android.app.Activity;

/**
 * Stand-in for the Datecs audio-reader SDK's entry point: hands out the stand-in AudioReader.
 */
public class AudioReaderManager {

    public static AudioReader getReader(Activity activity) {
        return new AudioReader();
    }
}
