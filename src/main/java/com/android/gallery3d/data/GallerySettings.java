package com.android.gallery3d.data;

import android.net.Uri;
import android.provider.MediaStore;

import com.android.gallery3d.service.mediastore.MediaStoreUris;

/**
 * The device the gallery shows (set by DataManager.setCurrentDevice): "0" is this device, any
 * other id a remote one reached through serverUrl with token (an account token, "lpsust", when
 * the device is reached through the cloud).
 */
public class GallerySettings {
    private static String deviceId = "0";
    private static String alias;
    private static String deviceType = "phone";
    private static boolean trusted;
    private static boolean syncFromCloud;
    private static boolean online = true;
    private static String token;
    private static String serverUrl;
    private static String downloadServerUrl;
    private static String lenovoId;

    static synchronized void set(String deviceId, String alias, String deviceType, boolean trusted,
            boolean syncFromCloud, boolean online, String token, String serverUrl,
            String downloadServerUrl, String lenovoId) {
        GallerySettings.deviceId = deviceId;
        GallerySettings.alias = alias;
        GallerySettings.deviceType = deviceType;
        GallerySettings.trusted = trusted;
        GallerySettings.syncFromCloud = syncFromCloud;
        GallerySettings.online = online;
        GallerySettings.token = token;
        GallerySettings.serverUrl = serverUrl;
        GallerySettings.downloadServerUrl = downloadServerUrl;
        GallerySettings.lenovoId = lenovoId;
    }

    public static synchronized String getDeviceId() {
        return deviceId;
    }

    public static synchronized String getAlias() {
        return alias;
    }

    public static synchronized String getDeviceType() {
        return deviceType;
    }

    public static synchronized boolean isTrusted() {
        return trusted;
    }

    public static synchronized boolean isSyncFromCloud() {
        return syncFromCloud;
    }

    public static synchronized boolean isOnline() {
        return online;
    }

    /** True when the token is an account token ("lpsust"): the device is reached through the cloud. */
    public static synchronized boolean isLpsust() {
        return syncFromCloud;
    }

    public static synchronized String getToken() {
        return token;
    }

    /** The base url of the device's web server, ending with "/". */
    public static synchronized String getServerUrl() {
        return serverUrl;
    }

    public static synchronized String getDownloadServerUrl() {
        return downloadServerUrl;
    }

    public static synchronized String getLenovoId() {
        return lenovoId;
    }

    public static synchronized boolean isRemote() {
        return !"0".equals(deviceId);
    }

    public static Uri getAudioMediaUri() {
        return MediaStore.Audio.Media.EXTERNAL_CONTENT_URI;
    }

    public static Uri getArtistsUri() {
        return MediaStore.Audio.Artists.EXTERNAL_CONTENT_URI;
    }

    /** The images of the device shown: a remote one's in the remote media store. */
    public static synchronized Uri getImageUri() {
        return isRemote() ? MediaStoreUris.buildUri(deviceId, "images", "media")
                : MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
    }

    public static synchronized Uri getThumbnailUri() {
        return isRemote() ? MediaStoreUris.buildUri(deviceId, "images", "thumbnails")
                : MediaStore.Images.Thumbnails.EXTERNAL_CONTENT_URI;
    }
}
