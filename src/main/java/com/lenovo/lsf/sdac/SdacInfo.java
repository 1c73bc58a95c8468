/*
 * Holds the device and network values for one registration request and turns them into text.
 * toString builds the plain query sent by the check and registration GETs: semicolon-separated
 * fields with one-letter tags, followed by &I=, &C= and &F= parameters. toSecretString adds the
 * second IMEI and IMSI when present, RSA-encrypts the result with a fixed public key and prefixes
 * the encryption version. Callers set the method code before converting, since it is written into
 * the first field.
 */
package com.lenovo.lsf.sdac;

import java.util.Date;

public class SdacInfo {

    /**
     * Method codes written into the first field right after the community code; the check request
     * uses "04" and the registration uses "02".
     */
    public static final String METHOD_CHECK = "04";
    public static final String METHOD_REG = "02";

    public static final String NETWORK_MODE_CDMA = "0";
    public static final String NETWORK_MODE_OTHER = "1";
    public static final String VERSION_ANDROID = "200";

    // RSA Method.
    public static final String ENC_VERSION = "01";
    /**
     * Key that toSecretString passes to RSAUtil.encodeSecret.
     */
    private static final String ENC_PUB_KEY = "MFwwDQYJKoZIhvcNAQEBBQADSwAwSAJBAJLzBpCJiZF79j3xfX9W5OwU7CRUlhs_IjvBcDPHSxeJAQogKnPHfG4Pa7iNX8trRKitZKHHDwNW0b_pWyFqSvMCAwEAAQ";
    // Fixed community code.
    public static final String C = "666";
    public static final String F = "PLUS";

    private Long id;
    private String imsi = null;
    private String wifiMac;
    private String ip;
    private String vendorId;
    private String hardware;
    private String times;
    /**
     * IMSI2
     */
    private String imsi2 = null;
    /**
     * IMEI
     */
    private String imei = null;
    /**
     * imei2
     */
    private String imei2 = null;
    /**
     * method
     */
    private String method;
    private String systemID;
    /**
     * android:200
     */
    private String version = VERSION_ANDROID;
    /**
     * 固定的社区代码 666
     */
    private String appCode = C;

    private String locationID;
    private String cellID;
    private String latitude;
    private String longitude;
    private String protocol;
    private String networkMode;
    private String language;
    private String signalStrength;
    private String product = F;

    /**
     * Neither this flag nor regTime is written by toString or toSecretString.
     */
    private boolean isRetry = false;

    private Date regTime = null;

    /**
     * Returns the characters from startindex up to endindex, or the whole string when it is
     * shorter than endindex. For example, ("1234567890", 0, 7) gives "1234567", while "12345"
     * comes back unchanged. A null s would throw, so callers test for null first.
     */
    private static String subString(String s, int startindex, int endindex) {
        if (s.length() < endindex)
            return s;
        return s.substring(startindex, endindex);
    }

    public String getC() {
        return appCode;
    }

    public String getCellID() {
        return cellID;
    }

    public String getF() {
        return product;
    }

    public String getH() {
        return hardware;
    }

    public Long getId() {
        return id;
    }

    public String getImei() {
        return imei;
    }

    public String getImei2() {
        return imei2;
    }

    public String getImsi() {
        return imsi;
    }

    public String getImsi2() {
        return imsi2;
    }

    public String getIp() {
        return ip;
    }

    public String getL() {
        return language;
    }

    public String getLatitude() {
        return latitude;
    }

    public String getLocationID() {
        return locationID;
    }

    public String getLongitude() {
        return longitude;
    }

    public String getMethod() {
        return method;
    }

    public String getNetworkMode() {
        return networkMode;
    }

    public String getP() {
        return protocol;
    }

    public Date getRegTime() {
        return regTime;
    }

    public String getS() {
        return signalStrength;
    }

    public String getSystemID() {
        return systemID;
    }

    public String getTimes() {
        return times;
    }

    public String getV() {
        return vendorId;
    }

    public String getVersion() {
        return version;
    }

    public String getW() {
        return wifiMac;
    }

    public boolean isRetry() {
        return isRetry;
    }

    public void setC(String appCode) {
        this.appCode = appCode;
    }

    public void setCellID(String cellID) {
        this.cellID = cellID;
    }

