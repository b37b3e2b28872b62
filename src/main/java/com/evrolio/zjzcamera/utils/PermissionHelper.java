/*
 * Static helpers that check and request camera and image-read permissions from an Activity or a
 * Fragment. Image reading uses READ_MEDIA_IMAGES on Android 13 (TIRAMISU) and later,
 * READ_EXTERNAL_STORAGE before it, and each has its own request code. Results arrive in the host's
 * onRequestPermissionsResult, where handlePermissionResult reads the outcome and the request code
 * tells the requests apart.
 */
package com.evrolio.zjzcamera.utils;

import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;

public class PermissionHelper {

    /**
     * Storage requests use 1002 or 1003 depending on OS version, so a result handler must accept
     * both codes for the storage request.
     */
    public static final int REQUEST_CODE_CAMERA = 1001;
    public static final int REQUEST_CODE_STORAGE = 1002;
    public static final int REQUEST_CODE_MEDIA_IMAGES = 1003;

    public static boolean isPermissionGranted(Context context, String permission) {
        return ContextCompat.checkSelfPermission(context, permission) == PackageManager.PERMISSION_GRANTED;
    }

    public static boolean isCameraPermissionGranted(Context context) {
        return isPermissionGranted(context, android.Manifest.permission.CAMERA);
    }

    public static boolean isStoragePermissionGranted(Context context) {
        // The version split matches requestStoragePermission, so the check tests the same
        // permission that was requested.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            return isPermissionGranted(context, android.Manifest.permission.READ_MEDIA_IMAGES);
        } else {
            return isPermissionGranted(context, android.Manifest.permission.READ_EXTERNAL_STORAGE);
        }
    }

    public static void requestCameraPermission(Activity activity) {
        ActivityCompat.requestPermissions(
                activity,
                new String[]{android.Manifest.permission.CAMERA},
                REQUEST_CODE_CAMERA
        );
    }

    public static void requestStoragePermission(Activity activity) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            // Android 13及以上版本使用READ_MEDIA_IMAGES权限
            ActivityCompat.requestPermissions(
                    activity,
                    new String[]{android.Manifest.permission.READ_MEDIA_IMAGES},
                    REQUEST_CODE_MEDIA_IMAGES
            );
        } else {
            // Android 12及以下版本使用READ_EXTERNAL_STORAGE权限
            ActivityCompat.requestPermissions(
                    activity,
                    new String[]{android.Manifest.permission.READ_EXTERNAL_STORAGE},
                    REQUEST_CODE_STORAGE
            );
        }
    }

    public static void requestCameraPermission(Fragment fragment) {
        // Fragment requests deliver their result to the fragment's own onRequestPermissionsResult,
        // not the activity's.
        fragment.requestPermissions(
                new String[]{android.Manifest.permission.CAMERA},
                REQUEST_CODE_CAMERA
        );
    }

    public static void requestStoragePermission(Fragment fragment) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            // Android 13及以上版本使用READ_MEDIA_IMAGES权限
            fragment.requestPermissions(
                    new String[]{android.Manifest.permission.READ_MEDIA_IMAGES},
                    REQUEST_CODE_MEDIA_IMAGES
            );
        } else {
            // Android 12及以下版本使用READ_EXTERNAL_STORAGE权限
            fragment.requestPermissions(
                    new String[]{android.Manifest.permission.READ_EXTERNAL_STORAGE},
                    REQUEST_CODE_STORAGE
            );
        }
    }

    public static boolean handlePermissionResult(int requestCode, String[] permissions, int[] grantResults) {
        // Only the first result is read and requestCode is ignored; every request here asks for
        // one permission, and an empty array from a cancelled request yields false.
        return grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED;
    }

    public static boolean shouldShowRequestPermissionRationale(Activity activity, String permission) {
        // True after an earlier denial where the user did not pick "don't ask again".
        return ActivityCompat.shouldShowRequestPermissionRationale(activity, permission);
    }

    public static boolean shouldShowRequestPermissionRationale(Fragment fragment, String permission) {
        return fragment.shouldShowRequestPermissionRationale(permission);
    }

    /**
     * Listener with one method for each outcome of a permission request.
     */
    public interface PermissionCallback {
        void onPermissionGranted();
        void onPermissionDenied();
    }

}
