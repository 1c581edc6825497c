/*
 * Wraps a set of account endpoints (verification codes, login or sign-up, trial requests and
 * account changes) as static methods that each send one HTTP request through RxHttp and report the
 * outcome to a listener the caller passes in. Every method picks one of two base URLs from
 * AppChannel.customChannel and adds its fields as form or query parameters. It reads the body as a
 * string and parses it inside a Runnable given to ThreadPoolUtil.executeInMain. A reply counts as
 * success only when it is a JSON object whose "code" is 0 and which also has "msg"; some methods
 * then also read a "data" object. The methods share no state, need no call order and return
 * nothing, so every result arrives only through the listener.
 */
package com.solravo.activity;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;

import android.annotation.SuppressLint;

import androidx.annotation.NonNull;

import com.blankj.utilcode.util.AppUtils;
import com.blankj.utilcode.util.NetworkUtils;

import com.solravo.AppChannel;
import com.solravo.utils.ThreadPoolUtil;

import java.util.Date;

import rxhttp.RxHttp;

/**
 * Holds no fields and keeps no state between calls; the only outside state read is
 * AppChannel.customChannel, which is checked again on every call, so changing it affects the next
 * request. Each method builds its own request, so several may run at once and their listener calls
 * may arrive in any order.
 */
public class UserCloudFunction {
    /**
     * Used by sendEmailCode and sendSMSCode. Exactly one of the two callbacks fires per request in
     * the normal path, but a listener that throws from onCodeSendSuccess is caught by the same try
     * block and then also receives onCodeSendFailed.
     */
    public interface OnSendCodeListener{
        public abstract void onCodeSendSuccess();
        /**
         * msg is the server's "msg" for a nonzero code, the literal "No code response" when "code"
         * or "msg" is absent, or a Throwable's getMessage(), which can be null, so callers should
         * not assume a non-null string.
         */
        public abstract void onCodeSendFailed(String msg);
    }

    /**
     * Used by verifyEmailCode and verifySMSCode; success carries nothing because those methods
     * look only at "code" and ignore any "data" in the reply.
     */
    public interface OnVerifyCodeListener {
        public abstract void onCodeVerifySuccess();
        public abstract void onCodeVerifyFailed(String msg);
    }
    /**
     * Shared by every login and sign-up call. Failed means the server sent "code" and "msg" with a
     * nonzero code, or code 0 without "data" or without a session token; response is the raw body.
     * Exception covers network errors, unparsable bodies, missing "code" or "msg", and throws while
     * reading "data".
     */
    public interface OnGetSessionTokenListener {
        /**
         * sessionToken is never null here, because every method that calls this first checks the
         * token it read from "data" against null and takes the failed path instead.
         */
        public abstract void onSessionTokenGetSuccess(String sessionToken, boolean newUser);
        /**
         * When msg is one of the two locally written texts, "Has no data" or "Has no
         * sessionToken", code is always 0, since those branches run only after code 0 was seen;
         * any other call passes the server's own nonzero code and msg.
         */
        public abstract void onSessionTokenGetFailed(int code, String msg, String response);
        /**
         * msg is either "No code response" or a Throwable's getMessage(), which Java allows to be
         * null.
         */
        public abstract void onSessionTokenGetException(String msg);
    }


    /**
     * Used only by requestTrial, which folds every outcome other than success, from server errors
     * to network failures, into the single failed callback.
     */
    public interface OnRequestTrialListener {
        /**
         * newExpireDate is built with new Date(long) from "newExpireDateTime" in "data", so the
         * server value is read as milliseconds since the Unix epoch.
         */
        public abstract void onRequestTrialSuccess(Date newExpireDate);
        public abstract void onRequestTrialFailed(String msg);
    }

    /**
     * Shared by changePasswordByPhone and changePasswordByEmail; success hands back a session
     * token and newUser flag read the same way as in the login methods, while failure carries only
     * a message, with no code or raw body.
     */
    public interface OnChangePasswordListener {
        public abstract void onChangePasswordSuccess(String sessionToken, boolean newUser);
        /**
         * msg can be "Has no data", "Has no sessionToken", "No code response", the server's msg,
         * or a Throwable's message, which may be null.
         */
        public abstract void onChangePasswordFailed(String msg);
    }
    /**
     * Used by changePhoneNumber; success carries no data because that method only checks "code".
     */
    public interface OnChangePhoneNumberListener {
        public abstract void onChangePhoneNumberSuccess();
        public abstract void onChangePhoneNumberFailed(String msg);
    }

    /**
     * Used by changeEmail; like the phone-number listener, success carries no data and every
     * failure kind arrives as a message through the failed callback.
     */
    public interface OnChangeEmailListener {
        public abstract void onChangeEmailSuccess();
        public abstract void onChangeEmailFailed(String msg);
    }

    /**
     * Asks the server to send a code to email. The Disposable from subscribe is dropped, which is
     * what the CheckResult suppression covers, so a caller cannot cancel the request and the
     * listener is called even if the screen that started it is gone.
     */
    @SuppressLint("CheckResult")
    public static void sendEmailCode(String email, OnSendCodeListener onSendCodeListener){
        // Sets RxHttp's process-wide debug flag from whether the app is a debuggable build; it is
        // reset on every call in this class, so a value set elsewhere is overwritten by the next
        // request.
        RxHttp.setDebug(AppUtils.isAppDebug());
        String host;
        // Only the exact value 12 selects the first URL; every other value of customChannel,
        // including zero or negatives, falls to the second. For this endpoint the two URLs differ
        // in their last path segment as well as their host.
        if(AppChannel.customChannel == 12){
            host = "https://api.global-service.example/v1/captcha/email_code_en";
        }
        else{
            host = "https://api.cn-service.example/v1/captcha/email_code_cn";
        }
        // Sends a single form field named "email"; asString makes the chain emit the whole body as
        // one string, which the first consumer parses itself rather than through an RxHttp parser.
        RxHttp.postForm(host)
                .add("email", email)
                .asString() // 指定 String 类型，请求成功后自动执行
                .subscribe(s -> {
                    //请求成功
                    ThreadPoolUtil.executeInMain(new Runnable() {
                        @Override
                        public void run() {
                            // The try also wraps the listener calls, so an exception thrown by
                            // onCodeSendSuccess is caught below and turned into an
                            // onCodeSendFailed call after success was already reported.
                            try {
                                // A body that is not valid JSON, or whose top level is not an
                                // object, makes parseObject throw and ends in the catch with the
                                // parser's message.
                                JSONObject o = JSON.parseObject(s);
                                // Both keys must be present; a reply with "code" 0 but no "msg"
                                // still counts as a failure and reports "No code response".
                                if(o.containsKey("code")
                                        && o.containsKey("msg")
                                ){
                                    // A "code" key that is present but null yields a null Integer,
                                    // and the comparison with 0 below unboxes it and throws a
                                    // NullPointerException, which the catch reports.
                                    Integer code = o.getInteger("code");
                                    String msg = o.getString("msg");
                                    // Integer is unboxed for this test, so the match is by value:
                                    // 0 succeeds, and any other value, for example 5 or -1, passes
                                    // the server's msg to the failed callback unchanged.
                                    if(code == 0){
                                        //请求成功
                                        onSendCodeListener.onCodeSendSuccess();
                                    }
                                    else{
                                        //请求返回错误
                                        onSendCodeListener.onCodeSendFailed(msg);
                                    }
                                }
                                else{
                                    //请求未返回正确结果
                                    onSendCodeListener.onCodeSendFailed("No code response");
                                }
                            } catch (Exception e) {
                                //发生异常
                                e.printStackTrace();
                                // getMessage() may return null, so the failed callback can receive
                                // null here as well as from the error consumer below.
                                onSendCodeListener.onCodeSendFailed(e.getMessage());
                            }
                        }
                    });

                }, throwable -> {
                    //请求失败
                    ThreadPoolUtil.executeInMain(new Runnable() {
                        // The second subscribe argument receives failures raised inside the RxHttp
                        // chain before a body string was emitted; it is routed through
                        // executeInMain just like the success path.
                        @Override
                        public void run() {
                            throwable.printStackTrace();
                            // throwable.getMessage() is passed as is, so the message text depends
                            // on the exception type and may be null.
                            onSendCodeListener.onCodeSendFailed(throwable.getMessage());
                        }
                    });

                });
    }

