/*
 * Shows a house interstitial whose content arrives entirely in the launching intent's extras. The
 * picture is loaded into the view, a tap routes the url and reports a click, and the close button
 * only finishes the screen. A display report is sent when the screen is created. Each report
 * carries the srcid and customid read from the intent at the time it is sent.
 */
package cn.seltelor.timeview.activitysv2;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.quavitra.ads.models.ReportType;

import app.ad.callback.ReportBuilder;
import app.ads.AdSlotManager;
import cn.seltelor.timeview.R;
import cn.seltelor.timeview.WebActivity;

/**
 * The house interstitial ("chaye") of AdSlotManager: shows the downloaded picture of the extras
 * (srcid, title, intro, pic, url, customid); a tap opens the url as the custom banner does, close
 * finishes. Display and click are reported.
 */
public class ChayeActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.layout_quavitra_interstitial);
        final Intent extras = getIntent();
        final String url = extras.getStringExtra("url");
        ImageView pic = findViewById(R.id.quavitra_pic);
        Glide.with(this).load(extras.getStringExtra("pic")).into(pic);
        pic.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    // Pages by http or https stay in the app, shop links through AdSlotManager and
                    // others in WebActivity with its menu. Any other scheme goes to whatever app
                    // handles ACTION_VIEW. The check lowercases first, so "HTTPS:" counts too.
                    if (url.toLowerCase().startsWith("http:") || url.toLowerCase().startsWith("https:")) {
                        if (url.contains(".jd.com")) {
                            AdSlotManager.openJdPage(url);
                        } else {
                            startActivity(new Intent(ChayeActivity.this, WebActivity.class).putExtra("title", extras.getStringExtra("title"))
                                    .putExtra("url", url).putExtra("showMenu", "1"));
                        }
                    } else {
                        startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
                    }
                } catch (Exception e) {
                    // A failure to open, such as no app for the scheme, is only logged, and the
                    // click is still reported below.
                    e.printStackTrace();
                }
                report(ReportType.click);
            }
        });
        findViewById(R.id.quavitra_close).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        report(ReportType.display);
    }

    public void report(ReportType type) {
        new ReportBuilder().setSrcId(getIntent().getStringExtra("srcid"))
                .setCustomId(getIntent().getStringExtra("customid")).setReportType(type).report();
    }
}
