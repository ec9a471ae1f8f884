/*
 * Robolectric tests for the scrolling-text screen and its settings popup. start builds and idles
 * the activity; while no text is saved, the popup opens at start, and the Done button or the
 * keyboard's done action stores the text, sets settingsPopup to null and starts scrolling. The
 * tests check that text, colours and speed come back in a newly started activity, read from
 * PreferenceUtil, and that a stop and restart leaves one working popup.
 */
package cn.seltelor.timeview.activitysv2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Looper;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;

import java.util.concurrent.TimeUnit;

import cn.seltelor.timeview.R;
import razerdp.widget.QuickPopup;
import util.PreferenceUtil;

@RunWith(RobolectricTestRunner.class)
public class MarqueeActivityTest {

    /**
     * Idles the main looper after setup so work posted during creation has run before the caller
     * checks.
     */
    static MarqueeActivity start() {
        MarqueeActivity activity = Robolectric.buildActivity(MarqueeActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        return activity;
    }

    static EditText input(MarqueeActivity activity) {
        // Reads the field through settingsPopup, so calling this while the popup is null throws.
        return (EditText) activity.settingsPopup.findViewById(R.id.input_text);
    }

    @Test
    public void withNoTextTheSettingsOpenAndDoneScrollsAndKeepsTheText() {
        MarqueeActivity activity = start();
        assertTrue(activity.settingsPopup.isShowing());

        input(activity).setText("欢迎光临");
        // The done action must close the popup, show the typed text, and start scrolling, seen as
        // scrollX changing within 100 ms.
        input(activity).onEditorAction(EditorInfo.IME_ACTION_DONE);
        assertNull(activity.settingsPopup);
        assertEquals("欢迎光临", activity.marqueeView.getText().toString());
        int scrollX = activity.marqueeView.getScrollX();
        ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
        assertTrue(activity.marqueeView.getScrollX() != scrollX);

        // Reopening the settings must prefill the input with the saved text.
        activity.findViewById(R.id.settings_button).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("欢迎光临", input(activity).getText().toString());
        input(activity).setText("明天见");
        activity.settingsPopup.findViewById(R.id.done).performClick();
        assertNull(activity.settingsPopup);
        assertEquals("明天见", activity.marqueeView.getText().toString());

        // A new activity finds the saved text, so no popup opens and the last text is shown.
        activity = start();
        assertNull(activity.settingsPopup);
        assertEquals("明天见", activity.marqueeView.getText().toString());
    }

    @Test
    public void withNoTextAStopAndRestartLeaveOnePopupWhoseDoneWorks() {
        ActivityController<MarqueeActivity> controller = Robolectric.buildActivity(MarqueeActivity.class).setup();
        QuickPopup first = controller.get().settingsPopup;
        // After a full stop and restart the first popup must be closed and the current one must
        // still apply its text.
        controller.pause().stop().restart().resume();
        shadowOf(Looper.getMainLooper()).idle();
        MarqueeActivity activity = controller.get();
        assertFalse(first.isShowing());
        input(activity).setText("回来了");
        activity.settingsPopup.findViewById(R.id.done).performClick();
        assertNull(activity.settingsPopup);
        assertEquals("回来了", activity.marqueeView.getText().toString());
    }

    @Test
    public void eachColourAndSpeedButtonAppliesAndIsKeptAcrossARestart() {
        // Saving text first keeps the popup from opening by itself, so each pass opens it with the
        // settings button.
        PreferenceUtil.put(RuntimeEnvironment.getApplication(), "marquee_text", "跑马灯");
        int[] bgs = {R.id.bg_color1, R.id.bg_color2, R.id.bg_color3, R.id.bg_color4, R.id.bg_color5, R.id.bg_color6, R.id.bg_color7};
        int[] fonts = {R.id.font_color1, R.id.font_color2, R.id.font_color3, R.id.font_color4, R.id.font_color5, R.id.font_color6, R.id.font_color7};
        int[] speeds = {R.id.speed1, R.id.speed2, R.id.speed3, R.id.speed4};
        for (int i = 0; i < bgs.length; i++) {
            MarqueeActivity activity = start();
            activity.findViewById(R.id.settings_button).performClick();
            shadowOf(Looper.getMainLooper()).idle();
            View bg = activity.settingsPopup.findViewById(bgs[i]);
            View font = activity.settingsPopup.findViewById(fonts[i]);
            // i % 4 cycles the four speeds over seven passes, e.g. pass 5 uses speed2.
            View speed = activity.settingsPopup.findViewById(speeds[i % speeds.length]);
            bg.performClick();
            font.performClick();
            speed.performClick();
            // Each button's tag holds its value: a colour string for Color.parseColor, or an
            // integer step.
            int bgColor = Color.parseColor(bg.getTag().toString());
            int fontColor = Color.parseColor(font.getTag().toString());
            int step = Integer.parseInt(speed.getTag().toString());
            // Checks the activity just changed and a freshly started one, proving the choices were
            // saved.
            for (MarqueeActivity shown : new MarqueeActivity[]{activity, start()}) {
                assertEquals(bgColor, ((ColorDrawable) shown.marqueeContainer.getBackground()).getColor());
                assertEquals(fontColor, shown.marqueeView.getCurrentTextColor());
                int scrollX = shown.marqueeView.getScrollX();
                ShadowLooper.idleMainLooper(16, TimeUnit.MILLISECONDS);
                // Over 16 ms of looper time, scrollX must advance by exactly the chosen step.
                assertEquals(step, shown.marqueeView.getScrollX() - scrollX);
            }
        }
    }
}
