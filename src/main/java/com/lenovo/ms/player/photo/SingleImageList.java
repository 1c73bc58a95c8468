package com.lenovo.ms.player.photo;

import android.content.ContentResolver;
import android.content.Context;
import android.net.Uri;
import android.os.Parcelable;

import java.util.ArrayList;

/**
 * A list of the one image of a Uri.
 */
public class SingleImageList extends UriImageList {

    public SingleImageList(Context context, ContentResolver cr, Uri uri) {
        super(context, cr, single(uri));
    }

    private static ArrayList<Parcelable> single(Uri uri) {
        ArrayList<Parcelable> list = new ArrayList<Parcelable>(1);
        if (uri != null) {
            list.add(uri);
        }
        return list;
    }
}
