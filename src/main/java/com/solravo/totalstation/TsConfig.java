/*
 * Process-wide connection details for the total station: last model, IP and serial number. ip and
 * instrumentSn start empty rather than null, while lastTsType is null until assigned.
 */
package com.solravo.totalstation;

import com.solravo.device.enums.TsTypeEnum;

/**
 * 功能：当前全站仪的连接信息
 */
public class TsConfig {
    private static final TsConfig instance = new TsConfig();

    // 最后连接的全站仪型号
    public TsTypeEnum lastTsType;
    private String ip = "";
    private String instrumentSn = "";

    public static TsConfig getInstance() {
        return instance;
    }

    public String getIp() {
        return ip;
    }

    public String getInstrumentSn() {
        return instrumentSn;
    }

    // 连接全站仪后记下其序列号
    public void setInstrumentSn(String instrumentSn) {
        this.instrumentSn = instrumentSn;
    }
}
