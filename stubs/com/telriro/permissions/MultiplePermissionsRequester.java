// Stand-in for the permission helper of the premium helper library (com.telriro.permissions),
// which is not served: it checks and requests runtime permissions through the activity result API
// and shows the rationale and open-settings dialogs. Only the members app code calls.
package com.telriro.permissions;

import android.app.AlertDialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.provider.Settings;

import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class MultiplePermissionsRequester {

    public interface GrantedListener {
        void onGranted(MultiplePermissionsRequester requester);
    }

    public interface DeniedListener {
        void onDenied(MultiplePermissionsRequester requester, Map<String, Boolean> result);
    }

    public interface RationaleListener {
        void onRationale(MultiplePermissionsRequester requester, List<String> permissions);
    }

    public interface PermanentlyDeniedListener {
        void onPermanentlyDenied(MultiplePermissionsRequester requester, Map<String, Boolean> result, Boolean doNotAskAgain);
    }

    private final AppCompatActivity activity;
    private final String[] permissions;
    private final ActivityResultLauncher<String[]> launcher;

    private GrantedListener granted;
    private DeniedListener denied;
    private RationaleListener rationale;
    private PermanentlyDeniedListener permanentlyDenied;

    /**
     * Registers the request with the activity, so it must be built before the activity is started
     * (in its constructor or onCreate).
     */
    public MultiplePermissionsRequester(AppCompatActivity activity, String[] permissions) {
        this.activity = activity;
        this.permissions = permissions;
        launcher = activity.registerForActivityResult(new ActivityResultContracts.RequestMultiplePermissions(),
                this::onResult);
    }

    public MultiplePermissionsRequester onGranted(GrantedListener listener) {
        granted = listener;
        return this;
    }

    public MultiplePermissionsRequester onDenied(DeniedListener listener) {
        denied = listener;
        return this;
    }

    public MultiplePermissionsRequester onRationale(RationaleListener listener) {
        rationale = listener;
        return this;
    }

    public MultiplePermissionsRequester onPermanentlyDenied(PermanentlyDeniedListener listener) {
        permanentlyDenied = listener;
        return this;
    }

    public boolean hasPermissions() {
        for (String permission : permissions) {
            if (ContextCompat.checkSelfPermission(activity, permission) != PackageManager.PERMISSION_GRANTED) {
                return false;
            }
        }
        return true;
    }

    /**
     * Reports granted at once when everything is held. Otherwise, when the system advises a
     * rationale for a missing permission, the rationale listener gets those permissions (its dialog
     * asks again); else the system dialog is shown.
     */
    public void request() {
        if (hasPermissions()) {
            if (granted != null) granted.onGranted(this);
            return;
        }
        List<String> needRationale = new ArrayList<>();
        for (String permission : permissions) {
            if (ContextCompat.checkSelfPermission(activity, permission) != PackageManager.PERMISSION_GRANTED
                    && ActivityCompat.shouldShowRequestPermissionRationale(activity, permission)) {
                needRationale.add(permission);
            }
        }
        if (!needRationale.isEmpty() && rationale != null) {
            rationale.onRationale(this, needRationale);
        } else {
            launcher.launch(permissions);
        }
    }

    /**
     * A refusal is always reported as denied; when the system will no longer ask for one of the
     * refused permissions (no rationale after a refusal), it is also reported as permanently denied.
     */
    private void onResult(Map<String, Boolean> result) {
        if (hasPermissions()) {
            if (granted != null) granted.onGranted(this);
            return;
        }
        if (denied != null) denied.onDenied(this, result);
        boolean doNotAskAgain = false;
        for (Map.Entry<String, Boolean> entry : result.entrySet()) {
            if (!Boolean.TRUE.equals(entry.getValue())
                    && !ActivityCompat.shouldShowRequestPermissionRationale(activity, entry.getKey())) {
                doNotAskAgain = true;
            }
        }
        if (doNotAskAgain && permanentlyDenied != null) {
            permanentlyDenied.onPermanentlyDenied(this, result, true);
        }
    }

    /** Explains why the permissions are needed; its button shows the system dialog. */
    public void showRationale(int titleRes, int messageRes, int positiveRes) {
        new AlertDialog.Builder(activity)
                .setTitle(titleRes)
                .setMessage(messageRes)
                .setPositiveButton(positiveRes, (dialog, which) -> launcher.launch(permissions))
                .show();
    }

    /** Offers the app's system settings page, where refused permissions can still be granted. */
    public void showOpenSettingsDialog(int titleRes, int messageRes, int positiveRes, int negativeRes) {
        new AlertDialog.Builder(activity)
                .setTitle(titleRes)
                .setMessage(messageRes)
                .setPositiveButton(positiveRes, (dialog, which) -> activity.startActivity(
                        new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS,
                                Uri.fromParts("package", activity.getPackageName(), null))))
                .setNegativeButton(negativeRes, null)
                .show();
    }
}
