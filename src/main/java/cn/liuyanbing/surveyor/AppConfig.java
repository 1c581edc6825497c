/*
 * Reads settings fresh on every call rather than caching them. The distance unit comes from
 * default shared preferences through the application that Utils holds. The LeanCloud id, key and
 * server URL come from JVM system properties, each with a fixed fallback.
 */
package cn.liuyanbing.surveyor;

import androidx.preference.PreferenceManager;

import com.blankj.utilcode.util.Utils;
import com.solravo.autounit.DistanceConverter.DistanceUnit;

/**
 * 功能：应用设置，每次调用都从默认设置中读取
 */
public class AppConfig {
    public static final AppConfig instance = new AppConfig();

    /** 距离单位，默认米 */
    public DistanceUnit distanceUnit() {
        String unit = PreferenceManager.getDefaultSharedPreferences(Utils.getApp()).getString("distanceUnit", DistanceUnit.METRE.name());
        // valueOf is case-sensitive and throws IllegalArgumentException when the stored string
        // names no DistanceUnit constant: "METRE" works, "metre" fails.
        return DistanceUnit.valueOf(unit);
    }

    /** LeanCloud 应用 id，取自系统属性 leancloud.appId */
    public String leanCloudAppId() {
        return System.getProperty("leancloud.appId", "surveyorLocalAppId");
    }

    /** LeanCloud 应用 key，取自系统属性 leancloud.appKey */
    public String leanCloudAppKey() {
        return System.getProperty("leancloud.appKey", "surveyorLocalAppKey");
    }

    /** LeanCloud 服务器地址，取自系统属性 leancloud.serverUrl，默认本机的替身服务器 */
    public String leanCloudServerUrl() {
        return System.getProperty("leancloud.serverUrl", "http://127.0.0.1:8787");
    }
}
