/*
 * Tests that make the app's cloud calls as a caller would and check each outcome through its
 * listener, against the local CloudServer shared by the whole run. listener builds a proxy for any
 * callback interface that logs each call into a queue as text, and next waits on that queue, so
 * checks compare strings. Helpers send verification codes and read them back from the server, or
 * sign up new accounts by phone; each test uses its own numbers.
 */
package cn.liuyanbing.surveyor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.os.Looper;
import android.widget.TextView;

import com.solravo.AppChannel;
import com.solravo.activity.UserCloudFunction;
import com.solravo.activity.VipCloudFunction;
import com.solravo.pay.PayPal;
import com.solravo.utils.DateUtils;
import com.solravo.utils.ServiceDateUtils;

import java.lang.reflect.Proxy;
import java.util.Arrays;
import java.util.Date;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;

import cn.leancloud.LCUser;
import standin.CloudServer;

import org.junit.After;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** The cloud calls as a caller makes them, against the stand-in server started here. */
@RunWith(RobolectricTestRunner.class)
public class CloudCallsTest {
    private static CloudServer server;
    /**
     * JUnit makes a new instance per test, so each test starts with an empty queue.
     */
    private final BlockingQueue<String> calls = new LinkedBlockingQueue<>();

    @BeforeClass
    public static void startServer() throws Exception {
        server = AppTestSupport.cloudServer();
    }

    @After
    public void tearDown() throws Exception {
        if (LCUser.getCurrentUser() != null) {
            LCUser.logOut();
        }
        // Resets the channel a test may have set to 12, so later tests start on channel 0.
        AppChannel.customChannel = 0;
        // replyBranches points rxhttp.server at a stopped server; this puts later tests back on
        // the live one.
        System.setProperty("rxhttp.server", server.url());
        AppTestSupport.resetLibraryState();
    }

    /** A listener of any of the callback interfaces: each call is noted as "name[args]", marked when off the main thread. */
    private <T> T listener(Class<T> type) {
        return type.cast(Proxy.newProxyInstance(type.getClassLoader(), new Class<?>[]{type}, (proxy, method, args) -> {
            // Read before anything else, so the mark reflects the thread the callback ran on.
            boolean main = Looper.myLooper() == Looper.getMainLooper();
            Object[] shown = args == null ? new Object[0] : args.clone();
            for (int i = 0; i < shown.length; i++) {
                // A Date prints as its milliseconds, so a test can parse it as a number.
                shown[i] = shown[i] instanceof Date ? ((Date) shown[i]).getTime() : shown[i];
            }
            // A success on the main thread adds onSessionTokenGetSuccess[abc, true], the same call
            // on another thread adds OFF-MAIN in front, and a call without arguments adds only its
            // name, such as onCodeSendSuccess.
            calls.add((main ? "" : "OFF-MAIN ") + method.getName() + (args == null ? "" : Arrays.toString(shown)));
            return null;
        }));
    }

    private String next() throws Exception {
        // Waits about five seconds at most, 500 tries 10 ms apart while the main looper runs, and
        // fails if nothing came.
        AppTestSupport.await(() -> !calls.isEmpty());
        return calls.poll();
    }

    private UserCloudFunction.OnGetSessionTokenListener sessionListener() {
        return listener(UserCloudFunction.OnGetSessionTokenListener.class);
    }

    private static String token(String call) {
        // Cuts from the first '[' to the first comma: onSessionTokenGetSuccess[abc, true] gives
        // abc, so a token must hold no comma.
        return call.substring(call.indexOf('[') + 1, call.indexOf(','));
    }

    private String smsCode(String phone) throws Exception {
        UserCloudFunction.sendSMSCode(phone, listener(UserCloudFunction.OnSendCodeListener.class));
        assertEquals("onCodeSendSuccess", next());
        return server.codeSentTo(phone);
    }

    private String emailCode(String email) throws Exception {
        UserCloudFunction.sendEmailCode(email, listener(UserCloudFunction.OnSendCodeListener.class));
        assertEquals("onCodeSendSuccess", next());
        return server.codeSentTo(email);
    }

    /** Signs a new account up by phone and answers its session token. */
    private String signUp(String phone) throws Exception {
        UserCloudFunction.signUpOrLoginByMobilePhone(phone, smsCode(phone), 0, sessionListener());
        String call = next();
        // The message argument shows the real call when the check fails; true at the end marks a
        // newly made account.
        assertTrue(call, call.startsWith("onSessionTokenGetSuccess[") && call.endsWith(", true]"));
        return token(call);
    }

