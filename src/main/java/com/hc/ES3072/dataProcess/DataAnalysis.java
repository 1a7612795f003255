/*
 * The instrument's frames. No document of the instrument's protocol exists; these are the
 * project's own, and the stand-in instrument in stubs/ speaks the same.
 *
 * Commands, app to instrument, 5 bytes: A5, code, hi, lo, sum (the low byte of the sum of the
 * first four); hi and lo are one 16-bit value:
 *   01  0             handshake, answered with the reading
 *   02  key           power 1, hold 2, text3 (测试) 3, mode 4, stuff (存储) 5, print 6
 *   03  n             stored record n, counting from 1
 *   04  level         auto-off level 0-6: off, 5 ... 30 minutes
 *   05  value x 10    the alarm value, rounded
 * Replies, instrument to app: 5A, type, fields, sum (the low byte of the sum of all before it),
 * values big-endian; a chunk may hold more than one frame, and a frame whose sum is wrong is
 * ignored:
 *   81  mode, hold (1 held), level, alarm value x 10 (2), resistance in µΩ (4)   12 bytes
 *   83  n (2), how many are stored (2), resistance in µΩ (4)                       11 bytes
 */
package com.hc.ES3072.dataProcess;

import com.hc.ES3072.R;
import com.hc.ES3072.activity.CommunicationActivity;

import java.util.Locale;

public class DataAnalysis {

    private static final int READING = 0x81, READING_LENGTH = 12, RECORD = 0x83, RECORD_LENGTH = 11;

    /** the keys in the order of their codes, from 1 */
    private static final int[] KEYS = {R.id.power, R.id.hold, R.id.text3, R.id.mode, R.id.stuff, R.id.print};

    public byte[] getHandshakeCmd() {
        return cmd(0x01, 0);
    }

    public byte[] getCmd(int viewId) {
        for (int key = 0; key < KEYS.length; key++) {
            if (KEYS[key] == viewId) return cmd(0x02, key + 1);
        }
        return null;
    }

    public byte[] getReadCmd(int n) {
        return cmd(0x03, n);
    }

    public byte[] setAlarmCmd(int level) {
        return cmd(0x04, level);
    }

    public byte[] setmodeCmd(float value) {
        return cmd(0x05, Math.round(value * 10));
    }

    /**
     * The last reading in bytes as text; it also sets the instrument's auto-off level and alarm
     * value in CommunicationActivity. Null when bytes hold no reading.
     */
    public String dataProcess(byte[] bytes) {
        String text = null;
        for (int i = 0; i < bytes.length; i++) {
            if (!isFrame(bytes, i, READING, READING_LENGTH)) continue;
            byte level = bytes[i + 4];
            CommunicationActivity.mAlarmEleValue = level;
            CommunicationActivity.AlarmEleValue = level;
            CommunicationActivity.mAlarmVolValue = u16(bytes, i + 5) / 10f;
            text = resistance(u32(bytes, i + 7))
                    + "\r\n模式：" + bytes[i + 2] + (bytes[i + 3] == 1 ? "  保持" : "")
                    + "\r\n自动关机：" + (level == 0 ? "关闭" : level * 5 + "分钟")
                    + "\r\n报警值：" + CommunicationActivity.mAlarmVolValue;
            i += READING_LENGTH - 1;
        }
        return text;
    }

    /**
     * Stored record index as text, while reading. A record number beyond the stored count ends
     * the read: "无数据可获取" when none is stored, else "数据获取完毕". Null for anything else,
     * such as a repeated answer.
     */
    public String dataReadProcess(byte[] bytes, int index, boolean reading) {
        if (!reading) return null;
        for (int i = 0; i < bytes.length; i++) {
            if (!isFrame(bytes, i, RECORD, RECORD_LENGTH) || u16(bytes, i + 2) != index) continue;
            if (index > u16(bytes, i + 4)) {
                CommunicationActivity.mReadFlag = false;
                CommunicationActivity.mReadIndex = 1;
                return index == 1 ? "无数据可获取" : "数据获取完毕";
            }
            CommunicationActivity.mReadIndex = index + 1;
            return "第" + index + "条 " + resistance(u32(bytes, i + 6));
        }
        return null;
    }

    private static byte[] cmd(int code, int value) {
        byte[] cmd = {(byte) 0xA5, (byte) code, (byte) (value >> 8), (byte) value, 0};
        cmd[4] = (byte) (cmd[0] + cmd[1] + cmd[2] + cmd[3]);
        return cmd;
    }

    private static boolean isFrame(byte[] bytes, int i, int type, int length) {
        if (i + length > bytes.length || bytes[i] != (byte) 0x5A || bytes[i + 1] != (byte) type) return false;
        int sum = 0;
        for (int k = i; k < i + length - 1; k++) sum += bytes[k];
        return (byte) sum == bytes[i + length - 1];
    }

    private static int u16(byte[] bytes, int i) {
        return (bytes[i] & 0xFF) << 8 | bytes[i + 1] & 0xFF;
    }

    private static long u32(byte[] bytes, int i) {
        return (long) u16(bytes, i) << 16 | u16(bytes, i + 2);
    }

    private static String resistance(long microOhm) {
        if (microOhm < 1000) return "电阻：" + microOhm + "μΩ";
        if (microOhm < 1000000) return String.format(Locale.US, "电阻：%.3fmΩ", microOhm / 1e3);
        return String.format(Locale.US, "电阻：%.3fΩ", microOhm / 1e6);
    }
}
