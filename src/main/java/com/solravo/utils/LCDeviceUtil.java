/*
 * Reports this installation to the LeanCloud "Device" class and, when a VIP user is logged in,
 * links the reported record to that user. updateDeviceInfo looks up an existing record by machine
 * code or UDID, then either fills a new LCObject or refreshes fields on the first match. The
 * fields cover the app-use flag and version, hardware properties, the last connected instrument,
 * encrypted contact data and the latest known location. Each step is asynchronous and starts only
 * from the previous step's onNext: lookup, device save, user refresh, then an optional user save
 * that records the binding. OnDeviceUpdateListener is told success or failure when that chain
 * ends, except when the user agreement has not been accepted.
 */
package com.solravo.utils;

import com.blankj.utilcode.util.AppUtils;
import com.blankj.utilcode.util.StringUtils;
import com.blankj.utilcode.util.Utils;

import cn.leancloud.LCObject;
import cn.leancloud.LCQuery;
import cn.leancloud.LCUser;
import cn.leancloud.types.LCGeoPoint;
import cn.liuyanbing.surveyor.model.util.CUtil;

import com.solravo.AppChannel;
import com.solravo.BaseApp;
import com.solravo.device.Device;
import com.solravo.device.enums.ConnectTypeEnum;
import com.solravo.device.enums.DeviceTypeEnum;
import com.solravo.rtk.gnss.Gnss;
import com.solravo.rtk.util.GnssUtil;
import com.solravo.totalstation.TsConfig;

import io.reactivex.Observer;
import io.reactivex.disposables.Disposable;

import java.util.List;

/**
 * Holds only static code and keeps no state of its own; everything reported is read at call time
 * from app-wide singletons such as BaseApp, Device, TsConfig, Gnss and LCUser.
 */
public class LCDeviceUtil {

