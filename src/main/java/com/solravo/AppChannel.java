package com.solravo;

/**
 * 功能：应用渠道号
 * 12：海外渠道，云服务走国际域名；2000 到 2099：全站仪定制版本；其余渠道走国内域名。
 */
public class AppChannel {
    public static int customChannel = 0;
}
