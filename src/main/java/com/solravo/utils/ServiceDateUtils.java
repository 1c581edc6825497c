/*
 * Fetches the current time from a remote time service and reports it through OnServerDateCallBack
 * on the main thread. An HTTP failure, a missing field, a nonzero code or a parse error each end
 * in callBack.error instead of get.
 */
package com.solravo.utils;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;

import android.annotation.SuppressLint;

import java.util.Date;

import rxhttp.RxHttp;

public class ServiceDateUtils {
    /**
     * The subscription is not kept, so the request cannot be cancelled and the callback can still
     * fire after the caller has gone.
     */
    @SuppressLint({"CheckResult"})
    public static void getServerDate(DateUtils.OnServerDateCallBack callBack) {
        RxHttp.get("https://api.example/v1/time").asString().subscribe(json -> {
            ThreadPoolUtil.executeInMain(() -> {
                try {
                    JSONObject jsonObject = JSON.parseObject(json);
                    if (jsonObject.containsKey("code") && jsonObject.containsKey("msg")) {
                        Integer code = jsonObject.getInteger("code");
                        String msg = jsonObject.getString("msg");
                        // A JSON null code unboxes into a NullPointerException here, and the catch
                        // turns that into an error callback.
                        if (code == 0) {
                            if (jsonObject.containsKey("data")) {
                                JSONObject data = jsonObject.getJSONObject("data");
                                // getLongValue gives 0 when time is missing, which yields the
                                // epoch date instead of an error; the value is read as
                                // milliseconds since the epoch.
                                long time = data.getLongValue("time");
                                callBack.get(new Date(time));
                            } else {
                                callBack.error(new Exception("Has no data"));
                            }
                        } else {
                            callBack.error(new Exception(msg));
                        }
                    } else {
                        callBack.error(new Exception("No code response"));
                    }
                } catch (Exception ex) {
                    ex.printStackTrace();
                    callBack.error(ex);
                }
            });
        }, throwable -> {
            ThreadPoolUtil.executeInMain(() -> {
                throwable.printStackTrace();
                callBack.error(throwable);
            });
        });
    }
}
