package com.lenovo.ms.deviceserver.security;

import android.content.Context;

import com.lenovo.ms.deviceserver.security.permission.PermissionServiceImpl;

import java.util.List;

public class SecurityFactory {

    public static SecurityApi createSecurityApi(Context context) {

        return new PermissionServiceImpl(context);

    }

    public interface SecurityApi {

        public abstract String encrypt(String secret);

        public abstract String encryptWithKey(String configName, String key);

        public abstract String encryptWithParams(String certificateName, String algorithm, String key, String data);

        public abstract String encryptRecord(String certificateName, String algorithm, String keyAlias, String iv, String authTag, String inputData, String outputFile);

        public abstract String encryptWithFlag(String certificateName, boolean skipCache, String configName, String key, String defaultValue);

        public abstract String encryptWithOptions(String certificateName, boolean skipCache, boolean returnRaw, String configName, String key, String defaultValue, String callerInfo);

        public abstract void reset();

        public abstract boolean verify(String certificateName, String algorithm, String key, String data, String signature);

        public abstract boolean verifyWithKey(String certificateName, String algorithm, String keyAlias, String inputData, String outputFile, String callerInfo);

        public abstract String sign(String certificateName, String algorithm, String inputData, String outputFile);

        public abstract String signWithKey(String certificateName, String algorithm, String keyAlias, String inputData, String outputFile, String callerInfo);

        public abstract String signWithOptions(String certificateName, boolean skipCache, boolean returnRaw, String configName, String key, String defaultValue, String callerInfo);

        public abstract List<String> listKeys();

        public abstract void storeKey(String certificateName, String format);

        public abstract List<String> listAliases();

        public abstract List<String> queryItems(String certificateName, String key);

        public abstract void removeEntry(String certificateName, String key, String uid, String granterInfo);

        public abstract List<String> listEntries(String certificateName, String granterInfo);

        public abstract void updateEntry(String certificateName, String key, String uid, String granterInfo);
    }

}
