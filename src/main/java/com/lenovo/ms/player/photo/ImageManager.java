package com.lenovo.ms.player.photo;

import android.content.ContentResolver;
import android.database.Cursor;
import android.net.Uri;
import android.os.Environment;
import android.os.Parcel;
import android.os.Parcelable;
import android.provider.MediaStore;

import java.util.ArrayList;

/**
 * Makes the image lists of the media store.
 */
public class ImageManager {
    /**
     * Bucket id of the list of all images (no bucket filter).
     */
    public static final String ALL_BUCKET_ID = "all";
    /**
     * The media store's bucket id of the camera folder: the hash of its lower-cased path.
     */
    public static final String CAMERA_BUCKET_ID_EXTERNAL = String.valueOf(
            (Environment.getExternalStorageDirectory().toString() + "/DCIM/Camera").toLowerCase().hashCode());

    public static enum DataLocation { NONE, INTERNAL, EXTERNAL, ALL }

    /**
     * What a list holds: where, which kind (1 = images), the sort (1 = ascending) and the bucket.
     */
    public static class ImageListParam implements Parcelable {
        public static final Parcelable.Creator CREATOR = new ImageListParamCreator();
        DataLocation location;
        int kind;
        int sort;
        String bucketId;
        boolean isEmpty;

        ImageListParam() {
        }

        ImageListParam(Parcel in) {
            location = DataLocation.values()[in.readInt()];
            kind = in.readInt();
            sort = in.readInt();
            bucketId = in.readString();
            isEmpty = in.readInt() != 0;
        }

        @Override
        public void writeToParcel(Parcel out, int flags) {
            out.writeInt(location.ordinal());
            out.writeInt(kind);
            out.writeInt(sort);
            out.writeString(bucketId);
            out.writeInt(isEmpty ? 1 : 0);
        }

        @Override
        public int describeContents() {
            return 0;
        }
    }

    public static ImageListParam getImageListParam(DataLocation location, int kind, int sort, String bucketId) {
        ImageListParam param = new ImageListParam();
        param.location = location;
        param.kind = kind;
        param.sort = sort;
        param.bucketId = bucketId;
        return param;
    }

    public static ImageListParam getEmptyImageListParam() {
        ImageListParam param = new ImageListParam();
        param.location = DataLocation.NONE;
        param.isEmpty = true;
        return param;
    }

    public static ImageList makeImageList(ContentResolver cr, ImageListParam param) {
        if (param.isEmpty || param.location == DataLocation.NONE || cr == null) {
            return emptyImageList();
        }
        Uri uri = param.location == DataLocation.INTERNAL
                ? MediaStore.Images.Media.INTERNAL_CONTENT_URI : MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
        String bucketId = ALL_BUCKET_ID.equals(param.bucketId) ? null : param.bucketId;
        return new MediaStoreImageList(cr, uri, param.sort, bucketId);
    }

    public static ImageList makeImageList(ContentResolver cr, DataLocation location, int kind, int sort, String bucketId) {
        return makeImageList(cr, getImageListParam(location, kind, sort, bucketId));
    }

    /**
     * A media store Uri gives the list of all images; any other Uri a list of that one image.
     */
    public static ImageList makeImageListForUri(ContentResolver cr, Uri uri, int sort) {
        if (uri.toString().startsWith(MediaStore.Images.Media.EXTERNAL_CONTENT_URI.toString())) {
            return makeImageList(cr, DataLocation.EXTERNAL, 1, sort, null);
        }
        return new SingleImageList(null, cr, uri);
    }

    public static ImageList emptyImageList() {
        return new UriImageList(null, null, new ArrayList<Parcelable>());
    }

    public static boolean hasStorage() {
        return Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());
    }

    public static boolean isMediaScannerScanning(ContentResolver cr) {
        boolean scanning = false;
        Cursor cursor = null;
        try {
            cursor = cr.query(MediaStore.getMediaScannerUri(), new String[]{MediaStore.MEDIA_SCANNER_VOLUME}, null, null, null);
            if (cursor != null && cursor.moveToFirst()) {
                scanning = "external".equals(cursor.getString(0));
            }
        } catch (Exception e) {
            scanning = false;
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return scanning;
    }

    public static boolean isImage(ImageItem image) {
        return image != null;
    }
}
