package com.solravo.device;

import com.solravo.utils.CoordinatorSystemNotifierImpl;

/**
 * 功能：当前连接的设备
 */
public class Device {
    private static final Device instance = new Device();

    public boolean isLandscape = false;
    private DeviceProgressDialogBuilderImpl progressDialogBuilder;

    public static Device getInstance() {
        return instance;
    }

    public static void init(DeviceProgressDialogBuilderImpl builder, CoordinatorSystemNotifierImpl notifier,
                            CoordinatorSystemNotifierImpl.OnCoordinateSystemListener callback) {
        instance.progressDialogBuilder = builder;
        notifier.register(callback);
    }
}