    /**
     * Checks a code previously sent to email. Both email and the user's code go out as form
     * fields; nothing from the reply beyond "code" and "msg" is used, so a success only signals
     * that the server accepted the pair.
     */
    @SuppressLint("CheckResult")
    public static void verifyEmailCode(String email, String code, OnVerifyCodeListener onVerifyCodeListener){
        // Same per-call reset of RxHttp's debug flag as in every other method here.
        RxHttp.setDebug(AppUtils.isAppDebug());
        String host;
        // The two URLs for verification differ only in host; the path is the same on both.
        if(AppChannel.customChannel == 12){
            host = "https://api.global-service.example/v1/captcha/verify_email_code";
        }
        else{
            host = "https://api.cn-service.example/v1/captcha/verify_email_code";
        }
        // The form field "code" here carries the method's code parameter, the value the user
        // typed.
        RxHttp.postForm(host)
                .add("email", email)
                .add("code", code)
                .asString() // 指定 String 类型，请求成功后自动执行
                .subscribe(s -> {
                    //请求成功
                    ThreadPoolUtil.executeInMain(new Runnable() {
                        @Override
                        public void run() {
                            // As in sendEmailCode, exceptions thrown by the listener's success
                            // callback are also caught and reported as a failure.
                            try {
                                JSONObject o = JSON.parseObject(s);
                                if(o.containsKey("code")
                                        && o.containsKey("msg")
                                ){
                                    // This local code lives inside an anonymous Runnable, so it
                                    // legally hides the method's code parameter; within run, code
                                    // is always the server's reply code. Rewriting the Runnable as
                                    // a lambda would not compile, because a lambda body may not
                                    // redeclare an enclosing local.
                                    Integer code = o.getInteger("code");
                                    String msg = o.getString("msg");
                                    // Only a reply code of 0 counts as verified; the message for
                                    // any other code comes straight from the server.
                                    if(code == 0){
                                        //请求成功
                                        onVerifyCodeListener.onCodeVerifySuccess();
                                    }
                                    else{
                                        //请求返回错误
                                        onVerifyCodeListener.onCodeVerifyFailed(msg);
                                    }
                                }
                                else{
                                    //请求未返回正确结果
                                    onVerifyCodeListener.onCodeVerifyFailed("No code response");
                                }
                            } catch (Exception e) {
                                //发生异常
                                e.printStackTrace();
                                // Parse errors, missing or null fields and listener exceptions all
                                // end here and reach the failed callback with their message,
                                // possibly null.
                                onVerifyCodeListener.onCodeVerifyFailed(e.getMessage());
                            }
                        }
                    });

                }, throwable -> {
                    //请求失败
                    ThreadPoolUtil.executeInMain(new Runnable() {
                        @Override
                        public void run() {
                            throwable.printStackTrace();
                            // Network and RxHttp errors reach the same failed callback as server
                            // rejections, so callers cannot tell the two apart except by message
                            // text.
                            onVerifyCodeListener.onCodeVerifyFailed(throwable.getMessage());
                        }
                    });

                });
    }

    /**
     * Asks the server to send a code to phoneNumber by SMS. It mirrors sendEmailCode step for
     * step, differing only in URLs and in the single form field.
     */
    @SuppressLint("CheckResult")
    public static void sendSMSCode(String phoneNumber, OnSendCodeListener onSendCodeListener){
        // Debug flag reset on every call, as in the other methods.
        RxHttp.setDebug(AppUtils.isAppDebug());
        String host;
        // Value 12 picks the first SMS URL, any other value the second; like the email-code
        // endpoint, the two paths differ in their last segment.
        if(AppChannel.customChannel == 12){
            host = "https://api.global-service.example/v1/captcha/app_sms_code_en";
        }
        else{
            host = "https://api.cn-service.example/v1/captcha/app_sms_code_cn";
        }
        // The field is named "phone" here and in verifySMSCode, while the login and change methods
        // send the same kind of value as "phoneNumber"; the server decides which name each
        // endpoint reads.
        RxHttp.postForm(host)
                .add("phone", phoneNumber)
                .asString() // 指定 String 类型，请求成功后自动执行
                .subscribe(s -> {
                    //请求成功
                    ThreadPoolUtil.executeInMain(new Runnable() {
                        @Override
                        public void run() {
                            try {
                                // Same parsing contract as the other methods: the body must be a
                                // JSON object holding both "code" and "msg".
                                JSONObject o = JSON.parseObject(s);
                                if(o.containsKey("code")
                                        && o.containsKey("msg")
                                ){
                                    Integer code = o.getInteger("code");
                                    String msg = o.getString("msg");
                                    // 0 means the SMS was accepted for sending; any other code
                                    // forwards the server's msg.
                                    if(code == 0){
                                        //请求成功
                                        onSendCodeListener.onCodeSendSuccess();
                                    }
                                    else{
                                        //请求返回错误
                                        onSendCodeListener.onCodeSendFailed(msg);
                                    }
                                }
                                else{
                                    //请求未返回正确结果
                                    onSendCodeListener.onCodeSendFailed("No code response");
                                }
                            } catch (Exception e) {
                                //发生异常
                                e.printStackTrace();
                                // Any exception in parsing or in the listener call ends here with
                                // its message, which may be null.
                                onSendCodeListener.onCodeSendFailed(e.getMessage());
                            }
                        }
                    });


                }, throwable -> {
                    //请求失败
                    ThreadPoolUtil.executeInMain(new Runnable() {
                        @Override
                        public void run() {
                            throwable.printStackTrace();
                            // Failures from the request chain itself, such as a connection error,
                            // are reported with the throwable's message.
                            onSendCodeListener.onCodeSendFailed(throwable.getMessage());
                        }
                    });

                });
    }

    /**
     * Checks an SMS code for phoneNumber, sending the number as "phone" and the user's code as
     * "code"; the reply is judged only by its "code" field.
     */
    @SuppressLint("CheckResult")
    public static void verifySMSCode(String phoneNumber, String code, OnVerifyCodeListener onVerifyCodeListener){
        RxHttp.setDebug(AppUtils.isAppDebug());
        String host;
        // Both SMS-verify URLs share one path and differ only in host.
        if(AppChannel.customChannel == 12){
            host = "https://api.global-service.example/v1/captcha/verify_sms_code";
        }
        else{
            host = "https://api.cn-service.example/v1/captcha/verify_sms_code";
        }
        RxHttp.postForm(host)
                .add("phone", phoneNumber)
                .add("code", code)
                .asString() // 指定 String 类型，请求成功后自动执行
                .subscribe(s -> {
                    //请求成功
                    ThreadPoolUtil.executeInMain(new Runnable() {
                        @Override
                        public void run() {
                            try {
                                JSONObject o = JSON.parseObject(s);
                                if(o.containsKey("code")
                                        && o.containsKey("msg")
                                ){
                                    // As in verifyEmailCode, this code hides the method parameter
                                    // inside the anonymous Runnable; here it always holds the
                                    // server's reply code.
                                    Integer code = o.getInteger("code");
                                    String msg = o.getString("msg");
                                    // A reply code of 0 means the server accepted the phone and
                                    // code pair.
                                    if(code == 0){
                                        //请求成功
                                        onVerifyCodeListener.onCodeVerifySuccess();
                                    }
                                    else{
                                        //请求返回错误
                                        onVerifyCodeListener.onCodeVerifyFailed(msg);
                                    }
                                }
                                else{
                                    //请求未返回正确结果
                                    onVerifyCodeListener.onCodeVerifyFailed("No code response");
                                }
                            } catch (Exception e) {
                                //发生异常
                                e.printStackTrace();
                                // Reports any exception raised while parsing or inside the
                                // listener, with a message that may be null.
                                onVerifyCodeListener.onCodeVerifyFailed(e.getMessage());
                            }
                        }
                    });

                }, throwable -> {
                    //请求失败
                    ThreadPoolUtil.executeInMain(new Runnable() {
                        @Override
                        public void run() {
                            throwable.printStackTrace();
                            // Request-level failures land in the same failed callback as server
                            // rejections.
                            onVerifyCodeListener.onCodeVerifyFailed(throwable.getMessage());
                        }
                    });

                });
    }



