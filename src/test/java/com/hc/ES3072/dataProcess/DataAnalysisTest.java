/*
 * Checks DataAnalysis against the frame layout in its header; every expected frame is built by
 * frame(), which appends the low byte of the sum. The parsers also write static fields of
 * CommunicationActivity, which the tests read back.
 */
package com.hc.ES3072.dataProcess;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;

import com.hc.ES3072.R;
import com.hc.ES3072.activity.CommunicationActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The frames of DataAnalysis's header. */
@RunWith(RobolectricTestRunner.class)
public class DataAnalysisTest {

    private final DataAnalysis data = new DataAnalysis();

    @Test
    public void commandsCarryTheirCodeValueAndSum() {
        assertArrayEquals(frame(0xA5, 0x01, 0, 0), data.getHandshakeCmd());
        // Print is sixth in KEYS, so its key code is 6.
        assertArrayEquals(frame(0xA5, 0x02, 0, 6), data.getCmd(R.id.print));
        // 258 is 0x0102, split into hi 1 and lo 2.
        assertArrayEquals(frame(0xA5, 0x03, 1, 2), data.getReadCmd(258));
        assertArrayEquals(frame(0xA5, 0x04, 0, 6), data.setAlarmCmd(6));
        // 12.3f * 10 rounds to 123.
        assertArrayEquals(frame(0xA5, 0x05, 0, 123), data.setmodeCmd(12.3f));
    }

    @Test
    public void aReadingIsTakenFromAChunkOfFramesAndABadSumIsIgnored() {
        byte[] bad = frame(0x5A, 0x81, 2, 0, 3, 0, 50, 0, 0, 0, 9);
        // Raising the sum byte breaks the checksum, so isFrame rejects the frame.
        bad[11]++;
        byte[] good = frame(0x5A, 0x81, 3, 1, 1, 0, 125, 0, 0x0F, 0x42, 0x40);
        assertNull(data.dataProcess(bad));
        // The scan skips the bad frame and the 0x83 record, then finds good at offset 12 + 11 =
        // 23: mode 3, hold 1, level 1 (5 minutes), alarm 125 (12.5), and 0x000F4240 = 1000000 µΩ,
        // shown as 1.000Ω.
        assertEquals("电阻：1.000Ω\r\n模式：3  保持\r\n自动关机：5分钟\r\n报警值：12.5",
                data.dataProcess(concat(bad, frame(0x5A, 0x83, 0, 1, 0, 1, 0, 0, 0, 1), good)));
        assertEquals(1, CommunicationActivity.mAlarmEleValue);
        assertEquals(1, CommunicationActivity.AlarmEleValue);
        assertEquals(12.5f, CommunicationActivity.mAlarmVolValue, 0);
    }

    @Test
    public void aReadTakesOnlyTheAskedRecordAndEndsBeyondTheStoredCount() {
        byte[] second = frame(0x5A, 0x83, 0, 2, 0, 2, 0, 0, 0, 5);
        assertNull(data.dataReadProcess(second, 2, false));
        // Record number 2 is not index 1, so the frame is skipped.
        assertNull(data.dataReadProcess(second, 1, true));
        assertEquals("第2条 电阻：5μΩ", data.dataReadProcess(second, 2, true));
        assertEquals(3, CommunicationActivity.mReadIndex);

        CommunicationActivity.mReadFlag = true;
        // Index 3 exceeds the count of 2, so the read ends; assertSame holds because the returned
        // string is an interned literal.
        assertSame("数据获取完毕", data.dataReadProcess(frame(0x5A, 0x83, 0, 3, 0, 2, 0, 0, 0, 0), 3, true));
        assertFalse(CommunicationActivity.mReadFlag);
        assertEquals(1, CommunicationActivity.mReadIndex);
        // Index 1 with a count of 0 gives the no-data answer.
        assertSame("无数据可获取", data.dataReadProcess(frame(0x5A, 0x83, 0, 1, 0, 0, 0, 0, 0, 0), 1, true));
    }

    /** the bytes given and their sum */
    private static byte[] frame(int... values) {
        byte[] frame = new byte[values.length + 1];
        for (int i = 0; i < values.length; i++) {
            frame[i] = (byte) values[i];
            // Byte addition wraps, so only the low byte of the sum stays.
            frame[values.length] += frame[i];
        }
        return frame;
    }

    private static byte[] concat(byte[]... parts) {
        java.io.ByteArrayOutputStream out = new java.io.ByteArrayOutputStream();
        for (byte[] part : parts) out.write(part, 0, part.length);
        return out.toByteArray();
    }
}
