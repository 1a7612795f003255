/*
 * Stand-in for the maker's helper library (not served by any registry): how a host activity talks
 * to its fragments.
 */
package com.hc.basiclibrary.viewBasic.tool;

import android.os.Handler;

public interface IMessageInterface {
    void setHandler(Handler handler);

    void readData(int flag, Object obj, byte[] data);

    void updateState(int state);
}
