/*
 * Style settings page for the time display. Each row shows its current preference in a child view
 * tagged "tip". Tapping a row opens an OptionDialog; the choice is saved through PreferenceUtil,
 * for some rows also pushed into MainApplication, echoed into the tip, and announced with a local
 * broadcast. Two Switches save boolean options the same way and broadcast their new state. The
 * title flows from newInstance arguments through onCreate to the host activity on each resume, and
 * initViews runs once after createView inflates fragment_style.
 */
package cn.seltelor.timeview.fragments;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.Switch;
import android.widget.TextView;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import cn.seltelor.timeview.MainApplication;
import cn.seltelor.timeview.R;

import util.PreferenceUtil;

import dialog.OptionDialog;

public class StyleFragment extends BaseFragment {
    /**
     * Bundle key shared by newInstance and onCreate for the page title.
     */
    public static final String ARG_PARAM1 = "param1";
    public String title;
    public boolean isSetup = false;

    /**
     * Kept as fields so the clickable label rows further down can toggle them.
     */
    public Switch ledFontSwitch;
    public Switch showMinBtnSwitch;

    public static StyleFragment newInstance(String title) {
        StyleFragment fragment = new StyleFragment();
        Bundle args = new Bundle();
        args.putString(ARG_PARAM1, title);
        fragment.setArguments(args);
        return fragment;
    }


    /**
     * Empty because initViews reads all state from preferences synchronously.
     */
    @Override
    public void loadData() {

    }

