package app.ads;

import util.PreferenceUtil;

/**
 * The settings helper under its older name: the same store and members as PreferenceUtil.
 */
public class PrefUtils extends PreferenceUtil {
}
