/*
 * Declares the callback that receives a server time lookup's Date or its error.
 */
package com.solravo.utils;

import java.util.Date;

/**
 * 功能：日期相关
 */
public class DateUtils {

    /**
     * 获取服务器时间的回调，在主线程调用
     */
    public interface OnServerDateCallBack {
        void get(Date date);

        void error(Throwable throwable);
    }
}
