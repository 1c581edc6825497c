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
        return DistanceUnit.valueOf(unit);
    }
}
