/*
 * Edit text that shows a clear icon on its right while it has focus and holds text, and empties
 * itself when that icon is tapped. The constructors end in init, which takes the icon from the
 * right compound drawable or a fallback resource, hides it, and registers the view as its own
 * focus and text listener. Focus and text callbacks decide the icon's visibility and move the
 * cursor to the end; the touch handler checks whether an ACTION_UP lands in the icon's strip.
 * shake builds a horizontal wobble animation.
 */
package cn.seltelor.widgets;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.text.Editable;
import android.text.Selection;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.CycleInterpolator;
import android.view.animation.TranslateAnimation;

import androidx.appcompat.widget.AppCompatEditText;

import cn.seltelor.timeview.R;

/**
 * An EditText which contains a clear icon in it
 */
public class ClearEditText extends AppCompatEditText implements View.OnFocusChangeListener, TextWatcher {
    public Drawable clearDrawable;// 加载删除按钮
    public boolean initialText = true, focused;// 是否第一次输入文字，是否获得焦点

    public ClearEditText(Context context) {
        this(context, null);
    }

    public ClearEditText(Context context, AttributeSet attrs) {
        this(context, attrs, android.R.attr.editTextStyle);
    }

    public ClearEditText(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    public final void init() {
        //使用getCompoundDrawables()，left、top、right、bottom
        clearDrawable = getCompoundDrawables()[2];
        if (clearDrawable == null) {
            clearDrawable = getResources().getDrawable(R.drawable.selector_bg_delete);
        }
        //设置clearDrawable的Bounds
        clearDrawable.setBounds(0, 0, clearDrawable.getIntrinsicWidth(), clearDrawable.getIntrinsicHeight());
        //默认设置隐藏图标
        setClearIconVisible(false);
        //设置焦点改变的监听
        setOnFocusChangeListener(this);
        //设置输入框里面内容发生改变的监听
        addTextChangedListener(this);
    }

    // 当ClearEditText焦点发生变化的时候，判断里面字符串长度，设置清除图标的显示与隐藏
    @Override
    public void onFocusChange(View v, boolean focused) {
        this.focused = focused;
        if (focused) {
            // Gaining focus also moves the cursor to the end of any existing text.
            setClearIconVisible(getText().length() > 0);
            if (!TextUtils.isEmpty(getText())) {
                Selection.setSelection(getText(), getText().length());
            }
        } else {
            setClearIconVisible(false);
        }
    }

    // 当输入结束后判断是否显示清除图标
    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
        // The icon follows the text only while focused; without focus it stays hidden.
        if (focused) {
            setClearIconVisible(s.length() > 0);
        }
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    // 当输入框里面内容发生变化时
    @Override
    public void afterTextChanged(Editable s) {
        // Only the first text change after construction puts the cursor at the end, e.g. for text
        // set programmatically before the user types.
        if (initialText) {
            initialText = false;
            if (!TextUtils.isEmpty(s)) {
                Selection.setSelection(s, s.length());
            }
        }
    }

    // 设置清除图标的显示与隐藏，调用setCompoundDrawables为TextView设置上、下、左、右的图标
    public void setClearIconVisible(boolean visible) {
        Drawable right = visible ? clearDrawable : null;
        // The other three compound drawables are passed back unchanged, so only the right one is
        // toggled.
        setCompoundDrawables(getCompoundDrawables()[0],
                getCompoundDrawables()[1], right, getCompoundDrawables()[3]);
    }

    // 点击右侧清除图标时清空内容
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (event.getAction() == MotionEvent.ACTION_UP) {
            if (getCompoundDrawables()[2] != null) {
                // The tap counts when it falls between the start of the right padding area, which
                // includes the icon, and the plain right padding, e.g. width 500, total right
                // padding 80 and padding 20 give an x between 420 and 480.
                boolean touchable = event.getX() > (getWidth() - getTotalPaddingRight())
                        && (event.getX() < ((getWidth() - getPaddingRight())));
                if (touchable) {
                    // Clearing fires onTextChanged, which hides the icon while focused; the event
                    // is still passed to the superclass.
                    this.setText("");
                }
            }
        }
        return super.onTouchEvent(event);
    }

    // 设置晃动动画
    public void shake() {
        setAnimation(createShakeAnimation(5));
    }

    public static Animation createShakeAnimation(int counts) {
        // Moves up to 10 px along x only; the cycle interpolator swings between −1 and 1, so the
        // view travels from −10 to +10 px.
        TranslateAnimation translateAnimation = new TranslateAnimation(
                0, 10, 0, 0
        );
        // counts full oscillations fit into the 1000 ms duration, so shake's 5 gives 200 ms per
        // swing.
        translateAnimation.setInterpolator(new CycleInterpolator(counts));
        translateAnimation.setDuration(1000);
        return translateAnimation;
    }

}
