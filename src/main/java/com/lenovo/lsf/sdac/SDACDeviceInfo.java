package com.lenovo.lsf.sdac;

import android.content.Context;
import android.os.Build;
import android.telephony.CellLocation;
import android.telephony.SmsManager;
import android.telephony.TelephonyManager;
import android.telephony.cdma.CdmaCellLocation;
import android.telephony.gsm.GsmCellLocation;
import android.util.Log;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.lang.reflect.Method;

/**
 * Singleton that gathers device, SIM and cell identifiers into an SdacInfo. Each lookup tries the
 * multi-SIM helper first, then TelephonyManager, then vendor methods found by reflection.
 */
public class SDACDeviceInfo {
    /**
     * GEMINI_SIM_1 = 0 and GEMINI_SIM_2 = 1 are the slot indexes passed to every per-SIM lookup.
     */
    public static final int GEMINI_SIM_2 = 1;
    public static final int GEMINI_SIM_1 = 0;
    private static final SDACDeviceInfo instance = new SDACDeviceInfo();

    private SDACDeviceInfo() {
    }

    /**
     * Polls up to 5 times, 1 s apart, so it can block the calling thread for about 5 s. It stops
     * once every CDMA field is known: -1 marks an unknown id and Integer.MAX_VALUE an unknown
     * coordinate. After 5 misses it returns the last, partly unknown, location.
     */
    private CdmaCellLocation getCdmaCellLocation(Context context,
            int simIndex) {
        CdmaCellLocation cdmaCellLocation = null;
        for (int i = 0; i < 5; i++) {
            cdmaCellLocation = (CdmaCellLocation) getCellLocation(context,
                    simIndex);
            if (cdmaCellLocation != null && cdmaCellLocation.getBaseStationId() != -1
                    && cdmaCellLocation.getNetworkId() != -1
                    && cdmaCellLocation.getSystemId() != -1
                    && cdmaCellLocation.getBaseStationLatitude() != Integer.MAX_VALUE
                    && cdmaCellLocation.getBaseStationLongitude() != Integer.MAX_VALUE) {
                break;
            }
            // An interrupt is swallowed, so the polling goes on.
            try {
                Thread.sleep(1000L);
            } catch (InterruptedException e) {
                // ignore
            }
        }
        return cdmaCellLocation;
    }

    /**
     * Lookup order is the multi-SIM helper, then the default TelephonyManager location, then
     * getCellLocationGemini for the slot. The default location is tried only when the SIM state
     * isn't 1 (SIM_STATE_ABSENT). The result can still be null.
     */
    private CellLocation getCellLocation(Context context,
            int simIndex) {
        CellLocation cellLocation = MultiSIMDeviceInfo
                .getInstance(context).getCellLocation(simIndex);
        TelephonyManager telManager = (TelephonyManager) context
                .getSystemService(Context.TELEPHONY_SERVICE);
        if ((cellLocation == null)
                && (telManager.getSimState() != 1)) {
            cellLocation = telManager.getCellLocation();
        }
        if (cellLocation == null) {
            cellLocation = (CellLocation) ReflectUtils.invoke(telManager,
                    "getCellLocationGemini", new Class[] { Integer.TYPE },
                    new Object[] { Integer.valueOf(simIndex) });
        }
        return cellLocation;
    }

    /**
     * Same 5 × 1 s polling as the CDMA lookup; -1 for cid or lac means unknown.
     */
    private GsmCellLocation getGsmCellLocation(Context context,
            int simIndex) {
        GsmCellLocation gsmCellLocation = null;
        for (int i = 0; i < 5; i++) {
            gsmCellLocation = (GsmCellLocation) getCellLocation(context,
                    simIndex);
            if (gsmCellLocation != null && gsmCellLocation.getCid() != -1
                    && gsmCellLocation.getLac() != -1) {
                break;
            }
            try {
                Thread.sleep(1000L);
            } catch (InterruptedException e) {
                // ignore
            }
        }
        return gsmCellLocation;
    }

    public static SDACDeviceInfo getInstance() {
        return instance;
    }

