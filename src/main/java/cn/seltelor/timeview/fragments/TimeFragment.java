/*
 * Shows a clock corrected by an offset taken from an NTP server. A pull-to-refresh, started
 * automatically on the first resume or after a server is picked in the switch dialog, calls
 * syncTime, which queries the stored server on a single background thread and posts either the
 * offset or an error text to the handler. The handler stores timeOffset, redraws the analog clock
 * and sets the tip text. A self-rescheduling tick runnable adds timeOffset to the device clock to
 * refresh the digital display about every 100 ms. onDestroy stops the clock, the tick and any
 * pending sync.
 */
package cn.seltelor.timeview.fragments;

import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.SystemClock;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;

import cn.seltelor.timeview.MainApplication;
import cn.seltelor.timeview.R;
import cn.seltelor.widgets.ClockView;

import com.scwang.smart.refresh.layout.SmartRefreshLayout;

import util.DateFormats;
import util.NtpClient;
import util.PreferenceUtil;

import dialog.OptionDialog;

import java.util.Calendar;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;

import com.scwang.smart.refresh.layout.api.RefreshLayout;
import com.scwang.smart.refresh.layout.listener.OnRefreshListener;

// 正确时间计算方案
// 1. NTP将发送时间，手机本地接收时间，写入数据包
// 2. 手机解析NTP的数据，取出发送时间，与本地接收时间
// 3. 用本地接收时间，减去NTP发送时间，写入本地
// 4. 那么本地接收时的时间差，再加上当前时间，就是正确时间
public class TimeFragment extends BaseFragment {
    public static final String ARG_PARAM1 = "param1";
    public ClockView clockView;
    public String title;
    public TextView timeView;
    public TextView timeViewTip;
    public SmartRefreshLayout refreshLayout;
    /**
     * Receives results from the sync thread: what 200 carries the offset in milliseconds as a
     * string, and what 500 carries a message to toast; tick runnables are posted here too, so both
     * run on this handler's looper thread.
     */
    public Handler handler = new Handler(new Handler.Callback() {

        @Override
        public boolean handleMessage(@NonNull Message msg) {
            // The sync can finish after the views are gone or were never found, or after the
            // fragment has left its activity; the message is then dropped.
            if (refreshLayout == null || timeViewTip == null || !isAdded()) {
                return false;
            }
            refreshLayout.finishRefresh();
            String ntpTitle = PreferenceUtil.getString(getActivity(), "ntp_title", "Alibaba");
            // A positive offset means the true time is ahead of the device clock; the tip shows
            // its size in seconds, e.g. 1500 ms becomes 1.5.
            if (msg.what == 200) {
                if (msg.obj != null) {
                    timeOffset = Long.parseLong(msg.obj.toString());
                    updateClock(System.currentTimeMillis() + timeOffset);
                    String tip = String.format(getString(R.string.jingzhunxiaoshi_succ_tip), ntpTitle) + "\n";
                    if (timeOffset >= 0) {
                        tip += String.format(getString(R.string.jingzhunxiaoshi_kuai_tip), (float) timeOffset / 1000);
                    } else {
                        tip += String.format(getString(R.string.jingzhunxiaoshi_man_tip), (float) -timeOffset / 1000);
                    }
                    timeViewTip.setText(tip);
                }
            } else if (msg.what == 500) {
                if (msg.obj != null) {
                    String tip = String.format(getString(R.string.jingzhunxiaoshi_succ_tip), ntpTitle);
                    timeViewTip.setText(tip);
                    activity.showToast(msg.obj.toString());
                }
            }
            return false;
        }

    });
    /**
     * Milliseconds to add to System.currentTimeMillis() to get the server-corrected time; it stays
     * 0 until a sync succeeds, so the display falls back to device time.
     */
    public long timeOffset = 0;
    public Runnable tickRunnable = new Runnable() {
        @Override
        public void run() {
            long time = System.currentTimeMillis() + timeOffset;
            String disp = DateFormats.format(time, "HH:mm:ss.S");
            timeView.setText(disp);
            // Aligns the next tick to the next 100 ms boundary of the corrected time, e.g. a time
            // ending in 1234 ms gives 1234 % 100 = 34 and a delay of 66, so the next tick lands at
            // 1300.
            long delay = (100 - (time % 100));
            handler.postDelayed(tickRunnable, delay);
        }
    };
    public ExecutorService executor = Executors.newSingleThreadExecutor();
    public Future syncTask = null;
    /**
     * Set only inside the background task, and used by syncTime to refuse a second sync while one
     * is running.
     */
    public boolean syncing = false;
    /**
     * Ensures the automatic refresh, and so the first sync, happens only on the first onResume.
     */
    public boolean refreshed = false;
    public boolean reserved = false;

