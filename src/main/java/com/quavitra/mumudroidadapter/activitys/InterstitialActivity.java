/*
 * Builds the interstitial screen from its launching intent. The extras give the picture file, the
 * url and the ad id, plus the appid and unitid that go into src.config for every report. The
 * display is reported as soon as the screen is created, and a click is reported after the url has
 * been tried.
 */
package com.quavitra.mumudroidadapter.activitys;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;

import com.quavitra.ads.models.AdSrc;
import com.quavitra.ads.models.ReportType;
import com.quavitra.ads.utils.Log;
import com.quavitra.mumudroidadapter.R;
import com.quavitra.mumudroidadapter.api.UnionApi;

import org.json.JSONObject;

/**
 * Shows the interstitial picture named by the extras (appid, unitid, id, url, pic); a tap opens
 * the url, close finishes. Display and click are reported to the union server.
 */
public class InterstitialActivity extends Activity {
    public UnionApi unionApi = new UnionApi();
    public AdSrc src = new AdSrc();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.layout_quavitra_interstitial);
        final Intent extras = getIntent();
        try {
            // Kept as JSON text for UnionApi's report calls; if building it throws, the error is
            // logged and src.config stays as AdSrc left it.
            src.config = new JSONObject().put("appid", extras.getStringExtra("appid"))
                    .put("unitid", extras.getStringExtra("unitid")).toString();
        } catch (Exception e) {
            Log.e("Interstitial extras: " + e.getMessage());
        }
        ImageView pic = findViewById(R.id.quavitra_pic);
        pic.setImageDrawable(Drawable.createFromPath(extras.getStringExtra("pic")));
        pic.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    // Started from the activity itself, so no new-task flag is needed.
                    startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(extras.getStringExtra("url"))));
                } catch (Exception e) {
                    Log.e("Interstitial click: " + e.getMessage());
                }
                // The click is reported even when no app could open the url.
                unionApi.report(InterstitialActivity.this, src, extras.getStringExtra("id"), ReportType.click, null);
            }
        });
        findViewById(R.id.quavitra_close).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        // Sent on each run of onCreate.
        unionApi.report(this, src, extras.getStringExtra("id"), ReportType.display, null);
    }
}
