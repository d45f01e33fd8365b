package br.com.jalsavex.photo.text;

import app.photo.util.PermissionCallbacks;
import app.photo.util.PermissionRequester;

/**
 * Forwards storage permission results to EditionActivity. A grant goes on to saving and sharing.
 * On denial this callback is handed to PermissionCallbacks.ignore and nothing is saved.
 */
public final class SavePermissionCallback implements PermissionRequester.PermissionCallback {
    public final EditionActivity activity;

    public SavePermissionCallback(EditionActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onDenied() {
        PermissionCallbacks.ignore(this);
    }

    @Override
    public final void onGranted() {
        activity.evtSaveAndShare();
    }
}
