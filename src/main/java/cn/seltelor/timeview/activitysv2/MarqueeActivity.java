/*
 * Full-screen scrolling text display whose background colour, text colour, speed and text are
 * stored in preferences and put back each time the activity starts. onStart inflates the layout,
 * wires the settings button and applies the saved values, opening the settings popup when no text
 * has been saved yet. The popup's colour and speed buttons carry their value in the view tag, and
 * shared listeners store that tag and apply it at once. showSettingsPopup points inputText at the
 * popup's text field and saveText reads from it, so saveText depends on the popup having been
 * shown first.
 */
package cn.seltelor.timeview.activitysv2;

import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.TextView;

import anylife.scrolltextview.ScrollTextView;

import cn.seltelor.timeview.BaseActivity;
import cn.seltelor.timeview.R;

import util.PreferenceUtil;

import razerdp.basepopup.QuickPopupBuilder;

import razerdp.basepopup.QuickPopupConfig;
import razerdp.widget.QuickPopup;

/**
 * 功能说明：滚动跑马灯
 */

public class MarqueeActivity extends BaseActivity {

    public ScrollTextView marqueeView;
    public View marqueeContainer;
    public EditText inputText;
    /**
     * Done or Go on the keyboard saves the text; returning true consumes those actions, and any
     * other action goes on to the default handling.
     */
    public final TextView.OnEditorActionListener editorActionListener = new TextView.OnEditorActionListener() {
        @Override
        public boolean onEditorAction(TextView textView, int actionId, KeyEvent event) {
            if (actionId == EditorInfo.IME_ACTION_DONE
                    || actionId == EditorInfo.IME_ACTION_GO) {
                saveText(textView);
                return true;
            }
            return false;
        }
    };
    /**
     * The popup now open, or null; saveText resets it to null after dismissing it.
     */
    public QuickPopup settingsPopup = null;
    public View.OnClickListener settingsClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            showSettingsPopup();
        }
    };
    public View.OnClickListener bgColorClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            bgClick(v);
        }
    };
    public View.OnClickListener fontColorClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            fontClick(v);
        }
    };
    public View.OnClickListener speedClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // The tag string is stored as is and parsed as an int, so a speed button's tag must be
            // a plain integer, in the same form as the default "8" used in loadSettings.
            String speedStr = v.getTag().toString();
            PreferenceUtil.put(MarqueeActivity.this.getApplicationContext(),
                    "marquee_speed",
                    speedStr);
            marqueeView.setSpeed(Integer.parseInt(speedStr));
            showToast("速度设置成功");
        }
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // FULLSCREEN hides the status bar; KEEP_SCREEN_ON holds the display on while the text
        // scrolls and is cleared in onDestroy.
        getWindow().addFlags(
                WindowManager.LayoutParams.FLAG_FULLSCREEN
                | WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
    }

    @Override
    public void onStart() {
        super.onStart();
        // The layout is inflated and set on every onStart, so the views are new each time and
        // loadSettings must follow to reapply the saved values; initData must come after initView
        // because it looks up settings_button in that layout.
        initView();
        initData();
        loadSettings();
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        if (id == android.R.id.home) {
            finish();
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onStop() {
        super.onStop();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
    }

    @Override
    public void initView() {
        // Inflated with no parent, then set as the content view, so the view lookups below go to
        // this instance.
        View contentView = LayoutInflater.from(this).inflate(R.layout.activity_marquee, null);
        setContentView(contentView);

        marqueeContainer = contentView.findViewById(R.id.marquee_container);
        marqueeView = contentView.findViewById(R.id.scrollTextView);
    }

    public void bgClick(View view) {
        String color = view.getTag().toString();
        PreferenceUtil.put(MarqueeActivity.this.getApplicationContext(),
                "marquee_bg_color",
                color);

        // The tag must be a colour string that Color.parseColor accepts, such as #RRGGBB;
        // otherwise parseColor throws IllegalArgumentException.
        marqueeContainer.setBackgroundColor(Color.parseColor(color));
    }

    public void fontClick(View view) {
        String color = view.getTag().toString();
        PreferenceUtil.put(MarqueeActivity.this.getApplicationContext(),
                "marquee_font_color",
                color);
        marqueeView.setTextColor(Color.parseColor(color));
    }

    /**
     * An empty saved value means the colour was never chosen, so the layout's colour stays; speed
     * falls back to "8".
     */
    public final void loadSettings() {
        String bgColor = PreferenceUtil.get(getApplicationContext(), "marquee_bg_color", "");
        if (!TextUtils.isEmpty(bgColor)) {
            marqueeContainer.setBackgroundColor(Color.parseColor(bgColor));
        }

        String fontColor = PreferenceUtil.get(getApplicationContext(), "marquee_font_color", "");
        if (!TextUtils.isEmpty(fontColor)) {
            marqueeView.setTextColor(Color.parseColor(fontColor));
        }

        String speed = PreferenceUtil.get(getApplicationContext(), "marquee_speed", "8");
        if (!TextUtils.isEmpty(speed)) {
            marqueeView.setSpeed(Integer.parseInt(speed));
        }

        String inputText = PreferenceUtil.get(getApplicationContext(), "marquee_text", "");
        if (!TextUtils.isEmpty(inputText)) {
            marqueeView.setText(inputText);
        } else {
            // With no saved text the settings popup opens at once so the user can enter some.
            showSettingsPopup();
        }
    }

    /**
     * Shows the settings popup anchored at the bottom centre and fills its text field with the
     * saved text.
     */
    public final void showSettingsPopup() {
        // Builds a new popup on each call and dismisses the old one; the seven background,
        // seven font and four speed buttons share three listeners that read each view's tag.
        if (settingsPopup != null) {
            settingsPopup.dismiss();
        }
        settingsPopup = QuickPopupBuilder.with(this)
                .contentView(R.layout.popup_marquee_settings)
                .config(new QuickPopupConfig()
                        .gravity(Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL)
                        .withClick(R.id.bg_color1, bgColorClickListener)
                        .withClick(R.id.bg_color2, bgColorClickListener)
                        .withClick(R.id.bg_color3, bgColorClickListener)
                        .withClick(R.id.bg_color4, bgColorClickListener)
                        .withClick(R.id.bg_color5, bgColorClickListener)
                        .withClick(R.id.bg_color6, bgColorClickListener)
                        .withClick(R.id.bg_color7, bgColorClickListener)
                        .withClick(R.id.font_color1, fontColorClickListener)
                        .withClick(R.id.font_color2, fontColorClickListener)
                        .withClick(R.id.font_color3, fontColorClickListener)
                        .withClick(R.id.font_color4, fontColorClickListener)
                        .withClick(R.id.font_color5, fontColorClickListener)
                        .withClick(R.id.font_color6, fontColorClickListener)
                        .withClick(R.id.font_color7, fontColorClickListener)
                        .withClick(R.id.speed1, speedClickListener)
                        .withClick(R.id.speed2, speedClickListener)
                        .withClick(R.id.speed3, speedClickListener)
                        .withClick(R.id.speed4, speedClickListener)
                        .withClick(R.id.done, new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                // The Done button reads the popup's own text field; saveText
                                // itself reads through inputText, which points at that same field.
                                EditText editText = settingsPopup.findViewById(R.id.input_text);
                                saveText(editText);
                            }
                        })
                ).show();
        // inputText is taken from the new popup on each call, so after a rebuild it refers to the
        // current field.
        inputText = settingsPopup.getContentView().findViewById(R.id.input_text);
        String inputStr = PreferenceUtil.get(getApplicationContext(),
                "marquee_text",
                "");
        if (!TextUtils.isEmpty(inputStr)) {
            inputText.setText(inputStr);
        }
        inputText.setOnEditorActionListener(editorActionListener);
    }

    /**
     * Hides the keyboard using the given view's window token, then takes the text from inputText,
     * shows it, stores it and dismisses the popup; any exception is printed, and the steps after
     * the failing one are skipped.
     */
    public final void saveText(TextView v) {
        try {
            InputMethodManager imm = (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(v.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);

            String content = inputText.getText().toString();
            marqueeView.setText(content);
            PreferenceUtil.put(getApplicationContext(),
                    "marquee_text",
                    content);
            if (settingsPopup != null) {
                settingsPopup.dismiss();
                settingsPopup = null;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void initData() {
        // settings_button is looked up in the layout that initView set, and it opens a new
        // settings popup on each tap.
        findViewById(R.id.settings_button).setOnClickListener(settingsClickListener);
    }
}