    @SuppressLint("CheckResult")
    public static void loginByPhonePassword(@NonNull String phoneNumber, @NonNull String password, final int channel,
                                            OnGetSessionTokenListener onGetSessionTokenListener){
        // Debug flag reset per call.
        RxHttp.setDebug(AppUtils.isAppDebug());
        String host;
        // customChannel 12 selects the first URL, every other value the second.
        if(AppChannel.customChannel == 12){
            host = "https://api.global-service.example/v1/vip/login_by_phone_password";
        }
        else{
            host = "https://api.cn-service.example/v1/vip/login_by_phone_password";
        }
        // attach is a JSON object with one field, networkType, serialised to a string and sent as
        // one form field; because it holds the enum's ordinal, reordering the constants of
        // NetworkUtils' network-type enum changes the number sent.
        JSONObject attachJson = new JSONObject();
        // Example: if getNetworkType() returns the constant declared third, ordinal() is 2 and
        // attach is sent as {"networkType":2}. The network type is read once, when the request is
        // built.
        attachJson.put("networkType", NetworkUtils.getNetworkType().ordinal());
        // Sent as a form POST with four fields: phoneNumber, password, channel and attach.
        RxHttp.postForm(host)
                .add("phoneNumber", phoneNumber)
                .add("password", password)
                .add("channel", channel)
                .add("attach", attachJson.toJSONString())
                .asString() // 指定 String 类型，请求成功后自动执行
                .subscribe(s -> {
                    //请求成功
                    ThreadPoolUtil.executeInMain(new Runnable() {
                        @Override
                        public void run() {
                            try {
                                // The body is parsed with the same contract as every other method:
                                // a JSON object containing both "code" and "msg".
                                JSONObject o = JSON.parseObject(s);
                                if(o.containsKey("code")
                                        && o.containsKey("msg")
                                ){
                                    Integer code = o.getInteger("code");
                                    String msg = o.getString("msg");
                                    // Only code 0 moves on to read "data"; any other code goes
                                    // straight to onSessionTokenGetFailed with the server's msg
                                    // and the raw body s.
                                    if(code == 0){
                                        //请求成功
                                        if(o.containsKey("data")){
                                            // A "data" key that is present but null passes
                                            // containsKey yet leaves data null, so the next line
                                            // throws and the catch reports it as an exception
                                            // rather than as "Has no data".
                                            JSONObject data = o.getJSONObject("data");
                                            String sessionToken = data.getString("sessionToken");
                                            // getBoolean returns a Boolean that is unboxed into
                                            // the primitive; if "newUser" is absent or null, the
                                            // unboxing throws, and the reply is reported through
                                            // onSessionTokenGetException even when a token was
                                            // present.
                                            boolean newUser = data.getBoolean("newUser");
                                            // Only the token is checked for null here; an empty
                                            // token string still counts as success.
                                            if(sessionToken != null){
                                                onGetSessionTokenListener.onSessionTokenGetSuccess(sessionToken, newUser);
                                            }
                                            else{
                                                // Code 0 with no token goes to failed, not to
                                                // exception, with code 0 and the raw body so the
                                                // caller can inspect what the server sent.
                                                onGetSessionTokenListener.onSessionTokenGetFailed(code, "Has no sessionToken", s);
                                            }
                                        }
                                        else{
                                            //请求返回错误
                                            onGetSessionTokenListener.onSessionTokenGetFailed(code, "Has no data", s);
                                        }
                                    }
                                    else{
                                        //请求返回错误
                                        onGetSessionTokenListener.onSessionTokenGetFailed(code, msg, s);
                                    }
                                }
                                else{
                                    //请求未返回正确结果
                                    onGetSessionTokenListener.onSessionTokenGetException("No code response");
                                }
                            } catch (Exception e) {
                                //发生异常
                                e.printStackTrace();
                                // Any exception thrown inside the try, including one raised by the
                                // listener's own success or failed callback, lands here.
                                onGetSessionTokenListener.onSessionTokenGetException(e.getMessage());
                            }
                        }
                    });

                }, throwable -> {
                    //请求失败
                    ThreadPoolUtil.executeInMain(new Runnable() {
                        @Override
                        public void run() {
                            throwable.printStackTrace();
                            // Request-level failures always use the exception callback, never the
                            // failed one, so failed always means a body that parsed.
                            onGetSessionTokenListener.onSessionTokenGetException(throwable.getMessage());
                        }
                    });

                });
    }

    /**
     * Same flow as loginByPhonePassword, with the account given by email; the fields sent are
     * email, password, channel and attach, and the reply is read in exactly the same way.
     */
    @SuppressLint("CheckResult")
    public static void loginByEmailPassword(@NonNull String email, @NonNull String password, final int channel,
                                            OnGetSessionTokenListener onGetSessionTokenListener){
        RxHttp.setDebug(AppUtils.isAppDebug());
        String host;
        if(AppChannel.customChannel == 12){
            host = "https://api.global-service.example/v1/vip/login_by_email_password";
        }
        else{
            host = "https://api.cn-service.example/v1/vip/login_by_email_password";
        }
        JSONObject attachJson = new JSONObject();
        // attach again carries only the ordinal of the current network type, read when this
        // request is built.
        attachJson.put("networkType", NetworkUtils.getNetworkType().ordinal());
        // Form POST, so the password goes in the request body rather than the URL.
        RxHttp.postForm(host)
                .add("email", email)
                .add("password", password)
                .add("channel", channel)
                .add("attach", attachJson.toJSONString())
                .asString() // 指定 String 类型，请求成功后自动执行
                .subscribe(s -> {
                    //请求成功
                    ThreadPoolUtil.executeInMain(new Runnable() {
                        @Override
                        public void run() {
                            try {
                                JSONObject o = JSON.parseObject(s);
                                if(o.containsKey("code")
                                        && o.containsKey("msg")
                                ){
                                    Integer code = o.getInteger("code");
                                    String msg = o.getString("msg");
                                    // Code 0 leads to reading data; any other code reports the
                                    // server's msg together with the raw body.
                                    if(code == 0){
                                        //请求成功
                                        if(o.containsKey("data")){
                                            JSONObject data = o.getJSONObject("data");
                                            String sessionToken = data.getString("sessionToken");
                                            // A missing "newUser" makes this unboxing throw and
                                            // sends the whole reply to the exception callback.
                                            boolean newUser = data.getBoolean("newUser");
                                            if(sessionToken != null){
                                                onGetSessionTokenListener.onSessionTokenGetSuccess(sessionToken, newUser);
                                            }
                                            else{
                                                // Code 0 without a token is reported as failed with
                                                // code 0 and the raw body.
                                                onGetSessionTokenListener.onSessionTokenGetFailed(code, "Has no sessionToken", s);
                                            }
                                        }
                                        else{
                                            //请求返回错误
                                            onGetSessionTokenListener.onSessionTokenGetFailed(code, "Has no data", s);
                                        }
                                    }
                                    else{
                                        //请求返回错误
                                        onGetSessionTokenListener.onSessionTokenGetFailed(code, msg, s);
                                    }
                                }
                                else{
                                    //请求未返回正确结果
                                    onGetSessionTokenListener.onSessionTokenGetException("No code response");
                                }
                            } catch (Exception e) {
                                //发生异常
                                e.printStackTrace();
                                // Parse, unboxing and listener exceptions all reach the exception
                                // callback with their message.
                                onGetSessionTokenListener.onSessionTokenGetException(e.getMessage());
                            }
                        }
                    });
                }, throwable -> {
                    //请求失败
                    ThreadPoolUtil.executeInMain(new Runnable() {
                        @Override
                        public void run() {
                            throwable.printStackTrace();
                            // Transport errors from RxHttp take the exception route as well.
                            onGetSessionTokenListener.onSessionTokenGetException(throwable.getMessage());
                        }
                    });

                });
    }

