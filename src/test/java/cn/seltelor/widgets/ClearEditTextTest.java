/*
 * Robolectric test for ClearEditText: the right-hand compound drawable, the clear icon, appears
 * only while the field has focus and text, and an ACTION_UP inside the icon empties the field
 * while one over the text leaves it alone.
 */
package cn.seltelor.widgets;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;

import android.app.Activity;
import android.os.SystemClock;
import android.view.MotionEvent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ClearEditTextTest {

    @Test
    public void clearIconOnlyWhileFocusedWithTextAndItsTapEmptiesTheField() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        ClearEditText edit = new ClearEditText(activity);
        activity.setContentView(edit);

        edit.setText("kept while unfocused");
        // Index 2 is the right drawable; there is none yet because the field has no focus.
        assertNull(edit.getCompoundDrawables()[2]);

        edit.requestFocus();
        assertNotNull(edit.getCompoundDrawables()[2]);
        edit.setText("");
        assertNull(edit.getCompoundDrawables()[2]);
        edit.setText("typed");
        assertNotNull(edit.getCompoundDrawables()[2]);

        // Laying out at 400 px wide fixes where the icon sits, so the tap positions can be worked
        // out.
        edit.layout(0, 0, 400, 80);
        long now = SystemClock.uptimeMillis();
        float onText = 10;
        edit.onTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, onText, 40, 0));
        assertEquals("typed", edit.getText().toString());
        // getTotalPaddingRight covers the icon and its padding, so 400 minus it plus 2 lands just
        // inside the icon's left edge.
        float onIcon = 400 - edit.getTotalPaddingRight() + 2;
        edit.onTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, onIcon, 40, 0));
        assertEquals("", edit.getText().toString());

        edit.setText("again");
        // Calls the focus listener directly to act as a loss of focus.
        edit.onFocusChange(edit, false);
        assertNull(edit.getCompoundDrawables()[2]);
    }
}