    /**
     * 更新设备信息
     */
    public static void updateDeviceInfo(String appType, String registerCodeV2, OnDeviceUpdateListener onDeviceUpdateListener) {
        // Nothing is queried or uploaded until the user agreement flag on the application object
        // is set. In that case the listener is never called, so a caller waiting on it gets no
        // result at all.
        if (!((BaseApp) Utils.getApp()).userAgreementAgree) {
            return;
        }
        // 先按机器码（无效时按udid）在LC上查询设备记录
        // 如果没有查到，就新建一条，新建的这条中需要添加用户信息
        LCQuery<LCObject> query = new LCQuery<>("Device");
        // The lookup key decides which record is reused: a valid machine code wins, otherwise the
        // UDID from BCDeviceUtil is used. A new record may still receive both values, as filled
        // below.
        if (RegisterUtil.isMachineCodeValid()) {
            query.whereEqualTo("machineCode", RegisterUtil.getOriginalMachineCode());
        } else {
            query.whereEqualTo("udid", BCDeviceUtil.getUniqueDeviceId());
        }
        // Up to five matches are fetched, but only list.get(0) is ever read or saved below; any
        // further matches are left untouched.
        query.limit(5);
        // findInBackground returns an Observable, so this call does not block. All later work,
        // including the device save and the user binding, runs inside onNext of this observer.
        query.findInBackground().subscribe(new Observer<List<LCObject>>() {
            @Override
            public void onSubscribe(Disposable d) {

            }

            @Override
            public void onNext(final List<LCObject> list) {
                // A missing or empty result, or a null first element, means no record exists for
                // this key, so a fresh Device object is built. Otherwise the first match is
                // updated in the else branch.
                if (list == null || list.isEmpty() || list.get(0) == null) {
                    // The new object stays local until the saveInBackground call below; every
                    // field is put on it first so the record is created in a single save.
                    final LCObject device = new LCObject("Device");
                    // Marks which app uses this device: "surveyor", "controlnetwork" and "pad"
                    // each set their own boolean. Any other appType sets no flag, but the rest of
                    // the record is still filled and saved.
                    switch (appType) {
                        case "surveyor":
                            device.put("useSurveyor", true);
                            break;
                        case "controlnetwork":
                            device.put("useControlNetwork", true);
                            break;
                        case "pad":
                            device.put("usePad", true);
                            break;
                        default:
                    }

                    // Serial, brand and model come from PropertiesGet and are written on every
                    // report, in both branches.
                    device.put("serial", PropertiesGet.getSerialNumber());
                    // The machine code is written only when RegisterUtil deems it valid, so a
                    // record created after the UDID lookup has no machineCode field.
                    if (RegisterUtil.isMachineCodeValid()) {
                        device.put("machineCode", RegisterUtil.getOriginalMachineCode());
                    }
                    // A null or empty registerCodeV2 leaves the field absent rather than storing
                    // an empty value.
                    if (!StringUtils.isEmpty(registerCodeV2)) {
                        device.put("registerCode", registerCodeV2);
                    }
                    device.put("brand", PropertiesGet.getBrand());
                    device.put("model", PropertiesGet.getModel());
                    // Each app keeps its own version field, so reports from different apps on one
                    // device do not overwrite each other's version code. An unknown appType stores
                    // no version.
                    switch (appType) {
                        case "surveyor":
                            device.put("versionCode", AppUtils.getAppVersionCode());
                            break;
                        case "controlnetwork":
                            device.put("controlVersionCode", AppUtils.getAppVersionCode());
                            break;
                        case "pad":
                            device.put("padVersionCode", AppUtils.getAppVersionCode());
                            break;
                        default:
                    }
                    // sdk_int, the UDID and the custom channel are stored on every new record; the
                    // UDID is written whichever key was used for the lookup.
                    device.put("sdk_int", android.os.Build.VERSION.SDK_INT);
                    device.put("udid", BCDeviceUtil.getUniqueDeviceId());
                    device.put("customChannel", AppChannel.customChannel);
                    // Instrument fields are written only when the current connection is not phone
                    // location and either a device MAC address or a total-station IP is non-empty.
                    // Otherwise these fields are left out of the new record.
                    if (Device.getInstance().connectType != ConnectTypeEnum.CONNECT_TYPE_PHONE_LOCATION &&
                            (!StringUtils.isEmpty(Device.getInstance().deviceMacAddress) ||
                                    !StringUtils.isEmpty(TsConfig.getInstance().getIp()))) {
                        // The stored connect type is the enum's getValue() result.
                        // lastInstrumentName and lastInstrumentTypeName come from Device's
                        // deviceBlueName and deviceBrand.
                        device.put("lastInstrumentConnectType", Device.getInstance().connectType.getValue());
                        device.put("lastInstrumentName", Device.getInstance().deviceBlueName);
                        // A total station reports its type from TsConfig.lastTsType. Any other
                        // device type reports the type that GnssUtil.getRealRtkType maps from
                        // Gnss.lastRtkType.
                        if (Device.getInstance().deviceType == DeviceTypeEnum.DEVICE_TYPE_TS) {
                            device.put("lastInstrumentType", TsConfig.getInstance().lastTsType.getValue());
                        } else {
                            device.put("lastInstrumentType", GnssUtil.getRealRtkType(Gnss.getInstance().lastRtkType).getValue());
                        }
                        device.put("lastInstrumentTypeName", Device.getInstance().deviceBrand);
                    }
                    // User fields are attached only for a logged-in user; an anonymous report
                    // carries no contact data and no vipLevel.
                    if (LCUser.getCurrentUser() != null) {
                        if (LCUser.getCurrentUser().getMobilePhoneNumber() != null) {
                            // Phone number and email are stored only in the form returned by
                            // RSAUtils.encryptPhoneNumberEmail; a null result drops the field
                            // instead of storing it unencrypted.
                            String encryptStr = RSAUtils.encryptPhoneNumberEmail(LCUser.getCurrentUser().getMobilePhoneNumber());
                            if (encryptStr != null) {
                                device.put("mobilePhoneNumber", encryptStr);
                            }
                        }
                        if (LCUser.getCurrentUser().getEmail() != null) {
                            String encryptStr = RSAUtils.encryptPhoneNumberEmail(LCUser.getCurrentUser().getEmail());
                            if (encryptStr != null) {
                                device.put("email", encryptStr);
                            }
                        }
                        // vipLevel copies the "level" integer from the cached current user. It is
                        // read before the user refresh that follows the save.
                        device.put("vipLevel", LCUser.getCurrentUser().getInt("level"));
                    }
                    // 设备最后上报的经纬度
                    // 优先RTK，否则手机定位
                    if (((BaseApp) Utils.getApp()).avGeoPoint != null) {
                        // Location precedence is a ready avGeoPoint on the application object
                        // first, then the RTK string, then the phone string. Because these are
                        // else-if branches, a non-empty but unparsable RTK string stops the phone
                        // location from being tried.
                        device.put("location", ((BaseApp) Utils.getApp()).avGeoPoint);
                    } else if (!"".equals(((BaseApp) Utils.getApp()).lastRTKLocation)) {
                        try {
                            // The string is expected as "lat,lng". For example, "31.2,121.5"
                            // splits into two parts and becomes LCGeoPoint(31.2, 121.5). Inputs
                            // such as "31.2" or "31.2,121.5,10" fail the length check and store
                            // nothing.
                            String[] arr = ((BaseApp) Utils.getApp()).lastRTKLocation.split(",");
                            if (arr.length == 2) {
                                double lat = Double.parseDouble(arr[0]);
                                double lng = Double.parseDouble(arr[1]);
                                // A zero latitude or longitude counts as no fix and is skipped.
                                // Parse errors are swallowed by the catch, so a malformed value
                                // such as "31.2,abc" simply leaves location unset.
                                if (lat != 0.0 && lng != 0.0) {
                                    device.put("location", new LCGeoPoint(lat, lng));
                                }
                            }
                        } catch (NumberFormatException ignored) {
                        }
                    } else if (!"".equals(((BaseApp) Utils.getApp()).lastPhoneLocation)) {
                        try {
                            // Uses the same "lat,lng" parsing and zero check as the RTK string. It
                            // is reached only when there is no avGeoPoint and the RTK string is
                            // empty.
                            String[] arr = ((BaseApp) Utils.getApp()).lastPhoneLocation.split(",");
                            if (arr.length == 2) {
                                double lat = Double.parseDouble(arr[0]);
                                double lng = Double.parseDouble(arr[1]);
                                if (lat != 0.0 && lng != 0.0) {
                                    device.put("location", new LCGeoPoint(lat, lng));
                                }
                            }
                        } catch (NumberFormatException ignored) {
                        }
                    }
                    // Saving creates the record on the server. The user binding below uses this
                    // same object, so it runs only after the save succeeds.
                    device.saveInBackground().subscribe(new Observer<LCObject>() {
                        @Override
                        public void onSubscribe(Disposable d) {

                        }

                        @Override
                        public void onNext(LCObject avObject) {
                            // The user is refreshed from the server before boundDevice is checked,
                            // so the check sees the stored binding and not only the locally cached
                            // user.
                            if (LCUser.getCurrentUser() != null) {
                                LCUser.getCurrentUser().refreshInBackground().subscribe(new Observer<LCObject>() {
                                    @Override
                                    public void onSubscribe(Disposable d) {

                                    }

                                    @Override
                                    public void onNext(LCObject lcObject) {
                                        // Binding depends on appType: surveyor binds to
                                        // boundDevice and controlnetwork to controlBoundDevice.
                                        // Every other appType, including "pad", reports success
                                        // without binding.
                                        switch (appType) {
                                            case "surveyor":
                                                // Binding happens only while VipManager reports
                                                // either the Cn or the Intl level term as valid.
                                                // Without one, the device stays saved but unbound
                                                // and the call still succeeds.
                                                if (VipManager.getInstance().isCnLevelExpireValid() ||
                                                        VipManager.getInstance().isIntlLevelExpireValid()) {
                                                    // An existing binding is never replaced. If
                                                    // boundDevice is already set, even to another
                                                    // device, the call ends in success without changes.
                                                    if (LCUser.getCurrentUser().getLCObject("boundDevice") == null) {
                                                        LCUser.getCurrentUser().put("boundDevice", device);
                                                        // The user save is what persists the binding. Its
                                                        // failure is reported as failure even though the
                                                        // device record itself was already saved.
                                                        LCUser.getCurrentUser().saveInBackground().subscribe(new Observer<LCObject>() {
                                                            @Override
                                                            public void onSubscribe(Disposable d) {

                                                            }

                                                            @Override
                                                            public void onNext(LCObject lcObject) {
                                                                // Success here means the device is now bound to this
                                                                // user.
                                                                if (onDeviceUpdateListener != null) {
                                                                    onDeviceUpdateListener.onUpdateSuccess();
                                                                }
                                                            }

                                                            @Override
                                                            public void onError(Throwable e) {
                                                                if (onDeviceUpdateListener != null) {
                                                                    onDeviceUpdateListener.onUpdateFailed();
                                                                }
                                                            }

                                                            @Override
                                                            public void onComplete() {

                                                            }
                                                        });
                                                    } else {
                                                        if (onDeviceUpdateListener != null) {
                                                            onDeviceUpdateListener.onUpdateSuccess();
                                                        }
                                                    }
                                                } else {
                                                    if (onDeviceUpdateListener != null) {
                                                        onDeviceUpdateListener.onUpdateSuccess();
                                                    }
                                                }
                                                break;
                                            case "controlnetwork":
                                                // This branch re-checks the current user after the
                                                // refresh and reports success when none is present.
                                                if (LCUser.getCurrentUser() != null) {
                                                    if ((VipManager.getInstance().isCnLevelExpireValid() ||
                                                            VipManager.getInstance().isIntlLevelExpireValid())) {
                                                        // Same rule as for boundDevice: an already set
                                                        // controlBoundDevice is left as it is.
                                                        if (LCUser.getCurrentUser().getLCObject("controlBoundDevice") == null) {
                                                            LCUser.getCurrentUser().put("controlBoundDevice", device);
                                                            LCUser.getCurrentUser().saveInBackground().subscribe(new Observer<LCObject>() {
                                                                @Override
                                                                public void onSubscribe(Disposable d) {

                                                                }

                                                                @Override
                                                                public void onNext(LCObject lcObject) {
                                                                    if (onDeviceUpdateListener != null) {
                                                                        onDeviceUpdateListener.onUpdateSuccess();
                                                                    }
                                                                }

                                                                @Override
                                                                public void onError(Throwable e) {
                                                                    if (onDeviceUpdateListener != null) {
                                                                        onDeviceUpdateListener.onUpdateFailed();
                                                                    }
                                                                }

                                                                @Override
                                                                public void onComplete() {

                                                                }
                                                            });
                                                        } else {
                                                            if (onDeviceUpdateListener != null) {
                                                                onDeviceUpdateListener.onUpdateSuccess();
                                                            }
                                                        }
                                                    } else {
                                                        if (onDeviceUpdateListener != null) {
                                                            onDeviceUpdateListener.onUpdateSuccess();
                                                        }
                                                    }
                                                } else {
                                                    if (onDeviceUpdateListener != null) {
                                                        onDeviceUpdateListener.onUpdateSuccess();
                                                    }
                                                }
                                                break;
                                            // Pad and unknown app types need no binding, so a
                                            // successful refresh alone is enough for success.
                                            default:
                                                if (onDeviceUpdateListener != null) {
                                                    onDeviceUpdateListener.onUpdateSuccess();
                                                }
                                        }
                                    }

                                    @Override
                                    public void onError(Throwable e) {
                                        // A failed user refresh reports failure even though the
                                        // device record was already saved.
                                        if (onDeviceUpdateListener != null) {
                                            onDeviceUpdateListener.onUpdateFailed();
                                        }
                                    }

                                    @Override
                                    public void onComplete() {

                                    }
                                });
                            } else if (onDeviceUpdateListener != null) {
                                // With no logged-in user there is nothing to bind, so a successful
                                // device save alone reports success.
                                onDeviceUpdateListener.onUpdateSuccess();
                            }
                        }

                        @Override
                        public void onError(Throwable e) {
                            // A failed device save stops the chain; no user refresh or binding is
                            // attempted.
                            if (onDeviceUpdateListener != null) {
                                onDeviceUpdateListener.onUpdateFailed();
                            }
                        }

                        @Override
                        public void onComplete() {

                        }
                    });
                } else {
                    // For an existing record, the same fields are refreshed on the first match,
                    // with the differences noted below, and written back in one save. App-use
                    // flags are only ever set to true, so a record collects flags from every app
                    // that has reported from this device.
                    switch (appType) {
                        case "surveyor":
                            list.get(0).put("useSurveyor", true);
                            break;
                        case "controlnetwork":
                            list.get(0).put("useControlNetwork", true);
                            break;
                        case "pad":
                            list.get(0).put("usePad", true);
                            break;
                        default:
                    }
                    // Serial, brand, model, the app's version field, channel and sdk_int are
                    // overwritten on every report, so the record reflects the latest run.
                    list.get(0).put("serial", PropertiesGet.getSerialNumber());
                    // A stored registerCode is never overwritten. The new code is written only
                    // when the record has none and registerCodeV2 is non-empty.
                    if (StringUtils.isEmpty(list.get(0).getString("registerCode")) && !StringUtils.isEmpty(registerCodeV2)) {
                        list.get(0).put("registerCode", registerCodeV2);
                    }
                    list.get(0).put("brand", PropertiesGet.getBrand());
                    list.get(0).put("model", PropertiesGet.getModel());
                    switch (appType) {
                        case "surveyor":
                            list.get(0).put("versionCode", AppUtils.getAppVersionCode());
                            break;
                        case "controlnetwork":
                            list.get(0).put("controlVersionCode", AppUtils.getAppVersionCode());
                            break;
                        case "pad":
                            list.get(0).put("padVersionCode", AppUtils.getAppVersionCode());
                            break;
                        default:
                    }
                    list.get(0).put("customChannel", AppChannel.customChannel);
                    list.get(0).put("sdk_int", android.os.Build.VERSION.SDK_INT);
                    // The UDID is filled only when missing, so a record found by machine code
                    // keeps the UDID it was first given. machineCode itself is not written in this
                    // branch.
                    if (StringUtils.isEmpty(list.get(0).getString("udid"))) {
                        list.get(0).put("udid", BCDeviceUtil.getUniqueDeviceId());
                    }
                    // Same instrument condition as for a new record. When it fails, the previously
                    // stored lastInstrument fields keep their values.
                    if (Device.getInstance().connectType != ConnectTypeEnum.CONNECT_TYPE_PHONE_LOCATION &&
                            (!StringUtils.isEmpty(Device.getInstance().deviceMacAddress) ||
                                    !StringUtils.isEmpty(TsConfig.getInstance().getIp()))) {
                        list.get(0).put("lastInstrumentConnectType", Device.getInstance().connectType.getValue());
                        list.get(0).put("lastInstrumentName", Device.getInstance().deviceBlueName);
                        if (Device.getInstance().deviceType == DeviceTypeEnum.DEVICE_TYPE_TS) {
                            list.get(0).put("lastInstrumentType", TsConfig.getInstance().lastTsType.getValue());
                        } else {
                            list.get(0).put("lastInstrumentType", GnssUtil.getRealRtkType(Gnss.getInstance().lastRtkType).getValue());
                        }
                        list.get(0).put("lastInstrumentTypeName", Device.getInstance().deviceBrand);
                    }
                    // Contact fields and vipLevel follow the logged-in user; for an anonymous
                    // report, any previously stored values remain.
                    if (LCUser.getCurrentUser() != null) {
                        if (LCUser.getCurrentUser().getMobilePhoneNumber() != null) {
                            String encryptStr = RSAUtils.encryptPhoneNumberEmail(LCUser.getCurrentUser().getMobilePhoneNumber());
                            if (encryptStr != null) {
                                list.get(0).put("mobilePhoneNumber", encryptStr);
                            }
                        }
                        if (LCUser.getCurrentUser().getEmail() != null) {
                            String encryptStr = RSAUtils.encryptPhoneNumberEmail(LCUser.getCurrentUser().getEmail());
                            if (encryptStr != null) {
                                list.get(0).put("email", encryptStr);
                            }
                        }
                        // vipLevel is overwritten with the cached user's "level", read before the
                        // refresh below.
                        list.get(0).put("vipLevel", LCUser.getCurrentUser().getInt("level"));
                    }
                    // 设备最后上报的经纬度
                    // 优先RTK，否则手机定位
                    if (((BaseApp) Utils.getApp()).avGeoPoint != null) {
                        // Same location precedence as for a new record. A report with no usable
                        // location leaves the stored location unchanged.
                        list.get(0).put("location", ((BaseApp) Utils.getApp()).avGeoPoint);
                    } else if (!"".equals(((BaseApp) Utils.getApp()).lastRTKLocation)) {
                        try {
                            String[] arr = ((BaseApp) Utils.getApp()).lastRTKLocation.split(",");
                            if (arr.length == 2) {
                                double lat = Double.parseDouble(arr[0]);
                                double lng = Double.parseDouble(arr[1]);
                                // The zero test here uses CUtil.isEqual instead of the exact
                                // comparison used in the new-record branch.
                                if (!CUtil.isEqual(lat, 0) && !CUtil.isEqual(lng, 0)) {
                                    list.get(0).put("location", new LCGeoPoint(lat, lng));
                                }
                            }
                        } catch (NumberFormatException ignored) {
                        }
                    } else if (!"".equals(((BaseApp) Utils.getApp()).lastPhoneLocation)) {
                        try {
                            String[] arr = ((BaseApp) Utils.getApp()).lastPhoneLocation.split(",");
                            if (arr.length == 2) {
                                double lat = Double.parseDouble(arr[0]);
                                double lng = Double.parseDouble(arr[1]);
                                if (!CUtil.isEqual(lat, 0) && !CUtil.isEqual(lng, 0)) {
                                    list.get(0).put("location", new LCGeoPoint(lat, lng));
                                }
                            }
                        } catch (NumberFormatException ignored) {
                        }
                    }
                    // Saving the existing object updates it on the server. The chain that follows
                    // is the same as for a new record.
                    list.get(0).saveInBackground().subscribe(new Observer<LCObject>() {
                        @Override
                        public void onSubscribe(Disposable d) {

                        }

                        @Override
                        public void onNext(LCObject lcObject) {
                            // The user is refreshed before binding for the same reason as in the
                            // new-record path.
                            if (LCUser.getCurrentUser() != null) {
                                LCUser.getCurrentUser().refreshInBackground().subscribe(new Observer<LCObject>() {
                                    @Override
                                    public void onSubscribe(Disposable d) {

                                    }

                                    @Override
                                    public void onNext(LCObject lcObject) {
                                        switch (appType) {
                                            case "surveyor":
                                                if (VipManager.getInstance().isCnLevelExpireValid() ||
                                                        VipManager.getInstance().isIntlLevelExpireValid()) {
                                                    if (LCUser.getCurrentUser().getLCObject("boundDevice") == null) {
                                                        // The matched record becomes the bound device,
                                                        // provided boundDevice is empty and a VIP term is
                                                        // valid.
                                                        LCUser.getCurrentUser().put("boundDevice", list.get(0));
                                                        LCUser.getCurrentUser().saveInBackground().subscribe(new Observer<LCObject>() {
                                                            @Override
                                                            public void onSubscribe(Disposable d) {

                                                            }

                                                            @Override
                                                            public void onNext(LCObject lcObject) {
                                                                if (onDeviceUpdateListener != null) {
                                                                    onDeviceUpdateListener.onUpdateSuccess();
                                                                }
                                                            }

                                                            @Override
                                                            public void onError(Throwable e) {
                                                                if (onDeviceUpdateListener != null) {
                                                                    onDeviceUpdateListener.onUpdateFailed();
                                                                }
                                                            }

                                                            @Override
                                                            public void onComplete() {

                                                            }
                                                        });
                                                    } else {
                                                        if (onDeviceUpdateListener != null) {
                                                            onDeviceUpdateListener.onUpdateSuccess();
                                                        }
                                                    }
                                                } else {
                                                    if (onDeviceUpdateListener != null) {
                                                        onDeviceUpdateListener.onUpdateSuccess();
                                                    }
                                                }
                                                break;
                                            case "controlnetwork":
                                                if (LCUser.getCurrentUser() != null) {
                                                    if ((VipManager.getInstance().isCnLevelExpireValid() ||
                                                            VipManager.getInstance().isIntlLevelExpireValid())) {
                                                        if (LCUser.getCurrentUser().getLCObject("controlBoundDevice") == null) {
                                                            // The same applies to controlBoundDevice under the
                                                            // controlnetwork app type.
                                                            LCUser.getCurrentUser().put("controlBoundDevice", list.get(0));
                                                            LCUser.getCurrentUser().saveInBackground().subscribe(new Observer<LCObject>() {
                                                                @Override
                                                                public void onSubscribe(Disposable d) {

                                                                }

                                                                @Override
                                                                public void onNext(LCObject lcObject) {
                                                                    if (onDeviceUpdateListener != null) {
                                                                        onDeviceUpdateListener.onUpdateSuccess();
                                                                    }
                                                                }

                                                                @Override
                                                                public void onError(Throwable e) {
                                                                    if (onDeviceUpdateListener != null) {
                                                                        onDeviceUpdateListener.onUpdateFailed();
                                                                    }
                                                                }

                                                                @Override
                                                                public void onComplete() {

                                                                }
                                                            });
                                                        } else {
                                                            if (onDeviceUpdateListener != null) {
                                                                onDeviceUpdateListener.onUpdateSuccess();
                                                            }
                                                        }
                                                    } else {
                                                        if (onDeviceUpdateListener != null) {
                                                            onDeviceUpdateListener.onUpdateSuccess();
                                                        }
                                                    }
                                                } else {
                                                    if (onDeviceUpdateListener != null) {
                                                        onDeviceUpdateListener.onUpdateSuccess();
                                                    }
                                                }
                                                break;
                                            default:
                                                // Pad and other types end with success after the
                                                // refresh.
                                                if (onDeviceUpdateListener != null) {
                                                    onDeviceUpdateListener.onUpdateSuccess();
                                                }
                                        }
                                    }

                                    @Override
                                    public void onError(Throwable e) {
                                        if (onDeviceUpdateListener != null) {
                                            onDeviceUpdateListener.onUpdateFailed();
                                        }
                                    }

                                    @Override
                                    public void onComplete() {

                                    }
                                });
                            } else if (onDeviceUpdateListener != null) {
                                onDeviceUpdateListener.onUpdateSuccess();
                            }
                        }

                        @Override
                        public void onError(Throwable e) {
                            // As in the new-record path, a failed save skips the refresh and the
                            // binding.
                            if (onDeviceUpdateListener != null) {
                                onDeviceUpdateListener.onUpdateFailed();
                            }
                        }

                        @Override
                        public void onComplete() {

                        }
                    });
                }
            }

            @Override
            public void onError(Throwable e) {
                // A failed lookup ends the call with failure, and no record is created in that
                // case.
                if (onDeviceUpdateListener != null) {
                    onDeviceUpdateListener.onUpdateFailed();
                }
            }

            @Override
            public void onComplete() {

            }
        });
    }

    /**
     * Callback for updateDeviceInfo. Success also covers cases where no binding was made (no user,
     * no VIP term, already bound, or an app type without binding). Failure means a query, save or
     * user refresh failed.
     */
    public interface OnDeviceUpdateListener {
        /**
         * Not called at all when the listener passed to updateDeviceInfo is null, since every call
         * site checks for null first.
         */
        void onUpdateSuccess();

        /**
         * Failure can arrive after the device record was already saved, for example when the user
         * refresh or the binding save fails, so it does not mean nothing was written.
         */
        void onUpdateFailed();
    }
}
