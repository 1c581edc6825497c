/*
 * Model enum for the total station; each constant carries an int that getValue returns.
 */
package com.solravo.device.enums;

/**
 * 功能：全站仪型号
 * 型号数据不在本仓库，不编造条目。
 */
public enum TsTypeEnum {
    ;

    private final int value;

    TsTypeEnum(int value) {
        this.value = value;
    }

    public int getValue() {
        return value;
    }
}
