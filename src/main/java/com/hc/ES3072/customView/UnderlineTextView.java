/*
 * A tab label that draws a line under itself while it is the selected tab.
 */
package com.hc.ES3072.customView;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.widget.TextView;

public class UnderlineTextView extends TextView {

    private final Paint mPaint = new Paint();

    public UnderlineTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mPaint.setColor(0xFF1E88E5);
    }

    /** draws (true) or clears the underline; returns this view */
    public UnderlineTextView setState(boolean state) {
        setSelected(state);
        invalidate();
        return this;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (isSelected()) canvas.drawRect(0, getHeight() - 6, getWidth(), getHeight(), mPaint);
    }
}