    /**
     * Signs up or logs in with a phone number and a code that the user received; the reply's
     * newUser flag is passed through to the listener unchanged. Unlike the password logins, this
     * request is a GET.
     */
    @SuppressLint("CheckResult")
    public static void signUpOrLoginByMobilePhone(@NonNull String phoneNumber, @NonNull String code, final int channel,
                                                  OnGetSessionTokenListener onGetSessionTokenListener){
        RxHttp.setDebug(AppUtils.isAppDebug());
        String host;
        // Value 12 selects the first URL, any other value the second.
        if(AppChannel.customChannel == 12){
            host = "https://api.global-service.example/v1/vip/sign_up_or_login_by_mobile_phone";
        }
        else{
            host = "https://api.cn-service.example/v1/vip/sign_up_or_login_by_mobile_phone";
        }
        JSONObject attachJson = new JSONObject();
        attachJson.put("networkType", NetworkUtils.getNetworkType().ordinal());
        // With RxHttp.get the added fields are sent as query parameters, so phoneNumber, code,
        // channel and the attach JSON string all appear in the URL.
        RxHttp.get(host)
                .add("phoneNumber", phoneNumber)
                .add("code", code)
                .add("channel", channel)
                .add("attach", attachJson.toJSONString())
                .asString() // 指定 String 类型，请求成功后自动执行
                .subscribe(s -> {
                    //请求成功
                    ThreadPoolUtil.executeInMain(new Runnable() {
                        @Override
                        public void run() {
                            try {
                                JSONObject o = JSON.parseObject(s);
                                if(o.containsKey("code")
                                        && o.containsKey("msg")
                                ){
                                    // Inside the anonymous Runnable this code hides the method's
                                    // code parameter and always holds the server's reply code.
                                    Integer code = o.getInteger("code");
                                    String msg = o.getString("msg");
                                    if(code == 0){
                                        //请求成功
                                        if(o.containsKey("data")){
                                            // A null "data" value slips past containsKey and makes
                                            // the following getString throw, which ends in the
                                            // exception callback.
                                            JSONObject data = o.getJSONObject("data");
                                            String sessionToken = data.getString("sessionToken");
                                            // A missing "newUser" makes this unboxing throw, so a
                                            // reply without it is reported as an exception even if
                                            // a token is present.
                                            boolean newUser = data.getBoolean("newUser");
                                            if(sessionToken != null){
                                                // Reached only with a non-null token after code 0
                                                // and a data object.
                                                onGetSessionTokenListener.onSessionTokenGetSuccess(sessionToken, newUser);
                                            }
                                            else{
                                                onGetSessionTokenListener.onSessionTokenGetFailed(code, "Has no sessionToken", s);
                                            }
                                        }
                                        else{
                                            //请求返回错误
                                            onGetSessionTokenListener.onSessionTokenGetFailed(code, "Has no data", s);
                                        }
                                    }
                                    else{
                                        //请求返回错误
                                        onGetSessionTokenListener.onSessionTokenGetFailed(code, msg, s);
                                    }
                                }
                                else{
                                    //请求未返回正确结果
                                    onGetSessionTokenListener.onSessionTokenGetException("No code response");
                                }
                            } catch (Exception e) {
                                //发生异常
                                e.printStackTrace();
                                // Catches parse failures, unboxing failures and exceptions thrown
                                // by the listener itself.
                                onGetSessionTokenListener.onSessionTokenGetException(e.getMessage());
                            }
                        }
                    });

                }, throwable -> {
                    //请求失败
                    ThreadPoolUtil.executeInMain(new Runnable() {
                        @Override
                        public void run() {
                            throwable.printStackTrace();
                            // Failures of the GET itself, before any body was emitted, go to the
                            // exception callback.
                            onGetSessionTokenListener.onSessionTokenGetException(throwable.getMessage());
                        }
                    });

                });
    }

    /**
     * Email counterpart of signUpOrLoginByMobilePhone: email and code go out as query parameters
     * of a GET, and the reply goes through the same token checks.
     */
    @SuppressLint("CheckResult")
    public static void signUpOrLoginByEmail(@NonNull String email, @NonNull String code, final int channel,
                                            OnGetSessionTokenListener onGetSessionTokenListener){
        RxHttp.setDebug(AppUtils.isAppDebug());
        String host;
        if(AppChannel.customChannel == 12){
            host = "https://api.global-service.example/v1/vip/sign_up_or_login_by_email";
        }
        else{
            host = "https://api.cn-service.example/v1/vip/sign_up_or_login_by_email";
        }
        JSONObject attachJson = new JSONObject();
        // attach carries the network-type ordinal at the moment the request is built.
        attachJson.put("networkType", NetworkUtils.getNetworkType().ordinal());
        // As a GET, every added field, including the user's code, is encoded into the query
        // string.
        RxHttp.get(host)
                .add("email", email)
                .add("code", code)
                .add("channel", channel)
                .add("attach", attachJson.toJSONString())
                .asString() // 指定 String 类型，请求成功后自动执行
                .subscribe(s -> {
                    //请求成功
                    ThreadPoolUtil.executeInMain(new Runnable() {
                        @Override
                        public void run() {
                            try {
                                JSONObject o = JSON.parseObject(s);
                                if(o.containsKey("code")
                                        && o.containsKey("msg")
                                ){
                                    // Hides the code parameter inside run; this value is the reply
                                    // code, not the one the user entered.
                                    Integer code = o.getInteger("code");
                                    String msg = o.getString("msg");
                                    if(code == 0){
                                        //请求成功
                                        if(o.containsKey("data")){
                                            JSONObject data = o.getJSONObject("data");
                                            String sessionToken = data.getString("sessionToken");
                                            // Unboxing a missing "newUser" throws here and sends
                                            // the reply to the exception path.
                                            boolean newUser = data.getBoolean("newUser");
                                            if(sessionToken != null){
                                                onGetSessionTokenListener.onSessionTokenGetSuccess(sessionToken, newUser);
                                            }
                                            else{
                                                // A reply with code 0 but no token is reported as
                                                // failed with code 0 and the raw body s.
                                                onGetSessionTokenListener.onSessionTokenGetFailed(code, "Has no sessionToken", s);
                                            }
                                        }
                                        else{
                                            //请求返回错误
                                            onGetSessionTokenListener.onSessionTokenGetFailed(code, "Has no data", s);
                                        }
                                    }
                                    else{
                                        //请求返回错误
                                        onGetSessionTokenListener.onSessionTokenGetFailed(code, msg, s);
                                    }
                                }
                                else{
                                    //请求未返回正确结果
                                    onGetSessionTokenListener.onSessionTokenGetException("No code response");
                                }
                            } catch (Exception e) {
                                //发生异常
                                e.printStackTrace();
                                // All exceptions in the try, including those from listener
                                // callbacks, end here with their message.
                                onGetSessionTokenListener.onSessionTokenGetException(e.getMessage());
                            }
                        }
                    });

                }, throwable -> {
                    //请求失败
                    ThreadPoolUtil.executeInMain(new Runnable() {
                        @Override
                        public void run() {
                            throwable.printStackTrace();
                            // Request-level errors take the exception callback.
                            onGetSessionTokenListener.onSessionTokenGetException(throwable.getMessage());
                        }
                    });

                });
    }

