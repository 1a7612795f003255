/*
 * One entry of a page: a text that a list shows, or a command's bytes for a module.
 */
package com.hc.ES3072.recyclerData.itemHolder;

import com.hc.bluetoothlibrary.DeviceModule;

public class FragmentMessageItem {

    private final String mData;
    private final byte[] mByteData;
    private final DeviceModule mModule;

    /** a text to show */
    public FragmentMessageItem(String data, String time, boolean isHex, DeviceModule module, boolean isShow) {
        mData = data;
        mByteData = null;
        mModule = module;
    }

    /** bytes to send to module */
    public FragmentMessageItem(boolean isHex, byte[] byteData, String time, boolean isSend, DeviceModule module, boolean isShow) {
        mData = null;
        mByteData = byteData;
        mModule = module;
    }

    public String getData() {
        return mData;
    }

    public byte[] getByteData() {
        return mByteData;
    }

    public DeviceModule getModule() {
        return mModule;
    }
}
