/*
 * Runs LCDeviceUtil.updateDeviceInfo and the VipCloudFunction calls against a local CloudServer
 * started once for the class, with a LeanCloud current user built from the session token the
 * server returns after a mail-code sign-in. Each test sets the agreement flag, locations and
 * instrument serial, then starts an asynchronous call. It reads the outcome from a queue that a
 * reflective proxy listener fills; next() blocks until an entry arrives. Device records are read
 * back from the server's Device class by udid, and tearDown logs out and resets the shared static
 * state so tests do not leak into each other.
 */
package cn.liuyanbing.surveyor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static cn.liuyanbing.surveyor.AppTestSupport.await;

import com.alibaba.fastjson.JSON;
import com.solravo.AppChannel;
import com.solravo.activity.VipCloudFunction;
import com.solravo.totalstation.TsConfig;
import com.solravo.utils.BCDeviceUtil;
import com.solravo.utils.LCDeviceUtil;
import com.solravo.utils.PropertiesGet;

import java.lang.reflect.Proxy;
import java.util.Arrays;
import java.util.Base64;
import java.util.Date;
import java.util.List;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;

import cn.leancloud.LCObject;
import cn.leancloud.LCQuery;
import cn.leancloud.LCUser;
import okhttp3.FormBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import standin.CloudServer;

import org.junit.After;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The device record and the VIP calls with a LeanCloud current user, against the stand-in server. */
@RunWith(RobolectricTestRunner.class)
public class LeanCloudDeviceTest {
    /**
     * One day in milliseconds (24 × 60 × 60 × 1000), used to put a VIP expiry one day in the past
     * or the future.
     */
    private static final long DAY = 86_400_000L;
    private static CloudServer server;
    private final SurveyorApp app = (SurveyorApp) RuntimeEnvironment.getApplication();
    /**
     * Callbacks may add from another thread while the test thread polls, hence a
     * LinkedBlockingQueue.
     */
    private final BlockingQueue<String> calls = new LinkedBlockingQueue<>();
    /**
     * One listener serves every update call in a test, so results queue up in the order the
     * callbacks fire.
     */
    private final LCDeviceUtil.OnDeviceUpdateListener listener = listener(LCDeviceUtil.OnDeviceUpdateListener.class);

    @BeforeClass
    public static void startServer() throws Exception {
        // Static and set once: all tests share the server and its request log, so a test counts
        // requests relative to the log's current size, not from zero.
        server = AppTestSupport.cloudServer();
    }

    @Before
    public void setUp() {
        // The first test turns this off itself to check that nothing is sent without the
        // agreement.
        app.userAgreementAgree = true;
        // A total-station build: the machine code is the instrument serial, one per test (not a
        // board's CID), so each test finds only its own record.
        AppChannel.customChannel = 2000;
        TsConfig.getInstance().setInstrumentSn("TS" + System.nanoTime());
    }

    @After
    public void tearDown() throws Exception {
        // Only tests that signed in leave a current user to log out.
        if (LCUser.getCurrentUser() != null) {
            LCUser.logOut();
        }
        // The channel and the TsConfig singleton outlive the test instance, so they must be put
        // back by hand.
        AppChannel.customChannel = 0;
        TsConfig.getInstance().setInstrumentSn("");
        AppTestSupport.resetLibraryState();
    }

    /** Notes each call of a listener as "name" or "name[args]". */
    private <T> T listener(Class<T> type) {
        // Every interface method is recorded alike: no arguments gives just the name, e.g.
        // "onUpdateSuccess"; with arguments Arrays.toString appends them, e.g.
        // "nameFailed[message]".
        return type.cast(Proxy.newProxyInstance(type.getClassLoader(), new Class<?>[]{type}, (proxy, method, args) ->
                calls.add(method.getName() + (args == null ? "" : Arrays.toString(args)))));
    }

    private String next() throws Exception {
        // Waits through AppTestSupport.await until an entry is queued; poll then takes the oldest,
        // so calls are consumed in arrival order.
        await(() -> !calls.isEmpty());
        return calls.poll();
    }

