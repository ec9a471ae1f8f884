package com.github.gzuliyujiang.wheelpicker.impl;

import com.github.gzuliyujiang.wheelpicker.contract.DateFormatter;

/**
 * Stand-in for the wheel picker library's default date text: values below 10 get a leading zero.
 */
public class SimpleDateFormatter implements DateFormatter {
    @Override
    public String format(int value) {
        return value < 10 ? "0" + value : String.valueOf(value);
    }
}
