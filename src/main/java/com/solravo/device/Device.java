/*
 * Process-wide record of the connected device, held in public fields: orientation, connection
 * type, MAC address, deviceBlueName, type and brand. Phone location is the connection type until
 * an instrument is set. init stores the progress dialog builder and registers the given listener
 * with the notifier for coordinate-system changes.
 */
package com.solravo.device;

import com.solravo.device.enums.ConnectTypeEnum;
import com.solravo.device.enums.DeviceTypeEnum;
import com.solravo.utils.CoordinatorSystemNotifierImpl;

/**
 * 功能：当前连接的设备
 */
public class Device {
    private static final Device instance = new Device();

    public boolean isLandscape = false;
    // 未连接仪器时为手机定位
    public ConnectTypeEnum connectType = ConnectTypeEnum.CONNECT_TYPE_PHONE_LOCATION;
    public String deviceMacAddress = "";
    public String deviceBlueName = "";
    /**
     * null until assigned; unlike the string fields it has no default.
     */
    public DeviceTypeEnum deviceType;
    public String deviceBrand = "";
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
