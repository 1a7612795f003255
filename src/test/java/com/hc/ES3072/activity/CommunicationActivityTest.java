/*
 * Drives CommunicationActivity through Robolectric the way a user would, with
 * ShadowInstrumentDevice giving every RFCOMM socket a live link to an Instrument. The Instrument
 * built here goes to Start.open, and each test sets its fields, clicks views by id, waits with
 * Start.run, then checks labels, list rows, toasts and the Instrument's fields to see which
 * commands arrived. Tests that destroy the screen themselves null the controller so close() skips
 * it.
 */
package com.hc.ES3072.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Checkable;
import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.hc.ES3072.R;
import com.hc.ES3072.activity.single.HoldBluetooth;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import instrument.Instrument;
import instrument.ShadowInstrumentDevice;
import instrument.Start;

/** What a user does, run from the start screen against the stand-in instrument. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShadowInstrumentDevice.class)
public class CommunicationActivityTest {

    /**
     * 12345 µΩ is both the resistor and the first reading, shown as 12.345mΩ since 1000 <= 12345 <
     * 1000000 (12345 / 1e3).
     */
    private final Instrument instrument = new Instrument(12345);
    private ActivityController<CommunicationActivity> app;

    @Before
    public void open() {
        // kept from one screen to the next
        CommunicationActivity.mAlarmThreeValue = 0;
        CommunicationActivity.mAlarm = 0;
        app = Start.open(instrument);
    }

    @After
    public void close() {
        // Null when a test destroyed the screen itself, so the controller is not driven through
        // pause and destroy twice.
        if (app != null) app.pause().stop().destroy();
    }

    @Test
    public void startConnectsTheTappedDeviceAndShowsIt() throws Exception {
        assertEquals("直流电阻测试仪", ((TextView) bar().getChildAt(0)).getText());
        // ShadowInstrumentDevice keeps connect() blocked for 500 ms of the main looper, so only
        // the connecting state can show before Start.run.
        assertEquals("连接中", right().getText());
        assertEquals(View.VISIBLE, bar().getChildAt(1).getVisibility());
        Start.run(1500);
        assertEquals("已连接", right().getText());
        assertEquals(View.GONE, bar().getChildAt(1).getVisibility());
        assertEquals("ES3072", text(R.id.general_fragment_name));
        assertEquals("00:15:83:30:72:01", text(R.id.general_fragment_mac));
        assertEquals("蓝牙2.0", text(R.id.general_fragment_type));
        // The expected read field is the well-known Serial Port Profile UUID.
        assertEquals("00001101-0000-1000-8000-00805f9b34fb", text(R.id.general_fragment_read));
        assertEquals("已连接", text(R.id.general_fragment_state));
    }

    @Test
    public void testPageShowsEachReading() throws Exception {
        Start.run(2500);
        // The first frame carries the Instrument's defaults: mode 1, hold 0, level 0 (auto-off
        // off) and alarm 100, shown as 100 / 10f = 10.0.
        assertEquals("仪器名称：ES3072\r\n电阻：12.345mΩ\r\n模式：1\r\n自动关机：关闭\r\n报警值：10.0", reading());
        // No key is pressed, so 2500000 µΩ (2500000 / 1e6 = 2.500Ω) can only show through a
        // command the app sends by itself within the wait.
        instrument.reading = 2500000;
        Start.run(2000);
        assertTrue(reading().contains("电阻：2.500Ω"));
    }

    @Test
    public void keysReachTheInstrumentAndPowerAsksFirst() throws Exception {
        Start.run(1500);
        // Hold sets hold, mode moves from 1 to 2 by mode % 3 + 1, stuff adds the reading to
        // records and print adds it to printout.
        click(R.id.hold);
        click(R.id.mode);
        click(R.id.stuff);
        click(R.id.print);
        Start.run(1000);
        assertTrue(reading().contains("模式：2  保持"));
        assertEquals(1, instrument.records.size());
        assertEquals(1, instrument.printout.size());
        // Hold is released first because key 3 copies resistor into reading only while hold is
        // off.
        click(R.id.hold);
        instrument.resistor = 800;
        click(R.id.text3);
        Start.run(1000);
        assertTrue(reading().contains("电阻：800μΩ"));

        click(R.id.power);
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("你是否要关机？", shadowOf(dialog).getTitle());
        // The test expects cancel to leave on true and the positive button to clear it through key
        // 1.
        dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        Start.run(500);
        assertTrue(instrument.on);
        click(R.id.power);
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        Start.run(500);
        assertFalse(instrument.on);
    }

    @Test
    public void readPageListsTheStoredRecords() throws Exception {
        Start.run(1500);
        click(R.id.read);
        // With no records the Instrument answers record 1 with a count of 0, and 1 > 0 on the
        // first index ends the read with no data.
        click(R.id.read_button);
        Start.run(1000);
        assertEquals("无数据可获取！", ShadowToast.getTextOfLatestToast());

        instrument.records.add(1000L);
        instrument.records.add(2000000L);
        click(R.id.read_button);
        // This tap comes while the first read runs, so only the wait toast is expected.
        click(R.id.read_button);
        assertEquals("数据还未获取完毕！请等待......", ShadowToast.getTextOfLatestToast());
        // Records 1 and 2 come one by one, then 3 exceeds the count of 2 and ends the read; 1000
        // µΩ shows as 1.000mΩ, 2000000 µΩ as 2.000Ω.
        Start.run(1500);
        assertTrue(ShadowToast.showedToast("已获取1条数据！"));
        assertTrue(ShadowToast.showedToast("已获取2条数据！"));
        assertEquals("数据获取完毕！", ShadowToast.getTextOfLatestToast());
        RecyclerView list = app.get().findViewById(R.id.read_fragment_recycler);
        assertEquals("第1条 电阻：1.000mΩ", ((TextView) list.getChildAt(0)).getText());
        assertEquals("第2条 电阻：2.000Ω", ((TextView) list.getChildAt(1)).getText());

        click(R.id.read_button);
        click(R.id.set);
        assertEquals("获取数据取消！", ShadowToast.getTextOfLatestToast());
        assertFalse(CommunicationActivity.mReadFlag);
    }

    @Test
    public void autoOffRadioFollowsTheInstrumentUntilTheUserChooses() throws Exception {
        Start.run(1500);
        click(R.id.set);
        // Level 4 in the reading frame is 4 * 5 = 20 minutes.
        instrument.level = 4;
        Start.run(2000);
        assertTrue(((Checkable) app.get().findViewById(R.id.radio20min)).isChecked());
        click(R.id.radio10min);
        Start.run(1500);
        assertEquals(2, instrument.level);
        assertTrue(((Checkable) app.get().findViewById(R.id.radio10min)).isChecked());
    }

    @Test
    public void alarmValueIsCheckedSavedAndFetched() throws Exception {
        Start.run(1500);
        click(R.id.set);
        Start.run(1000);
        EditText field = app.get().findViewById(R.id.vol_edit_text);
        field.requestFocus();
        // The field is expected to keep one decimal, drop a second point and cut a leading zero
        // down to 0.
        field.setText("12.345");
        assertEquals("12.3", field.getText().toString());
        field.setText("1.2.");
        assertEquals("1.2", field.getText().toString());
        field.setText("05");
        assertEquals("0", field.getText().toString());

        field.setText("12.5");
        click(R.id.alarm_save);
        assertEquals("已发送！", ShadowToast.getTextOfLatestToast());
        Start.run(1000);
        // The value goes out times ten, so 12.5 arrives as 125, inside the Instrument's accepted
        // 1..1200.
        assertEquals(125, instrument.alarm);
        field.setText("");
        click(R.id.alarm_get);
        Start.run(2000);
        // The field refills from the alarm field of a reading frame, 125 / 10f = 12.5.
        assertEquals("12.5", field.getText().toString());

        for (String bad : new String[] {"0", "150", ""}) {
            field.setText(bad);
            click(R.id.alarm_save);
            // Each bad input is also the assertion message, so a failure names it.
            assertEquals(bad, "无效数据！", ShadowToast.getTextOfLatestToast());
        }
        click(R.id.radio5min);
        Start.run(1000);
        // Changing the level must leave the stored alarm of 125 alone.
        assertEquals(1, instrument.level);
        assertEquals(125, instrument.alarm);
        instrument.reading = 7;
        Start.run(2000);
        assertTrue(reading().contains("电阻：7μΩ"));

        app.pause().stop().destroy();
        app = Start.open(instrument);
        // The saved value is expected back after the screen is reopened.
        assertEquals("12.5", text(R.id.vol_edit_text));
    }

    @Test
    public void titleTogglesTheLinkAndALossReconnectsOnce() throws Exception {
        Start.run(1500);
        right().performClick();
        assertEquals("已断线", right().getText());
        // While the link is down the hold key must not reach the Instrument.
        click(R.id.hold);
        Start.run(1000);
        assertFalse(instrument.hold);
        right().performClick();
        assertEquals("连接中", right().getText());
        Start.run(1500);
        assertEquals("已连接", right().getText());

        // Closing the Instrument's stream to the app counts as a loss, and with the Instrument on
        // the reconnect succeeds.
        instrument.drop();
        Start.run(3000);
        assertEquals("已连接", right().getText());
        instrument.on = false;
        // With on false ShadowInstrumentDevice returns a closed socket, so the reconnect is
        // refused.
        instrument.drop();
        Start.run(3000);
        assertEquals("已断线", right().getText());
        assertEquals("连接ES3072失败，点击右上角的已断线可尝试重连", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void tabsAndSwipesMoveThePageAndTheUnderline() {
        // No Bluetooth wait is needed here; isSelected is what UnderlineTextView draws its
        // underline from.
        ViewPager pages = app.get().findViewById(R.id.communication_fragment);
        assertTrue(app.get().findViewById(R.id.test).isSelected());
        click(R.id.read);
        assertEquals(1, pages.getCurrentItem());
        assertTrue(app.get().findViewById(R.id.read).isSelected());
        assertFalse(app.get().findViewById(R.id.test).isSelected());
        // Setting the page directly stands for a swipe, and the tabs must follow the pager.
        pages.setCurrentItem(2);
        assertTrue(app.get().findViewById(R.id.set).isSelected());
        assertFalse(app.get().findViewById(R.id.read).isSelected());
    }

    @Test
    public void leavingResetsTheFlagsAndClosesEveryLink() throws Exception {
        Start.run(1500);
        // A read is left running so that destroying the screen must also clear mReadFlag.
        click(R.id.read_button);
        app.pause().stop().destroy();
        app = null;
        assertFalse(CommunicationActivity.mConnected);
        assertFalse(CommunicationActivity.mReadFlag);
        // getConnectedArray lists the modules connected now, so empty means every link was closed.
        assertTrue(HoldBluetooth.getInstance().getConnectedArray().isEmpty());
    }

    private ViewGroup bar() {
        // Children of this bar: 0 is the title, 1 shows only while connecting, 2 is the link
        // label.
        return (ViewGroup) ((ViewGroup) app.get().findViewById(R.id.communication_name)).getChildAt(0);
    }

    private TextView right() {
        return (TextView) bar().getChildAt(2);
    }

    private String text(int id) {
        return ((TextView) app.get().findViewById(id)).getText().toString();
    }

    private String reading() {
        RecyclerView list = app.get().findViewById(R.id.recycler_message_fragment);
        // The latest reading is expected in the first row.
        return ((TextView) list.getChildAt(0)).getText().toString();
    }

    private void click(int id) {
        app.get().findViewById(id).performClick();
    }
}
