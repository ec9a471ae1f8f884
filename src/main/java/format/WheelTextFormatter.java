package format;

import com.github.gzuliyujiang.wheelpicker.impl.SimpleDateFormatter;

/**
 * The date picker's default wheel text under the app's name.
 */
public class WheelTextFormatter extends SimpleDateFormatter {
}
