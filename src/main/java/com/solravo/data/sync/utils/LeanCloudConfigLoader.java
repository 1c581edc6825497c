/*
 * Fetches the value for one key from the LeanCloud Configuration class in the background and
 * reports it on the main thread. A found object becomes a ConfigurationRecord. An empty result or
 * any query error reaches the callback as null, so the caller gets an answer in both cases.
 */
package com.solravo.data.sync.utils;

import android.util.Log;

import com.solravo.data.firstpage.configuration.ConfigurationRecord;
import com.solravo.utils.ThreadPoolUtil;

import java.util.List;

import cn.leancloud.LCObject;
import cn.leancloud.LCQuery;
import io.reactivex.Observer;
import io.reactivex.disposables.Disposable;

/**
 * 功能：从LeanCloud读取配置记录（Configuration表，key -> value）
 */
public class LeanCloudConfigLoader {
    private static final String TAG = "LeanCloudConfigLoader";

    public interface Callback {
        /**
         * 在主线程回调；没有该配置时为null
         */
        void done(ConfigurationRecord record);
    }

    public static void findInBackground(String key, final Callback callback) {
        LCQuery<LCObject> query = new LCQuery<>("Configuration");
        query.whereEqualTo("key", key);
        // At most one object is fetched; when several share the key, which one comes back is up to
        // the server.
        query.limit(1);
        query.findInBackground().subscribe(new Observer<List<LCObject>>() {
            @Override
            public void onSubscribe(Disposable d) {

            }

            @Override
            public void onNext(List<LCObject> list) {
                ConfigurationRecord record = null;
                if (list != null && !list.isEmpty() && list.get(0) != null) {
                    record = new ConfigurationRecord();
                    // getString yields null when the object has no value field, so a non-null
                    // record can still carry a null value.
                    record.value = list.get(0).getString("value");
                }
                deliver(callback, record);
            }

            @Override
            public void onError(Throwable e) {
                // 查询失败（如表不存在）按没有配置处理
                Log.w(TAG, "configuration " + key + " not loaded", e);
                deliver(callback, null);
            }

            @Override
            public void onComplete() {

            }
        });
    }

    private static void deliver(Callback callback, ConfigurationRecord record) {
        // The query result may arrive off the main thread; posting to the main thread lets the
        // callback touch views.
        ThreadPoolUtil.executeInMain(() -> callback.done(record));
    }
}
