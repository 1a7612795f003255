/*
 * Keeps one shared Toast so a new message replaces the text already on screen instead of queuing
 * another toast. missToast cancels that toast and drops it, so the next showToast builds a fresh
 * one.
 */
package com.hc.ES3072.dataProcess;

import android.content.Context;
import android.widget.Toast;

/**
 * Description: Toast显示工具类
 */
public class ToastUtil {
    private static Toast myToast = null;

    /**
     * 显示toast
     * @param context 上下文
     * @param msg     Toast内容
     * @param len     时限
     */
    public static void showToast(Context context, String msg, int len) {
        if (myToast == null) {
            myToast = Toast.makeText(context, msg, len);
        } else {
            // A reused toast keeps the context and duration it was created with; only its text
            // changes.
            myToast.setText(msg);
        }
        myToast.show();
    }

    /**
     * 取消toast
     *
     * @param context 上下文
     */
    public static void missToast(Context context) {
        if (myToast != null) {
            myToast.cancel();
            myToast = null;
        }
    }
}