    @Test
    public void verificationCodesAreSentAndChecked() throws Exception {
        String code = smsCode("13900000001");
        // Always picks a wrong code: 000000 unless that was the one sent, then 111111.
        UserCloudFunction.verifySMSCode("13900000001", code.equals("000000") ? "111111" : "000000",
                listener(UserCloudFunction.OnVerifyCodeListener.class));
        assertEquals("onCodeVerifyFailed[Invalid verification code]", next());
        UserCloudFunction.verifySMSCode("13900000001", code, listener(UserCloudFunction.OnVerifyCodeListener.class));
        assertEquals("onCodeVerifySuccess", next());

        // Channel 12 reaches the global service.
        AppChannel.customChannel = 12;
        code = emailCode("a@example.com");
        // The newest request the server logged must end with the global service's email code path.
        assertTrue(server.requests().get(server.requests().size() - 1).endsWith("api.global-service.example /v1/captcha/email_code_en"));
        UserCloudFunction.verifyEmailCode("a@example.com", code, listener(UserCloudFunction.OnVerifyCodeListener.class));
        assertEquals("onCodeVerifySuccess", next());
    }

    @Test
    public void signInPathsGiveSessionTokensOrFailures() throws Exception {
        signUp("13900000002");
        UserCloudFunction.signUpOrLoginByMobilePhone("13900000002", smsCode("13900000002"), 0, sessionListener());
        // A second sign-in for the same number ends in false: the account exists already.
        assertTrue(next().endsWith(", false]"));
        UserCloudFunction.loginByPhonePassword("13900000002", "nothing set", 0, sessionListener());
        // No password was ever set on this account, so any password fails with code 210.
        assertTrue(next().startsWith("onSessionTokenGetFailed[210, The username and password mismatch, {"));
        UserCloudFunction.loginByEmailPassword("nobody@example.com", "x", 0, sessionListener());
        assertTrue(next().startsWith("onSessionTokenGetFailed[211, Could not find user, {"));

        UserCloudFunction.signUpOrLoginByEmail("b@example.com", emailCode("b@example.com"), 0, sessionListener());
        assertTrue(next().endsWith(", true]"));
        UserCloudFunction.loginByEmailBindPhone("b@example.com", "13900000003", smsCode("13900000003"), 0, sessionListener());
        // The email account made on the line above now gets a phone bound and reports false, an
        // existing account.
        assertTrue(next().endsWith(", false]"));

        UserCloudFunction.loginByWxCode("wx-code", 0, sessionListener());
        assertTrue(next().matches("onSessionTokenGetSuccess\\[\\w+, true]"));
        // The first login with this code made an account, so the second finds it.
        UserCloudFunction.loginByWxCode("wx-code", 0, sessionListener());
        assertTrue(next().endsWith(", false]"));
        UserCloudFunction.loginByWxCode("", 0, sessionListener());
        assertTrue(next().startsWith("onSessionTokenGetFailed[400, "));
        UserCloudFunction.loginByWxUnionIdBindPhone("union-1", "13900000002", 0, sessionListener());
        // The number is the one signed up at the start of this test, so the answer is false.
        assertTrue(next().endsWith(", false]"));
        UserCloudFunction.loginByZjyhjsgsUid("uid-1", 0, sessionListener());
        assertTrue(next().endsWith(", true]"));
        // Binding a new number to the account the uid login just made ends in false.
        UserCloudFunction.loginByZjyhjsgsUidBindPhone("uid-1", "13900000004", 0, sessionListener());
        assertTrue(next().matches("onSessionTokenGetSuccess\\[\\w+, false]"));
    }

