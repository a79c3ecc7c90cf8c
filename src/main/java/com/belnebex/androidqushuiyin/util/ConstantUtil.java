/*
 * Makes random 32-character hex IDs by removing the dashes from a random UUID.
 */
package com.belnebex.androidqushuiyin.util;

import java.util.UUID;

public class ConstantUtil {

    /**
     * 生成唯一 id（去掉横线的 UUID）
     */
    public static String getID() {
        return UUID.randomUUID().toString().replace("-", "");
    }
}