    @Override
    public void initViews() {
        // The initial tip texts are read inside a try block, so a missing row or tip view is only
        // logged and the rest of initViews still runs.
        try {
            // 时间显示格式
            TextView tipView = rootView
                    .findViewById(R.id.TimeViewFormat).findViewWithTag("tip");
            // Falls back to "HH:mm:ss.S" when nothing is stored; the format dialog below writes
            // the same key.
            tipView.setText(PreferenceUtil.getString(
                    getActivity(), "TimeViewFormat", "HH:mm:ss.S"));

            // 时间字符大小
            tipView = rootView
                    .findViewById(R.id.timeViewFontSize).findViewWithTag("tip");
            tipView.setText(PreferenceUtil
                    .getString(getActivity(), "timeViewFontSize", "26"));

            // 时间字符颜色
            tipView = rootView
                    .findViewById(R.id.timeViewTextColor).findViewWithTag("tip");
            tipView.setText(PreferenceUtil
                    .getString(getActivity(), "timeViewTextColor", "Default"));

            // 时间背景
            tipView = rootView.findViewById(R.id.bgType).findViewWithTag("tip");
            // bgTypeTip holds the display name saved with the last background choice. While it is
            // empty, for example before any choice, the stored bgType is shown instead, or that
            // call's literal default.
            String bgTypeTip = PreferenceUtil.getString(getActivity(),
                    "bgTypeTip", "");
            tipView.setText(TextUtils.isEmpty(bgTypeTip) ? PreferenceUtil.getString(getActivity(),
                    "bgType", "默认") : bgTypeTip);
        } catch (Exception e) {
            e.printStackTrace();
        }

        // led 字体显示控制
        ledFontSwitch = rootView.findViewById(R.id.ledfontSwitch);
        // Defaults to true when never saved, whereas the min-button switch below defaults to
        // false.
        boolean isChecked = PreferenceUtil.getBoolean(getActivity(),
                "ledfontIsChecked", true);
        // setChecked runs before the listener is attached, so restoring the saved state neither
        // saves it again nor sends a broadcast.
        ledFontSwitch.setChecked(isChecked);
        ledFontSwitch
                .setOnCheckedChangeListener(new Switch.OnCheckedChangeListener() {

                    @Override
                    public void onCheckedChanged(CompoundButton buttonView,
                                                 boolean isChecked) {
                        PreferenceUtil.putBoolean(
                                getActivity(), "ledfontIsChecked", isChecked);
                        // Resets the application's cached LED typeface to null after saving the
                        // flag and before notifying receivers.
                        MainApplication.getInstance().setLedTypeface(null);
                        // Receivers registered for this action get the new state in the
                        // ledfontIsChecked extra.
                        Intent intentupdate = new Intent("cn.seltelor.timeview.update.ledfontchecked");
                        intentupdate.putExtra("ledfontIsChecked", isChecked);
                        LocalBroadcastManager.getInstance(getActivity()).sendBroadcast(intentupdate);
                    }
                });
        showMinBtnSwitch = rootView.findViewById(R.id.showMinBtnSwitch);
        boolean showMinBtnSwitchIsChecked = PreferenceUtil.getBoolean(getActivity(),
                "showMinBtnSwitchIsChecked", false);
        showMinBtnSwitch.setChecked(showMinBtnSwitchIsChecked);
        showMinBtnSwitch
                .setOnCheckedChangeListener(new Switch.OnCheckedChangeListener() {

                    @Override
                    public void onCheckedChanged(CompoundButton buttonView,
                                                 boolean isChecked) {
                        PreferenceUtil.putBoolean(
                                getActivity(), "showMinBtnSwitchIsChecked", isChecked);
                        // Receivers of this action get the new state in the
                        // showMinBtnSwitchIsChecked extra; nothing is pushed into MainApplication
                        // for this option.
                        Intent intentupdate = new Intent("cn.seltelor.timeview.update.showminbtnchecked");
                        intentupdate.putExtra("showMinBtnSwitchIsChecked", isChecked);
                        LocalBroadcastManager.getInstance(getActivity()).sendBroadcast(intentupdate);
                    }
                });
        // 时间显示格式
        rootView.findViewById(R.id.TimeViewFormat)
                .setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(final View view) {
                        // R.array.TimeViewFormat is passed as both the label and the value array,
                        // unlike the colour and background dialogs, which pass separate value
                        // arrays.
                        new OptionDialog()
                                .show(activity, R.string.time_format, R.array.TimeViewFormat, R.array.TimeViewFormat, "TimeViewFormat", new OptionDialog.OnOptionSelectedListener() {
                                    @Override
                                    public void onSelected(DialogInterface dialog, String name, String value) {
                                        // The dialog is cancelled before saving, so it closes even
                                        // if a step below throws.
                                        dialog.cancel();
                                        try {
                                            PreferenceUtil.putString(
                                                    getActivity(), "TimeViewFormat", value);
                                            // The format is pushed into MainApplication before the
                                            // broadcast, so the application already holds the new
                                            // value when the broadcast goes out.
                                            MainApplication.getInstance().setTimeFormat(value);
                                            LocalBroadcastManager.getInstance(getActivity()).sendBroadcast(new Intent("cn.seltelor.timeview.update.format"));
                                            // view is the clicked row, so its own tip child is
                                            // updated to show the chosen value.
                                            TextView t=view.findViewWithTag("tip");
                                            t.setText(value);
                                        } catch (Exception e) {
                                            // A failure only shows a toast with the exception's
                                            // class name; steps after the failing one, such as the
                                            // tip update, are skipped.
                                            activity.showToast("Exception:" + e.getClass().getName());
                                        }
                                    }
                                });
                    }
                });

        // led 字体显示控制
        rootView.findViewById(R.id.ledfontSwitchLeft)
                .setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        // Tapping the label row flips the switch. setChecked with a changed value
                        // fires the listener above, which saves and broadcasts.
                        boolean isCheck = ledFontSwitch.isChecked();
                        ledFontSwitch.setChecked(!isCheck);
                    }
                });
        rootView.findViewById(R.id.showMinBtnSwitchLeft)
                .setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        // Same toggle for the min-button switch, which goes through its own
                        // listener.
                        boolean isCheck = showMinBtnSwitch.isChecked();
                        showMinBtnSwitch.setChecked(!isCheck);
                    }
                });


        // 时间字符大小
        rootView.findViewById(R.id.timeViewFontSize)
                .setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(final View view) {
                        new OptionDialog()
                                .show(activity, R.string.font_size, R.array.timeViewFontSize, R.array.timeViewFontSize, "timeViewFontSize", new OptionDialog.OnOptionSelectedListener() {
                                    @Override
                                    public void onSelected(DialogInterface dialog, String name, String value) {
                                        dialog.cancel();
                                        try {
                                            // The value is trimmed before it is stored and parsed;
                                            // for example " 26" becomes "26" and parseInt gives
                                            // 26. A non-numeric value throws NumberFormatException
                                            // after the string is already stored, which skips the
                                            // broadcast and the tip update.
                                            value = value.trim();
                                            PreferenceUtil.putString(
                                                    getActivity(), "timeViewFontSize", value);
                                            MainApplication.getInstance().setFontSize(Integer.parseInt(value));
                                            // Font size uses the plain
                                            // "cn.seltelor.timeview.update" action, unlike the
                                            // suffixed actions used for format, color and
                                            // background.
                                            LocalBroadcastManager.getInstance(getActivity()).sendBroadcast(new Intent("cn.seltelor.timeview.update"));
                                            TextView t=view.findViewWithTag("tip");
                                            t.setText(value);
                                        } catch (Exception e) {
                                            activity.showToast("Exception:" + e.getClass().getName());
                                        }
                                    }
                                });
                    }
                });
        // 时间字符颜色
        rootView.findViewById(R.id.timeViewTextColor)
                .setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(final View view) {
                        // Labels and stored values come from separate arrays here, and value is
                        // the string that is saved.
                        new OptionDialog()
                                .show(activity, R.string.font_color, R.array.timeViewTextColor, R.array.timeViewTextColorValue, "timeViewTextColor", new OptionDialog.OnOptionSelectedListener() {
                                    @Override
                                    public void onSelected(DialogInterface dialog, String name, String value) {
                                        dialog.cancel();
                                        try {
                                            value = value.trim();
                                            PreferenceUtil.putString(
                                                    getActivity(), "timeViewTextColor", value);
                                            // Unlike format and size, the colour is not pushed
                                            // into MainApplication; it is only saved and
                                            // broadcast.
                                            LocalBroadcastManager.getInstance(getActivity()).sendBroadcast(new Intent("cn.seltelor.timeview.update.textcolor"));
                                            // The tip shows the stored value, whereas the
                                            // background row shows the chosen name.
                                            TextView t = view.findViewWithTag("tip");
                                            t.setText(value);
                                        } catch (Exception e) {
                                            activity.showToast("Exception:" + e.getClass().getName());
                                        }
                                    }
                                });
                    }
                });
        // 时间背景选择
        rootView.findViewById(R.id.bgType)
                .setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(final View view) {
                        new OptionDialog()
                                .show(activity, R.string.timeview_bgcolor, R.array.bgType, R.array.bgTypeValue, "bgType", new OptionDialog.OnOptionSelectedListener() {
                                    @Override
                                    public void onSelected(DialogInterface dialog, String name, String value) {
                                        dialog.cancel();
                                        try {
                                            // Both the value and its display name are saved, so
                                            // initViews can later show the name through bgTypeTip.
                                            PreferenceUtil.putString(getActivity(), "bgType", value);
                                            PreferenceUtil.putString(getActivity(), "bgTypeTip", name);
                                            LocalBroadcastManager.getInstance(getActivity()).sendBroadcast(new Intent("cn.seltelor.timeview.update.bg"));
                                            TextView t=view.findViewWithTag("tip");
                                            t.setText(name);
                                        } catch (Exception e) {
                                            activity.showToast("Exception:" + e.getClass().getName());
                                        }
                                    }
                                });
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
    public void onResume() {
        super.onResume();
        // Applied again on every resume, using the activity cached in onCreate, so returning here
        // restores this page's title.
        this.activity.setTitle(title);
    }


    /**
     * Called from BaseFragment.onCreateView, which then runs initViews against the returned view;
     * attachToRoot is false because the fragment manager attaches it.
     */
    @Override
    public View createView(LayoutInflater inflater, ViewGroup container,
                                Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        return inflater.inflate(R.layout.fragment_style, container, false);
    }

}
