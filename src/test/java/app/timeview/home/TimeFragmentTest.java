/*
 * Drives `TimeFragment` inside an empty host activity and checks the clock text, the switch
 * preferences and local broadcasts, and pull-to-refresh syncing. The clock's lead over the device
 * clock is measured through `shownAhead`. The offsets come from preferences written before the
 * fragment is added, so the writes must happen first. Local broadcasts the fragment sends are
 * gathered in `sent` by a receiver registered for the update actions. Time moves through `idle`,
 * which runs the main looper for virtual milliseconds.
 */
package app.timeview.home;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Looper;
import android.widget.TextView;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.scwang.smart.refresh.layout.SmartRefreshLayout;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import cn.seltelor.timeview.BaseActivity;
import cn.seltelor.timeview.MainApplication;
import cn.seltelor.timeview.R;
import stubs.server.StubServer;
import util.DateFormats;
import util.PreferenceUtil;

@RunWith(RobolectricTestRunner.class)
public class TimeFragmentTest {
    /**
     * Only gives the fragment a `BaseActivity` to live in; both setup hooks are empty, so nothing
     * but the fragment adds views or state.
     */
    public static class Host extends BaseActivity {
        @Override
        public void initView() {
        }

        @Override
        public void initData() {
        }
    }

    final MainApplication app = MainApplication.getInstance();
    /**
     * Each update broadcast caught by the receiver, in the order it was sent.
     */
    final List<Intent> sent = new ArrayList<>();

    void idle(long millis) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    /** How far the clock text is ahead of the device clock, in ms within a day. */
    long shownAhead(TextView clock) {
        // Both times are reduced to a time of day with the same pattern, so the date drops out.
        // `floorMod` by one day keeps the result positive across midnight: clock 00:00:01.0
        // against now 23:59:59.0 gives -86,398,000, which becomes 2,000 ms.
        String pattern = "HH:mm:ss.S";
        long now = DateFormats.parse(DateFormats.format(System.currentTimeMillis(), pattern), pattern).getTime();
        return Math.floorMod(DateFormats.parse(clock.getText().toString(), pattern).getTime() - now, 24 * 3600 * 1000L);
    }