    /**
     * Logs in with email, phoneNumber and a verification code sent together in one GET, so the
     * server gets both identifiers at once; the reply is read like every other login.
     */
    @SuppressLint("CheckResult")
    public static void loginByEmailBindPhone(@NonNull String email, @NonNull String phoneNumber, @NonNull String code, final int channel,
                                             OnGetSessionTokenListener onGetSessionTokenListener){
        RxHttp.setDebug(AppUtils.isAppDebug());
        String host;
        // customChannel 12 picks the first URL, other values the second; the path on both is the
        // same.
        if(AppChannel.customChannel == 12){
            host = "https://api.global-service.example/v1/vip/sign_up_or_login_by_mobile_bind_phone";
        }
        else{
            host = "https://api.cn-service.example/v1/vip/sign_up_or_login_by_mobile_bind_phone";
        }
        JSONObject attachJson = new JSONObject();
        attachJson.put("networkType", NetworkUtils.getNetworkType().ordinal());
        // Five query parameters are sent: email, phoneNumber, code, channel and attach.
        RxHttp.get(host)
                .add("email", email)
                .add("phoneNumber", phoneNumber)
                .add("code", code)
                .add("channel", channel)
                .add("attach", attachJson.toJSONString())
                .asString() // 指定 String 类型，请求成功后自动执行
                .subscribe(s -> {
                    //请求成功
                    ThreadPoolUtil.executeInMain(new Runnable() {
                        @Override
                        public void run() {
                            try {
                                JSONObject o = JSON.parseObject(s);
                                if(o.containsKey("code")
                                        && o.containsKey("msg")
                                ){
                                    // This local hides the method's code parameter, so from here
                                    // on code is the server's reply code.
                                    Integer code = o.getInteger("code");
                                    String msg = o.getString("msg");
                                    if(code == 0){
                                        //请求成功
                                        if(o.containsKey("data")){
                                            JSONObject data = o.getJSONObject("data");
                                            String sessionToken = data.getString("sessionToken");
                                            // A reply lacking "newUser" throws on this unboxing
                                            // and is reported as an exception.
                                            boolean newUser = data.getBoolean("newUser");
                                            if(sessionToken != null){
                                                onGetSessionTokenListener.onSessionTokenGetSuccess(sessionToken, newUser);
                                            }
                                            else{
                                                // Code 0 without a token goes to failed with code 0
                                                // and the raw body.
                                                onGetSessionTokenListener.onSessionTokenGetFailed(code, "Has no sessionToken", s);
                                            }
                                        }
                                        else{
                                            //请求返回错误
                                            onGetSessionTokenListener.onSessionTokenGetFailed(code, "Has no data", s);
                                        }
                                    }
                                    else{
                                        //请求返回错误
                                        onGetSessionTokenListener.onSessionTokenGetFailed(code, msg, s);
                                    }
                                }
                                else{
                                    //请求未返回正确结果
                                    onGetSessionTokenListener.onSessionTokenGetException("No code response");
                                }
                            } catch (Exception e) {
                                //发生异常
                                e.printStackTrace();
                                // Catches parse and unboxing errors as well as exceptions from the
                                // listener.
                                onGetSessionTokenListener.onSessionTokenGetException(e.getMessage());
                            }
                        }
                    });

                }, throwable -> {
                    //请求失败
                    ThreadPoolUtil.executeInMain(new Runnable() {
                        @Override
                        public void run() {
                            throwable.printStackTrace();
                            // Failures of the GET itself go to the exception callback.
                            onGetSessionTokenListener.onSessionTokenGetException(throwable.getMessage());
                        }
                    });

                });
    }

    /**
     * Logs in with a single code parameter plus channel and attach, sent as a GET; no phone or
     * email is sent, so the server identifies the account from the code alone.
     */
    @SuppressLint("CheckResult")
    public static void loginByWxCode(@NonNull String code, final int channel,
                                     OnGetSessionTokenListener onGetSessionTokenListener){
        RxHttp.setDebug(AppUtils.isAppDebug());
        String host;
        // Value 12 selects the first URL, any other value the second.
        if(AppChannel.customChannel == 12){
            host = "https://api.global-service.example/v1/vip/login_by_wx_code";
        }
        else{
            host = "https://api.cn-service.example/v1/vip/login_by_wx_code";
        }
        JSONObject attachJson = new JSONObject();
        attachJson.put("networkType", NetworkUtils.getNetworkType().ordinal());
        // The code is sent as a query parameter named "code".
        RxHttp.get(host)
                .add("code", code)
                .add("channel", channel)
                .add("attach", attachJson.toJSONString())
                .asString() // 指定 String 类型，请求成功后自动执行
                .subscribe(s -> {
                    //请求成功
                    ThreadPoolUtil.executeInMain(new Runnable() {
                        @Override
                        public void run() {
                            try {
                                JSONObject o = JSON.parseObject(s);
                                if(o.containsKey("code")
                                        && o.containsKey("msg")
                                ){
                                    // Inside run, code is the reply code and hides the method's
                                    // parameter of the same name.
                                    Integer code = o.getInteger("code");
                                    String msg = o.getString("msg");
                                    if(code == 0){
                                        //请求成功
                                        if(o.containsKey("data")){
                                            JSONObject data = o.getJSONObject("data");
                                            String sessionToken = data.getString("sessionToken");
                                            // Missing "newUser" throws here and is reported
                                            // through the exception callback.
                                            boolean newUser = data.getBoolean("newUser");
                                            if(sessionToken != null){
                                                // Success needs code 0, a data object and a non-null
                                                // sessionToken; newUser is passed on as the server
                                                // set it.
                                                onGetSessionTokenListener.onSessionTokenGetSuccess(sessionToken, newUser);
                                            }
                                            else{
                                                onGetSessionTokenListener.onSessionTokenGetFailed(code, "Has no sessionToken", s);
                                            }
                                        }
                                        else{
                                            //请求返回错误
                                            onGetSessionTokenListener.onSessionTokenGetFailed(code, "Has no data", s);
                                        }
                                    }
                                    else{
                                        //请求返回错误
                                        onGetSessionTokenListener.onSessionTokenGetFailed(code, msg, s);
                                    }
                                }
                                else{
                                    //请求未返回正确结果
                                    onGetSessionTokenListener.onSessionTokenGetException("No code response");
                                }
                            } catch (Exception e) {
                                //发生异常
                                e.printStackTrace();
                                // Exceptions from parsing or from the listener land here.
                                onGetSessionTokenListener.onSessionTokenGetException(e.getMessage());
                            }
                        }
                    });

                }, throwable -> {
                    //请求失败
                    ThreadPoolUtil.executeInMain(new Runnable() {
                        @Override
                        public void run() {
                            throwable.printStackTrace();
                            // Transport failures are reported as exceptions, never as failed.
                            onGetSessionTokenListener.onSessionTokenGetException(throwable.getMessage());
                        }
                    });

                });
    }

    /**
     * Logs in with unionId and phoneNumber sent as a GET; unlike the other bind-phone method, no
     * verification code parameter is sent, so only the server decides whether this pair is
     * accepted.
     */
    @SuppressLint("CheckResult")
    public static void loginByWxUnionIdBindPhone(@NonNull String unionId, @NonNull String phoneNumber,
                                                 final int channel, OnGetSessionTokenListener onGetSessionTokenListener){
        RxHttp.setDebug(AppUtils.isAppDebug());
        String host;
        // customChannel 12 selects the first URL, any other value the second.
        if(AppChannel.customChannel == 12){
            host = "https://api.global-service.example/v1/vip/login_by_wx_unionid_bind_phone";
        }
        else{
            host = "https://api.cn-service.example/v1/vip/login_by_wx_unionid_bind_phone";
        }
        JSONObject attachJson = new JSONObject();
        attachJson.put("networkType", NetworkUtils.getNetworkType().ordinal());
        // unionId, phoneNumber, channel and attach all go in the query string.
        RxHttp.get(host)
                .add("unionId", unionId)
                .add("phoneNumber", phoneNumber)
                .add("channel", channel)
                .add("attach", attachJson.toJSONString())
                .asString() // 指定 String 类型，请求成功后自动执行
                .subscribe(s -> {
                    //请求成功
                    ThreadPoolUtil.executeInMain(new Runnable() {
                        @Override
                        public void run() {
                            try {
                                JSONObject o = JSON.parseObject(s);
                                if(o.containsKey("code")
                                        && o.containsKey("msg")
                                ){
                                    // This method has no code parameter, so here code is simply
                                    // the reply code read from the body.
                                    Integer code = o.getInteger("code");
                                    String msg = o.getString("msg");
                                    if(code == 0){
                                        //请求成功
                                        if(o.containsKey("data")){
                                            JSONObject data = o.getJSONObject("data");
                                            String sessionToken = data.getString("sessionToken");
                                            // A reply without "newUser" makes this unboxing throw
                                            // and is reported as an exception.
                                            boolean newUser = data.getBoolean("newUser");
                                            if(sessionToken != null){
                                                onGetSessionTokenListener.onSessionTokenGetSuccess(sessionToken, newUser);
                                            }
                                            else{
                                                // Code 0 without a token is reported as failed with
                                                // code 0 and the raw body.
                                                onGetSessionTokenListener.onSessionTokenGetFailed(code, "Has no sessionToken", s);
                                            }
                                        }
                                        else{
                                            //请求返回错误
                                            onGetSessionTokenListener.onSessionTokenGetFailed(code, "Has no data", s);
                                        }
                                    }
                                    else{
                                        //请求返回错误
                                        onGetSessionTokenListener.onSessionTokenGetFailed(code, msg, s);
                                    }
                                }
                                else{
                                    //请求未返回正确结果
                                    onGetSessionTokenListener.onSessionTokenGetException("No code response");
                                }
                            } catch (Exception e) {
                                //发生异常
                                e.printStackTrace();
                                // Any exception inside the try, including from the listener, ends
                                // here.
                                onGetSessionTokenListener.onSessionTokenGetException(e.getMessage());
                            }
                        }
                    });

                }, throwable -> {
                    //请求失败
                    ThreadPoolUtil.executeInMain(new Runnable() {
                        @Override
                        public void run() {
                            throwable.printStackTrace();
                            // Request-level failures use the exception callback.
                            onGetSessionTokenListener.onSessionTokenGetException(throwable.getMessage());
                        }
                    });

                });
    }

