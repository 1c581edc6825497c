/*
 * Singleton that tells whether the current user's membership of either kind still runs, by reading
 * that kind's expiry date from the user and comparing it with the device clock.
 */
package com.solravo.utils;

import java.util.Date;

import cn.leancloud.LCUser;

/**
 * 功能：当前 LeanCloud 用户的会员有效期
 * 国内会员到期时间存于用户的 levelExpireDate，国际会员存于 intlLevelExpireDate。
 */
public class VipManager {
    private static final VipManager instance = new VipManager();

    public static VipManager getInstance() {
        return instance;
    }

    public boolean isCnLevelExpireValid() {
        return isExpireValid("levelExpireDate");
    }

    public boolean isIntlLevelExpireValid() {
        return isExpireValid("intlLevelExpireDate");
    }

    // 无用户、无到期时间或已过期都不是有效会员
    private boolean isExpireValid(String key) {
        LCUser user = LCUser.getCurrentUser();
        if (user == null) {
            return false;
        }
        Date expire = user.getDate(key);
        // An expiry exactly equal to now already counts as lapsed, since after is strict.
        return expire != null && expire.after(new Date());
    }
}
