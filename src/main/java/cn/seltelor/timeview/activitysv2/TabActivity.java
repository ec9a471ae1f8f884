/*
 * Builds a four-tab pager whose pages, labels and count all come from titles, and links it to the
 * tab strip. On a start while the "isFirst" setting is still true, it shows the privacy policy.
 * MainApplication.onPrivacyAgreed clears that setting, so the policy comes back on every start
 * until it is agreed.
 */
package cn.seltelor.timeview.activitysv2;

import android.os.Bundle;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.tabs.TabLayout;

import cn.seltelor.timeview.BaseActivity;
import cn.seltelor.timeview.R;
import cn.seltelor.timeview.fragments.HomeFragment;
import cn.seltelor.timeview.fragments.MoreFragment;
import cn.seltelor.timeview.fragments.StyleFragment;
import cn.seltelor.timeview.fragments.TimeFragment;
import util.PreferenceUtil;

/**
 * The main screen: home, precise time, style and more as tabs, and the privacy policy on the first
 * start. Only the shown tab is resumed, so its onResume sets the title.
 */
public class TabActivity extends BaseActivity {
    /**
     * Position in this array is the tab position: getItem, getCount and getPageTitle all read it,
     * so a new tab needs an entry here and a case in getItem.
     */
    public final int[] titles = {R.string.tab_home, R.string.tab_time, R.string.tab_style, R.string.tab_more};

    public ViewPager viewPager;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_tab);
        initView();
        initData();
    }

    @Override
    public void initView() {
        viewPager = findViewById(R.id.viewPager);
        // A limit of length minus 1 (here 3) keeps all four pages created and alive, so switching
        // tabs never rebuilds a fragment.
        viewPager.setOffscreenPageLimit(titles.length - 1);
        viewPager.setAdapter(new FragmentPagerAdapter(getSupportFragmentManager(), FragmentPagerAdapter.BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT) {
            @Override
            public Fragment getItem(int position) {
                String title = getString(titles[position]);
                switch (position) {
                    case 0:
                        return HomeFragment.newInstance(title);
                    case 1:
                        return TimeFragment.newInstance(title);
                    case 2:
                        return StyleFragment.newInstance(title);
                    // Position 3, and any larger one, gives the more tab.
                    default:
                        return MoreFragment.newInstance(title);
                }
            }

            @Override
            public int getCount() {
                return titles.length;
            }

            @Override
            public CharSequence getPageTitle(int position) {
                return getString(titles[position]);
            }
        });
        ((TabLayout) findViewById(R.id.tabLayout)).setupWithViewPager(viewPager);
    }

    @Override
    public void initData() {
        // Defaults to true, so a fresh install shows the policy.
        if (PreferenceUtil.getBoolean(getApplicationContext(), "isFirst", true)) {
            showPrivacyPolicy();
        }
    }
}
