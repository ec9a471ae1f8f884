/*
 * Loads the page when created and adds the banner and menu items as the launching intent asks.
 * ChayeActivity opens its non-shop http links here with showMenu "1". The WebView is set up in
 * initView before initData loads into it, and it is destroyed with the screen.
 */
package cn.seltelor.timeview;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Menu;
import android.view.MenuItem;
import android.webkit.WebView;
import android.webkit.WebViewClient;

/**
 * Shows the page of the extra "url" under the extra "title". showMenu "1" adds reload and
 * open-in-browser; showAd true shows the banner below the page.
 */
public class WebActivity extends BaseActivity {
    /**
     * Ids shared by onCreateOptionsMenu, which adds the items, and onOptionsItemSelected, which
     * recognises them.
     */
    public static final int MENU_RELOAD = 1;
    public static final int MENU_BROWSER = 2;

    public WebView webView;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_web);
        // initView must come first, because initData loads into the webView it finds.
        initView();
        initData();
    }

    @Override
    public void initView() {
        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        }
        webView = findViewById(R.id.webView);
        webView.getSettings().setJavaScriptEnabled(true);
        // Links open in this page, not in another app.
        webView.setWebViewClient(new WebViewClient());
    }

    @Override
    public void initData() {
        String title = getIntent().getStringExtra("title");
        if (!TextUtils.isEmpty(title)) {
            setTitle(title);
        }
        webView.loadUrl(getIntent().getStringExtra("url"));
        // The banner appears only when the extra is present and true.
        if (getIntent().getBooleanExtra("showAd", false)) {
            showAdBanner();
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Compared as a string, so a missing extra or any value but "1" leaves the menu as the
        // base class builds it.
        if ("1".equals(getIntent().getStringExtra("showMenu"))) {
            menu.add(Menu.NONE, MENU_RELOAD, Menu.NONE, R.string.reload);
            menu.add(Menu.NONE, MENU_BROWSER, Menu.NONE, R.string.open_in_browser);
        }
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == MENU_RELOAD) {
            webView.reload();
            return true;
        }
        if (item.getItemId() == MENU_BROWSER) {
            // Opens the page shown now, which may differ from the starting url after links have
            // been followed.
            startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(webView.getUrl())));
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onDestroy() {
        // The page's scripts and memory go with the screen.
        webView.destroy();
        super.onDestroy();
    }
}