    /**
     * Logs in with a single uid sent as a GET along with channel and attach; the reply is read by
     * the same token rules as the other logins.
     */
    @SuppressLint("CheckResult")
    public static void loginByZjyhjsgsUid(@NonNull String uid, final int channel, OnGetSessionTokenListener onGetSessionTokenListener){
        RxHttp.setDebug(AppUtils.isAppDebug());
        String host;
        // Value 12 selects the first URL, all others the second.
        if(AppChannel.customChannel == 12){
            host = "https://api.global-service.example/v1/vip/login_by_zjyhjsgs_uid";
        }
        else{
            host = "https://api.cn-service.example/v1/vip/login_by_zjyhjsgs_uid";
        }
        JSONObject attachJson = new JSONObject();
        attachJson.put("networkType", NetworkUtils.getNetworkType().ordinal());
        // The query holds uid, channel and attach only.
        RxHttp.get(host)
                .add("uid", uid)
                .add("channel", channel)
                .add("attach", attachJson.toJSONString())
                .asString() // 指定 String 类型，请求成功后自动执行
                .subscribe(s -> {
                    //请求成功
                    ThreadPoolUtil.executeInMain(new Runnable() {
                        @Override
                        public void run() {
                            try {
                                JSONObject o = JSON.parseObject(s);
                                if(o.containsKey("code")
                                        && o.containsKey("msg")
                                ){
                                    Integer code = o.getInteger("code");
                                    String msg = o.getString("msg");
                                    // Only code 0 proceeds to "data"; other codes report the
                                    // server's msg and the raw body.
                                    if(code == 0){
                                        //请求成功
                                        if(o.containsKey("data")){
                                            JSONObject data = o.getJSONObject("data");
                                            String sessionToken = data.getString("sessionToken");
                                            // Missing "newUser" throws on unboxing and is reported
                                            // through the exception callback.
                                            boolean newUser = data.getBoolean("newUser");
                                            if(sessionToken != null){
                                                onGetSessionTokenListener.onSessionTokenGetSuccess(sessionToken, newUser);
                                            }
                                            else{
                                                // Code 0 with no token is reported as failed,
                                                // passing code 0 and the raw body.
                                                onGetSessionTokenListener.onSessionTokenGetFailed(code, "Has no sessionToken", s);
                                            }
                                        }
                                        else{
                                            //请求返回错误
                                            onGetSessionTokenListener.onSessionTokenGetFailed(code, "Has no data", s);
                                        }
                                    }
                                    else{
                                        //请求返回错误
                                        onGetSessionTokenListener.onSessionTokenGetFailed(code, msg, s);
                                    }
                                }
                                else{
                                    //请求未返回正确结果
                                    onGetSessionTokenListener.onSessionTokenGetException("No code response");
                                }
                            } catch (Exception e) {
                                //发生异常
                                e.printStackTrace();
                                // Catches parse, unboxing and listener exceptions.
                                onGetSessionTokenListener.onSessionTokenGetException(e.getMessage());
                            }
                        }
                    });

                }, throwable -> {
                    //请求失败
                    ThreadPoolUtil.executeInMain(new Runnable() {
                        @Override
                        public void run() {
                            throwable.printStackTrace();
                            // Failures of the GET itself are reported as exceptions.
                            onGetSessionTokenListener.onSessionTokenGetException(throwable.getMessage());
                        }
                    });

                });
    }

    /**
     * Logs in with uid and phoneNumber in one GET; as with loginByWxUnionIdBindPhone, no
     * verification code parameter is sent.
     */
    @SuppressLint("CheckResult")
    public static void loginByZjyhjsgsUidBindPhone(@NonNull String uid, @NonNull String phoneNumber,
                                                   final int channel, OnGetSessionTokenListener onGetSessionTokenListener){
        RxHttp.setDebug(AppUtils.isAppDebug());
        String host;
        // customChannel 12 selects the first URL, any other value the second.
        if(AppChannel.customChannel == 12){
            host = "https://api.global-service.example/v1/vip/login_by_zjyhjsgs_uid_bind_phone";
        }
        else{
            host = "https://api.cn-service.example/v1/vip/login_by_zjyhjsgs_uid_bind_phone";
        }
        JSONObject attachJson = new JSONObject();
        attachJson.put("networkType", NetworkUtils.getNetworkType().ordinal());
        // uid, phoneNumber, channel and attach are sent as query parameters.
        RxHttp.get(host)
                .add("uid", uid)
                .add("phoneNumber", phoneNumber)
                .add("channel", channel)
                .add("attach", attachJson.toJSONString())
                .asString() // 指定 String 类型，请求成功后自动执行
                .subscribe(s -> {
                    //请求成功
                    ThreadPoolUtil.executeInMain(new Runnable() {
                        @Override
                        public void run() {
                            try {
                                JSONObject o = JSON.parseObject(s);
                                if(o.containsKey("code")
                                        && o.containsKey("msg")
                                ){
                                    Integer code = o.getInteger("code");
                                    String msg = o.getString("msg");
                                    // Only code 0 moves on to read data; anything else reports the
                                    // server's msg and raw body.
                                    if(code == 0){
                                        //请求成功
                                        if(o.containsKey("data")){
                                            JSONObject data = o.getJSONObject("data");
                                            String sessionToken = data.getString("sessionToken");
                                            // A reply without "newUser" throws here and goes to
                                            // the exception callback.
                                            boolean newUser = data.getBoolean("newUser");
                                            if(sessionToken != null){
                                                onGetSessionTokenListener.onSessionTokenGetSuccess(sessionToken, newUser);
                                            }
                                            else{
                                                // Code 0 without a token is reported as failed with
                                                // code 0 and the raw body.
                                                onGetSessionTokenListener.onSessionTokenGetFailed(code, "Has no sessionToken", s);
                                            }
                                        }
                                        else{
                                            //请求返回错误
                                            onGetSessionTokenListener.onSessionTokenGetFailed(code, "Has no data", s);
                                        }
                                    }
                                    else{
                                        //请求返回错误
                                        onGetSessionTokenListener.onSessionTokenGetFailed(code, msg, s);
                                    }
                                }
                                else{
                                    //请求未返回正确结果
                                    onGetSessionTokenListener.onSessionTokenGetException("No code response");
                                }
                            } catch (Exception e) {
                                //发生异常
                                e.printStackTrace();
                                // Catches exceptions from parsing and from the listener callbacks.
                                onGetSessionTokenListener.onSessionTokenGetException(e.getMessage());
                            }
                        }
                    });

                }, throwable -> {
                    //请求失败
                    ThreadPoolUtil.executeInMain(new Runnable() {
                        @Override
                        public void run() {
                            throwable.printStackTrace();
                            // Transport errors end in the exception callback.
                            onGetSessionTokenListener.onSessionTokenGetException(throwable.getMessage());
                        }
                    });

                });
    }



