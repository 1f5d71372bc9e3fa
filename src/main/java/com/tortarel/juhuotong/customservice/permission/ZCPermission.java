/*
 * Checks runtime permissions and reports the result through a callback. with and permissions
 * configure a one-shot request. request collects the permissions not yet granted and reports
 * success at once if none are missing. Otherwise, on a FragmentActivity it adds a
 * PermissionFragment with no UI; that fragment asks in onCreate, reports the combined result and
 * removes itself. On any other Activity it starts the system request and reports failure
 * immediately.
 */
package com.tortarel.juhuotong.customservice.permission;

import android.app.Activity;
import android.content.pm.PackageManager;

import androidx.annotation.NonNull;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;

import java.util.ArrayList;
import java.util.List;

/**
 * 运行时权限申请：ZCPermission.with(activity).permissions(...).request(callback)。
 * 已全部授予时直接回调成功；否则申请缺少的权限，结果经无界面的 Fragment 交回回调。
 */
public class ZCPermission {

    private static final String FRAGMENT_TAG = "ZCPermissionFragment";

    private final Activity mActivity;
    private String[] mPermissions = new String[0];
    /**
     * Every request and every callback uses this fixed code.
     */
    private final int mRequestCode = 100;

    private ZCPermission(Activity activity) {
        mActivity = activity;
    }

    public static ZCPermission with(Activity activity) {
        return new ZCPermission(activity);
    }

    public ZCPermission permissions(String... permissions) {
        // Null means no permissions, which request then treats as all granted and reports success.
        mPermissions = permissions == null ? new String[0] : permissions;
        return this;
    }

    public void request(ZCPermissionCallback callback) {
        // Without an activity nothing is asked and the callback never fires.
        if (mActivity == null) {
            return;
        }
        List<String> missing = new ArrayList<>();
        for (String permission : mPermissions) {
            if (ContextCompat.checkSelfPermission(mActivity, permission) != PackageManager.PERMISSION_GRANTED) {
                missing.add(permission);
            }
        }
        if (missing.isEmpty()) {
            if (callback != null) {
                callback.permissionSuccess(mRequestCode);
            }
            return;
        }
        String[] toRequest = missing.toArray(new String[0]);
        if (mActivity instanceof FragmentActivity) {
            FragmentManager fm = ((FragmentActivity) mActivity).getSupportFragmentManager();
            // The fields are assigned directly, not through fragment arguments, before the
            // transaction runs.
            PermissionFragment fragment = new PermissionFragment();
            fragment.mCallback = callback;
            fragment.mPermissions = toRequest;
            fragment.mRequestCode = mRequestCode;
            // Not commitNow: a caller may be inside a fragment transaction (a page's onActivityCreated);
            // the fragment asks once it is created.
            fm.beginTransaction().add(fragment, FRAGMENT_TAG).commitAllowingStateLoss();
        } else {
            // A plain Activity cannot hand the result back here, so the caller hears "fail" now
            // and the system dialog still asks.
            ActivityCompat.requestPermissions(mActivity, toRequest, mRequestCode);
            if (callback != null) {
                callback.permissionFail(mRequestCode);
            }
        }
    }

    public interface ZCPermissionCallback {
        void permissionSuccess(int requestCode);

        void permissionFail(int requestCode);
    }

    /**
     * 接收权限申请结果后自行移除。
     */
    public static class PermissionFragment extends Fragment {
        ZCPermissionCallback mCallback;
        String[] mPermissions;
        int mRequestCode;

        @Override
        public void onCreate(android.os.Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            // An instance whose fields were never set, such as one the system recreates, has no
            // permissions and does not ask.
            if (mPermissions != null) {
                requestPermissions(mPermissions, mRequestCode);
            }
        }

        @Override
        public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
            super.onRequestPermissionsResult(requestCode, permissions, grantResults);
            // An empty result array counts as denied; otherwise a single denial fails the whole
            // request.
            boolean granted = grantResults.length > 0;
            for (int result : grantResults) {
                if (result != PackageManager.PERMISSION_GRANTED) {
                    granted = false;
                    break;
                }
            }
            if (mCallback != null) {
                if (granted) {
                    // Reports the requestCode from the result, which is the one request passed in.
                    mCallback.permissionSuccess(requestCode);
                } else {
                    mCallback.permissionFail(requestCode);
                }
            }
            // Removes itself once answered, guarded by isAdded because the fragment may already be
            // detached.
            if (isAdded()) {
                getParentFragmentManager().beginTransaction().remove(this).commitAllowingStateLoss();
            }
        }
    }
}
