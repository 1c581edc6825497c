/*
 * Returns fields that identify the device's build, each read from android.os.Build; only the
 * serial number needs a call, and it prefers Build.getSerial where the platform offers it.
 */
package com.solravo.utils;

import android.os.Build;

/**
 * 功能：读取设备属性（android.os.Build）
 */
public class PropertiesGet {

    public static String getSerialNumber() {
        // getSerial exists only from API 26 (Android 8.0); earlier devices go straight to
        // Build.SERIAL.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            try {
                return Build.getSerial();
            } catch (SecurityException e) {
                // 无权限读取序列号时退回 Build.SERIAL
            }
        }
        return Build.SERIAL;
    }

    public static String getBrand() {
        return Build.BRAND;
    }

    public static String getModel() {
        return Build.MODEL;
    }

    public static String getDevice() {
        return Build.DEVICE;
    }

    public static String getBoard() {
        return Build.BOARD;
    }

    public static String getCpuAbi() {
        return Build.CPU_ABI;
    }

    public static String getHardware() {
        return Build.HARDWARE;
    }

    public static String getManufacturer() {
        return Build.MANUFACTURER;
    }
}
