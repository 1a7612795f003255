/*
 * Stand-in for the maker's helper library (not served by any registry): a title bar of a title,
 * a loading mark and a right text that takes the clicks, built into the given container.
 */
package com.hc.basiclibrary.titleBasic;

import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

public class DefaultNavigationBar {

    private final TextView mRight;
    private final ProgressBar mLoading;

    private DefaultNavigationBar(Builder builder) {
        Context context = builder.mContext;
        LinearLayout bar = new LinearLayout(context);
        bar.setGravity(Gravity.CENTER_VERTICAL);
        TextView title = new TextView(context);
        title.setText(builder.mTitle);
        title.setTextSize(18);
        bar.addView(title, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));
        mLoading = new ProgressBar(context);
        bar.addView(mLoading, new LinearLayout.LayoutParams(48, 48));
        mRight = new TextView(context);
        mRight.setText(builder.mRightText);
        mRight.setPadding(24, 24, 24, 24);
        mRight.setOnClickListener(builder.mRightClickListener);
        bar.addView(mRight);
        updateLoadingState(false);
        builder.mParent.addView(bar);
    }

    public void updateRight(String text) {
        mRight.setText(text);
        updateLoadingState(false);
    }

    public void updateLoadingState(boolean loading) {
        mLoading.setVisibility(loading ? View.VISIBLE : View.GONE);
    }

    public static class Builder {
        private final Context mContext;
        private final ViewGroup mParent;
        private String mTitle, mRightText;
        private View.OnClickListener mRightClickListener;

        public Builder(Context context, ViewGroup parent) {
            mContext = context;
            mParent = parent;
        }

        public Builder setTitle(String title) {
            mTitle = title;
            return this;
        }

        public Builder setRightText(String text) {
            mRightText = text;
            return this;
        }

        public Builder setRightClickListener(View.OnClickListener listener) {
            mRightClickListener = listener;
            return this;
        }

        public DefaultNavigationBar builer() {
            return new DefaultNavigationBar(this);
        }
    }
}
