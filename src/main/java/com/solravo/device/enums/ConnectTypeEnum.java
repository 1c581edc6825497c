/*
 * Connection type codes, each carrying an int; phone location maps to 0.
 */
package com.solravo.device.enums;

/**
 * 功能：设备连接方式
 * 其余连接方式的数据不在本仓库，不编造条目。
 */
public enum ConnectTypeEnum {
    CONNECT_TYPE_PHONE_LOCATION(0);

    private final int value;

    ConnectTypeEnum(int value) {
        this.value = value;
    }

    public int getValue() {
        return value;
    }
}