    @Test
    public void showsTheTimeStoresSwitchesAndLocalRefreshClearsTheOffset() throws Exception {
        // The advance is stored as a string and wuchaDuration as a long. The clock should run
        // ahead by their sum, 3,600,000 + 5,000 = 3,605,000 ms, checked within 500 ms.
        PreferenceUtil.putString(app, "timeViewAdvance", "3600000");
        PreferenceUtil.putLong(app, "wuchaDuration", 5000L);
        IntentFilter filter = new IntentFilter("cn.seltelor.timeview.update.wucha");
        for (String a : new String[]{"soundchecked", "countdownchecked", "countdownrepeatdailychecked", "countdownstopdownchecked"}) {
            filter.addAction("cn.seltelor.timeview.update." + a);
        }
        LocalBroadcastManager.getInstance(app).registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                sent.add(intent);
            }
        }, filter);

        Host host = Robolectric.buildActivity(Host.class).setup().get();
        TimeFragment fragment = TimeFragment.newInstance("首页");
        // `commitNow` attaches the fragment at once, so its views can be found right away; idling
        // 300 ms lets the clock tick at least once.
        host.getSupportFragmentManager().beginTransaction().add(android.R.id.content, fragment).commitNow();
        idle(300);
        TextView clock = host.findViewById(R.id.time_current);
        assertEquals(3605000L, shownAhead(clock), 500);

        // Five labels are tapped. `switchLeft` turns timeViewIsChecked off, which is why it is
        // read with a default of true, and the other four turn their flags on. Each of those four
        // sends one broadcast in tap order; `switchLeft` has no action in the filter, so `sent`
        // holds four.
        int[] labels = {R.id.soundSwitchLeft, R.id.countDownSwitchLeft, R.id.repeatDailyLeft, R.id.stopWatchLeft, R.id.switchLeft};
        for (int id : labels) {
            host.findViewById(id).performClick();
        }
        idle(0);
        assertTrue(PreferenceUtil.getBoolean(app, "soundIsChecked", false));
        assertTrue(PreferenceUtil.getBoolean(app, "countDownIsChecked", false));
        assertTrue(PreferenceUtil.getBoolean(app, "repeatDaily", false));
        assertTrue(PreferenceUtil.getBoolean(app, "stopWatch", false));
        assertFalse(PreferenceUtil.getBoolean(app, "timeViewIsChecked", true));
        String[][] expected = {{"soundchecked", "soundIsChecked"}, {"countdownchecked", "countDownIsChecked"},
                {"countdownrepeatdailychecked", "repeatDaily"}, {"countdownstopdownchecked", "stopWatch"}};
        assertEquals(4, sent.size());
        for (int i = 0; i < 4; i++) {
            assertEquals("cn.seltelor.timeview.update." + expected[i][0], sent.get(i).getAction());
            assertTrue(sent.get(i).getBooleanExtra(expected[i][1], false));
        }
        // A second tap switches the countdown back. `sent` is cleared afterwards, so the refresh
        // check counts only what the refresh sends.
        host.findViewById(R.id.countDownSwitchLeft).performClick();
        idle(0);
        sent.clear();

        ((SmartRefreshLayout) host.findViewById(R.id.refreshLayout)).autoRefresh();
        // With no timeViewSynTime set in this test, the refresh sets local time: one wucha
        // broadcast with a wuchaDuration of 0 and the success_set_local toast. Only the advance of
        // 3,600,000 ms remains.
        idle(1000);
        assertEquals(1, sent.size());
        assertEquals("cn.seltelor.timeview.update.wucha", sent.get(0).getAction());
        assertEquals(0L, sent.get(0).getLongExtra("wuchaDuration", -1L));
        assertEquals(app.getString(R.string.success_set_local), ShadowToast.getTextOfLatestToast());
        assertEquals(3600000L, shownAhead(clock), 500);

        // A removed fragment's clock stands still.
        host.getSupportFragmentManager().beginTransaction().remove(fragment).commitNow();
        // The text is captured after removal. 200 ms of real time plus 1 s of looper time must
        // leave it unchanged, so the tick stops along with the fragment.
        String shown = clock.getText().toString();
        Thread.sleep(200);
        idle(1000);
        assertEquals(shown, clock.getText().toString());
    }

    @Test
    public void aNetworkSyncEndsTheRefreshSoTheNextPullSyncsAgain() throws Exception {
        StubServer.start();
        PreferenceUtil.putString(app, "timeViewSynTime", "苏宁时间");
        Host host = Robolectric.buildActivity(Host.class).setup().get();
        host.getSupportFragmentManager().beginTransaction().add(android.R.id.content, TimeFragment.newInstance("首页")).commitNow();
        SmartRefreshLayout refreshLayout = host.findViewById(R.id.refreshLayout);
        // Two pulls in a row: the second new toast only appears if the first sync ended the
        // refresh and let a new one start.
        for (int sync = 0; sync < 2; sync++) {
            int toasts = ShadowToast.shownToastCount();
            refreshLayout.autoRefresh();
            // Polls for a toast beyond the count taken before the pull, with up to 200 rounds of
            // 50 ms looper time and a 20 ms real sleep, since the network answer arrives on
            // another thread.
            for (int i = 0; i < 200 && ShadowToast.shownToastCount() == toasts; i++) {
                idle(50);
                Thread.sleep(20);
            }
            assertTrue(ShadowToast.getTextOfLatestToast().startsWith(app.getString(R.string.success_set_time)));
            idle(1000);
            assertFalse(refreshLayout.isRefreshing());
        }
    }
}
