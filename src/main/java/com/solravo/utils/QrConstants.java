/*
 * String constants for QR handling: two payload key names and the values the type key can take.
 */
package com.solravo.utils;

public class QrConstants {
    /**
     * A payload names its kind under "type" and carries its content under "code".
     */
    public static final String KEY_QR_TYPE = "type";
    public static final String KEY_QR_DATA = "code";

    public static final String QR_WEB_LOGIN = "scanLogin";
    public static final String QR_ROAD_SHARE = "shareRoad";
    public static final String QR_TPP_SHARE = "shareTPP";

    public static final String QR_TYPE_MONITOR_GROUP = "monitor_group";

    public static final String QR_WATER_PIPE_SHARE = "shareWaterPipe";

    public static final String QR_SYNC_WEB_DATA = "UploadClyData";

    // 分享自定义坐标系
    public static final String QR_COORDINATE_SYSTEM = "shareCoordinateSystem";
}
