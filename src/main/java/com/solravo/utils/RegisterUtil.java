/*
 * Builds a device identifier for registration and packages it, RSA-encrypted, for sending.
 * getOriginalMachineCode picks the identifier in a fixed order: an instrument serial for one
 * channel range, a unique device ID for models listed in SpecialDeviceEnum, then a code rearranged
 * from the eMMC CID, and last a code built from the system serial number. isMachineCodeValid and
 * getDeviceBoundID gate that choice on the user agreement flag and on a set of rejected serial
 * codes. getEncryptMachineCodeInfo joins the code with version and device fields and encrypts the
 * result through getEncrypt.
 */
package com.solravo.utils;

import androidx.annotation.Nullable;

import com.blankj.utilcode.util.AppUtils;
import com.blankj.utilcode.util.Utils;

import com.solravo.AppChannel;
import com.solravo.BaseApp;
import com.solravo.device.enums.SpecialDeviceEnum;
import com.solravo.totalstation.TsConfig;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.security.PublicKey;

public class RegisterUtil {

    /**
     * RSA public key as Base64 text, loaded by RSAUtils.loadPublicKey in getEncrypt; the carriage
     * returns between chunks are part of the string as passed.
     */
    private        static                 String            PUCLIC_KEY2 =  "MIGfMA0GCSqGSIb3DQEBAQUAA4GNADCBiQKBgQCged9HwtLxcBMPbP8e6QggNuXI\r" +
            "3VT/HW4Nv2psYiXtEe0Pp3j6OJDN9hTHUlNtZIKmf9Iob99oTbEabARtcbBFDDRJ\r" +
            "P9KiGRGcnIOEHHyz1ZhdweL1OBWvZJWNTqehJqIYyZK9s5gzQOqWfxqv1P2xGKIC\r" +
            "3IZjnAkTK05Usn8vNQIDAQAB\r";

    /**
     * Rearranges the characters of the CID into a 32-character code, and returns null when no CID
     * can be read.
     */
    @Nullable
    public static String getNewMachineCode() {

        char[] cid_chars = new char[32];
        String cidString = getCID();
        if (cidString == null) {
            return null;
        }

        // Indices up to 31 are read, so a CID shorter than 32 characters throws
        // StringIndexOutOfBoundsException here instead of returning null.
        cid_chars[0] = cidString.charAt(3);
        cid_chars[1] = cidString.charAt(12);
        cid_chars[2] = cidString.charAt(8);
        cid_chars[3] = cidString.charAt(5);
        cid_chars[4] = cidString.charAt(26);
        cid_chars[5] = cidString.charAt(7);
        cid_chars[6] = cidString.charAt(2);
        cid_chars[7] = cidString.charAt(22);
        cid_chars[8] = cidString.charAt(22);
        cid_chars[9] = cidString.charAt(11);
        cid_chars[10] = cidString.charAt(29);
        cid_chars[11] = cidString.charAt(1);
        cid_chars[12] = cidString.charAt(1);
        cid_chars[13] = cidString.charAt(20);
        cid_chars[14] = cidString.charAt(16);
        cid_chars[15] = cidString.charAt(23);
        cid_chars[16] = cidString.charAt(10);
        cid_chars[17] = cidString.charAt(0);
        cid_chars[18] = cidString.charAt(4);
        cid_chars[19] = cidString.charAt(9);
        cid_chars[20] = cidString.charAt(19);
        cid_chars[21] = cidString.charAt(31);
        cid_chars[22] = cidString.charAt(14);
        cid_chars[23] = cidString.charAt(15);
        cid_chars[24] = cidString.charAt(17);
        cid_chars[25] = cidString.charAt(18);
        cid_chars[26] = cidString.charAt(21);
        cid_chars[27] = cidString.charAt(24);
        cid_chars[28] = cidString.charAt(25);
        cid_chars[29] = cidString.charAt(27);
        cid_chars[30] = cidString.charAt(28);
        cid_chars[31] = cidString.charAt(30);

        return String.valueOf(cid_chars);
    }

    /**
     * Puts a fixed tag in front of the system serial, so an empty serial gives just the tag;
     * isMachineCodeValid rejects that value and the other tagged values it lists.
     */
    public static String getSerialCode() {
        return "SERIALNUMBER" + PropertiesGet.getSerialNumber();
    }

