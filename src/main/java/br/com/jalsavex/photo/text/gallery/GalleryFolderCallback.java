package br.com.jalsavex.photo.text.gallery;

import app.photo.util.PermissionCallbacks;
import app.photo.util.PermissionRequester;

/**
 * Forwards permission results to GlideActivityFolder. A grant loads the images. On denial this
 * callback is handed to PermissionCallbacks.ignore and nothing is loaded here.
 */
public final class GalleryFolderCallback implements PermissionRequester.PermissionCallback {
    public final GlideActivityFolder activity;

    public GalleryFolderCallback(GlideActivityFolder activity) {
        this.activity = activity;
    }

    @Override
    public void onDenied() {
        PermissionCallbacks.ignore(this);
    }

    @Override
    public final void onGranted() {
        GlideActivityFolder.triggerLoadImages(activity);
    }
}
