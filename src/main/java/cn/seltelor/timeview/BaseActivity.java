/*
 * Provides shared behaviour for the app's screens: loading and alert dialogs, toasts, banner and
 * interstitial ads, the privacy-policy consent flow, the overlay-permission prompt and starting
 * FloatViewService. Ad requests are skipped when AppConstants.showAd is off, or when the channel
 * is ad-limited and the "key_agreed" flag read through PreferenceUtil is still false. The ad
 * managers are kept in fields so onDestroy can release them. Accepting the privacy dialog stores
 * "key_agreed" and may open the permission dialog, whose settings screen returns through
 * onActivityResult, which starts the float service when "timeViewIsChecked" allows it.
 * getResources pins the font scale to 1.
 */
package cn.seltelor.timeview;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.provider.Settings;
import android.text.Html;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import common.AppConfig;

import config.AppConstants;

import cn.seltelor.timeview.services.FloatViewService;

import com.quavitra.ads.core.GAD;
import com.quavitra.ads.core.managers.BannerManager;
import com.quavitra.ads.core.managers.InterstitialManager;
import com.quavitra.ads.listeners.BannerListener;
import com.quavitra.ads.listeners.InterstitialListener;
import com.quavitra.ads.utils.Log;

import util.PreferenceUtil;

import dialog.LoadingDialog;

public abstract class BaseActivity extends AppCompatActivity {

    /**
     * Holds the fully qualified name of the runtime subclass, not of BaseActivity, because
     * getClass() is resolved on the instance.
     */
    public String className = getClass().getName();

    public BannerManager bannerManager;

    public InterstitialManager interstitialManager;

    /**
     * Null whenever no loading dialog is tracked; showProgress creates it and dismissProgress
     * resets it to null.
     */
    public LoadingDialog progressDialog = null;

    /**
     * Each concrete screen must supply both hooks; this class does not call them, so the subclass
     * decides when they run.
     */
    public abstract void initView();

    public abstract void initData();

    /**
     * Passing null means showProgress skips setMessage, so the dialog keeps the text
     * LoadingDialog.create gives it.
     */
    public void showLoading(){
        showProgress(null);
    }

