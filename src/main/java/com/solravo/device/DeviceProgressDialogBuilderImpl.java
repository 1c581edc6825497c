/*
 * Stateless builder; builder() returns a fresh instance on each call.
 */
package com.solravo.device;

/**
 * 功能：设备连接进度对话框的构建器
 */
public class DeviceProgressDialogBuilderImpl {
    public static DeviceProgressDialogBuilderImpl builder() {
        return new DeviceProgressDialogBuilderImpl();
    }
}
