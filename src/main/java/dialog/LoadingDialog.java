/*
 * Inflates the loading layout and keeps its message view, so setMessage can fill it and show it
 * later.
 */
package dialog;

import android.app.Dialog;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import cn.seltelor.timeview.R;

/**
 * A small spinner with an optional message, shown while something loads.
 */
public class LoadingDialog extends Dialog {
    public TextView messageView;

    public LoadingDialog(Context context) {
        super(context);
        View view = LayoutInflater.from(context).inflate(R.layout.dialog_loading, null);
        messageView = view.findViewById(R.id.loading_message);
        setContentView(view);
        // Touches outside do not close it; the back key is left to Dialog's default.
        setCanceledOnTouchOutside(false);
    }

    /**
     * Same as the constructor.
     */
    public static LoadingDialog create(Context context) {
        return new LoadingDialog(context);
    }

    public void setMessage(String message) {
        messageView.setText(message);
        // Made visible only once a message is set.
        messageView.setVisibility(View.VISIBLE);
    }
}
