/*
 * Stand-in for the DC resistance instrument, a device that is not rebuilt here; built with the
 * tests only. It keeps its own state and answers DataAnalysis's frames (see its header) over each
 * serial link the app opens: every command with its reading, a read with the record asked for.
 */
package instrument;

import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.ByteBuffer;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class Instrument {

    private static final int MODES = 3;

    /** the resistor under test and the last measurement of it, in µΩ */
    public volatile long resistor, reading;
    public volatile int mode = 1, level, alarm = 100;
    public volatile boolean hold, on = true;
    public final List<Long> records = new CopyOnWriteArrayList<>(), printout = new CopyOnWriteArrayList<>();
    private volatile OutputStream mToApp;

    public Instrument(long microOhm) {
        resistor = microOhm;
        reading = microOhm;
    }

    /** serves one link until either end closes it or the instrument is switched off */
    public void serve(final InputStream fromApp, final OutputStream toApp) {
        mToApp = toApp;
        new Thread(new Runnable() {
            @Override
            public void run() {
                DataInputStream in = new DataInputStream(fromApp);
                byte[] cmd = new byte[5];
                try {
                    while (on) {
                        in.readFully(cmd);
                        byte[] answer = answer(cmd);
                        if (answer == null) continue;
                        toApp.write(answer);
                        toApp.flush();
                    }
                } catch (IOException e) {
                    // the app closed its end
                }
                close(toApp);
            }
        }, "instrument").start();
    }

    /** the link drops, as when the instrument is carried out of range */
    public void drop() {
        close(mToApp);
    }

    private static void close(OutputStream out) {
        try {
            out.close();
        } catch (IOException e) {
            // closed already
        }
    }

    private synchronized byte[] answer(byte[] cmd) {
        if (cmd[0] != (byte) 0xA5 || (byte) (cmd[0] + cmd[1] + cmd[2] + cmd[3]) != cmd[4]) return null;
        int value = (cmd[2] & 0xFF) << 8 | cmd[3] & 0xFF;
        switch (cmd[1]) {
            case 2:
                key(value);
                break;
            case 3:
                long record = value >= 1 && value <= records.size() ? records.get(value - 1) : 0;
                return sum(ByteBuffer.allocate(11).put((byte) 0x5A).put((byte) 0x83).putShort((short) value)
                        .putShort((short) records.size()).putInt((int) record));
            case 4:
                if (value <= 6) level = value;
                break;
            case 5:
                if (value > 0 && value <= 1200) alarm = value;
                break;
        }
        if (!on) return null;
        return sum(ByteBuffer.allocate(12).put((byte) 0x5A).put((byte) 0x81).put((byte) mode).put((byte) (hold ? 1 : 0))
                .put((byte) level).putShort((short) alarm).putInt((int) reading));
    }

    private void key(int key) {
        switch (key) {
            case 1: on = false; break;
            case 2: hold = !hold; break;
            case 3: if (!hold) reading = resistor; break;
            case 4: mode = mode % MODES + 1; break;
            case 5: records.add(reading); break;
            case 6: printout.add(reading); break;
        }
    }

    /** the last byte becomes the low byte of the sum of all before it */
    private static byte[] sum(ByteBuffer frame) {
        byte[] bytes = frame.array();
        for (int i = 0; i < bytes.length - 1; i++) bytes[bytes.length - 1] += bytes[i];
        return bytes;
    }
}
