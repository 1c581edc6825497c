/*
 * Checks how RegisterUtil derives the machine code and the ID a device is bound by. It sets the
 * build serial through ShadowBuild, plus the agreement flag, the custom channel and the
 * total-station serial. Expected values switch on HAS_CID, since the result depends on the machine
 * running the tests, and tearDown restores the static channel and serial.
 */
package com.solravo.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import com.solravo.AppChannel;
import com.solravo.totalstation.TsConfig;

import java.io.File;
import java.util.Base64;

import cn.liuyanbing.surveyor.AppTestSupport;
import cn.liuyanbing.surveyor.SurveyorApp;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowBuild;

@RunWith(RobolectricTestRunner.class)
public class RegisterUtilTest {
    // An eMMC board has a CID: then the scrambled CID is the machine code, not the serial.
    private static final boolean HAS_CID = new File("/sys/block/mmcblk0/device/cid").exists();
    private final SurveyorApp app = (SurveyorApp) RuntimeEnvironment.getApplication();

    @After
    public void tearDown() throws Exception {
        AppChannel.customChannel = 0;
        TsConfig.getInstance().setInstrumentSn("");
        AppTestSupport.resetLibraryState();
    }

    @Test
    public void machineCodeIsTheSerialAndIsSentAsOneRsaBlock() {
        ShadowBuild.setSerial("SN12345");
        app.userAgreementAgree = true;
        String code = RegisterUtil.getOriginalMachineCode();
        // With no CID, the code is the serial with a "SERIALNUMBER" prefix: "SN12345" gives
        // "SERIALNUMBERSN12345".
        assertEquals(HAS_CID ? RegisterUtil.getNewMachineCode() : "SERIALNUMBERSN12345", code);
        assertTrue(RegisterUtil.isMachineCodeValid());
        // A valid machine code is itself the bound ID.
        assertEquals(code, RegisterUtil.getDeviceBoundID());
        // 1024-bit key: one block of 128 bytes, random padding makes each one differ.
        String info = RegisterUtil.getEncryptMachineCodeInfo();
        assertEquals(128, Base64.getDecoder().decode(info).length);
        // Two encryptions of the same code must differ.
        assertNotEquals(info, RegisterUtil.getEncryptMachineCodeInfo());
        // Encrypting an email gives the same one-block size.
        assertEquals(128, Base64.getDecoder().decode(RSAUtils.encryptPhoneNumberEmail("a@b.cn")).length);
    }

    @Test
    public void withoutUsableCodeTheDeviceIsBoundByUdid() {
        String udid = BCDeviceUtil.getUniqueDeviceId();
        // The udid is stable from one call to the next.
        assertEquals(udid, BCDeviceUtil.getUniqueDeviceId());
        // Agreement not accepted: never valid.
        ShadowBuild.setSerial("SN12345");
        // This test has not yet set userAgreementAgree to true, so the code is invalid and the
        // udid is the bound ID.
        assertFalse(RegisterUtil.isMachineCodeValid());
        assertEquals(udid, RegisterUtil.getDeviceBoundID());
        // Serial the system hides.
        app.userAgreementAgree = true;
        ShadowBuild.setSerial("unknown");
        // With the serial "unknown", the code is valid only if a CID supplies it.
        assertEquals(HAS_CID, RegisterUtil.isMachineCodeValid());
        if (!HAS_CID) {
            assertEquals(udid, RegisterUtil.getDeviceBoundID());
        }
    }

    @Test
    public void totalStationChannelsTakeTheInstrumentSerial() {
        app.userAgreementAgree = true;
        ShadowBuild.setSerial("SN12345");
        TsConfig.getInstance().setInstrumentSn("TS889");
        AppChannel.customChannel = 2099;
        // Channel 2099 takes the instrument serial "TS889" as the bound ID instead of the build
        // serial.
        assertEquals("TS889", RegisterUtil.getDeviceBoundID());
        // No instrument connected yet: no code, the udid stands in.
        TsConfig.getInstance().setInstrumentSn("");
        // A total-station channel with an empty instrument serial has no valid code.
        assertFalse(RegisterUtil.isMachineCodeValid());
        assertEquals(BCDeviceUtil.getUniqueDeviceId(), RegisterUtil.getDeviceBoundID());
        AppChannel.customChannel = 2100;
        // Channel 2100 goes back to the board's code, so it falls outside the channels that read
        // the instrument serial.
        assertEquals(HAS_CID ? RegisterUtil.getNewMachineCode() : "SERIALNUMBERSN12345", RegisterUtil.getOriginalMachineCode());
    }
}
