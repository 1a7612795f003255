/*
 * Stand-in for the maker's Bluetooth library (not served by any registry): one device reached over
 * a classic Bluetooth serial link, whose service, send and read channel is the serial-port UUID.
 */
package com.hc.bluetoothlibrary;

import android.bluetooth.BluetoothDevice;

import java.util.UUID;

public class DeviceModule {

    public static final UUID SERIAL_PORT = UUID.fromString("00001101-0000-1000-8000-00805F9B34FB");

    private final BluetoothDevice mDevice;

    public DeviceModule(BluetoothDevice device) {
        mDevice = device;
    }

    public BluetoothDevice getDevice() {
        return mDevice;
    }

    public String getName() {
        return mDevice.getName();
    }

    public String getMac() {
        return mDevice.getAddress();
    }

    public boolean isBLE() {
        return false;
    }

    public String getServiceUUID() {
        return SERIAL_PORT.toString();
    }

    public String getSendUUID() {
        return SERIAL_PORT.toString();
    }

    public String getReadUUID() {
        return SERIAL_PORT.toString();
    }
}
