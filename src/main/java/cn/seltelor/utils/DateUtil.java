package cn.seltelor.utils;

import util.DateFormats;

/**
 * The date helper under its older name: the same members as DateFormats.
 */
public class DateUtil extends DateFormats {
}