    /**
     * The field is cleared even when the dialog was already hidden, so the next showProgress
     * builds a new dialog instead of reusing it. A failing dismiss is printed and does not
     * propagate.
     */
    public void dismissProgress() {
        if (progressDialog != null) {
            if (progressDialog.isShowing()) {
                try {
                    progressDialog.dismiss();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            progressDialog = null;
        }
    }

    /**
     * A resource id of 0 or less leaves that part out: showAlertDialog(R.string.a, 0, R.string.ok,
     * 0, null, null) shows a title and a single OK button with no message. Back presses and
     * outside taps do not close it. A null listener makes its button just dismiss, and the created
     * dialog is returned so callers can close it themselves.
     */
    public AlertDialog showAlertDialog(int title, int msg, int okBtn, int cancelBtn, DialogInterface.OnClickListener okLisenter, DialogInterface.OnClickListener cancelListener) {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        if (title > 0) {
            builder.setTitle(title);
        }
        if (msg > 0) {
            builder.setMessage(msg);
        }

        builder.setCancelable(false);
        if (okBtn > 0) {
            builder.setPositiveButton(okBtn, new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                    if (okLisenter != null) {
                        okLisenter.onClick(dialog, which);
                    } else {
                        dialog.dismiss();
                    }
                }
            });
        }
        if (cancelBtn > 0) {
            builder.setNegativeButton(cancelBtn, new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                    if (cancelListener != null) {
                        cancelListener.onClick(dialog, which);
                    } else {
                        dialog.dismiss();
                    }
                }
            });
        }
        AlertDialog dlg = builder.create();
        dlg.show();
        return dlg;
    }

    /**
     * Expects the current layout to contain a LinearLayout with id adContent; the boolean from
     * showBanner2 is discarded.
     */
    public void showAdBanner(){
        LinearLayout adContent = findViewById(R.id.adContent);
        showBanner2(adContent);
    }

    /**
     * Returns false without any request when ads are off or an ad-limited channel has no stored
     * agreement. A true result only means the request was started: load failures arrive later in
     * onFailure and are only logged. Each call assigns a new manager to bannerManager, which
     * onDestroy releases.
     */
    public boolean showBanner2(LinearLayout adContent) {
        if(!AppConstants.showAd){
            Log.e("showAd is false");
            return false;
        }
        if (AppConstants.isLimitADChannel() && !PreferenceUtil.getBoolean(this.getApplicationContext(), "key_agreed", false)) {
            Log.e("isLimitADChannel and isFirst is true");
            return false;
        }
        bannerManager = GAD.createBannerManager();
        bannerManager.showBanner(this, adContent, "UNIT220226BMYSRKYIBP", new BannerListener() {
            @Override
            public void onFailure(int code, String msg) {
                Log.e("Banner广告加载失败："+code+","+msg);
            }

            @Override
            public void onClick() {

            }

            @Override
            public void onShow() {
                Log.i("Banner广告展示");
            }

            @Override
            public void onClose() {

            }
        });
        return true;
    }

    /**
     * Uses the same two gates as showBanner2. The ad is loaded first and shown from onLoad, so it
     * appears asynchronously, and a true result does not mean it was displayed.
     */
    public boolean showInterstitialAd(){
        if(!AppConstants.showAd){
            Log.e("showAd is false");
            return false;
        }
        if (AppConstants.isLimitADChannel() && !PreferenceUtil.getBoolean(this.getApplicationContext(), "key_agreed", false)) {
            Log.e("isLimitADChannel and isFirst is true");
            return false;
        }
        interstitialManager = GAD.createInterstitialManager();
        interstitialManager.loadInterstitial(this, "UNIT240221LBQKRDBEVC", new InterstitialListener() {
            @Override
            public void onFailure(int code, String msg) {
                Log.e("插屏广告加载失败："+code+","+msg);
            }

            @Override
            public void onClose() {

            }

            @Override
            public void onShow() {
                Log.i("插屏广告展示");
            }

            @Override
            public void onClick() {

            }

            @Override
            public void onLoad() {
                Log.i("插屏广告加载成功");
                // BaseActivity.this is required here because a bare this would refer to the
                // listener, not the activity.
                interstitialManager.showInterstitial(BaseActivity.this);
            }
        });
        return true;
    }

    /**
     * Ids of 0 or less are ignored, so callers can pass 0 for no message.
     */
    public void showToastRes(int resource) {
        if (resource > 0) {
            Toast.makeText(this, resource, Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Null or empty strings show nothing.
     */
    public void showToast(String msg) {
        if (!TextUtils.isEmpty(msg)) {
            Toast.makeText(this, msg, Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Runs for every returned result, whatever the request or result code, including the overlay
     * settings screen that showPermissionDialog opens with request code 0. The float service
     * starts unless "timeViewIsChecked" was stored as false, since it defaults to true.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        boolean isChecked = PreferenceUtil.getBoolean(this.getApplicationContext(), "timeViewIsChecked", true);
        if (isChecked) {
            startFloatService();
        }
    }

    /**
     * If the activity that owns an existing dialog is finishing or destroyed, nothing is shown.
     * Otherwise a dialog still showing is dismissed and a new one replaces it, so dismissProgress
     * closes every loading dialog. Any exception, including a failed ContextWrapper cast, is
     * swallowed.
     */
    public void showProgress(String message) {
        try {
            if (progressDialog != null) {
                ContextWrapper contextWrapper = (ContextWrapper) progressDialog.getContext();
                Context baseContext = contextWrapper.getBaseContext();
                if (baseContext instanceof Activity) {
                    Activity act = (Activity) baseContext;
                    if (act.isFinishing() || act.isDestroyed()) {
                        return;
                    }
                }
            }
            dismissProgress();
            progressDialog = LoadingDialog.create(this);
            if (!TextUtils.isEmpty(message)) {
                progressDialog.setMessage(message);
            }
            // The cancel listener does nothing, so a cancelled dialog stays referenced in
            // progressDialog until dismissProgress or the next showProgress clears it.
            progressDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {

                public void onCancel(DialogInterface dialogInterface) {

                }
            });
            progressDialog.show();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    /**
     * Resets fontScale to 1 on the live Configuration and applies it with updateConfiguration, so
     * sp-sized text ignores the system font-size setting: a scale of 1.3 becomes 1.0 before the
     * resources are returned. The check runs on every call and does nothing once the scale is
     * already 1.
     */
    @Override
    public Resources getResources() {
        final Resources resources = super.getResources();
        if (resources != null) {
            try {
                if (resources.getConfiguration().fontScale != 1) {
                    Configuration configuration = resources.getConfiguration();
                    if (configuration != null && configuration.fontScale != 1.0F) {
                        configuration.fontScale = 1.0F;
                        resources.updateConfiguration(configuration, resources.getDisplayMetrics());
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return resources;
    }

    @Override
    public void onConfigurationChanged(android.content.res.Configuration newConfig) {
        // Calling getResources here resets the scale before the framework handles the new
        // configuration.
        if (newConfig.fontScale != 1)//non default
            getResources();
        super.onConfigurationChanged(newConfig);
    }

    /**
     * Releases only the managers still held in the fields; either is null if its ad was never
     * requested or was gated off.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        if(bannerManager!=null)
            bannerManager.destroyBanner();
        if(interstitialManager!=null)
            interstitialManager.destroyInterstitial();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The toolbar's up arrow closes the screen, and super is still called and its result
        // returned.
        if (item.getItemId() == android.R.id.home) {
            finish();
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Closes only through its buttons. Tapping the tip text opens WebActivity with the policy
     * title, showMenu "1" and AppConfig.PRIVACY_POLICY_URL; Confirm records consent and continues
     * the flow; Reject finishes this activity.
     */
    public void showPrivacyPolicy(){
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(R.string.privacy_policy);
        View view = LayoutInflater.from(this).inflate(R.layout.layout_yinsizhengce,null);
        TextView textView = view.findViewById(R.id.privacy_policy_tip);
        textView.setText(Html.fromHtml(getString(R.string.privacy_policy_tip)));
        textView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //隐私政策
                try {
                    Intent intent = new Intent(BaseActivity.this, WebActivity.class);
                    intent.putExtra("title", BaseActivity.this.getString(R.string.privacy_policy));
                    intent.putExtra("showMenu", "1");
                    intent.putExtra("url", AppConfig.PRIVACY_POLICY_URL);
                    BaseActivity.this.startActivity(intent);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
        builder.setView(view);
        builder.setCancelable(false);
        builder.setPositiveButton(R.string.confirm, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                try {
                    // Consent is written to the default shared preferences before the later steps,
                    // so an exception further down still leaves it recorded.
                    PreferenceManager.getDefaultSharedPreferences(getApplicationContext()).edit().putBoolean("key_agreed", true).apply();
                    dialog.dismiss();
                    // Overlay permission needs a runtime grant only from API 23, so the permission
                    // dialog is offered only there and only while the grant is missing.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && !Settings.canDrawOverlays(BaseActivity.this)) {
                        showPermissionDialog();
                    }
                    MainApplication.getInstance().onPrivacyAgreed();

                    // A local broadcast reaches only receivers registered through
                    // LocalBroadcastManager inside this app.
                    LocalBroadcastManager.getInstance(BaseActivity.this.getApplicationContext()).sendBroadcast(new Intent("cn.seltelor.ad.SHOW_ACTION"));
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
        builder.setNegativeButton(R.string.reject, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                BaseActivity.this.finish();
            }
        });
        AlertDialog dialog = builder.create();
        dialog.show();
    }

    /**
     * Final, so subclasses cannot change this flow. The positive button opens the system overlay
     * settings for this package with request code 0, and the return lands in onActivityResult; the
     * negative button only dismisses.
     */
    public final void showPermissionDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(R.string.permission_statement);
        builder.setMessage(R.string.permission_statement_tip);
        builder.setCancelable(false);
        builder.setPositiveButton(R.string.now_set_it_up, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    if (!Settings.canDrawOverlays(BaseActivity.this)) {
                        try {
                            Intent intent =
                                    new Intent(
                                            Settings.ACTION_MANAGE_OVERLAY_PERMISSION,
                                            Uri.parse("package:" + getApplication().getPackageName())
                                    );
                            startActivityForResult(intent, 0);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }
            }
        });
        builder.setNegativeButton(R.string.set_up_later, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
        AlertDialog dialog = builder.create();
        dialog.show();
    }

    /**
     * When "isForeground" is unset or true, API 26 and newer use startForegroundService; older
     * versions, and a stored false, use startService. Any start failure is printed and swallowed.
     */
    public void startFloatService() {
        try {
            Intent service = new Intent(getApplicationContext(), FloatViewService.class);
            service.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            boolean isForeground = PreferenceUtil.getBoolean(this.getApplicationContext(), "isForeground", true);
            if (isForeground) {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                    startForegroundService(service);
                } else {
                    startService(service);
                }
            }else{
                startService(service);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
