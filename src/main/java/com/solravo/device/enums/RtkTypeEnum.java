/*
 * Model enum in which each constant carries an int that getValue returns.
 */
package com.solravo.device.enums;

/**
 * 功能：RTK 型号
 * 型号数据不在本仓库，不编造条目。
 */
public enum RtkTypeEnum {
    ;

    private final int value;

    RtkTypeEnum(int value) {
        this.value = value;
    }

    public int getValue() {
        return value;
    }
}