    private String post(String path, String... form) throws Exception {
        FormBody.Builder body = new FormBody.Builder();
        // form is read as key/value pairs, e.g. {"email", e, "code", c} adds two fields; it must
        // have an even length or form[i + 1] runs past the end.
        for (int i = 0; i < form.length; i += 2) {
            body.add(form[i], form[i + 1]);
        }
        // The body is read into a string inside the try, before the response is closed.
        try (Response response = new OkHttpClient().newCall(new Request.Builder().url(server.url() + path).post(body.build()).build()).execute()) {
            return response.body().string();
        }
    }

    private String mailCode(String email) throws Exception {
        // The code is read back from the server's own record of what it sent, so no mailbox is
        // involved.
        post("/v1/captcha/email_code_cn", "email", email);
        return server.codeSentTo(email);
    }

    /** Signs in by mail code and makes the session LeanCloud's current user; VIP only by the test's own data. */
    private LCUser signIn(String email, Date vipUntil) throws Exception {
        // The response's data.sessionToken is what becomeWithSessionToken uses to make this
        // session LeanCloud's current user.
        String token = JSON.parseObject(post("/v1/vip/sign_up_or_login_by_email", "email", email, "code", mailCode(email)))
                .getJSONObject("data").getString("sessionToken");
        LCUser user = LCUser.becomeWithSessionToken(token, true);
        // With null, no levelExpireDate is written; otherwise it is saved through the user's own
        // session.
        if (vipUntil != null) {
            user.put("levelExpireDate", vipUntil);
            user.save();
        }
        return user;
    }

    /** A new password elsewhere ends the user's session. */
    private void endSession(String email) throws Exception {
        // Needs a fresh mail code; once the password changes, later requests that carry the old
        // token are refused.
        post("/v1/vip/change_password_by_email", "email", email, "code", mailCode(email), "password", "new");
    }

    private List<LCObject> records() {
        // Matching by udid means only records made from this device are seen.
        return new LCQuery<LCObject>("Device").whereEqualTo("udid", BCDeviceUtil.getUniqueDeviceId()).find();
    }

    private String update(String appType, String registerCode) throws Exception {
        // updateDeviceInfo returns before its result; next() waits for the listener's entry.
        LCDeviceUtil.updateDeviceInfo(appType, registerCode, listener);
        return next();
    }

    @Test
    public void recordIsCreatedOnceAgreedThenFoundAndUpdated() throws Exception {
        // With the agreement refused, the call must neither reach the server (request count
        // unchanged) nor call back.
        app.userAgreementAgree = false;
        int requests = server.requests().size();
        LCDeviceUtil.updateDeviceInfo("surveyor", "REG-1", listener);
        assertEquals(requests, server.requests().size());
        assertTrue(calls.isEmpty());

        app.userAgreementAgree = true;
        // lastRTKLocation is "lat,lon"; 31.23 comes back as the record's latitude.
        app.lastRTKLocation = "31.23,121.47";
        // An expired term is no VIP: the record is saved, the user stays unbound.
        LCUser user = signIn("expired@example.com", new Date(System.currentTimeMillis() - DAY));
        assertEquals("onUpdateSuccess", update("surveyor", "REG-1"));
        LCObject record = records().get(0);
        assertEquals(TsConfig.getInstance().getInstrumentSn(), record.getString("machineCode"));
        assertEquals("REG-1", record.getString("registerCode"));
        assertEquals(PropertiesGet.getModel(), record.getString("model"));
        assertTrue(record.getBoolean("useSurveyor"));
        assertEquals(31.23, record.getLCGeoPoint("location").getLatitude(), 1e-9);
        // The email field is Base64 of one 128-byte encrypted block, the same size
        // RegisterUtilTest checks for encrypted values.
        assertEquals(128, Base64.getDecoder().decode(record.getString("email")).length);
        // The update fetched the current user's own object from the server, as the request log
        // shows.
        assertTrue(server.requests().contains("GET - /1.1/classes/_User/" + user.getObjectId()));
        assertNull(LCUser.getCurrentUser().getLCObject("boundDevice"));

        // Found again: updated in place, a stored register code is kept.
        app.lastRTKLocation = "30.5,120.1";
        // A second call with another app type and register code must reuse the record, not add
        // one.
        assertEquals("onUpdateSuccess", update("controlnetwork", "REG-2"));
        List<LCObject> found = records();
        assertEquals(1, found.size());
        assertEquals("REG-1", found.get(0).getString("registerCode"));
        assertTrue(found.get(0).getBoolean("useControlNetwork"));
        assertEquals(30.5, found.get(0).getLCGeoPoint("location").getLatitude(), 1e-9);
    }