    public static TimeFragment newInstance(String title) {
        TimeFragment fragment = new TimeFragment();
        Bundle args = new Bundle();
        args.putString(ARG_PARAM1, title);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View createView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_time, container, false);
    }

    @Override
    public void loadData() {
    }

    @Override
    public void initViews() {
        try {
            clockView = rootView.findViewById(R.id.clockView);
            // A value of 0 is not above 0, so updateClock keeps the Calendar's current device
            // time.
            updateClock(0);
            clockView.start();
            timeView = rootView.findViewById(R.id.timeView);
            timeViewTip = rootView.findViewById(R.id.timeViewTip);
            refreshLayout = rootView.findViewById(R.id.refreshLayout);
            timeView.setTypeface(MainApplication.getInstance().getTypeface(false));
        } catch (Exception exp) {
            exp.printStackTrace();
        }
        // Kept apart from the view lookups so that a failure there does not abort this block,
        // which wires the listeners and starts the tick.
        try {
            rootView.findViewById(R.id.action_switch)
                    .setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            switchServer();
                        }
                    });
            refreshLayout.setOnRefreshListener(new OnRefreshListener() {
                @Override
                public void onRefresh(@NonNull RefreshLayout refreshLayout) {
                    syncTime();
                }
            });
            // Removing first keeps a second call of initViews from starting a second tick chain.
            handler.removeCallbacks(tickRunnable);
            handler.postDelayed(tickRunnable, 1000);
        } catch (Exception exp) {
            exp.printStackTrace();
        }
    }

    /**
     * Entered from the refresh listener; the single-thread executor runs one request at a time,
     * and results go back only through handler messages.
     */
    public final void syncTime() {
        if (syncing) {
            activity.showToastRes(R.string.success_set_time);
            return;
        }
        syncTask = executor.submit(new Runnable() {
            @Override
            public void run() {
                try {
                    syncing = true;
                    NtpClient client = new NtpClient();
                    String url = PreferenceUtil.getString(getActivity(), "ntp_url", "ntp.aliyun.com");
                    // The request waits up to 6000 ms; a false result is reported as the fail tip
                    // with what 500.
                    if (client.requestTime(url, 6000)) {
                        // The server time at its reference moment plus the elapsed-realtime ticks
                        // since then gives the true time now; subtracting the wall clock leaves
                        // the offset. Example: 1,000,000 + 700 − 500 − 1,000,150 = 50 ms.
                        long offset = client.getNtpTime() + SystemClock.elapsedRealtime()
                                - client.getNtpTimeReference() - System.currentTimeMillis();
                        handler.obtainMessage(200, "" + offset).sendToTarget();
                    } else {
                        String message = getString(R.string.jingzhunxiaoshi_fail_tip);
                        handler.obtainMessage(500, message).sendToTarget();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    // Only the exception's class name reaches the user, through the toast in the
                    // 500 branch.
                    String info = "Exception: " + e.getClass().getSimpleName();
                    handler.obtainMessage(500, info).sendToTarget();
                } finally {
                    syncing = false;
                }
            }
        });
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            title = getArguments().getString(ARG_PARAM1);
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        try {
            if (clockView != null)
                clockView.stop();
            handler.removeCallbacks(tickRunnable);
            // cancel(true) interrupts a request still in flight so it does not outlive the
            // fragment; shutdown then releases the executor thread.
            if (syncTask != null && !syncTask.isDone()) {
                syncTask.cancel(true);
            }
            executor.shutdown();
        } catch (Exception exp) {
            exp.printStackTrace();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        try {
            activity.setTitle(title);
            if (!refreshed) {
                refreshed = true;
                // autoRefresh fires the refresh listener, which starts syncTime.
                refreshLayout.autoRefresh();
            }
        } catch (Exception exp) {
            exp.printStackTrace();
        }
    }

    public final void updateClock(long timeval) {
        Calendar cal = Calendar.getInstance();
        if (timeval > 0) {
            cal.setTimeInMillis(timeval);
        }
        // HOUR is the 12-hour field (0–11), which suits an analog dial.
        int hour = cal.get(Calendar.HOUR);
        int minute = cal.get(Calendar.MINUTE);
        int second = cal.get(Calendar.SECOND);
        clockView.setTime(hour, minute, second);
    }

    public void switchServer() {
        // Abandons a running sync before switching, so its late result is not applied to the new
        // server's tip.
        if (refreshLayout.isRefreshing()) {
            refreshLayout.finishRefresh();
            if (syncTask != null) {
                syncTask.cancel(true);
            }
        }
        OptionDialog dialog = new OptionDialog();
        dialog.show(activity, R.string.jingzhunxiaoshi_switch_url,
                R.array.ntp_url_name, R.array.ntp_url, "ntp_url", new OptionDialog.OnOptionSelectedListener() {
                    @Override
                    public void onSelected(DialogInterface dialog, String name, String url) {
                        dialog.cancel();
                        try {
                            // The name and url are stored under the keys that syncTime and the
                            // handler read, then autoRefresh starts a sync against the new server.
                            PreferenceUtil.putString(getActivity(), "ntp_url", url);
                            PreferenceUtil.putString(getActivity(), "ntp_title", name);
                            refreshLayout.autoRefresh();
                        } catch (Exception e) {
                            activity.showToast("Exception:" + e.getClass().getName());
                        }
                    }
                });
    }

}
