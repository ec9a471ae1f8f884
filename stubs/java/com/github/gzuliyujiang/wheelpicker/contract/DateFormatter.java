package com.github.gzuliyujiang.wheelpicker.contract;

/**
 * Stand-in for the wheel picker library: the text a date wheel shows for a value.
 */
public interface DateFormatter {
    String format(int value);
}
