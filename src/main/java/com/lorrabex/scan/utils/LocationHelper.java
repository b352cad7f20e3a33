/*
 * Wraps an AMap location client and forwards each location update it receives to every listener
 * registered here. The constructor requests permissions when needed and leaves the client
 * configured but stopped; callers then chain startLocation or stopLocation, and call recycle when
 * finished, after which the client field is null and start or stop can no longer be used.
 */
package com.lorrabex.scan.utils;

import android.Manifest;
import android.app.Activity;
import android.content.pm.PackageManager;
import android.os.Build;
import android.support.v4.app.ActivityCompat;

import com.amap.api.location.AMapLocation;
import com.amap.api.location.AMapLocationClient;
import com.amap.api.location.AMapLocationClientOption;
import com.amap.api.location.AMapLocationListener;

import java.util.ArrayList;
import java.util.List;

public class LocationHelper implements AMapLocationListener {

    private AMapLocationClient mLocationClient;
    private List<AMapLocationListener> mCallbackList = new ArrayList<>();

    public LocationHelper(Activity activity) {
        if (Build.VERSION.SDK_INT >= 23) {
            String[] permissions = new String[]{
                    Manifest.permission.ACCESS_COARSE_LOCATION,
                    Manifest.permission.ACCESS_FINE_LOCATION,
                    Manifest.permission.READ_PHONE_STATE,
                    Manifest.permission.READ_EXTERNAL_STORAGE,
                    Manifest.permission.WRITE_EXTERNAL_STORAGE
            };
            // Only coarse location is checked; if it is granted, none of the five permissions is
            // requested, and the result of a request arrives in the activity's own permission
            // callback.
            int result = ActivityCompat.checkSelfPermission(activity.getApplicationContext(), permissions[0]);
            if (result != PackageManager.PERMISSION_GRANTED) {
                ActivityCompat.requestPermissions(activity, permissions, 0);
            }
        }
        mLocationClient = new AMapLocationClient(activity.getApplicationContext());
        mLocationClient.setLocationListener(this);
        AMapLocationClientOption mLocationOption = new AMapLocationClientOption();
        mLocationOption.setLocationPurpose(AMapLocationClientOption.AMapLocationPurpose.Transport);
        if (null != mLocationClient) {
            mLocationClient.setLocationOption(mLocationOption);
            // Leaves the client idle until startLocation is called.
            mLocationClient.stopLocation();
        }
    }

    public LocationHelper startLocation() {
        mLocationClient.startLocation();
        return this;
    }

    public LocationHelper stopLocation() {
        mLocationClient.stopLocation();
        return this;
    }
/*获取到位置的回调方式*/

    @Override
    public void onLocationChanged(AMapLocation aMapLocation) {
        // The list is iterated directly, so a listener must not register or unregister from inside
        // this callback.
        for (AMapLocationListener listener : mCallbackList) {
            listener.onLocationChanged(aMapLocation);
        }
    }

    public void recycle() {
        mLocationClient.stopLocation();
        mLocationClient.unRegisterLocationListener(this);
        mLocationClient.onDestroy();
        mLocationClient = null;
    }

    /**
     * Duplicates are kept: a listener added twice is called twice, and each unregister removes one
     * copy.
     */
    public LocationHelper registerListener(AMapLocationListener listener) {
        if (listener != null) {
            mCallbackList.add(listener);
        }
        return this;
    }

    public LocationHelper unregisterListener(AMapLocationListener listener) {
        if (listener != null) {
            mCallbackList.remove(listener);
        }
        return this;
    }
}
