/*
 * Adds tap detection to a ViewPager. A GestureDetector sees each touch event before the pager's
 * own handling, and on a single tap it reports the current page to the listener given to
 * setOnItemClickListener.
 */
package others;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;

/** A ViewPager that reports a tap (not a swipe) on its current page. */
public class ClickableViewPager extends ViewPager {
    public interface OnItemClickListener {
        void onItemClick(int position);
    }

    private OnItemClickListener onItemClickListener;
    private final GestureDetector tapDetector;

    public ClickableViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
        tapDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onSingleTapUp(MotionEvent e) {
                // Reports getCurrentItem(), the page in front, not a page worked out from where
                // the tap landed. With no listener set, the tap is dropped.
                if (onItemClickListener != null) onItemClickListener.onItemClick(getCurrentItem());
                return true;
            }
        });
    }

    public void setOnItemClickListener(OnItemClickListener onItemClickListener) {
        this.onItemClickListener = onItemClickListener;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        tapDetector.onTouchEvent(event);
        // The detector's answer is ignored and the pager still handles every event, so swiping
        // keeps working.
        return super.onTouchEvent(event);
    }
}