    /**
     * The literal "null" counts as empty. When both sources are empty this returns null, not "".
     */
    private String getNetworkOperator(Context context, int simIndex) {
        String networkOperatorString = MultiSIMDeviceInfo
                .getInstance(context).getNetworkOperator(simIndex);
        if (isEmpty(networkOperatorString)) {
            TelephonyManager telManager = (TelephonyManager) context
                    .getSystemService(Context.TELEPHONY_SERVICE);
            networkOperatorString = telManager.getNetworkOperator();
        }
        return isEmpty(networkOperatorString) ? null : networkOperatorString;
    }

    /**
     * Tries each source in turn and stops at the first non-empty value. The order is the helper,
     * no-arg getSmscOnIcc, getSmscOnIcc for slot 0 then slot 1, the vendor
     * TelephonyManagerEx.getScAddress, then TelephonyManager.getScAddress. Every reflective
     * failure is swallowed. The result is never null.
     */
    private String getSmsCenter(Context context) {
        String smsCenter = MultiSIMDeviceInfo.getInstance(context)
                .getSmsCenter();
        if ((smsCenter == null) || (smsCenter.length() == 0)) {
            // The method is checked first so platforms without it skip this step instead of
            // throwing.
            if (ReflectUtils.hasMethod(SmsManager.class, "getSmscOnIcc")) {
                try {
                    SmsManager smsm = SmsManager.getDefault();
                    Method getSMSC = smsm.getClass().getMethod("getSmscOnIcc");
                    smsCenter = (String) getSMSC.invoke(smsm);
                } catch (Exception e) {
                    // ignore any exception when getting smsc, just return
                    // ""
                }
            }
        }
        if (smsCenter == null || smsCenter.length() == 0) {
            try {
                Class<?> smsManagerClass = Class
                        .forName("android.telephony.SmsManager");
                Method getDefault = smsManagerClass.getMethod("getDefault");
                Object smsManager = getDefault.invoke(smsManagerClass);
                Method getSmsCenterGemini = smsManager.getClass().getMethod(
                        "getSmscOnIcc", int.class);
                smsCenter = (String) getSmsCenterGemini.invoke(smsManager,
                        Integer.valueOf(GEMINI_SIM_1));
                if (smsCenter == null || smsCenter.length() == 0) {
                    smsCenter = (String) getSmsCenterGemini.invoke(smsManager,
                            Integer.valueOf(GEMINI_SIM_2));
                }
            } catch (Exception e) {
                // ignore any exception when getting smsc, just return ""
            }
        }

        if (smsCenter == null || smsCenter.length() == 0) {
            try {
                Class<?> TelephonyManagerExClass = Class
                        .forName("com.mediatek.telephony.TelephonyManagerEx");
                Method getDefault = TelephonyManagerExClass
                        .getMethod("getDefault");
                Object telephonyManagerEx = getDefault
                        .invoke(TelephonyManagerExClass);
                Method getScAddress = telephonyManagerEx.getClass().getMethod(
                        "getScAddress", int.class);
                smsCenter = (String) getScAddress.invoke(telephonyManagerEx,
                        Integer.valueOf(GEMINI_SIM_1));
                if (smsCenter == null || smsCenter.length() == 0) {
                    smsCenter = (String) getScAddress.invoke(telephonyManagerEx,
                            Integer.valueOf(GEMINI_SIM_2));
                }
            } catch (Exception e) {
                // ignore any exception when getting smsc, just return ""
            }
        }

        if (smsCenter == null || smsCenter.length() == 0) {
            try {
                Class<?> TelephonyManagerExClass = Class
                        .forName("android.telephony.TelephonyManager");
                Method getDefault = TelephonyManagerExClass
                        .getMethod("getDefault");
                Object telephonyManagerEx = getDefault
                        .invoke(TelephonyManagerExClass);
                Method getScAddress = telephonyManagerEx.getClass().getMethod(
                        "getScAddress", int.class);
                smsCenter = (String) getScAddress.invoke(telephonyManagerEx,
                        Integer.valueOf(GEMINI_SIM_1));
                if (smsCenter == null || smsCenter.length() == 0) {
                    smsCenter = (String) getScAddress.invoke(telephonyManagerEx,
                            Integer.valueOf(GEMINI_SIM_2));
                }
            } catch (Exception e) {
                // ignore any exception when getting smsc, just return ""
            }
        }
        // Escaped because "+" is a regex quantifier; every plus is removed, e.g. "+15551234"
        // becomes "15551234".
        if (smsCenter != null) {
            smsCenter = smsCenter.replaceAll("\\+", "");
        } else {
            smsCenter = "";
        }
        return smsCenter;
    }