    /**
     * Asks the server for a trial for the account behind sessionToken and reports the new expiry
     * time. The token and channel go as form fields; no attach field is sent, unlike the login
     * methods.
     */
    @SuppressLint("CheckResult")
    public static void requestTrial(@NonNull String sessionToken, final int channel,
                                    OnRequestTrialListener onRequestTrialListener){
        RxHttp.setDebug(AppUtils.isAppDebug());
        String host;
        // Value 12 selects the first URL, any other the second; this endpoint sits under a
        // different path prefix from the login calls.
        if(AppChannel.customChannel == 12){
            host = "https://api.global-service.example/v1/sdk/request_trial";
        }
        else{
            host = "https://api.cn-service.example/v1/sdk/request_trial";
        }
        // Form POST with two fields, sessionToken and channel.
        RxHttp.postForm(host)
                .add("sessionToken", sessionToken)
                .add("channel", channel)
                .asString() // 指定 String 类型，请求成功后自动执行
                .subscribe(s -> {
                    //请求成功
                    ThreadPoolUtil.executeInMain(new Runnable() {
                        @Override
                        public void run() {
                            try {
                                JSONObject o = JSON.parseObject(s);
                                if(o.containsKey("code")
                                        && o.containsKey("msg")
                                ){
                                    // Same contract as elsewhere: the body must be a JSON object
                                    // holding both "code" and "msg".
                                    Integer code = o.getInteger("code");
                                    String msg = o.getString("msg");
                                    // Code 0 leads to reading "data"; any other code reports only
                                    // the server's msg, since this listener has no code or body
                                    // parameter.
                                    if(code == 0){
                                        //请求成功
                                        if(o.containsKey("data")){
                                            // A "data" key holding null passes containsKey, leaves
                                            // data null and makes the next line throw, which the
                                            // catch reports as a failure.
                                            JSONObject data = o.getJSONObject("data");
                                            // getLong returns a boxed Long, so a missing or null
                                            // field is caught by the null check below instead of
                                            // by an unboxing error.
                                            Long newExpireDateTime = data.getLong("newExpireDateTime");
                                            if(newExpireDateTime != null){
                                                // The value is read as epoch milliseconds; for
                                                // example 86400000 becomes a Date one day after
                                                // 1970-01-01T00:00:00Z. A value in seconds would
                                                // land in early 1970.
                                                onRequestTrialListener.onRequestTrialSuccess(new Date(newExpireDateTime));
                                            }
                                            else{
                                                // Code 0 with no expiry time is still reported as a
                                                // failure, with this fixed message.
                                                onRequestTrialListener.onRequestTrialFailed("less new expire date");
                                            }
                                        }
                                        else{
                                            //请求返回错误
                                            onRequestTrialListener.onRequestTrialFailed("Has no data");
                                        }
                                    }
                                    else{
                                        //请求返回错误
                                        onRequestTrialListener.onRequestTrialFailed(msg);
                                    }
                                }
                                else{
                                    //请求未返回正确结果
                                    onRequestTrialListener.onRequestTrialFailed("No code response");
                                }
                            } catch (Exception e) {
                                //发生异常
                                e.printStackTrace();
                                // Parse errors and exceptions thrown by the listener arrive here
                                // as failures, with a message that may be null.
                                onRequestTrialListener.onRequestTrialFailed(e.getMessage());
                            }
                        }
                    });
                }, throwable -> {
                    //请求失败
                    ThreadPoolUtil.executeInMain(new Runnable() {
                        @Override
                        public void run() {
                            throwable.printStackTrace();
                            // Network and RxHttp errors share the single failed callback with
                            // server rejections.
                            onRequestTrialListener.onRequestTrialFailed(throwable.getMessage());
                        }
                    });

                });
    }

    /**
     * Sets a new password for phoneNumber using a verification code and, on success, hands back a
     * session token the same way a login does. All four values go as form fields; no attach field
     * is sent.
     */
    @SuppressLint("CheckResult")
    public static void changePasswordByPhone(@NonNull String phoneNumber, @NonNull String code, @NonNull String password, final int channel,
                                             OnChangePasswordListener onChangePasswordListener){
        RxHttp.setDebug(AppUtils.isAppDebug());
        String host;
        // customChannel 12 selects the first URL, any other value the second.
        if(AppChannel.customChannel == 12){
            host = "https://api.global-service.example/v1/vip/change_password_by_phone";
        }
        else{
            host = "https://api.cn-service.example/v1/vip/change_password_by_phone";
        }
        // Form POST with phoneNumber, code, password and channel.
        RxHttp.postForm(host)
                .add("phoneNumber", phoneNumber)
                .add("code", code)
                .add("password", password)
                .add("channel", channel)
                .asString() // 指定 String 类型，请求成功后自动执行
                .subscribe(s -> {
                    //请求成功
                    ThreadPoolUtil.executeInMain(new Runnable() {
                        @Override
                        public void run() {
                            try {
                                JSONObject o = JSON.parseObject(s);
                                if(o.containsKey("code")
                                        && o.containsKey("msg")
                                ){
                                    // Inside the anonymous Runnable this code hides the method's
                                    // code parameter and holds the reply code.
                                    Integer code = o.getInteger("code");
                                    String msg = o.getString("msg");
                                    // Only code 0 goes on to read the token; other codes pass the
                                    // server's msg to the failed callback.
                                    if(code == 0){
                                        //请求成功
                                        if(o.containsKey("data")){
                                            // A null "data" value passes containsKey and makes the
                                            // next line throw, which the catch reports as a
                                            // failure.
                                            JSONObject data = o.getJSONObject("data");
                                            String sessionToken = data.getString("sessionToken");
                                            // A missing "newUser" throws on this unboxing and is
                                            // reported through onChangePasswordFailed with the
                                            // exception's message.
                                            boolean newUser = data.getBoolean("newUser");
                                            if(sessionToken != null){
                                                // Success requires code 0, a data object and a
                                                // non-null token, the same conditions as a login
                                                // success.
                                                onChangePasswordListener.onChangePasswordSuccess(sessionToken, newUser);
                                            }
                                            else{
                                                // Unlike the login methods, the code and raw body
                                                // are not passed on, only this fixed message.
                                                onChangePasswordListener.onChangePasswordFailed("Has no sessionToken");
                                            }
                                        }
                                        else{
                                            //请求返回错误
                                            onChangePasswordListener.onChangePasswordFailed("Has no data");
                                        }
                                    }
                                    else{
                                        //请求返回错误
                                        onChangePasswordListener.onChangePasswordFailed(msg);
                                    }
                                }
                                else{
                                    //请求未返回正确结果
                                    onChangePasswordListener.onChangePasswordFailed("No code response");
                                }
                            } catch (Exception e) {
                                //发生异常
                                e.printStackTrace();
                                // Catches parse and unboxing errors and exceptions thrown by the
                                // listener, which means a listener that throws on success also
                                // gets a failed call.
                                onChangePasswordListener.onChangePasswordFailed(e.getMessage());
                            }
                        }
                    });

                }, throwable -> {
                    //请求失败
                    ThreadPoolUtil.executeInMain(new Runnable() {
                        @Override
                        public void run() {
                            throwable.printStackTrace();
                            // Request-level failures go to the same failed callback.
                            onChangePasswordListener.onChangePasswordFailed(throwable.getMessage());
                        }
                    });

                });
    }