    @Test
    public void accountChangesTakeEffect() throws Exception {
        signUp("13900000005");
        UserCloudFunction.changePasswordByPhone("13900000005", smsCode("13900000005"), "pw1", 0,
                listener(UserCloudFunction.OnChangePasswordListener.class));
        String call = next();
        assertTrue(call, call.matches("onChangePasswordSuccess\\[\\w+, false]"));
        // A new password ends the old session: the new token goes on.
        String token = token(call);
        UserCloudFunction.loginByPhonePassword("13900000005", "pw1", 0, sessionListener());
        assertTrue(next().endsWith(", false]"));

        // Uses the token from the password change and moves the account to a new number.
        UserCloudFunction.changePhoneNumber(token, "13900000006", smsCode("13900000006"), 0,
                listener(UserCloudFunction.OnChangePhoneNumberListener.class));
        assertEquals("onChangePhoneNumberSuccess", next());
        UserCloudFunction.changeEmail(token, "c@example.com", emailCode("c@example.com"), 0,
                listener(UserCloudFunction.OnChangeEmailListener.class));
        assertEquals("onChangeEmailSuccess", next());
        UserCloudFunction.changePasswordByEmail("c@example.com", emailCode("c@example.com"), "pw2", 0,
                listener(UserCloudFunction.OnChangePasswordListener.class));
        assertTrue(next().startsWith("onChangePasswordSuccess["));
        UserCloudFunction.loginByEmailPassword("c@example.com", "pw2", 0, sessionListener());
        assertTrue(next().startsWith("onSessionTokenGetSuccess["));
        UserCloudFunction.loginByPhonePassword("13900000006", "pw2", 0, sessionListener());
        // pw2 works for both the new email and the new number, so every change landed on one
        // account.
        assertTrue(next().startsWith("onSessionTokenGetSuccess["));
    }

    @Test
    public void trialIsRefused() throws Exception {
        // Even a freshly signed-up account's trial request is refused with a fixed message.
        UserCloudFunction.requestTrial(signUp("13900000007"), 0, listener(UserCloudFunction.OnRequestTrialListener.class));
        assertEquals("onRequestTrialFailed[Refused: no trial or licence is granted by this server]", next());
    }

    @Test
    public void licenceCallsNeedAUserAndAreRefused() throws Exception {
        assertNull(LCUser.getCurrentUser());
        // Remembers the request count so the end can show the four calls below sent nothing.
        int seen = server.requests().size();
        VipCloudFunction.checkMachineCode("m", listener(VipCloudFunction.OnMachineCodeCheckListener.class));
        VipCloudFunction.generateRegisterCode("m", listener(VipCloudFunction.OnRegisterCodeGenerateListener.class));
        VipCloudFunction.generateIntlCode("m", listener(VipCloudFunction.OnRegisterCodeGenerateListener.class));
        VipCloudFunction.generateCashVoucher(1, 1, 1, "0", 30, listener(VipCloudFunction.OnCashVoucherGenerateListener.class));
        // The pause lets any call finish; idling the main looper then shows the posted toasts.
        Thread.sleep(100);
        org.robolectric.Shadows.shadowOf(Looper.getMainLooper()).idle();
        // ToastUtils shows its own view: read its message.
        assertEquals(4, ShadowToast.shownToastCount());
        TextView toast = ShadowToast.getLatestToast().getView().findViewById(android.R.id.message);
        assertEquals(RuntimeEnvironment.getApplication().getString(com.solravo.appbase.R.string.not_log_in),
                toast.getText().toString());
        // Without a user, no listener is called and no request reaches the server.
        assertTrue(calls.isEmpty());
        assertEquals(seen, server.requests().size());

        String refused = "[Refused: no trial or licence is granted by this server]";
        String token = signUp("13900000008");
        // Signing in with the new token gives the following calls a current user.
        LCUser.becomeWithSessionToken(token, true);
        assertEquals("13900000008", LCUser.getCurrentUser().getMobilePhoneNumber());
        VipCloudFunction.checkMachineCode("m", listener(VipCloudFunction.OnMachineCodeCheckListener.class));
        // Signed in, each call now reaches the server and gets the same refusal text.
        assertEquals("onCheckFailed" + refused, next());
        VipCloudFunction.activateSurveyor("m", "r", listener(VipCloudFunction.OnActivateListener.class));
        assertEquals("onActivateFailed" + refused, next());
        VipCloudFunction.redeemVip(token, "v", 0, listener(VipCloudFunction.OnRedeemVipListener.class));
        assertEquals("onRedeemFailed" + refused, next());
        VipCloudFunction.redeemRegCode("m", "v", 0, listener(VipCloudFunction.OnRedeemRegCodeListener.class));
        assertEquals("onRedeemFailed" + refused, next());
    }

