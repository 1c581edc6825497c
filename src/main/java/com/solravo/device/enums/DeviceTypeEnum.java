package com.solravo.device.enums;

/**
 * 功能：设备类型（全站仪以外的都按 RTK 处理）
 */
public enum DeviceTypeEnum {
    DEVICE_TYPE_TS
}
