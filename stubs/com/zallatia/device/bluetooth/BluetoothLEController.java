package com.zallatia.device.bluetooth;

import android.bluetooth.BluetoothDevice;

/**
 * Stand-in for the IDTech Universal SDK's Bluetooth LE link: the reader found by the scan.
 */
public class BluetoothLEController {

    private static BluetoothDevice device;

    public static void setBluetoothDevice(BluetoothDevice bluetoothDevice) {
        device = bluetoothDevice;
    }

    public static BluetoothDevice getBluetoothDevice() {
        return device;
    }
}