    @Test
    public void payPalOrderIsCreatedAndStaysUnpaid() throws Exception {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        PayPal.getInstance().captureOrder(activity, listener(PayPal.VipOrderQueryListener.class));
        // poll does not wait, so this proves the failure is reported before captureOrder returns,
        // as no order exists yet.
        assertEquals("onOrderQueryFailed[" + activity.getString(com.solravo.appbase.R.string.wxpay_status_not_ordered) + "]", calls.poll());

        PayPal.getInstance().createOrder(activity, signUp("13900000009"), "VIP", 100, "vip1",
                listener(PayPal.OrderGenerateListener.class));
        Dialog progress = ShadowDialog.getLatestDialog();
        // The progress dialog shows while the request is out and must be gone once the result
        // arrives.
        assertTrue(progress.isShowing());
        String call = next();
        // The link points at the local server's checkout path with an order id starting PP.
        assertTrue(call, call.matches("onOrderGenerateSuccess\\[http://127.0.0.1:\\d+/paypal/checkout/PP\\w+]"));
        assertFalse(progress.isShowing());

        PayPal.getInstance().captureOrder(activity, listener(PayPal.VipOrderQueryListener.class));
        assertEquals("onOrderQueryFailed[UNPAID]", next());

        // A later create that fails leaves the paid order's own type to its capture.
        PayPal.getInstance().createOrder(activity, "no-such-session", "VIP", 200, "vip2",
                listener(PayPal.OrderGenerateListener.class));
        assertEquals("onOrderGenerateFailed[Invalid session token]", next());
        // The next reply marks the order PROCESSED, paid at 1000 ms; capture then reports vip1
        // from the first order, not vip2.
        server.answerNextWith("{\"code\":0,\"msg\":\"ok\",\"data\":{\"payStatus\":\"PROCESSED\",\"paySuccessTime\":1000}}");
        PayPal.getInstance().captureOrder(activity, listener(PayPal.VipOrderQueryListener.class));
        assertEquals("onOrderPaySuccess[vip1, 1000]", next());
    }

    @Test
    public void serverTimeArrivesAsADate() throws Exception {
        long before = System.currentTimeMillis();
        ServiceDateUtils.getServerDate(listener(DateUtils.OnServerDateCallBack.class));
        String call = next();
        assertTrue(call, call.startsWith("get["));
        // The number after get[, four characters in, up to the closing bracket, is the server time
        // in milliseconds.
        long at = Long.parseLong(call.substring(4, call.length() - 1));
        // It must fall between one second before the call and the moment of this check.
        assertTrue(at >= before - 1000 && at <= System.currentTimeMillis());
    }

    @Test
    public void replyBranches() throws Exception {
        // A nonzero code such as 7 surfaces the reply's msg, busy, as an Exception.
        server.answerNextWith("{\"code\":7,\"msg\":\"busy\"}");
        ServiceDateUtils.getServerDate(listener(DateUtils.OnServerDateCallBack.class));
        assertEquals("error[java.lang.Exception: busy]", next());
        // A reply without a code field fails even though it carries data.
        server.answerNextWith("{\"data\":{\"time\":1}}");
        ServiceDateUtils.getServerDate(listener(DateUtils.OnServerDateCallBack.class));
        assertEquals("error[java.lang.Exception: No code response]", next());
        server.answerNextWith("{\"code\":0,\"msg\":\"ok\"}");
        ServiceDateUtils.getServerDate(listener(DateUtils.OnServerDateCallBack.class));
        assertEquals("error[java.lang.Exception: Has no data]", next());

        // A sign-in without data fails with code 0; an unparsable body is an exception.
        server.answerNextWith("{\"code\":0,\"msg\":\"ok\"}");
        UserCloudFunction.loginByZjyhjsgsUid("uid-2", 0, sessionListener());
        // The failure carries code 0, the message and the raw reply body.
        assertEquals("onSessionTokenGetFailed[0, Has no data, {\"code\":0,\"msg\":\"ok\"}]", next());
        // A body that is not JSON goes to the exception callback instead of the failure one.
        server.answerNextWith("<html>gateway</html>");
        UserCloudFunction.loginByZjyhjsgsUid("uid-2", 0, sessionListener());
        assertTrue(next().startsWith("onSessionTokenGetException["));

        // Transport error: nothing listens there any more.
        CloudServer gone = CloudServer.start(0);
        // Stopping frees the port, so a request to this address finds no listener and fails while
        // connecting.
        gone.stop();
        System.setProperty("rxhttp.server", gone.url());
        UserCloudFunction.sendSMSCode("13900000010", listener(UserCloudFunction.OnSendCodeListener.class));
        assertTrue(next().startsWith("onCodeSendFailed["));
    }
}