    /**
     * Returns the text after the first comma of the first line that contains key anywhere. For
     * example "build_number,ABC_123" gives "ABC_123". A matching line with no comma is returned
     * whole, since -1 + 1 = 0. A missing file, no match or an IOException all give "".
     */
    private String getVersion(String key) {
        File file = new File("/etc/version.conf");
        String version = "";
        try {
            if (file.exists()) {
                BufferedReader freader = new BufferedReader(new FileReader(
                        "/etc/version.conf")
                        , 1024);
                try {
                    String line;
                    while ((line = freader.readLine()) != null) {
                        if (line.indexOf(key) != -1) {
                            version = line.substring(line.indexOf(',') + 1, line.length());
                            break;
                        }
                    }
                } finally {
                    freader.close();
                }
            }
        } catch (IOException e) {
            Log.e("SDAC",
                    "IO Exception when getting kernel version for "
                            + "Device Info screen", e);
            return "";
        }
        return version;
    }

    /**
     * Treats the literal string "null" as empty too.
     */
    private boolean isEmpty(String s) {
        return (s == null) || (s.length() == 0) || "null".equals(s);
    }

    /**
     * Spaces in the fallback become underscores, e.g. "abc def" becomes "abc_def".
     */
    public String getHardwareVersion() {
        String hardwareVer = "";
        hardwareVer = getVersion("hardware");
        if ("".equals(hardwareVer)) {
            hardwareVer = Build.HARDWARE;
            if (hardwareVer != null)
                hardwareVer = hardwareVer.replaceAll(" ", "_");
        }
        return hardwareVer;
    }

    /**
     * Tries the helper, then getDeviceIdGemini for the slot, then the default getDeviceId. The
     * last step takes no slot, so both slots can report the same value. Can return null.
     */
    public String getIMEI(Context context, int simIndex) {
        String imei = MultiSIMDeviceInfo.getInstance(context).getDeviceId(simIndex);
        TelephonyManager telManager = (TelephonyManager) context
                .getSystemService(Context.TELEPHONY_SERVICE);
        if (imei == null || imei.length() == 0) {
            try {
                imei = (String) ReflectUtils.invoke(telManager,
                        "getDeviceIdGemini", new Class[] { Integer.TYPE },
                        simIndex);
            } catch (Exception e) {
                // ignore any exception when getting IMEI
            }
        }
        if (imei == null || imei.length() == 0) {
            imei = telManager.getDeviceId();
        }
        return imei;
    }

    /**
     * Tries the helper, getSubscriberId(slot), getSubscriberIdGemini(slot), then the no-arg
     * getSubscriberId. Each step runs only if the previous one gave nothing, and all failures are
     * swallowed. Can return null.
     */
    public String getIMSI(Context context, int simIndex) {
        String imsi = MultiSIMDeviceInfo.getInstance(context)
                .getSubscriberId(simIndex);
        TelephonyManager telManager = (TelephonyManager) context
                .getSystemService(Context.TELEPHONY_SERVICE);
        if (imsi == null || imsi.length() == 0) {
            try {
                imsi = (String) ReflectUtils.invoke(telManager,
                        "getSubscriberId", new Class[] { Integer.TYPE },
                        simIndex);
            } catch (Exception e) {
                // ignore any exception when getting IMSI
            }
        }
        if (imsi == null || imsi.length() == 0) {
            try {
                imsi = (String) ReflectUtils.invoke(telManager,
                        "getSubscriberIdGemini", new Class[] { Integer.TYPE },
                        simIndex);
            } catch (Exception e) {
                // ignore any exception when getting IMSI
            }
        }
        if (imsi == null || imsi.length() == 0) {
            try {
                imsi = telManager.getSubscriberId();
            } catch (Exception e) {
                // ignore any exception when getting IMSI
            }
        }
        return imsi;
    }

    public String getModel() {
        String formatted = Build.MODEL;
        if (formatted != null)
            formatted = formatted.replaceAll(" ", "_");
        return formatted;
    }

