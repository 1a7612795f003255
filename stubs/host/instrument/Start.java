/*
 * The start command (README): runs the app under Robolectric, its host here, with the stand-in
 * instrument bonded. Kept out of the plain test run by its name; the tests open the app through
 * open() as well.
 */
package instrument;

import static org.robolectric.Shadows.shadowOf;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.hc.ES3072.R;
import com.hc.ES3072.activity.CommunicationActivity;
import com.hc.ES3072.activity.MainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;

import java.time.Duration;
import java.util.Collections;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShadowInstrumentDevice.class)
public class Start {

    /** bonds the instrument, taps it on the start screen and opens the screen that asks for */
    public static ActivityController<CommunicationActivity> open(Instrument instrument) {
        ShadowInstrumentDevice.instrument = instrument;
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        BluetoothDevice device = adapter.getRemoteDevice("00:15:83:30:72:01");
        shadowOf(device).setName("ES3072");
        shadowOf(adapter).setBondedDevices(Collections.singleton(device));
        MainActivity start = Robolectric.setupActivity(MainActivity.class);
        ListView devices = (ListView) ((ViewGroup) start.findViewById(android.R.id.content)).getChildAt(0);
        shadowOf(devices).performItemClick(0);
        return Robolectric.buildActivity(CommunicationActivity.class, shadowOf(start).getNextStartedActivity()).setup();
    }

    /** lets millis pass, on the real clock for the timer and the links and on the main looper's */
    public static void run(long millis) throws InterruptedException {
        for (long i = 0; i < millis; i += 50) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
        }
    }

    @Test
    public void start() throws InterruptedException {
        ActivityController<CommunicationActivity> app = open(new Instrument(12345));
        run(3000);
        System.out.println("== title");
        print(app.get().findViewById(R.id.communication_name));
        for (Fragment page : app.get().getSupportFragmentManager().getFragments()) {
            System.out.println("== " + page.getClass().getSimpleName());
            print(page.getView());
        }
        app.pause().stop().destroy();
    }

    private static void print(View view) {
        if (view.getVisibility() != View.VISIBLE) return;
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) print(((ViewGroup) view).getChildAt(i));
        } else if (view instanceof CompoundButton) {
            System.out.println((((CompoundButton) view).isChecked() ? "(x) " : "( ) ") + ((TextView) view).getText());
        } else if (view instanceof TextView) {
            System.out.println(((TextView) view).getText());
        } else {
            System.out.println("[" + view.getClass().getSimpleName() + "]");
        }
    }
}
