package br.com.jalsavex.photo.text;

import app.photo.util.PermissionCallbacks;
import app.photo.util.PermissionRequester;

/**
 * Forwards the camera permission result to MainActivity. A grant opens the camera. On denial this
 * callback is handed to PermissionCallbacks.ignore and nothing opens.
 */
public final class CameraPermissionCallback implements PermissionRequester.PermissionCallback {
    public final MainActivity activity;

    public CameraPermissionCallback(MainActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onDenied() {
        PermissionCallbacks.ignore(this);
    }

    @Override
    public final void onGranted() {
        MainActivity.triggerCamera(activity);
    }
}
