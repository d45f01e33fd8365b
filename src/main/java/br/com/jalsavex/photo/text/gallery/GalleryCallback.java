package br.com.jalsavex.photo.text.gallery;

import app.photo.util.PermissionCallbacks;
import app.photo.util.PermissionRequester;

/**
 * Forwards permission results to GlideActivityGallery. A grant loads the folder list. On denial
 * this callback is handed to PermissionCallbacks.ignore and nothing is loaded here.
 */
public final class GalleryCallback implements PermissionRequester.PermissionCallback {
    public final GlideActivityGallery activity;

    public GalleryCallback(GlideActivityGallery activity) {
        this.activity = activity;
    }

    @Override
    public void onDenied() {
        PermissionCallbacks.ignore(this);
    }

    @Override
    public final void onGranted() {
        GlideActivityGallery.triggerLoadGallery(activity);
    }
}
