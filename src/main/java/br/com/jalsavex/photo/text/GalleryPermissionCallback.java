package br.com.jalsavex.photo.text;

import app.photo.util.PermissionCallbacks;
import app.photo.util.PermissionRequester;

/**
 * Forwards the storage permission result to MainActivity. A grant opens the gallery. On denial
 * this callback is handed to PermissionCallbacks.ignore and nothing opens.
 */
public final class GalleryPermissionCallback implements PermissionRequester.PermissionCallback {
    public final MainActivity activity;

    public GalleryPermissionCallback(MainActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onDenied() {
        PermissionCallbacks.ignore(this);
    }

    @Override
    public final void onGranted() {
        MainActivity.triggerGallery(activity);
    }
}
