/*
 * Robolectric tests for the tabbed main screen and its first-start flow. Stored flags set up each
 * case: with isFirst false the tabs and the home banner are checked; with it unset, the privacy
 * dialog is answered. Rejecting finishes the activity and keeps the first-start state. Confirming
 * stores consent, sets GAD.application, sends one SHOW_ACTION local broadcast and then asks for
 * overlay permission through a second dialog.
 */
package cn.seltelor.timeview.activitysv2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.google.android.material.tabs.TabLayout;
import com.quavitra.ads.core.GAD;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowSettings;

import java.util.ArrayList;
import java.util.List;

import cn.seltelor.timeview.R;
import stubs.server.StubServer;
import util.PreferenceUtil;

@RunWith(RobolectricTestRunner.class)
public class TabActivityTest {

    /**
     * Idles the main looper after setup so dialogs and fragments posted during creation exist
     * before checks.
     */
    TabActivity start() {
        TabActivity tabs = Robolectric.buildActivity(TabActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        return tabs;
    }

    @Test
    public void eachTabOpensAndSetsItsTitle() {
        // Marking the first start as done keeps the privacy dialog out of this test.
        PreferenceUtil.putBoolean(RuntimeEnvironment.getApplication(), "isFirst", false);
        TabActivity tabs = start();
        TabLayout tabLayout = tabs.findViewById(R.id.tabLayout);
        assertEquals(4, tabLayout.getTabCount());
        // Walks from the last tab down, so every select moves away from the tab shown before it
        // and the last one returns to the first tab.
        for (int i = tabs.titles.length - 1; i >= 0; i--) {
            tabLayout.getTabAt(i).select();
            shadowOf(Looper.getMainLooper()).idle();
            String title = tabs.getString(tabs.titles[i]);
            assertEquals(title, tabLayout.getTabAt(i).getText().toString());
            assertEquals(title, tabs.getTitle().toString());
            // Fragment i in the manager is taken to belong to tab i and must be resumed once
            // selected.
            assertTrue(tabs.getSupportFragmentManager().getFragments().get(i).isResumed());
        }
    }

    @Test
    public void theHomeTabHoldsTheOneBanner() throws Exception {
        StubServer.start();
        PreferenceUtil.putBoolean(RuntimeEnvironment.getApplication(), "isFirst", false);
        PreferenceUtil.putBoolean(RuntimeEnvironment.getApplication(), "key_agreed", true);
        GAD.init(RuntimeEnvironment.getApplication());
        TabActivity tabs = start();
        View home = tabs.getSupportFragmentManager().getFragments().get(0).getView().findViewById(R.id.adContent);
        // Polls for up to 500 rounds of 20 ms, idling the main looper each time so a banner added
        // through it can appear.
        for (int i = 0; i < 500 && home.findViewWithTag("adView") == null; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
        // Waits one more second and idles again, so a second banner added late would still be
        // counted.
        Thread.sleep(1000);
        shadowOf(Looper.getMainLooper()).idle();
        assertNotNull(home.findViewWithTag("adView"));
        assertEquals(1, banners(tabs.getWindow().getDecorView()));
    }

    static int banners(View view) {
        // Counts views tagged "adView" recursively over the whole window; the test requires
        // exactly one.
        int count = "adView".equals(view.getTag()) ? 1 : 0;
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            count += banners(((ViewGroup) view).getChildAt(i));
        }
        return count;
    }

    @Test
    public void firstStartRejectClosesTheApp() {
        TabActivity tabs = start();
        AlertDialog privacy = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(tabs.getString(R.string.privacy_policy), shadowOf(privacy).getTitle().toString());
        // The negative button must finish the activity and leave isFirst unset, so reading it with
        // a default of true still gives true.
        privacy.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(tabs.isFinishing());
        assertTrue(PreferenceUtil.getBoolean(tabs, "isFirst", true));
    }

    @Test
    public void firstStartConfirmStoresConsentStartsAdsAndAsksForTheOverlay() {
        // Denying overlay drawing makes the confirm path ask for the permission.
        ShadowSettings.setCanDrawOverlays(false);
        // Clearing this first means the later assertSame proves confirming set it.
        GAD.application = null;
        final List<String> broadcasts = new ArrayList<>();
        // The receiver records each SHOW_ACTION broadcast; confirming must send exactly one.
        LocalBroadcastManager.getInstance(RuntimeEnvironment.getApplication()).registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                broadcasts.add(intent.getAction());
            }
        }, new IntentFilter("cn.seltelor.ad.SHOW_ACTION"));
        TabActivity tabs = start();
        AlertDialog privacy = ShadowAlertDialog.getLatestAlertDialog();
        privacy.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();

        assertTrue(PreferenceUtil.getBoolean(tabs, "key_agreed", false));
        assertFalse(PreferenceUtil.getBoolean(tabs, "isFirst", true));
        assertSame(RuntimeEnvironment.getApplication(), GAD.application);
        assertEquals(1, broadcasts.size());
        AlertDialog overlay = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(tabs.getString(R.string.permission_statement), shadowOf(overlay).getTitle().toString());
        overlay.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // The overlay dialog's positive button must start the system overlay-permission screen for
        // a result.
        assertEquals("android.settings.action.MANAGE_OVERLAY_PERMISSION", shadowOf(tabs).getNextStartedActivityForResult().intent.getAction());

        // With consent stored, a second start must open no new dialog, so the latest one is still
        // the overlay dialog.
        start();
        assertSame(overlay, ShadowAlertDialog.getLatestAlertDialog());
    }
}
