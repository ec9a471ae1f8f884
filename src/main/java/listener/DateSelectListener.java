package listener;

import com.github.gzuliyujiang.wheelpicker.contract.OnDatePickedListener;

/**
 * The date picker's listener under the app's name.
 */
public interface DateSelectListener extends OnDatePickedListener {
}
