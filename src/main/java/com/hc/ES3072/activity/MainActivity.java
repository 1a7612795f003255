/*
 * The start screen: lists the bonded Bluetooth devices; a tap connects that one through
 * HoldBluetooth and opens CommunicationActivity.
 */
package com.hc.ES3072.activity;

import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.hc.ES3072.activity.single.HoldBluetooth;
import com.hc.bluetoothlibrary.DeviceModule;

import java.util.ArrayList;
import java.util.List;

public class MainActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // getBondedDevices returns a Set, so it is copied once into a List that fixes an order; a
        // tapped row's position then picks the matching device from this same list.
        final List<BluetoothDevice> devices = new ArrayList<>(BluetoothAdapter.getDefaultAdapter().getBondedDevices());
        List<String> names = new ArrayList<>();
        // Name and address go on two lines of one row, and a device with no name shows as "null"
        // through string concatenation.
        for (BluetoothDevice device : devices) names.add(device.getName() + "\n" + device.getAddress());
        ListView list = new ListView(this);
        list.setAdapter(new ArrayAdapter<>(this, android.R.layout.simple_list_item_1, names));
        list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The connect request goes out before CommunicationActivity exists;
                // HoldBluetooth.post checks for a listener only when each report runs on the main
                // thread, so a report that comes while none is registered is dropped.
                HoldBluetooth.getInstance().connect(new DeviceModule(devices.get(position)));
                startActivity(new Intent(MainActivity.this, CommunicationActivity.class));
            }
        });
        setContentView(list);
    }
}
