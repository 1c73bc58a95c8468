package com.android.gallery3d.data;

import android.util.Log;

import org.json.JSONException;

/**
 * Takes the answer of a folder's browse request: the entries go into the set and the END action
 * is broadcast, or FAILED when there is no usable answer.
 */
public class BrowseCallback {
    private final RemoteFileSet owner;

    BrowseCallback(RemoteFileSet owner) {
        this.owner = owner;
    }

    public void onSuccess(String response) {
        try {
            owner.parseResponse(response);
            owner.broadcast("com.lenovo.leos.dc.portal.intent.action.GET_MEDIA_FILE_END");
        } catch (JSONException e) {
            Log.e("BrowseCallback", "bad browse answer", e);
            onFailure();
        }
    }

    public void onFailure() {
        owner.broadcast("com.lenovo.leos.dc.portal.intent.action.GET_MEDIA_FILE_FAILED");
    }
}
