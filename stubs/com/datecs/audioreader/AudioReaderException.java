package com.datecs.audioreader;

import java.io.IOException;

/**
 * Stand-in for the Datecs SDK's error of a command that the reader refused, with its status code.
 */
public class AudioReaderException extends IOException {

    private final int statusCode;

    public AudioReaderException(int statusCode, String message) {
        super(message);
        this.statusCode = statusCode;
    }

    public int getStatusCode() {
        return statusCode;
    }
}
