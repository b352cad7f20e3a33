/*
 * Holds connection status for two camera devices and refreshes it from endless background polling
 * loops that run a pass, then sleep 2 s. The Theta loop needs the phone's Wi-Fi hotspot on and a
 * stored Theta device, then checks /osc/info over HTTP; the Faro loop needs the hotspot and a
 * stored Faro device, then checks that an SMB folder on it exists. The two connection flags are
 * volatile, so callers see the latest value a loop wrote without locking. Each detect call starts
 * a fresh thread, so calling one twice leaves two loops writing the same flag.
 */
package com.lorrabex.scan.utils;

import com.lorrabex.scan.MyAppclication;
import com.socks.library.KLog;

import java.net.HttpURLConnection;
import java.net.URL;

import jcifs.smb.SmbFile;

public class DeviceStateManager {
    private static final DeviceStateManager ourInstance = new DeviceStateManager();
    /**
     * Written only by the Faro loop; public, so it can also be read directly instead of through
     * isFaroConnected.
     */
    public volatile boolean isFaroConnected;
    /**
     * Display text changed only through setFaroState; neither polling loop writes it.
     */
    public String faroState = "未连接";

    /**
     * One object serving both as the monitor for the Theta probe and as the holder of its volatile
     * result.
     */
    private class LockableBoolean {
        LockableBoolean(boolean b) {
            value = b;
        }

        volatile boolean value;
    }

    private final LockableBoolean isThetaConnectedLockable = new LockableBoolean(false);

    public static DeviceStateManager getInstance() {
        return ourInstance;
    }

    private DeviceStateManager() {
    }

    private void detectThetaState() {
        new Thread(new Runnable() {
            @Override
            public void run() {
                // The loop never ends; an interrupt during the sleep is only logged and polling
                // continues.
                do {
                    // The lock is held for the whole probe, up to the 4 s connect and read timeouts.
                    // clearThetaConnectState therefore waits for the pass to finish.
                    synchronized (isThetaConnectedLockable) {
                        try {
                            boolean isCameraWifiHotspotEnabled = WiFiUtil.getInstance(MyAppclication.getInstance()).isWifiApEnabled();
                            boolean isHasThetaDevice = DeviceUtils.getInstance().hasThetaDevice();
                            // Both checks must pass before any network request; otherwise the
                            // state is set to false right away.
                            if (isCameraWifiHotspotEnabled && isHasThetaDevice) {
                                String url = "http://" + DeviceUtils.getInstance().getThetaDevice().ip + "/osc/info";
                                HttpURLConnection yc = null;
                                try {
                                    URL oracle = new URL(url);
                                    yc = (java.net.HttpURLConnection) oracle.openConnection();
                                    yc.setConnectTimeout(4000);
                                    yc.setReadTimeout(4000);
                                    yc.connect();
                                    int responseCode = yc.getResponseCode();
                                    KLog.d("responseCode:" + responseCode);
                                    // A 401 still shows the camera answered, only behind a
                                    // password, so both 200 and 401 count as connected and every
                                    // other code as not.
                                    if (responseCode == HttpURLConnection.HTTP_OK) {
                                        isThetaConnectedLockable.value = true;
                                    } else if (responseCode == HttpURLConnection.HTTP_UNAUTHORIZED) {  //有密码保护
                                        isThetaConnectedLockable.value = true;
                                    } else {
                                        isThetaConnectedLockable.value = false;
                                    }
                                } catch (Exception e) {
                                    // Timeouts, refused connections and bad URLs all land here and
                                    // mark the camera as not connected.
                                    isThetaConnectedLockable.value = false;
                                } finally {
                                    if (yc != null) {
                                        yc.disconnect();
                                    }
                                }
                            } else {
                                isThetaConnectedLockable.value = false;
                            }
                        } catch (Exception nullthetadevice) {
                            // Catches failures from the hotspot and stored-device lookups
                            // themselves.
                            nullthetadevice.printStackTrace();
                            isThetaConnectedLockable.value = false;
                        }
                    }
                    // The sleep is outside the lock, so clearThetaConnectState can run between
                    // passes without waiting for a probe.
                    try {
                        Thread.sleep(2000);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                } while (true);
            }
        }).start();
    }

    public void detectFaroState() {
        new Thread(new Runnable() {
            @Override
            public void run() {
                // Same 2 s cycle as the Theta loop, but without a lock; isFaroConnected gets a
                // plain volatile write.
                do {
                    try {
                        boolean isHotPointerEnabled = WiFiUtil.getInstance(MyAppclication.getInstance()).isWifiApEnabled();
                        boolean isHasFaroDevice = DeviceUtils.getInstance().hasFaroDevice();
                        if (isHotPointerEnabled && isHasFaroDevice) {
                            String ip = DeviceUtils.getInstance().getFaroDevice().ip;
                            try {
                                // Reachability test: the Faro device counts as connected only if
                                // this share directory exists, with a 4 s connect timeout.
                                SmbFile faroDirectory = new SmbFile("smb://" + ip + "/Scans/Scans/");
                                faroDirectory.setConnectTimeout(4000);
                                if (faroDirectory.exists()) {
                                    isFaroConnected = true;
                                } else {
                                    isFaroConnected = false;
                                }
                            } catch (Exception exception) {
                                KLog.d(exception.getMessage());
                                isFaroConnected = false;
                            }
                        } else {
                            isFaroConnected = false;
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                        isFaroConnected = false;
                    }
                    try {
                        Thread.sleep(2000);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                } while (true);
            }
        }).start();
    }

    public void setFaroState(String faroState) {
        this.faroState = faroState;
    }

    public String getFaroState() {
        return faroState;
    }

    public boolean isFaroConnected() {
        return isFaroConnected;
    }

    public boolean isThetaConnected() {
        return isThetaConnectedLockable.value;
    }

    /**
     * Waits for any probe in progress, so that pass cannot overwrite the reset; a later pass may
     * set it true again.
     */
    public void clearThetaConnectState() {
        synchronized (isThetaConnectedLockable) {
            this.isThetaConnectedLockable.value = false;
        }
    }

    /**
     * Starts only the Theta loop; the Faro loop is started separately through detectFaroState.
     */
    public void detectDeviceState() {
        detectThetaState();
    }
}
