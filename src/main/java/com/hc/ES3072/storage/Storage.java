/*
 * The app's saved settings; the test page only creates it.
 */
package com.hc.ES3072.storage;

import android.content.Context;

public class Storage {

    public Storage(Context context) {
    }
}
