/*
 * Stand-in for the NavigationTabStrip library, which no registry serves: a bar of tabs whose
 * titles come from android:entries, written from the app's calls only (setTabIndex, the
 * selection listener and its two callbacks). A touch chooses the tab under it.
 */
package com.gigamole.navigationtabstrip;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

public class NavigationTabStrip extends View {

    public interface OnTabStripSelectedIndexListener {
        void onStartTabSelected(String title, int index);

        void onEndTabSelected(String title, int index);
    }

    private final Paint titlePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint stripPaint = new Paint();
    private CharSequence[] titles = new CharSequence[0];
    private int tabIndex = -1;
    private OnTabStripSelectedIndexListener listener;

    public NavigationTabStrip(Context context, AttributeSet attrs) {
        super(context, attrs);
        TypedArray array = context.obtainStyledAttributes(attrs, new int[]{android.R.attr.entries});
        if (array.getTextArray(0) != null) {
            titles = array.getTextArray(0);
        }
        array.recycle();
        titlePaint.setTextAlign(Paint.Align.CENTER);
        titlePaint.setTextSize(14 * getResources().getDisplayMetrics().scaledDensity);
        stripPaint.setColor(0xFFFF7900);
    }

    public void setOnTabStripSelectedIndexListener(OnTabStripSelectedIndexListener listener) {
        this.listener = listener;
    }

    /**
     * Chooses a tab and tells the listener; choosing the current tab again tells it only when
     * forced.
     */
    public void setTabIndex(int index, boolean force) {
        if (index == tabIndex && !force) {
            return;
        }
        tabIndex = index;
        invalidate();
        if (listener != null) {
            String title = titles[index].toString();
            listener.onStartTabSelected(title, index);
            listener.onEndTabSelected(title, index);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (event.getAction() == MotionEvent.ACTION_UP && titles.length > 0) {
            int index = (int) (event.getX() * titles.length / getWidth());
            setTabIndex(Math.max(0, Math.min(titles.length - 1, index)), false);
        }
        return true;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (titles.length == 0) {
            return;
        }
        float width = getWidth() / (float) titles.length;
        for (int i = 0; i < titles.length; i++) {
            titlePaint.setColor(i == tabIndex ? 0xFFFF7900 : 0xFF757575);
            canvas.drawText(titles[i].toString(), width * (i + 0.5f), getHeight() / 2f, titlePaint);
        }
        if (tabIndex >= 0) {
            canvas.drawRect(width * tabIndex, getHeight() - 6, width * (tabIndex + 1), getHeight(), stripPaint);
        }
    }
}