    /**
     * Receives a slot index (getReadySim's result). Returns "0" only for CDMA; GSM, SIP and
     * unknown types all give "1".
     */
    public String getNetworkModel(Context context, int simCount) {
        int phoneType = MultiSIMDeviceInfo.getInstance(context)
                .getPhoneType(simCount);
        if (phoneType == TelephonyManager.PHONE_TYPE_NONE) {
            TelephonyManager telManager = (TelephonyManager) context
                    .getSystemService(Context.TELEPHONY_SERVICE);
            if (telManager.getSimState() != TelephonyManager.SIM_STATE_ABSENT) {
                phoneType = telManager.getPhoneType();
            }
        }
        return (phoneType == TelephonyManager.PHONE_TYPE_CDMA) ? "0" : "1";
    }

    /**
     * Returns the first slot whose SIM isn't absent, and slot 0 when both are absent.
     */
    public int getReadySim(Context context) {
        int simState1 = MultiSIMDeviceInfo.getInstance(context)
                .getSimState(GEMINI_SIM_1);
        if (simState1 != TelephonyManager.SIM_STATE_ABSENT) {
            return GEMINI_SIM_1;
        } else {
            int simState2 = MultiSIMDeviceInfo.getInstance(context)
                    .getSimState(GEMINI_SIM_2);
            if (simState2 != TelephonyManager.SIM_STATE_ABSENT) {
                return GEMINI_SIM_2;
            } else {
                return GEMINI_SIM_1;
            }
        }
    }

    /**
     * May block for about 5 s in the cell-location polling. The primary IMSI falls back to slot 1
     * when slot 0 has none, while imsi2 always holds slot 1's value.
     */
    public SdacInfo getSdacInfo(Context context) {
        SdacInfo sdacInfo = new SdacInfo();
        int simCount;

        String imsi_1 = getIMSI(context, GEMINI_SIM_1);
        String imsi_2 = getIMSI(context, GEMINI_SIM_2);
        if (imsi_1 != null && !"".equals(imsi_1)) {
            sdacInfo.setImsi(imsi_1);
        } else {
            sdacInfo.setImsi(imsi_2);
        }
        sdacInfo.setImsi2(imsi_2);

        sdacInfo.setImei(getIMEI(context, GEMINI_SIM_1));
        sdacInfo.setImei2(getIMEI(context, GEMINI_SIM_2));
        
        sdacInfo.setS(getSmsCenter(context));
        sdacInfo.setV(getSoftwareVersion());
        sdacInfo.setP(getModel());
        sdacInfo.setMethod("02");
        sdacInfo.setTimes("11");
        simCount = getReadySim(context);

        sdacInfo.setNetworkMode(getNetworkModel(context, simCount));

        try {
            // "0" selects the CDMA fields. Any other mode stores the network operator as the
            // system id plus the GSM cid and lac.
            if ("0".equals(sdacInfo.getNetworkMode())) {
                CdmaCellLocation cdmaCellLocation = getCdmaCellLocation(
                        context, simCount);
                if (cdmaCellLocation != null) {
                    sdacInfo.setCellID(cdmaCellLocation.getBaseStationId()
                            + "");
                    sdacInfo.setLocationID(cdmaCellLocation.getNetworkId() + "");
                    sdacInfo.setSystemID(cdmaCellLocation.getSystemId() + "");
                    sdacInfo.setLatitude(cdmaCellLocation
                            .getBaseStationLatitude() + "");
                    sdacInfo.setLongitude(cdmaCellLocation
                            .getBaseStationLongitude() + "");
                }
            } else {
                sdacInfo.setSystemID(getNetworkOperator(context, simCount));
                GsmCellLocation gsmCellLocation = getGsmCellLocation(context,
                        simCount);
                if (gsmCellLocation != null) {
                    sdacInfo.setCellID(gsmCellLocation.getCid() + "");
                    sdacInfo.setLocationID(gsmCellLocation.getLac() + "");
                }
            }
        } catch (Exception e) {
            // ignore any exception when getting cell location
        }
        return sdacInfo;
    }

    // Build number from /etc/version.conf, falling back to Build.DISPLAY
    public String getSoftwareVersion() {
        String softwareVer = "";
        softwareVer = getVersion("build_number");
        // Both key spellings are tried because getVersion matches on substrings, and
        // "build_number" is not a substring of "buildnumber".
        if ("".equals(softwareVer)) {
            softwareVer = getVersion("buildnumber");
        }

        if ("".equals(softwareVer)) {
            softwareVer = Build.DISPLAY;
            if (softwareVer != null)
                softwareVer = softwareVer.replaceAll(" ", "_");
        }
        return softwareVer;
    }
}
