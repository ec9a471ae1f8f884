/*
 * Robolectric tests for MoreFragment, page 3 of TabActivity's pager, checking the upgrade check
 * and the intents its rows start. Setup clears the first-run flag, switches the pager to that page
 * and idles so the fragment is attached; tap and checkForUpgrade then act on its rootView and read
 * what TabActivity started or showed. The upgrade check is a real request to StubServer, so
 * checkForUpgrade waits in real time for a dialog or a toast.
 */
package cn.seltelor.timeview.fragments;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import cn.seltelor.timeview.R;
import cn.seltelor.timeview.WebActivity;
import cn.seltelor.timeview.activitysv2.LunarActivity;
import cn.seltelor.timeview.activitysv2.MarqueeActivity;
import cn.seltelor.timeview.activitysv2.TabActivity;
import common.AppConfig;
import stubs.server.StubServer;
import util.PreferenceUtil;

@RunWith(RobolectricTestRunner.class)
public class MoreFragmentTest {
    TabActivity tabs;
    MoreFragment more;

    @Before
    public void openMoreTab() throws Exception {
        StubServer.start();
        // Stored as false before the activity is built so that it opens with the first-run flag
        // off.
        PreferenceUtil.putBoolean(RuntimeEnvironment.getApplication(), "isFirst", false);
        tabs = Robolectric.buildActivity(TabActivity.class).setup().get();
        tabs.viewPager.setCurrentItem(3);
        shadowOf(Looper.getMainLooper()).idle();
        // Index 3 in the manager's list is taken to be this page once it has been idled into
        // place.
        more = (MoreFragment) tabs.getSupportFragmentManager().getFragments().get(3);
    }

    /** Taps the row and gives the intent it started. */
    Intent tap(int row) {
        more.rootView.findViewById(row).performClick();
        // Null if the row started nothing.
        return shadowOf(tabs).getNextStartedActivity();
    }

    /** Taps the version row and idles the main looper until the check's answer has been shown. */
    void checkForUpgrade() throws InterruptedException {
        more.rootView.findViewById(R.id.version).performClick();
        // Up to 200 rounds of 50 ms, about 10 s of real time, ending at the first dialog or toast.
        for (int i = 0; i < 200 && ShadowAlertDialog.getLatestAlertDialog() == null && ShadowToast.shownToastCount() == 0; i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    @Test
    public void versionWithTagAndANewerVersionOffersItsDownload() throws Exception {
        // The version label carries a tag in brackets, and the same tag goes into the upgrade
        // request's query.
        assertEquals("1.0(huawei)", ((TextView) more.rootView.findViewById(R.id.version_name)).getText().toString());
        checkForUpgrade();
        assertTrue(StubServer.REQUESTS.contains("GET www.appsite.example/api/upgrade?appid=106&package_name=cn.seltelor.timeview&tag=huawei"));
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(tabs.getString(R.string.upgrade_new_version, "1.1"), shadowOf(dialog).getTitle().toString());
        // The positive button leads, once the looper idles, to an ACTION_VIEW intent for the
        // download link.
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        Intent download = shadowOf(tabs).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, download.getAction());
        assertEquals("https://www.appsite.example/download/cn.seltelor.timeview-1.1.apk", download.getDataString());
    }

    @Test
    public void theNewestInstalledIsAlreadyTheLatest() throws Exception {
        // With the installed versionCode raised to 2, the check ends in the up-to-date toast and
        // shows no dialog.
        shadowOf(tabs.getPackageManager()).getInternalMutablePackageInfo(tabs.getPackageName()).versionCode = 2;
        checkForUpgrade();
        assertEquals(tabs.getString(R.string.upgrade_latest), ShadowToast.getTextOfLatestToast());
        assertEquals(null, ShadowAlertDialog.getLatestAlertDialog());
    }

    @Test
    public void rowsOpenShareMailAndTheirScreens() {
        Intent share = tap(R.id.tuijian);
        assertEquals(Intent.ACTION_CHOOSER, share.getAction());
        // The share row wraps an ACTION_SEND intent in a chooser, and its text must contain the
        // app name.
        Intent send = share.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertTrue(send.getStringExtra(Intent.EXTRA_TEXT).contains(tabs.getString(R.string.app_name)));

        Intent faq = tap(R.id.common_problem);
        assertEquals(WebActivity.class.getName(), faq.getComponent().getClassName());
        assertEquals(tabs.getString(R.string.problem), faq.getStringExtra("title"));
        // The FAQ page is opened with "showMenu" set to "1".
        assertEquals("1", faq.getStringExtra("showMenu"));
        assertEquals(tabs.getString(R.string.feedback), tap(R.id.feedback).getStringExtra("title"));
        assertEquals(AppConfig.PRIVACY_POLICY_URL, tap(R.id.yinsizhengce).getStringExtra("url"));

        Intent mail = tap(R.id.contact);
        assertEquals(Intent.ACTION_SENDTO, mail.getAction());
        // Contact opens a mail composer through a mailto address rather than a web page.
        assertEquals("mailto:contact@mail.example", mail.getDataString());

        assertEquals(LunarActivity.class.getName(), tap(R.id.lunar_function).getComponent().getClassName());
        assertEquals(MarqueeActivity.class.getName(), tap(R.id.gundongzimu_function).getComponent().getClassName());
    }
}
