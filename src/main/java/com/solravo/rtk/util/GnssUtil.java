/*
 * Returns the given model unchanged, null included.
 */
package com.solravo.rtk.util;

import com.solravo.device.enums.RtkTypeEnum;

/**
 * 功能：GNSS 工具
 */
public class GnssUtil {

    /**
     * 上报用的实际 RTK 型号；型号表不在本仓库，没有需要换算的型号，原样返回
     */
    public static RtkTypeEnum getRealRtkType(RtkTypeEnum type) {
        return type;
    }
}
