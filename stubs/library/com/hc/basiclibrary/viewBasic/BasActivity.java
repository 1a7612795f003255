/*
 * Stand-in for the maker's helper library (not served by any registry): an activity whose
 * annotated views are injected and whose initAll() runs once its layout is set.
 */
package com.hc.basiclibrary.viewBasic;

import android.content.Context;
import android.util.Log;
import android.widget.Toast;

import androidx.fragment.app.FragmentActivity;

import com.hc.basiclibrary.ioc.ViewUtils;

public abstract class BasActivity extends FragmentActivity {

    private Context mContext = this;

    public abstract void initAll();

    @Override
    public void setContentView(int layoutResID) {
        super.setContentView(layoutResID);
        ViewUtils.inject(this, getWindow().getDecorView());
        initAll();
    }

    public void setContext(Context context) {
        mContext = context;
    }

    public void log(String msg) {
        Log.d(getClass().getSimpleName(), msg);
    }

    public void toast(String msg, int length) {
        Toast.makeText(mContext, msg, length).show();
    }
}
