/*
 * Declares two static native point-cloud test methods; calling them requires their native library
 * to be loaded.
 */
package com.solravo.utils;

/**
 * 点云相关的native测试接口
 */
public class PointCloudApiTestUtils {

    public static native void testPointCloudMethod();

    public static native void test(String str);
}
