/*
 * Stand-in for the maker's helper library (not served by any registry): a fragment that inflates
 * setFragmentViewId(), injects its annotated views, then calls initAll(View, Context).
 */
package com.hc.basiclibrary.viewBasic;

import android.content.Context;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;

import com.hc.basiclibrary.ioc.ViewUtils;
import com.hc.basiclibrary.viewBasic.tool.IMessageInterface;

public abstract class BasFragment extends Fragment implements IMessageInterface {

    public abstract int setFragmentViewId();

    public abstract void initAll();

    public void initAll(View view, Context context) {
        initAll();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(setFragmentViewId(), container, false);
        ViewUtils.inject(this, view);
        initAll(view, getContext());
        return view;
    }

    @Override
    public void updateState(int state) {
    }

    public void log(String msg, String level) {
        Log.println("e".equals(level) ? Log.ERROR : Log.DEBUG, getClass().getSimpleName(), msg);
    }
}
