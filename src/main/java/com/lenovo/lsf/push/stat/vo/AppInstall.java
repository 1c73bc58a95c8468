package com.lenovo.lsf.push.stat.vo;

/**
 * Plain value holder for one app install report. Fields are public, so they can be set directly or
 * through the setters; nothing is validated and any field may be null.
 */
public class AppInstall {

    /**
     * Identifies the push message this report belongs to.
     */
    public String messageFBID;

    public String packageName;

    /**
     * The version before install and the version the install aimed for.
     */
    public String currentVersion;

    public String targetVersion;

    /**
     * Outcome of the install. It is stored as sent, with no fixed set of values enforced here.
     */
    public String result;

    public String errorCode;
    
    

    /**
     * 获取currentVersion
     * @return currentVersion 
     */
    public String getCurrentVersion() {
        return currentVersion;
    }
/**
 * 获取 errorCode
 * @return errorCode 
 */
    public String getErrorCode() {
        return errorCode;
    }
/**
 * 获取messageFBID
 * @return messageFBID 
 */
    public String getMessageFBID() {
        return messageFBID;
    }
/**
 * 获取packagename
 * @return packageName 
 */
    public String getPackageName() {
        return packageName;
    }
/**
 * 获取 result
 * @return result 
 */
    public String getResult() {
        return result;
    }
/**
 * 获取targetVersion
 * @return targetVersion 
 */
    public String getTargetVersion() {
        return targetVersion;
    }
/**
 * 设置 currentVersion 属性
 * @param currentVersion 
 */
    public void setCurrentVersion(String currentVersion) {
        this.currentVersion = currentVersion;
    }
/**
 * 设置 errorCode 属性
 * @param errorCode 
 */
    public void setErrorCode(String errorCode) {
        this.errorCode = errorCode;
    }
/**
 * 设置messageFBID 属性
 * @param messageFBID 
 */
    public void setMessageFBID(String messageFBID) {
        this.messageFBID = messageFBID;
    }
/**
 * 设置packageName 属性
 * @param packageName 
 */
    public void setPackageName(String packageName) {
        this.packageName = packageName;
    }
/**
 * 设置result 属性
 * @param result 
 */
    public void setResult(String result) {
        this.result = result;
    }
/**
 * 设置targetVersion 属性
 * @param targetVersion 
 */
    public void setTargetVersion(String targetVersion) {
        this.targetVersion = targetVersion;
    }

}
