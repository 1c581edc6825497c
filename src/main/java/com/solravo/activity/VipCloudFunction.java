/*
 * Wraps a VIP licence web API as static, fire-and-forget calls. Each method picks a host from
 * AppChannel.customChannel, posts a form with RxHttp and reports through its own listener
 * interface. Every response passes the same envelope check: parse the JSON, require "code" and
 * "msg", treat code 0 as success, then read fields from "data". Both the parsing and the error
 * path go through ThreadPoolUtil.executeInMain before the listener runs. Methods that read the
 * session token from LCUser.getCurrentUser() first return with a toast, and call no listener, when
 * nobody is logged in.
 */
package com.solravo.activity;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;

import android.annotation.SuppressLint;

import com.blankj.utilcode.util.ToastUtils;

import cn.leancloud.LCUser;

import com.solravo.AppChannel;
import com.solravo.appbase.R;
import com.solravo.utils.ThreadPoolUtil;

import java.util.Date;

import org.jetbrains.annotations.NotNull;

import rxhttp.RxHttp;

/**
 * Holds no fields; its members are the static request methods and the callback interfaces they
 * report to, and nothing is kept between calls.
 */
public class VipCloudFunction {

    /**
     * Callback for checkMachineCode; success carries the "original", "cloud", "status" and
     * "needPay" fields of data, and failure carries the server msg, a fixed text such as "Has no
     * data", or an exception message, which may be null.
     */
    public interface OnMachineCodeCheckListener {
        /**
         * 查询机器码成功
         */
        void onCheckSuccess(String originalMachineCode, String encryptMachineCode, String status, boolean needPay);

        /**
         * 查询机器码失败
         */
        void onCheckFailed(String msg);
    }


