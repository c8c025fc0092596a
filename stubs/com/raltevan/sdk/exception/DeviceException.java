package com.raltevan.sdk.exception;

/**
 * Stand-in for the Miura SDK's error of the reader link.
 */
public class DeviceException extends Exception {

    public DeviceException(String message) {
        super(message);
    }
}