    @Test
    public void onlyAVipUserWithoutBoundDeviceIsBound() throws Exception {
        // A saved Device that is not this device's record, used to give the first user an existing
        // binding.
        LCObject other = new LCObject("Device");
        other.save();
        LCUser bound = signIn("bound@example.com", new Date(System.currentTimeMillis() + DAY));
        bound.put("boundDevice", other);
        bound.save();
        // A null register code is accepted; the VIP user who is already bound keeps the other
        // device.
        assertEquals("onUpdateSuccess", update("surveyor", null));
        LCUser.getCurrentUser().refresh();
        assertEquals(other.getObjectId(), LCUser.getCurrentUser().getLCObject("boundDevice").getObjectId());

        signIn("vip@example.com", new Date(System.currentTimeMillis() + DAY));
        assertEquals("onUpdateSuccess", update("surveyor", null));
        // "surveyor" fills boundDevice and "controlnetwork" fills controlBoundDevice, both with
        // this one record.
        assertEquals("onUpdateSuccess", update("controlnetwork", null));
        LCUser.getCurrentUser().refresh();
        String id = records().get(0).getObjectId();
        assertEquals(id, LCUser.getCurrentUser().getLCObject("boundDevice").getObjectId());
        assertEquals(id, LCUser.getCurrentUser().getLCObject("controlBoundDevice").getObjectId());

        // The server refuses to save a user whose session has ended: a failure.
        LCUser.getCurrentUser().remove("boundDevice");
        LCUser.getCurrentUser().save();
        endSession("vip@example.com");
        assertEquals("onUpdateFailed", update("surveyor", null));
    }

    @Test
    public void withoutUserTheRecordIsSavedAndBadLocationsAreLeftOut() throws Exception {
        // No instrument serial: no machine code, the record is matched by udid.
        TsConfig.getInstance().setInstrumentSn("");
        // The longitude "abc" is not a number, so no location is stored.
        app.lastRTKLocation = "31.2,abc";
        assertEquals("onUpdateSuccess", update("pad", null));
        LCObject record = records().get(0);
        assertTrue(record.getBoolean("usePad"));
        assertNull(record.get("machineCode"));
        assertNull(record.get("location"));
        // With no user signed in, no email field is written.
        assertNull(record.get("email"));

        // No RTK fix: the phone's; a zero coordinate is no fix.
        app.lastRTKLocation = "";
        // An empty RTK position falls back to lastPhoneLocation.
        app.lastPhoneLocation = "30.5,120.1";
        assertEquals("onUpdateSuccess", update("pad", null));
        app.lastPhoneLocation = "0,120.1";
        assertEquals("onUpdateSuccess", update("pad", null));
        // The update with latitude 0 stored no new location, so 30.5 from the update before it
        // remains.
        assertEquals(30.5, records().get(0).getLCGeoPoint("location").getLatitude(), 1e-9);
    }

    /**
     * Starts all four VIP calls at once, each with its own proxy, and all report into the same
     * queue.
     */
    private void vipCalls() {
        VipCloudFunction.checkMachineCode("m", listener(VipCloudFunction.OnMachineCodeCheckListener.class));
        VipCloudFunction.generateRegisterCode("m", listener(VipCloudFunction.OnRegisterCodeGenerateListener.class));
        VipCloudFunction.generateIntlCode("m", listener(VipCloudFunction.OnRegisterCodeGenerateListener.class));
        VipCloudFunction.generateCashVoucher(1, 1, 1, "0", 30, listener(VipCloudFunction.OnCashVoucherGenerateListener.class));
    }

    @Test
    public void vipCallsSendTheUsersSessionAndAreRefused() throws Exception {
        signIn("caller@example.com", null);
        vipCalls();
        // One entry per call; every entry is checked against the same suffix, so their order does
        // not matter.
        for (int i = 0; i < 4; i++) {
            assertTrue(next().endsWith("Failed[Refused: no trial or licence is granted by this server]"));
        }
        // The session, not just any caller, is what the server sees.
        endSession("caller@example.com");
        // The same calls now fail with the token error, showing each one carries the current
        // user's session.
        vipCalls();
        for (int i = 0; i < 4; i++) {
            assertTrue(next().endsWith("Failed[Invalid session token]"));
        }
    }
}
