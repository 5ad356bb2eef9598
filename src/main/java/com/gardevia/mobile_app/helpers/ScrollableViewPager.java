/*
 * Gates both of ViewPager's touch entry points on one flag that can be flipped at any time.
 */
package com.gardevia.mobile_app.helpers;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;

import androidx.viewpager.widget.ViewPager;

/**
 * ViewPager whose swiping between pages can be turned off; setCurrentItem still moves it.
 */
public class ScrollableViewPager extends ViewPager {
    private boolean mCanScroll = true;

    public ScrollableViewPager(Context context) {
        super(context);
    }

    public ScrollableViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setCanScroll(boolean canScroll) {
        mCanScroll = canScroll;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        // When the flag is off, this returns false without consulting ViewPager, so touches pass
        // on to the child pages and no drag starts.
        return mCanScroll && super.onInterceptTouchEvent(ev);
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        // Returning false here leaves the event unconsumed.
        return mCanScroll && super.onTouchEvent(ev);
    }
}
