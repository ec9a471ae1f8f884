/*
 * Shows a scrolling-marquee web tool full-screen, with the display kept awake. onCreate sets up
 * the WebView (JavaScript on, cache mode from the app-wide flag) and starts loading the fixed
 * marqueeUrl. It then attaches a Chrome client that drives the progress bar and a view client that
 * shows and dismisses the loading indicator around each page load. onDestroy releases the WebView
 * before the activity's own teardown.
 */
package cn.seltelor.timeview.activitysv2;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;

import cn.seltelor.timeview.BaseActivity;
import cn.seltelor.timeview.MainApplication;
import cn.seltelor.timeview.R;

public class MarqueeV2Activity extends BaseActivity {

    public WebView webView;
    public ProgressBar progressBar;

    /**
     * The single page this screen loads, opened once from onCreate.
     */
    public static final String marqueeUrl = "https://www.marquee-tools.example/tools/assistant/scrolling-marquee.htm";

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_marquee_v2);
        // 常亮屏幕、全屏
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON | WindowManager.LayoutParams.FLAG_FULLSCREEN);

        initView();
        initData();

        webView.loadUrl(marqueeUrl);

        webView.setWebChromeClient(new WebChromeClient() {
            @Override
            public void onProgressChanged(WebView view, int newProgress) {
                // A value of 100 means loading is done, so the bar is hidden; any lower value
                // shows the bar again if it was hidden, which covers later navigation inside the
                // page.
                if (newProgress == 100) {
                    progressBar.setVisibility(View.GONE);
                } else {
                    if (progressBar.getVisibility() == View.GONE)
                        progressBar.setVisibility(View.VISIBLE);
                    progressBar.setProgress(newProgress);
                }
                super.onProgressChanged(view, newProgress);
            }
        });
        webView.setWebViewClient(new WebViewClient() {

            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                super.onPageStarted(view, url, favicon);
                showLoading();
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                dismissProgress();
            }
        });
    }

    @Override
    public void initView() {
        webView = findViewById(R.id.web_view);
        progressBar = findViewById(R.id.progress_bar);
        // 启用 JavaScript 支持
        webView.getSettings().setJavaScriptEnabled(true);
        // With caching disabled app-wide, every request goes to the network; otherwise the
        // WebView's normal cache rules apply.
        boolean cacheDisabled = MainApplication.isCacheDisabled();
        if (cacheDisabled) {
            webView.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);
        } else {
            webView.getSettings().setCacheMode(WebSettings.LOAD_DEFAULT);
        }
    }

    @Override
    public void initData() {
    }

    @Override
    public void onDestroy() {
        // The page's scripts and memory go with the screen.
        webView.destroy();
        // The WebView is destroyed first, and the activity's own teardown runs after it.
        super.onDestroy();
    }
}