    /**
     * Email counterpart of changePasswordByPhone: email, code, password and channel go as form
     * fields, and the reply is read the same way.
     */
    @SuppressLint("CheckResult")
    public static void changePasswordByEmail(@NonNull String email, @NonNull String code, @NonNull String password, final int channel,
                                             OnChangePasswordListener onChangePasswordListener){
        RxHttp.setDebug(AppUtils.isAppDebug());
        String host;
        // Value 12 selects the first URL, any other value the second.
        if(AppChannel.customChannel == 12){
            host = "https://api.global-service.example/v1/vip/change_password_by_email";
        }
        else{
            host = "https://api.cn-service.example/v1/vip/change_password_by_email";
        }
        // Form POST, so the new password travels in the request body.
        RxHttp.postForm(host)
                .add("email", email)
                .add("code", code)
                .add("password", password)
                .add("channel", channel)
                .asString() // 指定 String 类型，请求成功后自动执行
                .subscribe(s -> {
                    //请求成功
                    ThreadPoolUtil.executeInMain(new Runnable() {
                        @Override
                        public void run() {
                            try {
                                JSONObject o = JSON.parseObject(s);
                                if(o.containsKey("code")
                                        && o.containsKey("msg")
                                ){
                                    // This local hides the method's code parameter inside run and
                                    // holds the server's reply code.
                                    Integer code = o.getInteger("code");
                                    String msg = o.getString("msg");
                                    if(code == 0){
                                        //请求成功
                                        if(o.containsKey("data")){
                                            JSONObject data = o.getJSONObject("data");
                                            String sessionToken = data.getString("sessionToken");
                                            // Unboxing throws if "newUser" is missing, and the
                                            // catch then reports a failure.
                                            boolean newUser = data.getBoolean("newUser");
                                            if(sessionToken != null){
                                                // Fires only after code 0, a data object and a
                                                // non-null token.
                                                onChangePasswordListener.onChangePasswordSuccess(sessionToken, newUser);
                                            }
                                            else{
                                                // Code 0 without a token is reported with this fixed
                                                // message only.
                                                onChangePasswordListener.onChangePasswordFailed("Has no sessionToken");
                                            }
                                        }
                                        else{
                                            //请求返回错误
                                            onChangePasswordListener.onChangePasswordFailed("Has no data");
                                        }
                                    }
                                    else{
                                        //请求返回错误
                                        onChangePasswordListener.onChangePasswordFailed(msg);
                                    }
                                }
                                else{
                                    //请求未返回正确结果
                                    onChangePasswordListener.onChangePasswordFailed("No code response");
                                }
                            } catch (Exception e) {
                                //发生异常
                                e.printStackTrace();
                                // Parse, unboxing and listener exceptions end here as failures.
                                onChangePasswordListener.onChangePasswordFailed(e.getMessage());
                            }
                        }
                    });

                }, throwable -> {
                    //请求失败
                    ThreadPoolUtil.executeInMain(new Runnable() {
                        @Override
                        public void run() {
                            throwable.printStackTrace();
                            // Transport failures are reported through the same failed callback.
                            onChangePasswordListener.onChangePasswordFailed(throwable.getMessage());
                        }
                    });

                });
    }

    /**
     * Replaces the phone number on the account identified by sessionToken, sending the new number
     * with its verification code; the reply's "data", if any, is not read.
     */
    @SuppressLint("CheckResult")
    public static void changePhoneNumber(@NonNull String sessionToken, @NonNull String phoneNumber, @NonNull String code, final int channel,
                                         OnChangePhoneNumberListener onChangePhoneNumberListener){
        RxHttp.setDebug(AppUtils.isAppDebug());
        String host;
        // customChannel 12 selects the first URL, any other value the second.
        if(AppChannel.customChannel == 12){
            host = "https://api.global-service.example/v1/vip/change_phone_number";
        }
        else{
            host = "https://api.cn-service.example/v1/vip/change_phone_number";
        }
        // Form POST with sessionToken, phoneNumber, code and channel; here the number is sent as
        // "phoneNumber", not "phone" as in the SMS-code calls.
        RxHttp.postForm(host)
                .add("sessionToken", sessionToken)
                .add("phoneNumber", phoneNumber)
                .add("code", code)
                .add("channel", channel)
                .asString() // 指定 String 类型，请求成功后自动执行
                .subscribe(s -> {
                    //请求成功
                    ThreadPoolUtil.executeInMain(new Runnable() {
                        @Override
                        public void run() {
                            try {
                                JSONObject o = JSON.parseObject(s);
                                if(o.containsKey("code")
                                        && o.containsKey("msg")
                                ){
                                    // Hides the method's code parameter inside run; this is the
                                    // reply code.
                                    Integer code = o.getInteger("code");
                                    String msg = o.getString("msg");
                                    // Code 0 alone means success; no token or other data is
                                    // checked.
                                    if(code == 0){
                                        //请求成功
                                        onChangePhoneNumberListener.onChangePhoneNumberSuccess();
                                    }
                                    else{
                                        //请求返回错误
                                        onChangePhoneNumberListener.onChangePhoneNumberFailed(msg);
                                    }
                                }
                                else{
                                    //请求未返回正确结果
                                    onChangePhoneNumberListener.onChangePhoneNumberFailed("No code response");
                                }
                            } catch (Exception e) {
                                //发生异常
                                e.printStackTrace();
                                // Catches parse errors, a null "code" that fails to unbox, and
                                // listener exceptions.
                                onChangePhoneNumberListener.onChangePhoneNumberFailed(e.getMessage());
                            }
                        }
                    });

                }, throwable -> {
                    //请求失败
                    ThreadPoolUtil.executeInMain(new Runnable() {
                        @Override
                        public void run() {
                            throwable.printStackTrace();
                            // Network and RxHttp failures share the failed callback.
                            onChangePhoneNumberListener.onChangePhoneNumberFailed(throwable.getMessage());
                        }
                    });

                });
    }

    /**
     * Replaces the email on the account identified by sessionToken, sending the new address with
     * its verification code; as with changePhoneNumber, success depends only on the reply code.
     */
    @SuppressLint("CheckResult")
    public static void changeEmail(@NonNull String sessionToken, @NonNull String email, @NonNull String code, final int channel,
                                   OnChangeEmailListener onChangeEmailListener){
        RxHttp.setDebug(AppUtils.isAppDebug());
        String host;
        // Value 12 selects the first URL, any other value the second.
        if(AppChannel.customChannel == 12){
            host = "https://api.global-service.example/v1/vip/change_email";
        }
        else{
            host = "https://api.cn-service.example/v1/vip/change_email";
        }
        // Form POST with sessionToken, email, code and channel.
        RxHttp.postForm(host)
                .add("sessionToken", sessionToken)
                .add("email", email)
                .add("code", code)
                .add("channel", channel)
                .asString() // 指定 String 类型，请求成功后自动执行
                .subscribe(s -> {
                    //请求成功
                    ThreadPoolUtil.executeInMain(new Runnable() {
                        @Override
                        public void run() {
                            try {
                                JSONObject o = JSON.parseObject(s);
                                if(o.containsKey("code")
                                        && o.containsKey("msg")
                                ){
                                    // Inside run this code hides the method parameter and holds
                                    // the server's reply code.
                                    Integer code = o.getInteger("code");
                                    String msg = o.getString("msg");
                                    // Code 0 is reported as success with no further checks; any
                                    // other code forwards the server's msg.
                                    if(code == 0){
                                        //请求成功
                                        onChangeEmailListener.onChangeEmailSuccess();
                                    }
                                    else{
                                        //请求返回错误
                                        onChangeEmailListener.onChangeEmailFailed(msg);
                                    }
                                }
                                else{
                                    //请求未返回正确结果
                                    onChangeEmailListener.onChangeEmailFailed("No code response");
                                }
                            } catch (Exception e) {
                                //发生异常
                                e.printStackTrace();
                                // Any exception in parsing or in the listener ends here, with a
                                // message that may be null.
                                onChangeEmailListener.onChangeEmailFailed(e.getMessage());
                            }
                        }
                    });

                }, throwable -> {
                    //请求失败
                    ThreadPoolUtil.executeInMain(new Runnable() {
                        @Override
                        public void run() {
                            throwable.printStackTrace();
                            // Request-level failures are reported through the same failed callback
                            // as server rejections.
                            onChangeEmailListener.onChangeEmailFailed(throwable.getMessage());
                        }
                    });
                });
    }
}
