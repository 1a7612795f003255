/*
 * Robolectric glue for the stand-in instrument: every RFCOMM socket to a device is a fresh one
 * (Robolectric's own shadow hands out one socket that can't connect again once closed), joined to
 * the instrument, and taking half a second of the host's clock to connect, as a real link takes
 * time; while the instrument is off the socket comes closed, so connect() is refused.
 */
package instrument;

import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothSocket;
import android.os.Handler;
import android.os.Looper;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowBluetoothDevice;
import org.robolectric.shadows.ShadowBluetoothSocket;

import java.io.IOException;
import java.util.UUID;

@Implements(BluetoothDevice.class)
public class ShadowInstrumentDevice extends ShadowBluetoothDevice {

    public static Instrument instrument;

    @Implementation
    @Override
    protected BluetoothSocket createRfcommSocketToServiceRecord(UUID uuid) throws IOException {
        ShadowBluetoothDevice.reset();
        BluetoothSocket socket = super.createRfcommSocketToServiceRecord(uuid);
        ShadowBluetoothSocket link = Shadow.extract(socket);
        if (instrument.on) {
            instrument.serve(link.getOutputStreamSink(), link.getInputStreamFeeder());
            link.blockConnect();
            new Handler(Looper.getMainLooper()).postDelayed(link::unblockConnect, 500);
        } else {
            socket.close();
        }
        return socket;
    }
}
