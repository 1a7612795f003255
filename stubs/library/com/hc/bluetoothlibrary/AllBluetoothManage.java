/*
 * Stand-in for the maker's Bluetooth library (not served by any registry): the serial links to
 * every module, each an RFCOMM socket opened off the main thread with a reader thread of its own.
 * The listener is called on those threads.
 */
package com.hc.bluetoothlibrary;

import android.bluetooth.BluetoothSocket;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class AllBluetoothManage {

    public interface Listener {
        void connected(DeviceModule module);

        void read(DeviceModule module, byte[] data);

        /** the link failed to open, or the device dropped it */
        void error(DeviceModule module);
    }

    private static class Link {
        final DeviceModule module;
        final BluetoothSocket socket;
        volatile boolean closed;

        Link(DeviceModule module, BluetoothSocket socket) {
            this.module = module;
            this.socket = socket;
        }
    }

    private final List<Link> mLinks = new CopyOnWriteArrayList<>();
    private final Listener mListener;

    public AllBluetoothManage(Listener listener) {
        mListener = listener;
    }

    public void connect(final DeviceModule module) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                Link link;
                try {
                    BluetoothSocket socket = module.getDevice().createRfcommSocketToServiceRecord(DeviceModule.SERIAL_PORT);
                    socket.connect();
                    link = new Link(module, socket);
                } catch (IOException e) {
                    mListener.error(module);
                    return;
                }
                mLinks.add(link);
                mListener.connected(module);
                read(link);
            }
        }, "link " + module.getMac()).start();
    }

    private void read(Link link) {
        byte[] buffer = new byte[1024];
        try {
            InputStream in = link.socket.getInputStream();
            for (int n; (n = in.read(buffer)) >= 0; ) {
                if (n > 0) mListener.read(link.module, Arrays.copyOf(buffer, n));
            }
        } catch (IOException e) {
            // the link is gone
        }
        if (!link.closed) {
            close(link);
            mListener.error(link.module);
        }
    }

    private Link find(DeviceModule module) {
        for (Link link : mLinks) {
            if (link.module.getMac().equals(module.getMac())) return link;
        }
        return null;
    }

    public List<DeviceModule> getConnected() {
        List<DeviceModule> modules = new ArrayList<>();
        for (Link link : mLinks) modules.add(link.module);
        return modules;
    }

    /** a module with no open link is skipped */
    public void send(DeviceModule module, byte[] data) {
        Link link = find(module);
        if (link == null) return;
        try {
            link.socket.getOutputStream().write(data);
            link.socket.getOutputStream().flush();
        } catch (IOException e) {
            // the reader thread reports the lost link
        }
    }

    public void disconnect(DeviceModule module) {
        Link link = find(module);
        if (link != null) close(link);
    }

    public void disconnectAll() {
        for (Link link : mLinks) close(link);
    }

    private void close(Link link) {
        link.closed = true;
        mLinks.remove(link);
        try {
            // the device sees its end of the link close
            link.socket.getOutputStream().close();
            link.socket.close();
        } catch (IOException e) {
            // already closed
        }
    }
}
