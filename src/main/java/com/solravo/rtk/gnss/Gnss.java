package com.solravo.rtk.gnss;

import com.solravo.device.enums.RtkTypeEnum;

/**
 * 功能：当前 GNSS 接收机
 */
public class Gnss {
    private static final Gnss instance = new Gnss();

    // 最后连接的 RTK 型号
    public RtkTypeEnum lastRtkType;

    public static Gnss getInstance() {
        return instance;
    }
}
