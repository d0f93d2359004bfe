package com.xl.basic.coreutils.misc;

import java.math.BigDecimal;
import java.math.RoundingMode;

public class ConvertUtil {
    public static final String[] BYTE_SPEED_UNITS = {"B/s", "KB/s", "MB/s", "GB/s", "TB/s"};

    /**
     * Scales bytes by 1024 up to the largest unit it reaches and rounds to the given decimals,
     * e.g. 1572864 with one decimal gives "1.5MB/s". Bytes keep no decimals.
     */
    public static String convertToBytesUnitString(long bytes, int decimals, String[] units, boolean withSpace) {
        int unit = 0;
        double value = bytes;
        while (value >= 1024 && unit < units.length - 1) {
            value /= 1024;
            unit++;
        }
        String number = new BigDecimal(value).setScale(unit == 0 ? 0 : decimals, RoundingMode.HALF_UP).toPlainString();
        return number + (withSpace ? " " : "") + units[unit];
    }
}
