package br.com.jalsavex.photo.text;

import app.photo.util.PermissionCallbacks;
import app.photo.util.PermissionRequester;

/**
 * Forwards permission results to InstallFontActivity. A grant runs the font install. On denial
 * this callback is handed to PermissionCallbacks.ignore and nothing is installed here.
 */
public final class InstallFontPermissionCallback implements PermissionRequester.PermissionCallback {
    public final InstallFontActivity activity;

    public InstallFontPermissionCallback(InstallFontActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onDenied() {
        PermissionCallbacks.ignore(this);
    }

    @Override
    public final void onGranted() {
        InstallFontActivity.runInstallFont(activity);
    }
}
