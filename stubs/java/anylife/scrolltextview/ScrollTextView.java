package anylife.scrolltextview;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

/**
 * Stand-in for ScrollTextView (anylife.scrolltextview): one line of text that scrolls in from the
 * right and out to the left, the speed in pixels per frame, again and again.
 */
public class ScrollTextView extends TextView {
    private int speed = 8;
    private final Runnable step = new Runnable() {
        @Override
        public void run() {
            int x = getScrollX() + speed;
            if (x > getPaint().measureText(getText().toString())) {
                x = -getWidth();
            }
            scrollTo(x, 0);
            postDelayed(this, 16);
        }
    };

    public ScrollTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setSingleLine();
        setHorizontallyScrolling(true);
    }

    public void setSpeed(int speed) {
        this.speed = speed;
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        post(step);
    }

    @Override
    protected void onDetachedFromWindow() {
        removeCallbacks(step);
        super.onDetachedFromWindow();
    }
}
