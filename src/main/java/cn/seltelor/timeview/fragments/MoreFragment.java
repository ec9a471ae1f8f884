/*
 * Page that shows a contact address and a version label and gives each row an action. The actions
 * are an upgrade check, a share chooser, in-app web pages for the FAQ, feedback and privacy
 * policy, an email composer, and two feature screens. The title comes from arguments set by
 * newInstance; onCreate reads it and applies it to the host activity on each resume. All wiring
 * happens once in initViews, which BaseFragment calls right after createView inflates
 * fragment_more, and loadData does nothing.
 */
package cn.seltelor.timeview.fragments;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import common.AppConfig;

import config.AppConstants;

import cn.seltelor.timeview.R;
import cn.seltelor.timeview.WebActivity;
import cn.seltelor.timeview.activitysv2.LunarActivity;
import cn.seltelor.timeview.activitysv2.MarqueeActivity;

import com.quavitra.ads.utils.SystemUtil;

import util.UpgradeChecker;

public class MoreFragment extends BaseFragment {
    /**
     * Bundle key under which newInstance stores the title and onCreate reads it back.
     */
    public static final String ARG_PARAM1 = "param1";
    public String title;
    public boolean isSetup=false;

    /**
     * Passes the title through fragment arguments rather than a constructor parameter, because
     * Android keeps arguments when it recreates the fragment.
     */
    public static MoreFragment newInstance(String title) {
        MoreFragment fragment = new MoreFragment();
        Bundle args = new Bundle();
        args.putString(ARG_PARAM1, title);
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Runs from BaseFragment.onCreateView once rootView is set. Each lookup assumes fragment_more
     * contains that id; otherwise findViewById returns null and the chained call throws.
     */
    @Override
    public void initViews() {
            // 联系邮箱
            ((TextView) rootView.findViewById(R.id.email)).setText("contact@mail.example");
            // 当前版本号
            ((TextView) rootView.findViewById(R.id.version_name)).setText(SystemUtil.getLocalVersionName(getActivity())+"("+AppConstants.versionTag+")");

            rootView.findViewById(R.id.version).setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                // Builds the upgrade query URL from a fixed app id plus this package's name, and
                // passes AppConstants.versionTag to the checker.
                final UpgradeChecker checker = UpgradeChecker.create(getActivity(),
                  "https://www.appsite.example/api/upgrade?appid=106&package_name="+getActivity().getPackageName(),
                        AppConstants.versionTag
                        );
                checker.check(new UpgradeChecker.UpgradeCallback() {
                    @Override
                    public void onResult(final UpgradeChecker.UpgradeInfo info) {
                        // onResult is not assumed to run on the main thread, so showing the result
                        // dialog is posted to the UI thread through the host activity.
                        activity.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                checker.showResult(info,true);
                            }
                        });
                    }
                });
                        }
                    });
            // 推荐应用
            rootView.findViewById(R.id.tuijian)
                    .setOnClickListener(new View.OnClickListener() {

                        @Override
                        public void onClick(View v) {
                            // Any exception from building or starting the chooser is only logged,
                            // so the tap then has no visible effect.
                            try {
                                Intent intent = new Intent();
                                intent.setAction(Intent.ACTION_SEND);
                                // Share text is the share tip, a space, the app name, then the
                                // detail page link.
                                intent.putExtra(Intent.EXTRA_TEXT, getString(R.string.share_friends_tip) + " " + getString(R.string.app_name) + "： https://www.appsite.example/detail/106.html");
                                intent.setType("text/plain");
                                // Wrapping the intent in a chooser makes the system ask which app
                                // to share with each time, with the app name as the chooser title.
                                intent = Intent.createChooser(intent, getResources().getText(R.string.app_name));
                                startActivity(intent);
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    });

            // 常见问题
            rootView.findViewById(R.id.common_problem)
                    .setOnClickListener(new View.OnClickListener() {

                        @Override
                        public void onClick(View v) {
                            try {
                                // Opens the in-app web page with a title and url; showMenu is set
                                // to "1" here and for the privacy page, but not for feedback.
                                Intent intent = new Intent(getActivity(), WebActivity.class);
                                intent.putExtra("title", getString(R.string.problem));
                                intent.putExtra("url", "https://www.appsite.example/topic_detail/0006.html?showmode=simple");
                                intent.putExtra("showMenu", "1");
                                startActivity(intent);
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    });

            // 意见反馈
            rootView.findViewById(R.id.feedback)
                    .setOnClickListener(new View.OnClickListener() {

                        @Override
                        public void onClick(View v) {
                            try {

                                Intent intent = new Intent(getActivity(), WebActivity.class);
                                intent.putExtra("title", getString(R.string.feedback));
                                intent.putExtra("url", "https://www.appsite.example/feedback/106.html?showmode=simple");
                                startActivity(intent);
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    });

            // 隐私政策
            rootView.findViewById(R.id.yinsizhengce)
                    .setOnClickListener(new View.OnClickListener() {

                        @Override
                        public void onClick(View v) {
                            try {
                                Intent intent = new Intent(getActivity(), WebActivity.class);
                                intent.putExtra("title", getString(R.string.privacy_policy));
                                intent.putExtra("showMenu", "1");
                                intent.putExtra("url", AppConfig.PRIVACY_POLICY_URL);
                                startActivity(intent);
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    });

            // 联系我们
            rootView.findViewById(R.id.contact)
                    .setOnClickListener(new View.OnClickListener() {

                        @Override
                        public void onClick(View v) {
                            try {
                                // ACTION_SENDTO with a mailto URI is handled by email apps, with
                                // the address already filled in as the recipient.
                                Intent intent = new Intent(Intent.ACTION_SENDTO);
                                intent.setData(Uri.parse("mailto:"
                                        + "contact@mail.example"));
                                startActivity(intent);
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    });

            // 农历显示
            rootView.findViewById(R.id.lunar_function)
                    .setOnClickListener(new View.OnClickListener() {

                        @Override
                        public void onClick(View v) {
                            // Uses the activity cached by BaseFragment.onCreate as the launch
                            // context.
                            Intent intent = new Intent(activity, LunarActivity.class);
                            startActivity(intent);
                        }
                    });

            // 滚动字幕
            rootView.findViewById(R.id.gundongzimu_function)
                    .setOnClickListener(new View.OnClickListener() {

                        @Override
                        public void onClick(View v) {
                            Intent intent = new Intent(activity, MarqueeActivity.class);
                            startActivity(intent);
                        }
                    });


    }

    /**
     * super runs first so BaseFragment caches the activity; without arguments, title stays null.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            title = getArguments().getString(ARG_PARAM1);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Runs after super.onResume, which may trigger lazyLoad. It relies on the activity cached
        // in onCreate and is applied again on every resume, so coming back to this fragment
        // restores its title on the host.
        this.activity.setTitle(title);
    }

    @Override
    public View createView(LayoutInflater inflater, ViewGroup container,
                                Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        return inflater.inflate(R.layout.fragment_more, container, false);
    }

    /**
     * No data to load; BaseFragment still calls this once, on the first resume after the view
     * exists.
     */
    @Override
    public void loadData() {

    }

}