    /**
     * 获取CID的值
     *
     * @return the cid
     */
    @Nullable
    public static String getCID() {
        // Reads only the first line of the CID file for the first MMC block device; a missing file
        // or any read error gives null.
        String path = "/sys/block/mmcblk0/device/cid";
        File file = new File(path);
        BufferedReader bufrd = null;
        if (file.exists()) {
            try {
                bufrd = new BufferedReader(new FileReader(path));
                String sd_cid = bufrd.readLine();
                bufrd.close();
                return sd_cid;
            } catch (Exception e) {
                return null;
            } finally {
                try {
                    if (bufrd != null) {
                        bufrd.close();
                    }
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        return null;
    }

    /**
     * Returns false until the app records the user agreement, so this method reads no identifier
     * before that. Otherwise the chosen code is invalid if it equals the empty string or any of
     * the fixed serial-based values listed below.
     */
    public static boolean isMachineCodeValid() {
        if (!((BaseApp)Utils.getApp()).userAgreementAgree) {
            return false;
        }
        String originalMachineCode = getOriginalMachineCode();
        return !"".equals(originalMachineCode) &&
                !"SERIALNUMBERunknown".equals(originalMachineCode) &&
                !"SERIALNUMBERnull".equals(originalMachineCode) &&
                !"SERIALNUMBER".equals(originalMachineCode) &&
                !"SERIALNUMBER0123456789ABCDEF".equals(originalMachineCode);
    }

    /**
     * Channels 2000 to 2099 return the total-station instrument serial at once, before any other
     * source is read.
     */
    @Nullable
    public static String getOriginalMachineCode() {
        if (AppChannel.customChannel >= 2000 &&
                AppChannel.customChannel < 2100) {
            return TsConfig.getInstance().getInstrumentSn();
        }

        // All three candidates are computed here, even though only one of them is returned.
        String newMachineCode = getNewMachineCode();
        String serialMachineCode = getSerialCode();
        String udid = BCDeviceUtil.getUniqueDeviceId();

        boolean isSpecial = false;
        // A device counts as special only when all seven build properties exactly match one enum
        // entry; the first match ends the search.
        for (SpecialDeviceEnum device : SpecialDeviceEnum.values()) {
            if (device.getModel().equals(PropertiesGet.getModel())
                    && device.getDevice().equals(PropertiesGet.getDevice())
                    && device.getBoard().equals(PropertiesGet.getBoard())
                    && device.getBrand().equals(PropertiesGet.getBrand())
                    && device.getCpuAbi().equals(PropertiesGet.getCpuAbi())
                    && device.getHardware().equals(PropertiesGet.getHardware())
                    && device.getManufacturer().equals(PropertiesGet.getManufacturer())
            ) {
                isSpecial = true;
                break;
            }
        }

        // After the channel check the order is: unique device ID for special devices, then the
        // CID-derived code, then the serial code, which is never null because it always carries
        // its tag.
        if (isSpecial) {
            return udid;
        }

        if (newMachineCode != null) {
            return newMachineCode;
        }

        return serialMachineCode;
    }

    /**
     * Joins six comma-separated fields: machine code, app version code, serial number, brand,
     * model and channel. For example, code X on version 12 with channel 5 gives
     * "X,12,<serial>,<brand>,<model>,5".
     */
    public static String getDecryptMachineCodeInfo() {
        return getOriginalMachineCode()
                + "," + AppUtils.getAppVersionCode()
                + "," + PropertiesGet.getSerialNumber()
                + "," + PropertiesGet.getBrand()
                + "," + PropertiesGet.getModel()
                + "," + AppChannel.customChannel;
    }

    @Nullable
    public static String getEncryptMachineCodeInfo() {
        return getEncrypt(getDecryptMachineCodeInfo());
    }

    /**
     * machineCode must not be null, because trim runs outside the try. Any failure while loading
     * the key, encrypting or encoding is caught and gives null. The text is turned into bytes with
     * the platform default charset before RSAUtils encrypts it.
     */
    @Nullable
    public static String getEncrypt(String machineCode) {
        String source = machineCode;
        source = source.trim();
        String encrypted = null;
        try {
            PublicKey publicKey = RSAUtils.loadPublicKey(PUCLIC_KEY2);
            byte[] encryptByte = RSAUtils.encryptData(source.getBytes(), publicKey);
            encrypted = Base64Utils.encode(encryptByte);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return encrypted;
    }

    /**
     * Returns the machine code when it passes isMachineCodeValid. Otherwise it falls back to the
     * unique device ID, as happens before the user agreement is accepted.
     */
    @Nullable
    public static String getDeviceBoundID() {
        if (isMachineCodeValid()) {
            return getOriginalMachineCode();
        }
        return BCDeviceUtil.getUniqueDeviceId();
    }
}
