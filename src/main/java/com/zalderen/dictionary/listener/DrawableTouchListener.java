package com.zalderen.dictionary.listener;

import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

/**
 * Calls onDrawableTouch when a press lands on the right compound drawable of a TextView.
 */
public abstract class DrawableTouchListener implements View.OnTouchListener {

    private int touchSlop = 10;
    Drawable d;

    public DrawableTouchListener(final TextView textView) {

        Drawable[] drawables = textView.getCompoundDrawables();
        // Index 2 is the right drawable in getCompoundDrawables order (left, top, right, bottom).
        // A drawable set after construction is never seen.
        if (drawables != null && drawables.length == 4)
            d = drawables[2];
    }

    /**
     * Rectangle touch listener.
     */
    @Override
    public boolean onTouch(final View v, final MotionEvent event) {
        // Only ACTION_DOWN is tested. Other events return false, so the view keeps handling them.
        if (event.getAction() == MotionEvent.ACTION_DOWN && d != null) {

            int x = (int) event.getX();
            int y = (int) event.getY();

            // touch coordinates are relative to the view, so compare against its width
            int width=d.getBounds().width();

            // Example: view width 500, drawable 48, right padding 16, slop 10 gives a hit range of
            // x from 426 to 494.
            if (x >= ( (v.getWidth() - v.getPaddingRight() - width)-touchSlop) && x <= v.getWidth() - v.getPaddingRight()+touchSlop
                    && y >= v.getPaddingTop() -touchSlop && y <= v
                    .getHeight() - v.getPaddingBottom()+touchSlop) {
                return onDrawableTouch(event);
            }
        }

        return false;
    }

    public abstract boolean onDrawableTouch(final MotionEvent event);
}
