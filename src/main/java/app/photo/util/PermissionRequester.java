/*
 * Picks the storage or media permissions for the running Android version and asks for them through
 * a MultiplePermissionsRequester built in the constructor. Grant and deny results are forwarded to
 * the callback passed to the latest requestPermissions call, while the rationale and settings
 * prompts use fixed string resources.
 */
package app.photo.util;

import android.Manifest;
import android.os.Build;

import androidx.appcompat.app.AppCompatActivity;

import br.com.jalsavex.photo.text.R;

import com.telriro.permissions.MultiplePermissionsRequester;

import java.util.List;
import java.util.Map;

public class PermissionRequester {

    MultiplePermissionsRequester requester;
    private PermissionCallback callback;

    public static String[] getRequiredPermissions() {
        // API 33 and up ask for READ_MEDIA_IMAGES alone, 30 to 32 ask for read access only, and
        // anything older asks for both write and read storage.
        if (Build.VERSION.SDK_INT >= 33) {
            return new String[] { Manifest.permission.READ_MEDIA_IMAGES };
        } else if (Build.VERSION.SDK_INT >= 30) {
            return new String[] { Manifest.permission.READ_EXTERNAL_STORAGE };
        } else {
            return new String[] {
                    Manifest.permission.WRITE_EXTERNAL_STORAGE,
                    Manifest.permission.READ_EXTERNAL_STORAGE
            };
        }
    }

    public PermissionRequester(AppCompatActivity activity, String[] permissions) {
        requester = new MultiplePermissionsRequester(activity, permissions)
                .onGranted(this::handleGranted)
                .onDenied(this::handleDenied)
                .onRationale(PermissionRequester::showRationaleDialog)
                .onPermanentlyDenied(PermissionRequester::showSettingsDialog);
    }

    /**
     * Results reach whichever callback requestPermissions stored last; that call must come before
     * any result arrives.
     */
    private void handleGranted(MultiplePermissionsRequester requester) {
        callback.onGranted();
    }

    private void handleDenied(MultiplePermissionsRequester requester, Map<String, Boolean> grantResults) {
        callback.onDenied();
    }

    private static void showRationaleDialog(MultiplePermissionsRequester requester, List<String> permissions) {
        requester.showRationale(
                R.string.permissions_required,
                R.string.rationale_permission,
                R.string.ok
        );
    }

    private static void showSettingsDialog(MultiplePermissionsRequester requester, Map<String,Boolean> permissions, Boolean doNotAskAgain) {
        // The settings dialog is shown only when doNotAskAgain is true; otherwise the handler does
        // nothing.
        if (doNotAskAgain) {
            requester.showOpenSettingsDialog(
                    R.string.permissions_required,
                    R.string.permission_settings_message,
                    R.string.go_to_settings,
                    R.string.later
            );
        }
    }

    public boolean hasPermissions() {
        return requester.hasPermissions();
    }

    public void requestPermissions(PermissionCallback callback) {
        // Each call replaces the stored callback before starting the request, so overlapping
        // requests report only to the newest callback.
        this.callback = callback;
        requester.request();
    }

    public interface PermissionCallback {
        void onGranted();
        void onDenied();
    }

}
