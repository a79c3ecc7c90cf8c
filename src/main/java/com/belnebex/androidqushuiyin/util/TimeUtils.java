/*
 * Formats the current moment as a 17-character string, year through milliseconds run together, so
 * values sort in time order.
 */
package com.belnebex.androidqushuiyin.util;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class TimeUtils {

    /**
     * 当前时间，格式 yyyyMMddHHmmssSSS
     */
    public static String getCurrTime_sss() {
        return new SimpleDateFormat("yyyyMMddHHmmssSSS", Locale.getDefault()).format(new Date());
    }
}
