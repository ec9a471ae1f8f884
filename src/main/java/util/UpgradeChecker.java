package util;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.widget.Toast;

import org.json.JSONObject;

import java.net.URLEncoder;

import cn.seltelor.timeview.R;

/**
 * Asks the upgrade address for the newest version of this app (sending the build's tag along) and
 * tells the user: a dialog with the download for a newer version, else "already the latest".
 */
public class UpgradeChecker {
    public Activity activity;
    public String url;
    public String tag;

    public interface UpgradeCallback {
        /** info is null when the check failed. */
        void onResult(UpgradeInfo info);
    }

    public static class UpgradeInfo {
        public int versionCode;
        public String versionName;
        public String downloadUrl;
        public String description;
    }

    public static UpgradeChecker create(Activity activity, String url, String tag) {
        UpgradeChecker checker = new UpgradeChecker();
        checker.activity = activity;
        checker.url = url;
        checker.tag = tag;
        return checker;
    }

    /** Runs the request on its own thread and hands the answer to the callback there. */
    public void check(final UpgradeCallback callback) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                UpgradeInfo info = null;
                try {
                    String body = HttpUtil.get(url + "&tag=" + URLEncoder.encode(tag, "UTF-8"));
                    if (body != null) {
                        JSONObject json = new JSONObject(body);
                        info = new UpgradeInfo();
                        info.versionCode = json.getInt("versionCode");
                        info.versionName = json.optString("versionName");
                        info.downloadUrl = json.optString("url");
                        info.description = json.optString("description");
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                callback.onResult(info);
            }
        }).start();
    }

    /**
     * A newer version than the installed one gets a dialog whose button opens its download. Else,
     * for a check the user asked for (manual), a toast says it is the latest or that the check
     * failed.
     */
    public void showResult(final UpgradeInfo info, boolean manual) {
        int installed = 0;
        try {
            installed = activity.getPackageManager().getPackageInfo(activity.getPackageName(), 0).versionCode;
        } catch (Exception e) {
            e.printStackTrace();
        }
        if (info != null && info.versionCode > installed) {
            new AlertDialog.Builder(activity)
                    .setTitle(activity.getString(R.string.upgrade_new_version, info.versionName))
                    .setMessage(info.description)
                    .setPositiveButton(R.string.upgrade_download, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(info.downloadUrl)));
                        }
                    })
                    .setNegativeButton(android.R.string.cancel, null)
                    .show();
        } else if (manual) {
            Toast.makeText(activity, info == null ? R.string.upgrade_failed : R.string.upgrade_latest,
                    Toast.LENGTH_SHORT).show();
        }
    }
}