    /**
     * CheckResult is suppressed because the Disposable returned by subscribe is not kept, so the
     * caller gets no handle on the request once it is sent.
     */
    @SuppressLint("CheckResult")
    public static void checkMachineCode(String machineCode, OnMachineCodeCheckListener checkListener) {
        // Not logged in: a toast is shown and the method returns without calling checkListener, so
        // a caller waiting on the listener hears nothing in this case.
        if (LCUser.getCurrentUser() == null) {
            ToastUtils.showShort(R.string.not_log_in);
            return;
        }
        String url;
        int channel = AppChannel.customChannel;
        // customChannel 12 selects the first host and every other value the second; each method in
        // this class repeats this branch and differs only in the path after the host.
        if (channel == 12) {
            url = "https://api.channel-twelve.example/" + "v1/vip/check_machine_code";
        } else {
            url = "https://api.default-service.example/" + "v1/vip/check_machine_code";
        }
        // Sends the current user's session token and the machine code as form fields;
        // getCurrentUser() is read again here, after the null check above.
        RxHttp.postForm(url)
                .add("sessionToken", LCUser.getCurrentUser().getSessionToken())
                .add("encryptMachineCode", machineCode)
                .asString()
                .subscribe(response -> {
                    // Parsing and the listener call run in a Runnable given to
                    // ThreadPoolUtil.executeInMain, the same helper the error branch uses, so both
                    // outcomes reach the listener by one route.
                    ThreadPoolUtil.executeInMain(new Runnable() {
                        @Override
                        public void run() {
                            // Any exception in this block ends in the catch and becomes
                            // onCheckFailed, including invalid JSON, a failed unboxing or an
                            // exception thrown by the listener's own success method, which then
                            // also receives a failure call.
                            try {
                                JSONObject jsonObject = JSON.parseObject(response);
                                // Both keys must be present; a body with only one of them, or
                                // neither, is reported as "No code response".
                                if (jsonObject.containsKey("code") && jsonObject.containsKey("msg")) {
                                    Integer code = jsonObject.getInteger("code");
                                    String msg = jsonObject.getString("msg");
                                    // code is an Integer compared by unboxing, so a "code" key
                                    // holding null throws here and reaches the listener through
                                    // the catch instead of as a server message.
                                    if (code == 0) {
                                        // A code of 0 with no data key still counts as a failure,
                                        // reported as "Has no data".
                                        if (jsonObject.containsKey("data")) {
                                            JSONObject data = jsonObject.getJSONObject("data");
                                            String originalMachineCode = data.getString("original");
                                            String encryptMachineCode = data.getString("cloud");
                                            String status = data.getString("status");
                                            // getBoolean gives a Boolean that is unboxed here; if
                                            // "needPay" is absent the unboxing throws and the call
                                            // is reported as failed through the catch, even when
                                            // status is present.
                                            boolean needPay = data.getBoolean("needPay");
                                            // Only status is checked for null; originalMachineCode
                                            // and encryptMachineCode can still be null when
                                            // onCheckSuccess is called.
                                            if (status != null) {
                                                checkListener.onCheckSuccess(originalMachineCode, encryptMachineCode, status, needPay);
                                            } else {
                                                checkListener.onCheckFailed("Has no status");
                                            }
                                        } else {
                                            checkListener.onCheckFailed("Has no data");
                                        }
                                    } else {
                                        // Non-zero code: the server's msg is passed on unchanged,
                                        // and it is null if the key exists with a null value.
                                        checkListener.onCheckFailed(msg);
                                    }
                                } else {
                                    checkListener.onCheckFailed("No code response");
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                                // getMessage() is null for exceptions created without a message,
                                // so listeners must accept a null msg.
                                checkListener.onCheckFailed(e.getMessage());
                            }
                        }
                    });
                }, throwable -> {
                    // Errors emitted by the RxHttp stream, such as network failures, arrive here
                    // and are reported with throwable.getMessage() after the stack trace is
                    // printed.
                    ThreadPoolUtil.executeInMain(new Runnable() {
                        @Override
                        public void run() {
                            throwable.printStackTrace();
                            checkListener.onCheckFailed(throwable.getMessage());
                        }
                    });
                });
    }


    /**
     * Callback for activateSurveyor, which returns no data: success is signalled by code 0 alone.
     */
    public interface OnActivateListener {
        /**
         * 激活成功
         */
        void onActivateSuccess();

        /**
         * 激活失败
         */
        void onActivateFailed(String msg);
    }

    /**
     * Needs no login: it sends the machine code, register code and channel value and never reads
     * LCUser, so it can run before sign-in.
     */
    @SuppressLint("CheckResult")
    public static void activateSurveyor(String machineCode, String registerCode, OnActivateListener onActivateListener) {
        String url;
        int channel = AppChannel.customChannel;
        if (channel == 12) {
            url = "https://api.channel-twelve.example/" + "v1/vip/activate_surveyor";
        } else {
            url = "https://api.default-service.example/" + "v1/vip/activate_surveyor";
        }
        // Unlike the session-based calls, the channel number also goes out as a form field, the
        // same value that chose the host above.
        RxHttp.postForm(url)
                .add("machineCode", machineCode)
                .add("registerCode", registerCode)
                .add("channel", AppChannel.customChannel)
                .asString()
                .subscribe(response -> {
                    ThreadPoolUtil.executeInMain(new Runnable() {
                        @Override
                        public void run() {
                            try {
                                JSONObject jsonObject = JSON.parseObject(response);
                                // Same envelope rule as checkMachineCode: without both "code" and
                                // "msg" the result is "No code response".
                                if (jsonObject.containsKey("code") && jsonObject.containsKey("msg")) {
                                    Integer code = jsonObject.getInteger("code");
                                    String msg = jsonObject.getString("msg");
                                    // Success ignores any data object; code 0 is the only
                                    // condition checked.
                                    if (code == 0) {
                                        onActivateListener.onActivateSuccess();
                                    } else {
                                        onActivateListener.onActivateFailed(msg);
                                    }
                                } else {
                                    onActivateListener.onActivateFailed("No code response");
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                                // A null or non-numeric code throws on unboxing above and is
                                // reported here with that exception's message.
                                onActivateListener.onActivateFailed(e.getMessage());
                            }
                        }
                    });
                }, throwable -> {
                    ThreadPoolUtil.executeInMain(new Runnable() {
                        @Override
                        public void run() {
                            throwable.printStackTrace();
                            onActivateListener.onActivateFailed(throwable.getMessage());
                        }
                    });
                });
    }

    /**
     * Shared by generateRegisterCode and generateIntlCode, which differ only in the endpoint path;
     * onGenerateSuccess receives the "registerCode" field of data.
     */
    public interface OnRegisterCodeGenerateListener {
        /**
         * 生成注册码成功
         */
        void onGenerateSuccess(String registerCode);

        /**
         * 生成注册码失败
         *
         * @param msg 原因
         */
        void onGenerateFailed(String msg);
    }

    /**
     * 机器码生成注册码，普通注册码
     */
    @SuppressLint("CheckResult")
    public static void generateRegisterCode(String machineCode, OnRegisterCodeGenerateListener generateListener) {
        // Without a logged-in LCUser the method shows a toast and returns, and generateListener is
        // never called.
        if (LCUser.getCurrentUser() == null) {
            ToastUtils.showShort(R.string.not_log_in);
            return;
        }
        String url;
        int channel = AppChannel.customChannel;
        if (channel == 12) {
            url = "https://api.channel-twelve.example/" + "v1/vip/generate_register_code";
        } else {
            url = "https://api.default-service.example/" + "v1/vip/generate_register_code";
        }
        // The machine code goes out under the name encryptMachineCode, the same field
        // checkMachineCode uses, next to the session token.
        RxHttp.postForm(url)
                .add("sessionToken", LCUser.getCurrentUser().getSessionToken())
                .add("encryptMachineCode", machineCode)
                .asString()
                .subscribe(response -> {
                    ThreadPoolUtil.executeInMain(new Runnable() {
                        @Override
                        public void run() {
                            try {
                                JSONObject jsonObject = JSON.parseObject(response);
                                if (jsonObject.containsKey("code") && jsonObject.containsKey("msg")) {
                                    Integer code = jsonObject.getInteger("code");
                                    String msg = jsonObject.getString("msg");
                                    // Example: {"code":0,"msg":"ok","data":{"registerCode":"X"}}
                                    // calls onGenerateSuccess("X"), while {"code":3,"msg":"m"}
                                    // calls onGenerateFailed("m").
                                    if (code == 0) {
                                        if (jsonObject.containsKey("data")) {
                                            JSONObject data = jsonObject.getJSONObject("data");
                                            // The variable is named status but holds the
                                            // "registerCode" field; a null value is reported with
                                            // the text "Has no status".
                                            String status = data.getString("registerCode");
                                            if (status != null) {
                                                generateListener.onGenerateSuccess(status);
                                            } else {
                                                generateListener.onGenerateFailed("Has no status");
                                            }
                                        } else {
                                            generateListener.onGenerateFailed("Has no data");
                                        }
                                    } else {
                                        generateListener.onGenerateFailed(msg);
                                    }
                                } else {
                                    generateListener.onGenerateFailed("No code response");
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                                generateListener.onGenerateFailed(e.getMessage());
                            }
                        }
                    });
                }, throwable -> {
                    ThreadPoolUtil.executeInMain(new Runnable() {
                        @Override
                        public void run() {
                            throwable.printStackTrace();
                            generateListener.onGenerateFailed(throwable.getMessage());
                        }
                    });
                });
    }


    /**
     * 机器码生成注册码，国际电子注册码
     */
    @SuppressLint("CheckResult")
    public static void generateIntlCode(String machineCode, OnRegisterCodeGenerateListener generateListener) {
        // Same login guard as the other session-based calls: a toast, a return, and no listener
        // call.
        if (LCUser.getCurrentUser() == null) {
            ToastUtils.showShort(R.string.not_log_in);
            return;
        }
        String url;
        int channel = AppChannel.customChannel;
        // Only the path differs from generateRegisterCode; the form fields and response handling
        // are the same, so both report through OnRegisterCodeGenerateListener.
        if (channel == 12) {
            url = "https://api.channel-twelve.example/" + "v1/vip/generate_intl_code";
        } else {
            url = "https://api.default-service.example/" + "v1/vip/generate_intl_code";
        }
        RxHttp.postForm(url)
                .add("sessionToken", LCUser.getCurrentUser().getSessionToken())
                .add("encryptMachineCode", machineCode)
                .asString()
                .subscribe(response -> {
                    ThreadPoolUtil.executeInMain(new Runnable() {
                        @Override
                        public void run() {
                            try {
                                JSONObject jsonObject = JSON.parseObject(response);
                                if (jsonObject.containsKey("code") && jsonObject.containsKey("msg")) {
                                    Integer code = jsonObject.getInteger("code");
                                    String msg = jsonObject.getString("msg");
                                    if (code == 0) {
                                        if (jsonObject.containsKey("data")) {
                                            JSONObject data = jsonObject.getJSONObject("data");
                                            // Reads the same "registerCode" key as
                                            // generateRegisterCode; a response that names the
                                            // field otherwise ends in "Has no status".
                                            String status = data.getString("registerCode");
                                            if (status != null) {
                                                generateListener.onGenerateSuccess(status);
                                            } else {
                                                generateListener.onGenerateFailed("Has no status");
                                            }
                                        } else {
                                            generateListener.onGenerateFailed("Has no data");
                                        }
                                    } else {
                                        generateListener.onGenerateFailed(msg);
                                    }
                                } else {
                                    generateListener.onGenerateFailed("No code response");
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                                generateListener.onGenerateFailed(e.getMessage());
                            }
                        }
                    });
                }, throwable -> {
                    ThreadPoolUtil.executeInMain(new Runnable() {
                        @Override
                        public void run() {
                            throwable.printStackTrace();
                            generateListener.onGenerateFailed(throwable.getMessage());
                        }
                    });
                });
    }

    /**
     * Callback for generateCashVoucher; the success parameter is named registerCode but receives
     * the "codes" field of data, read as text.
     */
    public interface OnCashVoucherGenerateListener {
        /**
         * 生成成功
         */
        void onGenerateSuccess(String registerCode);

        /**
         * 生成兑换码失败
         *
         * @param msg 原因
         */
        void onGenerateFailed(String msg);
    }

    /***
     *
     * 生成兑换码
     *
     * @param account 作为 custom 字段发送
     * @param custom 作为 channel 字段发送
     * @param days 会员天数
     */
    @SuppressLint("CheckResult")
    public static void generateCashVoucher(int amount, int number, int account, String custom, int days, OnCashVoucherGenerateListener generateListener) {
        // Login guard: with no current LCUser the method returns after the toast and
        // generateListener gets no call.
        if (LCUser.getCurrentUser() == null) {
            ToastUtils.showShort(R.string.not_log_in);
            return;
        }
        String url;
        int channel = AppChannel.customChannel;
        if (channel == 12) {
            url = "https://api.channel-twelve.example/" + "v1/vip/generate_cash_voucher";
        } else {
            url = "https://api.default-service.example/" + "v1/vip/generate_cash_voucher";
        }
        // amount, number and days are sent as given; nothing here checks their range, so zero or
        // negative values reach the server unchanged.
        RxHttp.postForm(url)
                .add("sessionToken", LCUser.getCurrentUser().getSessionToken())
                .add("amount", amount)
                .add("number", number)
                .add("custom", account)
                .add("channel", custom)
                .add("days", days)
                .asString()
                .subscribe(response -> {
                    ThreadPoolUtil.executeInMain(new Runnable() {
                        @Override
                        public void run() {
                            try {
                                JSONObject jsonObject = JSON.parseObject(response);
                                if (jsonObject.containsKey("code") && jsonObject.containsKey("msg")) {
                                    Integer code = jsonObject.getInteger("code");
                                    String msg = jsonObject.getString("msg");
                                    if (code == 0) {
                                        if (jsonObject.containsKey("data")) {
                                            JSONObject data = jsonObject.getJSONObject("data");
                                            // getString returns the field as text, so a non-string
                                            // "codes" value reaches the listener as its text form,
                                            // not as separate codes.
                                            String status = data.getString("codes");
                                            if (status != null) {
                                                generateListener.onGenerateSuccess(status);
                                            } else {
                                                generateListener.onGenerateFailed("Has no status");
                                            }
                                        } else {
                                            generateListener.onGenerateFailed("Has no data");
                                        }
                                    } else {
                                        // A failure from the server keeps its own msg; the fixed
                                        // texts below and above mark a malformed envelope instead.
                                        generateListener.onGenerateFailed(msg);
                                    }
                                } else {
                                    generateListener.onGenerateFailed("No code response");
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                                generateListener.onGenerateFailed(e.getMessage());
                            }
                        }
                    });
                }, throwable -> {
                    ThreadPoolUtil.executeInMain(new Runnable() {
                        @Override
                        public void run() {
                            throwable.printStackTrace();
                            generateListener.onGenerateFailed(throwable.getMessage());
                        }
                    });
                });
    }


    /**
     * 兑换回调
     */
    public interface OnRedeemVipListener {

        /**
         * @param newExpireDate 新的会员有效期
         */
        void onRedeemSuccess(Date newExpireDate);

        /**
         * Receives the server msg, a fixed text such as "Has no data", or an exception message,
         * which may be null.
         */
        void onRedeemFailed(String msg);
    }

    /**
     * 使用兑换码更新会员
     */
    @SuppressLint("CheckResult")
    public static void redeemVip(@NotNull String sessionToken, String cashVoucherCode, int channelValue, OnRedeemVipListener redeemVipListener) {
        // Needs no LCUser: the session token comes from the caller, so the login guard used
        // elsewhere is absent and a token obtained by other means can be passed.
        String url;
        int channel = AppChannel.customChannel;
        if (channel == 12) {
            url = "https://api.channel-twelve.example/" + "v1/vip/redeem_vip";
        } else {
            url = "https://api.default-service.example/" + "v1/vip/redeem_vip";
        }

        // channelValue is a caller-supplied number sent as its own field; AppChannel.customChannel
        // is used here only to choose the host.
        RxHttp.postForm(url)
                .add("sessionToken", sessionToken)
                .add("cashVoucherCode", cashVoucherCode)
                .add("channelValue", channelValue)
                .asString()
                .subscribe(response -> {
                    ThreadPoolUtil.executeInMain(new Runnable() {
                        @Override
                        public void run() {
                            try {
                                JSONObject jsonObject = JSON.parseObject(response);
                                if (jsonObject.containsKey("code") && jsonObject.containsKey("msg")) {
                                    Integer code = jsonObject.getInteger("code");
                                    String msg = jsonObject.getString("msg");
                                    if (code == 0) {
                                        if (jsonObject.containsKey("data")) {
                                            JSONObject data = jsonObject.getJSONObject("data");
                                            // getLong is unboxed into a long, so a missing
                                            // "newExpireDateTime" throws and is reported through
                                            // the catch; the value goes straight to new Date(long)
                                            // as epoch milliseconds, so a value of 1000 means one
                                            // second after the epoch.
                                            long newExpireDate = data.getLong("newExpireDateTime");
                                            // No null check is needed on this path: reaching here
                                            // means the field existed and held a number.
                                            redeemVipListener.onRedeemSuccess(new Date(newExpireDate));
                                        } else {
                                            redeemVipListener.onRedeemFailed("Has no data");
                                        }
                                    } else {
                                        redeemVipListener.onRedeemFailed(msg);
                                    }
                                } else {
                                    redeemVipListener.onRedeemFailed("No code response");
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                                redeemVipListener.onRedeemFailed(e.getMessage());
                            }
                        }
                    });
                }, throwable -> {
                    ThreadPoolUtil.executeInMain(new Runnable() {
                        @Override
                        public void run() {
                            throwable.printStackTrace();
                            redeemVipListener.onRedeemFailed(throwable.getMessage());
                        }
                    });
                });
    }


    /**
     * 兑换回调
     */
    public interface OnRedeemRegCodeListener {

        /**
         * @param registerCode 注册码
         */
        void onRedeemSuccess(String registerCode);

        /**
         * Gets the same kinds of failure text as the other listeners; a missing "registerCode" in
         * data arrives as "Has no status".
         */
        void onRedeemFailed(String msg);
    }

    /**
     * 使用兑换码更新注册码，补充注册码
     */
    @SuppressLint("CheckResult")
    public static void redeemRegCode(String machineCode, String cashVoucherCode, int channelValue, OnRedeemRegCodeListener redeemRegCodeListener) {
        // Like activateSurveyor, this needs no login and sends no session token; the machine code,
        // voucher code and channelValue are the only fields.
        String url;
        int channel = AppChannel.customChannel;
        if (channel == 12) {
            url = "https://api.channel-twelve.example/" + "v1/vip/redeem_register_code";
        } else {
            url = "https://api.default-service.example/" + "v1/vip/redeem_register_code";
        }
        // The response is read like generateRegisterCode's and yields data.registerCode on
        // success.
        RxHttp.postForm(url)
                .add("encryptMachineCode", machineCode)
                .add("cashVoucherCode", cashVoucherCode)
                .add("channelValue", channelValue)
                .asString()
                .subscribe(response -> {
                    ThreadPoolUtil.executeInMain(new Runnable() {
                        @Override
                        public void run() {
                            try {
                                JSONObject jsonObject = JSON.parseObject(response);
                                if (jsonObject.containsKey("code") && jsonObject.containsKey("msg")) {
                                    Integer code = jsonObject.getInteger("code");
                                    String msg = jsonObject.getString("msg");
                                    if (code == 0) {
                                        if (jsonObject.containsKey("data")) {
                                            JSONObject data = jsonObject.getJSONObject("data");
                                            // Only this field is read; code 0 with data but no
                                            // registerCode is still reported to the listener as a
                                            // failure.
                                            String registerCode = data.getString("registerCode");
                                            if (registerCode != null) {
                                                redeemRegCodeListener.onRedeemSuccess(registerCode);
                                            } else {
                                                redeemRegCodeListener.onRedeemFailed("Has no status");
                                            }
                                        } else {
                                            redeemRegCodeListener.onRedeemFailed("Has no data");
                                        }
                                    } else {
                                        redeemRegCodeListener.onRedeemFailed(msg);
                                    }
                                } else {
                                    redeemRegCodeListener.onRedeemFailed("No code response");
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                                redeemRegCodeListener.onRedeemFailed(e.getMessage());
                            }
                        }
                    });
                }, throwable -> {
                    // The error branch needs no try: it only prints the stack trace and forwards
                    // throwable.getMessage(), which may be null.
                    ThreadPoolUtil.executeInMain(new Runnable() {
                        @Override
                        public void run() {
                            throwable.printStackTrace();
                            redeemRegCodeListener.onRedeemFailed(throwable.getMessage());
                        }
                    });
                });
    }
}
