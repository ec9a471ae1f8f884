package dialog;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;

import java.util.Arrays;

import util.PreferenceUtil;

/**
 * A list of options (names shown, values kept) in a dialog. The option whose value is saved under
 * prefKey is checked; a tap hands the option's name and value to the listener, which saves it.
 */
public class OptionDialog {

    public interface OnOptionSelectedListener {
        void onSelected(DialogInterface dialog, String name, String value);
    }

    public void show(Activity activity, int title, int namesArray, int valuesArray, String prefKey,
                            final OnOptionSelectedListener listener) {
        final String[] names = activity.getResources().getStringArray(namesArray);
        final String[] values = activity.getResources().getStringArray(valuesArray);
        int checked = Arrays.asList(values).indexOf(PreferenceUtil.getString(activity, prefKey, null));
        new AlertDialog.Builder(activity)
                .setTitle(title)
                .setSingleChoiceItems(names, checked, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        listener.onSelected(dialog, names[which], values[which]);
                    }
                })
                .setNegativeButton(android.R.string.cancel, null)
                .show();
    }
}
