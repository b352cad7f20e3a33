/*
 * Runs one access-point command against a THETA camera in the background and hands the result,
 * with its tag, to the listener on the main thread. ssid and password are read in doInBackground,
 * so the setters must be called before execute.
 */
package com.jalnevo.task;

import android.os.AsyncTask;

import com.jalnevo.listener.AccessPointListener;
import com.jalnevo.network.HttpConnector;
import com.lorrabex.scan.utils.DeviceUtils;

/**
 * 在后台管理 theta 相机客户端模式要连的 Wi-Fi：tag "set" 添加（setAccessInfo），"get" 列出，
 * "delete" 删除（setDeleteSsid）。相机地址为 execute 的参数，没有时用已保存的 theta 相机。
 */
public class AccessPointsTask extends AsyncTask<String, Void, Object> {
    private final AccessPointListener mListener;
    private final String tag;
    private final String thetaVersion;
    private final String thetaHeader;
    private String ssid;
    private String password;

    public AccessPointsTask(AccessPointListener listener, String tag, String thetaVersion, String thetaHeader) {
        this.mListener = listener;
        this.tag = tag;
        this.thetaVersion = thetaVersion;
        this.thetaHeader = thetaHeader;
    }

    public void setAccessInfo(String ssid, String password) {
        this.ssid = ssid;
        this.password = password;
    }

    public void setDeleteSsid(String ssid) {
        this.ssid = ssid;
    }

    @Override
    protected Object doInBackground(String... params) {
        String thetaIp = params.length > 0 ? params[0] : "http://" + DeviceUtils.getInstance().getThetaDevice().ip + "/";
        HttpConnector camera = new HttpConnector(thetaIp, thetaHeader);
        switch (tag) {
            case "set":
                return camera.setAccessPoints(thetaVersion, ssid, password);
            case "get":
                return camera.getListAccessPoints(thetaVersion);
            // Any tag other than set or get removes the access point named by ssid, not only
            // delete.
            default:
                return camera.deleteAccessPoint(ssid, thetaVersion);
        }
    }

    @Override
    protected void onPostExecute(Object result) {
        mListener.accessPointInfo(tag, result);
    }
}
