/*
 * One static timestamp throttles every caller in the process together, not each button separately.
 */
package com.belnebex.androidqushuiyin.util;

/**
 * 防止重复点击
 */
public class PreventDoubleClickUtil {

    public static final int MIN_CLICK_DELAY_TIME = 500;

    private static long lastClickTime = 0;

    /**
     * 距上次有效点击超过 MIN_CLICK_DELAY_TIME 毫秒返回 true
     */
    public static synchronized boolean noDoubleClick() {
        long now = System.currentTimeMillis();
        // Rejected clicks do not move the timestamp. With clicks at 0, 300 and 550 ms, only 0 and
        // 550 pass.
        if (now - lastClickTime >= MIN_CLICK_DELAY_TIME) {
            lastClickTime = now;
            return true;
        }
        return false;
    }
}
