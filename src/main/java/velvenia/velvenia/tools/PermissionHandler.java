package velvenia.velvenia.tools;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

/**
 * Static helpers for the legacy external storage read and write permissions.
 */
public class PermissionHandler {
    /**
     * Checks if the app has the required read/write external storage permissions.
     *
     * @param aContext A context instance of the app
     * @return True if the app has both of the permissions, if not then false.
     */
    public static boolean hasStoragePermission(Context aContext) {
        // From Android 10 on, storage permission is neither checked nor requested and counts as
        // granted.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            return true;
        }
        int readPermission = ContextCompat.checkSelfPermission(aContext, getReadPermission());
        int writePermission = ContextCompat.checkSelfPermission(aContext, getWritePermission());
        return (readPermission == PackageManager.PERMISSION_GRANTED) && (writePermission == PackageManager.PERMISSION_GRANTED);
    }

    /**
     * Requests the required read/write external storage permissions.
     *
     * @param activity Activity instance requesting the access to the storage
     * @param requestCode Request code for the permission request
     */
    public static void requestStoragePermissions(Activity activity, int requestCode) {
        // Nothing is requested on Android 10 and later, so no permission result arrives.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            return;
        }
        // Write comes first, so grant result 0 is the write permission;
        // storagePermissionWasGranted relies on this order.
        String[] permission = new String[]{getWritePermission(), getReadPermission()};
        ActivityCompat.requestPermissions(activity, permission, requestCode);
    }

    /**
     * Checks if the storage permission (write storage only) was granted for the given permission request.
     *
     * @param grantResults Array of the grant results returned from a permission request
     * @return True if the storage permission was granted otherwise false.
     */
    public static boolean storagePermissionWasGranted(int[] grantResults) {
        // An empty result array, as when the request is interrupted, counts as not granted.
        return grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED;
    }

    /**
     * Gets the string value of the read external storage permission.
     *
     * @return String value of the read storage permission.
     */
    private static String getReadPermission() {
        return Manifest.permission.READ_EXTERNAL_STORAGE;
    }

    /**
     * Gets the string value of the write external storage permission.
     *
     * @return String value of the write storage permission.
     */
    private static String getWritePermission() {
        return Manifest.permission.WRITE_EXTERNAL_STORAGE;
    }
}
