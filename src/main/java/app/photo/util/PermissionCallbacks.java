package app.photo.util;

/**
 * Holds a static no-op; neither onGranted nor onDenied is ever invoked.
 */
public final class PermissionCallbacks {

    // Intentionally does nothing with the given callback.
    public static void ignore(PermissionRequester.PermissionCallback callback) {
    }

}
