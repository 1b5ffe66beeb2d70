package velvenia.velvenia.customControls;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;

import androidx.viewpager.widget.ViewPager;

/** Class is used to enable or disable ViewPager swiping */
public class MainActivityViewPager extends ViewPager {
    /**
     * Enabled by default, so the pager acts as a plain ViewPager until setPagingEnabled(false) is
     * called.
     */
    private boolean swipePageEnabled = true;

    /** Constructor
     * @param context Current context
     * @param attrs Attributes from view
     */
    public MainActivityViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /** Override of onTouchEvent {@see ViewPager#onTouchEvent}*/
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // When disabled, this returns false without passing the event on, so a drag never moves
        // the page.
        return this.swipePageEnabled && super.onTouchEvent(event);
    }

    /** Override of onInterceptTouchEvent {@see ViewPager#onInterceptTouchEvent}*/
    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        // When disabled, this never intercepts, so child views still get their touches but no
        // swipe can start.
        return this.swipePageEnabled && super.onInterceptTouchEvent(event);
    }

    /** Sets paging enabled in views
     * @param swipePageEnabled Boolean if paging is enabled or not
     */
    public void setPagingEnabled(boolean swipePageEnabled){
        this.swipePageEnabled = swipePageEnabled;
    }
}
