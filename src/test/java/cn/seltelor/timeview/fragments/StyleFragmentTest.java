/*
 * Robolectric tests for StyleFragment, page 2 of TabActivity's pager, checking that each style
 * choice is stored, shown in its row and applied to a running FloatViewService. Setup creates the
 * service first and registers a local receiver for every action in FloatViewService.ACTIONS, so
 * the order of the broadcasts the fragment sends can be asserted along with the float's views.
 * Choices go through the row's list dialog, and the main looper is idled after each so that the
 * broadcast and the float's handling of it have run before the checks.
 */
package cn.seltelor.timeview.fragments;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.TimeUnit;

import cn.seltelor.timeview.R;
import cn.seltelor.timeview.activitysv2.TabActivity;
import cn.seltelor.timeview.services.FloatViewService;
import util.PreferenceUtil;

@RunWith(RobolectricTestRunner.class)
public class StyleFragmentTest {
    TabActivity tabs;
    StyleFragment style;
    FloatViewService floatClock;
    /**
     * The actions received, in order, with the package prefix cut down to "update".
     */
    List<String> broadcasts = new ArrayList<>();

    @Before
    public void openStyleTabWithTheFloatOn() {
        PreferenceUtil.putBoolean(RuntimeEnvironment.getApplication(), "isFirst", false);
        // Built before the tabs so it is already listening when the fragment broadcasts.
        floatClock = Robolectric.buildService(FloatViewService.class).create().get();
        IntentFilter filter = new IntentFilter();
        for (String action : FloatViewService.ACTIONS) filter.addAction(action);
        LocalBroadcastManager.getInstance(RuntimeEnvironment.getApplication()).registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                // All the float hears, less the home tab's sync results.
                if (!intent.getAction().endsWith(".wucha")) {
                    // For example, "cn.seltelor.timeview.update.format" is recorded as
                    // "update.format".
                    broadcasts.add(intent.getAction().replace("cn.seltelor.timeview.update", "update"));
                }
            }
        }, filter);
        tabs = Robolectric.buildActivity(TabActivity.class).setup().get();
        tabs.viewPager.setCurrentItem(2);
        shadowOf(Looper.getMainLooper()).idle();
        style = (StyleFragment) tabs.getSupportFragmentManager().getFragments().get(2);
    }

    /** Taps the row and the option at index in its dialog; gives the row's tip. */
    String choose(int row, int index) {
        View view = style.rootView.findViewById(row);
        view.performClick();
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(index);
        shadowOf(Looper.getMainLooper()).idle();
        // Each row holds a TextView tagged "tip" that shows the current choice.
        return ((TextView) view.findViewWithTag("tip")).getText().toString();
    }

    @Test
    public void eachChoiceIsStoredShownInItsTipAndChangesTheFloat() {
        // Index 2 of the format list is "HH:mm", and the float then shows only hours and minutes.
        assertEquals("HH:mm", choose(R.id.TimeViewFormat, 2));
        assertEquals("HH:mm", PreferenceUtil.getString(tabs, "TimeViewFormat", null));
        // The 200 ms let the float redraw its time in the new format.
        ShadowLooper.idleMainLooper(200, TimeUnit.MILLISECONDS);
        assertTrue(floatClock.timeText.getText().toString().matches("\\d\\d:\\d\\d"));

        assertEquals("40", choose(R.id.timeViewFontSize, 4));
        assertEquals("40", PreferenceUtil.getString(tabs, "timeViewFontSize", null));
        // Sizes are in sp: choosing 40 gives 40 × scaledDensity pixels, within half a pixel.
        assertEquals(40 * tabs.getResources().getDisplayMetrics().scaledDensity, floatClock.timeText.getTextSize(), 0.5f);

        assertEquals("#FF0000", choose(R.id.timeViewTextColor, 1));
        assertEquals(Color.RED, floatClock.timeText.getCurrentTextColor());

        // The background row's tip shows a colour name, while the stored value is the ARGB string.
        assertEquals("白色", choose(R.id.bgType, 3));
        assertEquals("#FFFFFFFF", PreferenceUtil.getString(tabs, "bgType", null));
        assertEquals(Color.WHITE, ((ColorDrawable) floatClock.floatView.getBackground()).getColor());

        // The font size change sends the plain "update" action, unlike the other three choices.
        assertEquals(Arrays.asList("update.format", "update", "update.textcolor", "update.bg"), broadcasts);
    }

    @Test
    public void ledFontAndMinimiseSwitchesAndTheirLabelsStoreAndChangeTheFloat() {
        // The LED font switch starts out checked.
        assertTrue(style.ledFontSwitch.isChecked());
        // Tapping the label beside a switch toggles it just as the switch does.
        style.rootView.findViewById(R.id.ledfontSwitchLeft).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(PreferenceUtil.getBoolean(tabs, "ledfontIsChecked", true));
        assertEquals(Typeface.DEFAULT, floatClock.timeText.getTypeface());

        style.showMinBtnSwitch.performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(PreferenceUtil.getBoolean(tabs, "showMinBtnSwitchIsChecked", false));
        assertEquals(View.VISIBLE, floatClock.minButton.getVisibility());
        style.rootView.findViewById(R.id.showMinBtnSwitchLeft).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(View.GONE, floatClock.minButton.getVisibility());

        // Turning minimise on and then off again sends the same action both times.
        assertEquals(Arrays.asList("update.ledfontchecked", "update.showminbtnchecked", "update.showminbtnchecked"), broadcasts);
    }
}
