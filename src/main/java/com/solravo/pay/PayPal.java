/*
 * Creates payment orders on a remote server and later checks whether the most recent one has been
 * paid, reporting results to caller-supplied listeners. One shared instance from getInstance holds
 * the trade number and order type that a successful createOrder stores, and captureOrder reads
 * them, so createOrder must succeed first on the same instance. Both methods show a progress
 * dialog and post a JSON body with RxHttp. They then post work to the main thread through
 * ThreadPoolUtil.executeInMain, which dismisses the dialog, parses the {code, msg, data} reply and
 * calls the listener.
 */
package com.solravo.pay;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;

import android.annotation.SuppressLint;
import android.app.ProgressDialog;
import android.content.Context;

import com.blankj.utilcode.util.AppUtils;
import com.blankj.utilcode.util.StringUtils;

import com.solravo.AppChannel;
import com.solravo.appbase.R;
import com.solravo.utils.ThreadPoolUtil;

import java.util.Date;

import rxhttp.RxHttp;

public class PayPal {

    /**
     * Lazily created shared instance; its fields carry order state from createOrder to
     * captureOrder for every caller of getInstance.
     */
    private static PayPal payPalInstance;

    private String mOutTradNo; // 订单号
    private String orderType;

    /**
     * Callbacks for createOrder, run inside the Runnable posted through executeInMain; success
     * receives the codeUrl string read from the reply's data object.
     */
    public interface OrderGenerateListener {

        void onOrderGenerateSuccess(String codeUrl);

        void onOrderGenerateFailed(String message);

    }

    /**
     * Callbacks for captureOrder, run the same way. Only a PROCESSED status reaches
     * onOrderPaySuccess; other statuses, server errors, parse failures and network errors all go
     * to onOrderQueryFailed with a message.
     */
    public interface VipOrderQueryListener {

        void onOrderPaySuccess(String orderType, Date paySuccessTime);

        void onOrderQueryFailed(String message);

    }

    /**
     * The outer null check skips the lock once the instance exists; the inner check under the
     * class lock keeps two racing first callers from each constructing one.
     */
    public static PayPal getInstance() {

        if (payPalInstance == null) {
            synchronized (PayPal.class) {
                if (payPalInstance == null) {
                    payPalInstance = new PayPal();
                }
            }
        }

        return payPalInstance;
    }

    /**
     * 生成订单
     */
    @SuppressLint("CheckResult")
    public void createOrder(Context context, String sessionToken, String description, int totalFee, String orderType, OrderGenerateListener listener) {
        // Each call has its own dialog, and its callbacks dismiss that one.
        ProgressDialog progressDialog = new ProgressDialog(context);
        progressDialog.setMessage("Creating order\u2026\u2026");
        progressDialog.show();

        // RxHttp debug logging follows the app's debug flag and is reapplied on every call.
        RxHttp.setDebug(AppUtils.isAppDebug());

        // 渠道12使用单独的服务器
        String url = AppChannel.customChannel == 12 ? "https://api.partner.example/paypal/v2/create_order" : "https://api.main.example/paypal/v2/create_order";

        // Request body: attach is always sent empty, and totalFee and orderType are passed as
        // given, with no check here on their values.
        JSONObject jsonObject = new JSONObject();
        jsonObject.put("sessionToken", sessionToken);
        jsonObject.put("description", description);
        jsonObject.put("attach", "");
        jsonObject.put("totalFee", totalFee);
        jsonObject.put("orderType", orderType);

        RxHttp.postJson(url)
                .addAll(jsonObject.toJSONString())
                .asString()
                .subscribe(s -> {
                    // Dismissing the dialog and calling the listener both happen inside this
                    // Runnable, which executeInMain runs on the main thread.
                    ThreadPoolUtil.executeInMain(new Runnable() {
                        @Override
                        public void run() {
                            if (progressDialog != null) {
                                progressDialog.dismiss();
                            }

                            try {
                                JSONObject jsonObject = JSON.parseObject(s);
                                // A reply lacking either code or msg is treated as malformed and
                                // reported as "No code response".
                                if (jsonObject.containsKey("code") && jsonObject.containsKey("msg")) {
                                    Integer code = jsonObject.getInteger("code");
                                    String errMsg = jsonObject.getString("msg");

                                    // code is unboxed here, so a code key that is present but null
                                    // throws, and the catch below reports the exception message.
                                    if (code == 0) {
                                        if (jsonObject.containsKey("data")) {
                                            JSONObject data = jsonObject.getJSONObject("data");
                                            String codeUrl = data.getString("codeUrl");
                                            // This is the only place the trade number and its
                                            // type are set. Each successful create overwrites
                                            // them, so captureOrder always queries the most recent
                                            // order and passes its type to onOrderPaySuccess.
                                            mOutTradNo = data.getString("outTradeNo");
                                            PayPal.this.orderType = orderType;

                                            // If data has no codeUrl or outTradeNo, nulls are
                                            // passed and stored; a null trade number then makes a
                                            // later captureOrder fail early with the not-ordered
                                            // message.
                                            listener.onOrderGenerateSuccess(codeUrl);
                                        } else {
                                            listener.onOrderGenerateFailed("Has no data");
                                        }
                                    } else {
                                        listener.onOrderGenerateFailed(errMsg);
                                    }
                                } else {
                                    listener.onOrderGenerateFailed("No code response");
                                }
                            } catch (Exception e) {
                                // Any exception raised in parsing or by the listener itself ends
                                // here, so an onOrderGenerateSuccess that throws is followed by
                                // onOrderGenerateFailed.
                                e.printStackTrace();
                                listener.onOrderGenerateFailed(e.getMessage());
                            }

                        }
                    });
                }, throwable -> {
                    // Network and HTTP errors from RxHttp arrive here. The stored trade number is
                    // left untouched, so an earlier order can still be captured.
                    ThreadPoolUtil.executeInMain(new Runnable() {
                        public void run() {
                            if (progressDialog != null) {
                                progressDialog.dismiss();
                            }

                            throwable.printStackTrace();
                            listener.onOrderGenerateFailed(throwable.getMessage());
                        }
                    });
                });
    }