    public void setF(String product) {
        this.product = product;
    }

    public void setH(String hardware) {
        this.hardware = hardware;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public void setImei(String imei) {
        this.imei = imei;
    }

    public void setImei2(String imei2) {
        this.imei2 = imei2;
    }

    public void setImsi(String imsi) {
        this.imsi = imsi;
    }

    public void setImsi2(String imsi2) {
        this.imsi2 = imsi2;
    }

    public void setIp(String ip) {
        this.ip = ip;
    }

    public void setL(String language) {
        this.language = language;
    }

    public void setLatitude(String latitude) {
        this.latitude = latitude;
    }

    public void setLocationID(String locationID) {
        this.locationID = locationID;
    }

    public void setLongitude(String longitude) {
        this.longitude = longitude;
    }

    public void setMethod(String method) {
        this.method = method;
    }

    public void setNetworkMode(String networkMode) {
        this.networkMode = networkMode;
    }

    public void setP(String protocol) {
        this.protocol = protocol;
    }

    public void setRegTime(Date regTime) {
        this.regTime = regTime;
    }

    public void setRetry(boolean isRetry) {
        this.isRetry = isRetry;
    }

    public void setS(String signalStrength) {
        this.signalStrength = signalStrength;
    }

    public void setSystemID(String systemID) {
        this.systemID = systemID;
    }

    public void setTimes(String times) {
        this.times = times;
    }

    public void setV(String vendorId) {
        this.vendorId = vendorId;
    }

    public void setVersion(String version) {
        this.version = version;
    }

    public void setW(String wifiMac) {
        this.wifiMac = wifiMac;
    }

    /**
     * Builds on toString, so the method must be set first. For example, with imei2 "X" and no
     * imsi2, the plain text gains only "&IMEI2=X" before encryption. Exceptions from
     * RSAUtil.encodeSecret pass to the caller.
     */
    public String toSecretString() throws Exception {
        StringBuffer buffer = new StringBuffer(toString());
        if (imei2 != null && imei2.length() > 0) {
            buffer.append("&IMEI2=").append(imei2);
        }
        if (imsi2 != null && imsi2.length() > 0) {
            buffer.append("&IMSI2=").append(imsi2);
        }
        return ENC_VERSION + RSAUtil.encodeSecret(ENC_PUB_KEY, buffer.toString());
    }

    @Override
    public String toString() {
        StringBuffer buffer = new StringBuffer();
        // The first field has no null guards. For example, appCode "666", method "02", times "1"
        // and version "200" give "N=666021200;", and a null among them appears as the text "null".
        buffer.append('N').append('=').append(appCode).append(method).append(times).append(version).append(';');
        // Each later field is a one-letter tag, then its value or nothing when null, then ';'.
        buffer.append('M').append(networkMode == null ? "" : networkMode).append(';');
        buffer.append('N').append(imsi == null ? "" : imsi).append(';');
        buffer.append('I').append(imei == null ? "" : imei).append(';');
        buffer.append('S').append(signalStrength == null ? "" : signalStrength).append(';');
        buffer.append('P').append(protocol == null ? "" : protocol).append(';');
        buffer.append('V').append(vendorId == null ? "" : vendorId).append(';');
        // Fields are cut to fixed widths: system and location IDs to 7 characters, latitude and
        // longitude to 9, and cell ID to 11.
        buffer.append("D").append(systemID == null ? "" : subString(systemID, 0, 7)).append(';');
        buffer.append("L").append(locationID == null ? "" : subString(locationID, 0, 7)).append(';');
        buffer.append("A").append(latitude == null ? "" : subString(latitude, 0, 9)).append(';');
        buffer.append("O").append(longitude == null ? "" : subString(longitude, 0, 9)).append(';');
        // No ';' follows the cell field, because the & parameters come directly after it.
        buffer.append("C").append(cellID == null ? "" : subString(cellID, 0, 11));
        if (imsi != null) {
            buffer.append("&I=").append(imsi);
        }
        // appCode is always appended, even when null. F is left out only when product has been set
        // to null, since it defaults to "PLUS".
        buffer.append("&C=").append(appCode);
        if (product != null) {
            buffer.append("&F=").append(product);
        }
        return buffer.toString();
    }

}
