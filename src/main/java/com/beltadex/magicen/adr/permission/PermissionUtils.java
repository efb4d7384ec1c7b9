/*
 * Filters the requested permissions down to those not yet granted. If any remain on Android 6.0 or
 * later, it adds a RequestFragment with no view to the activity's support FragmentManager to ask
 * for them. The fragment issues the request from onCreate and reads the answer in
 * onRequestPermissionsResult. It then removes itself and calls the caller's PermissionCallback
 * with a single result. Below API 23, or with nothing missing, onGranted runs before
 * requestPermissions returns and no fragment is created.
 */
package com.beltadex.magicen.adr.permission;

import android.app.Activity;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.content.ContextCompat;

import java.util.ArrayList;
import java.util.List;

/**
 * 运行时权限申请：已授予时直接回调，否则通过一个无界面的 Fragment 申请并接收结果
 */
public final class PermissionUtils {
    private static final String FRAGMENT_TAG = "permission_request";
    /**
     * Lets onRequestPermissionsResult ignore results that belong to any other request.
     */
    private static final int REQUEST_CODE = 0x51;

    private PermissionUtils() {
    }

    public static void requestPermissions(Activity activity, String[] permissions, PermissionCallback callback) {
        List<String> needed = new ArrayList<>();
        for (String permission : permissions) {
            if (ContextCompat.checkSelfPermission(activity, permission) != PackageManager.PERMISSION_GRANTED) {
                needed.add(permission);
            }
        }
        // Below API 23 there is no runtime prompt, so onGranted is called whatever the check
        // found.
        if (needed.isEmpty() || Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            callback.onGranted();
            return;
        }
        // The activity must be a FragmentActivity; the cast fails otherwise.
        FragmentManager manager = ((FragmentActivity) activity).getSupportFragmentManager();
        RequestFragment fragment = new RequestFragment();
        fragment.callback = callback;
        Bundle args = new Bundle();
        args.putStringArray("permissions", needed.toArray(new String[0]));
        fragment.setArguments(args);
        // Allowing state loss keeps the commit from throwing if the activity has already saved its
        // state.
        manager.beginTransaction().add(fragment, FRAGMENT_TAG).commitAllowingStateLoss();
    }

    public static class RequestFragment extends Fragment {
        private PermissionCallback callback;

        @Override
        public void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            requestPermissions(getArguments().getStringArray("permissions"), REQUEST_CODE);
        }

        @Override
        public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
            if (requestCode != REQUEST_CODE) {
                return;
            }
            // An empty result array, which the system can give when the request is interrupted,
            // counts as denied; otherwise every entry must be granted.
            boolean granted = grantResults.length > 0;
            for (int result : grantResults) {
                granted &= result == PackageManager.PERMISSION_GRANTED;
            }
            // The fragment is removed before the callback runs; getFragmentManager is null once it
            // is detached, hence the check.
            if (getFragmentManager() != null) {
                getFragmentManager().beginTransaction().remove(this).commitAllowingStateLoss();
            }
            if (callback != null) {
                if (granted) {
                    callback.onGranted();
                } else {
                    callback.onDenied();
                }
            }
        }
    }
}