    /**
     * 查询订单
     */
    @SuppressLint("CheckResult")
    public void captureOrder(Context context, VipOrderQueryListener listener) {
        // Capture needs a trade number from an earlier successful createOrder on this same
        // instance.
        if (mOutTradNo == null || orderType == null) {
            // Fails at once with the localized string, without showing a dialog or sending a
            // request.
            listener.onOrderQueryFailed(StringUtils.getString(R.string.wxpay_status_not_ordered));
            return;
        }

        ProgressDialog progressDialog = new ProgressDialog(context);
        progressDialog.setMessage("Checking payment results\u2026\u2026");
        progressDialog.show();

        RxHttp.setDebug(AppUtils.isAppDebug());

        String url = AppChannel.customChannel == 12 ? "https://api.partner.example/paypal/v2/capture_order" : "https://api.main.example/paypal/v2/capture_order";

        JSONObject jsonObject = new JSONObject();
        // Only the trade number is sent. The order type stays local and is handed back to
        // onOrderPaySuccess, and neither field is cleared after a capture, so repeated calls query
        // the same order.
        jsonObject.put("outTradeNo", mOutTradNo);

        RxHttp.postJson(url)
                .addAll(jsonObject.toJSONString())
                .asString()
                .subscribe(s -> {
                    ThreadPoolUtil.executeInMain(new Runnable() {
                        @Override
                        public void run() {
                            if (progressDialog != null) {
                                progressDialog.dismiss();
                            }

                            try {
                                JSONObject jsonObject = JSON.parseObject(s);
                                if (jsonObject.containsKey("code") && jsonObject.containsKey("msg")) {
                                    Integer code = jsonObject.getInteger("code");
                                    String errMsg = jsonObject.getString("msg");

                                    if (code == 0) {
                                        if (jsonObject.containsKey("data")) {
                                            JSONObject data = jsonObject.getJSONObject("data");
                                            String payStatus = data.getString("payStatus");

                                            // PROCESSED builds the time from paySuccessTime as
                                            // epoch milliseconds through the Date(long)
                                            // constructor; a missing value fails unboxing and
                                            // lands in the catch. PAID_SUCCESS and PENDING get
                                            // fixed English messages. Any other status string is
                                            // passed through raw, and a missing status gives a
                                            // null message.
                                            if ("PROCESSED".equals(payStatus)) {
                                                // 已处理：支付成功
                                                Date paySuccessTime = new Date(data.getLong("paySuccessTime"));
                                                listener.onOrderPaySuccess(orderType, paySuccessTime);
                                            } else if ("PAID_SUCCESS".equals(payStatus)) {
                                                listener.onOrderQueryFailed("Payment successful, membership is being processed");
                                            } else if ("PENDING".equals(payStatus)) {
                                                listener.onOrderQueryFailed("Authorization successful, waiting for deduction");
                                            } else {
                                                listener.onOrderQueryFailed(payStatus);
                                            }
                                        } else {
                                            listener.onOrderQueryFailed("Has no data");
                                        }
                                    } else {
                                        // A non-zero server code passes the server's msg through
                                        // unchanged.
                                        listener.onOrderQueryFailed(errMsg);
                                    }
                                } else {
                                    listener.onOrderQueryFailed("No code response");
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                                listener.onOrderQueryFailed(e.getMessage());
                            }
                        }
                    });
                }, throwable -> {
                    // Mirrors the createOrder error path; because the stored order fields stay
                    // set, the caller can retry capture for the same order.
                    ThreadPoolUtil.executeInMain(new Runnable() {
                        @Override
                        public void run() {
                            if (progressDialog != null) {
                                progressDialog.dismiss();
                            }

                            throwable.printStackTrace();
                            listener.onOrderQueryFailed(throwable.getMessage());
                        }
                    });
                });
    }

}
