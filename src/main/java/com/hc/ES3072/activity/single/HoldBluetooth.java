/*
 * The one Bluetooth connection holder of the app. It hands the links to AllBluetoothManage and
 * passes what they report to the registered OnReadDataListener on the main thread.
 */
package com.hc.ES3072.activity.single;

import android.os.Handler;
import android.os.Looper;

import com.hc.bluetoothlibrary.AllBluetoothManage;
import com.hc.bluetoothlibrary.DeviceModule;

import java.util.List;

public class HoldBluetooth {

    private static HoldBluetooth sHoldBluetooth;

    private OnReadDataListener mOnReadDataListener;

    private final AllBluetoothManage mAllBluetoothManage = new AllBluetoothManage(new AllBluetoothManage.Listener() {
        @Override
        public void connected(DeviceModule module) {
            post(new Runnable() {
                @Override
                public void run() {
                    mOnReadDataListener.readLog(HoldBluetooth.class.getSimpleName(), "连接成功: " + module.getMac(), "w");
                    mOnReadDataListener.connectSucceed();
                }
            });
        }

        @Override
        public void read(final DeviceModule module, final byte[] data) {
            post(new Runnable() {
                @Override
                public void run() {
                    mOnReadDataListener.reading(true);
                    mOnReadDataListener.readData(module.getMac(), data);
                    mOnReadDataListener.readNumber(data.length);
                    mOnReadDataListener.reading(false);
                }
            });
        }

        @Override
        public void error(final DeviceModule module) {
            post(new Runnable() {
                @Override
                public void run() {
                    mOnReadDataListener.readLog(HoldBluetooth.class.getSimpleName(), "连接断开: " + module.getMac(), "e");
                    mOnReadDataListener.errorDisconnect(module);
                }
            });
        }
    });

    public static synchronized HoldBluetooth getInstance() {
        if (sHoldBluetooth == null) sHoldBluetooth = new HoldBluetooth();
        return sHoldBluetooth;
    }

    /** runs on the main thread for the listener registered by then; none registered drops it */
    private void post(final Runnable runnable) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (mOnReadDataListener != null) runnable.run();
            }
        });
    }

    public void setOnReadListener(OnReadDataListener onReadDataListener) {
        mOnReadDataListener = onReadDataListener;
    }

    public void connect(DeviceModule module) {
        mAllBluetoothManage.connect(module);
    }

    /** called from the timer's thread too; a module that is not connected is skipped */
    public void sendData(DeviceModule module, byte[] data) {
        mAllBluetoothManage.send(module, data);
    }

    /** closes the module's link without reporting errorDisconnect */
    public void tempDisconnect(DeviceModule module) {
        mAllBluetoothManage.disconnect(module);
    }

    /** a new list of the modules connected now */
    public List<DeviceModule> getConnectedArray() {
        return mAllBluetoothManage.getConnected();
    }

    public AllBluetoothManage getmAllBluetoothManage() {
        return mAllBluetoothManage;
    }

    public void disconnectArray(AllBluetoothManage allBluetoothManage) {
        allBluetoothManage.disconnectAll();
    }

    public interface OnReadDataListener {
        void readData(String macAddress, byte[] bytes);

        void reading(boolean isStart);

        void connectSucceed();

        void errorDisconnect(DeviceModule deviceModule);

        void readNumber(int num);

        void readLog(String className, String logString, String state);
    }
}
