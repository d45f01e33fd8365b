package app.photo.util;

/**
 * Holds a static no-op; neither onGranted2 nor onDenied2 is ever invoked.
 */
public final class PermissionCallbacks {

    // Intentionally does nothing with the given callback.
    public static void ignore(PermissionRequester.PermissionCallback callback) {
    }

}
