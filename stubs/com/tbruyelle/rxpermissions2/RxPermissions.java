/**
 * Stand-in for RxPermissions (com.tbruyelle.rxpermissions2), which no registry serves:
 * requestEach emits a granted {@link Permission} at once for each permission the app already
 * holds, and asks Android for the rest through a headless {@link RxPermissionsFragment}, emitting
 * one Permission per name when the answer arrives; request emits once, whether all of them are
 * granted. Subscribe on the main thread.
 */
package com.tbruyelle.rxpermissions2;

import android.app.Activity;
import android.app.FragmentManager;
import android.content.pm.PackageManager;
import android.os.Build;
import android.support.v4.content.ContextCompat;

import java.util.ArrayList;
import java.util.List;

import io.reactivex.Observable;

public class RxPermissions {
    private static final String FRAGMENT_TAG = "RxPermissions";

    private final Activity mActivity;

    public RxPermissions(Activity activity) {
        mActivity = activity;
    }

    public Observable<Permission> requestEach(final String... permissions) {
        return Observable.create(emitter -> {
            List<String> asked = new ArrayList<>();
            for (String name : permissions) {
                if (ContextCompat.checkSelfPermission(mActivity, name) == PackageManager.PERMISSION_GRANTED) {
                    emitter.onNext(new Permission(name, true, false));
                } else {
                    asked.add(name);
                }
            }
            if (asked.isEmpty()) {
                emitter.onComplete();
            } else if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
                // 6.0 以前只有安装时授权，未授予的无法再申请
                for (String name : asked) {
                    emitter.onNext(new Permission(name, false, false));
                }
                emitter.onComplete();
            } else {
                fragment().request(asked.toArray(new String[0]), emitter);
            }
        });
    }

    public Observable<Boolean> request(final String... permissions) {
        return requestEach(permissions).buffer(permissions.length).map(list -> {
            for (Permission permission : list) {
                if (!permission.granted) {
                    return false;
                }
            }
            return true;
        });
    }

    private RxPermissionsFragment fragment() {
        FragmentManager fm = mActivity.getFragmentManager();
        RxPermissionsFragment fragment = (RxPermissionsFragment) fm.findFragmentByTag(FRAGMENT_TAG);
        if (fragment == null) {
            fragment = new RxPermissionsFragment();
            fm.beginTransaction().add(fragment, FRAGMENT_TAG).commit();
            fm.executePendingTransactions();
        }
        return fragment;
    }
}
