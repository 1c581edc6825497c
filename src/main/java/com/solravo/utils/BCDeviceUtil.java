/*
 * Gives each install one id kept in the app's private preferences: made on the first call, then
 * read back on every later call.
 */
package com.solravo.utils;

import android.content.Context;
import android.content.SharedPreferences;

import com.blankj.utilcode.util.Utils;

import java.util.UUID;

/**
 * 功能：本机唯一标识
 */
public class BCDeviceUtil {

    /**
     * 首次调用时生成并保存，之后同一安装始终返回同一个值
     */
    public static synchronized String getUniqueDeviceId() {
        SharedPreferences sp = Utils.getApp().getSharedPreferences("bc_device", Context.MODE_PRIVATE);
        String udid = sp.getString("udid", null);
        if (udid == null) {
            // A UUID's 36 characters minus four dashes leave 32 hex digits.
            udid = UUID.randomUUID().toString().replace("-", "");
            sp.edit().putString("udid", udid).commit();
        }
        return udid;
    }
}
