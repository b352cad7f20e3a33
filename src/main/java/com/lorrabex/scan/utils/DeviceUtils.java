/*
 * Persists paired-device details, owner identity and one display setting in two SharedPreferences
 * files: factoryDevices for device and owner data, and cameraSettings for the live-view flag. Each
 * value has its own key, and most have has, save and get methods that read and write it directly;
 * has methods treat a missing or empty string as absent. The single instance is built at class
 * load and opens both files from the application object.
 */
package com.lorrabex.scan.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import com.lorrabex.scan.MyAppclication;
import com.lorrabex.scan.mvp.model.entity.DeviceInfo;
import com.socks.library.KLog;

public class DeviceUtils {

    /**
     * Built when the class is first used, so the application instance must already be available
     * then.
     */
    private static final DeviceUtils ourInstance = new DeviceUtils();

    /**
     * 法如设备信息
     */
    private String faroIp ="faroIp";
    /**
     * Fields like this one hold preference key names, not values; renaming one leaves data saved
     * under the old key unreadable.
     */
    private String faroMac ="faroMac";

    /**
     * THETA设备信息
     */
    private String thetaIp ="thetaIp";
    private String thetaMac ="thetaMac";
    //判断相机自身(设备名称末四位)
    private String thetaNum = "thetaNum";
    //相机wifi账号
    private String thetaUserName = "thetaUserName";

    private String bluetoothMac = "bluetoothMac";

    private String spareBluetoothMac = "spareBluetoothMac";

    private  String imei = "IMEI";

    private String deviceUid ="deviceUid";
    private String deviceName ="deviceName";
    private String deviceOwnerPN ="deviceOwnerPN";
    private String deviceOwnerUid ="deviceOwnerUid";

    private SharedPreferences sp;
    private SharedPreferences localSettings;

    public static DeviceUtils getInstance() {
        return ourInstance;
    }

    private DeviceUtils() {
        sp = MyAppclication.getInstance().getSharedPreferences("factoryDevices", Context.MODE_PRIVATE);
        localSettings = MyAppclication.getInstance().getSharedPreferences("cameraSettings", Context.MODE_PRIVATE);
    }

    /**
     * Wipes every key in factoryDevices, including owner and device ids, but leaves the
     * cameraSettings file untouched.
     */
    public void clearCachedDevice(){
        sp.edit().clear().apply();
    }

    public boolean hasDeviceOwnerUid() {
        // Long.MAX_VALUE marks no owner, while getDeviceOwnerUid falls back to 0: with nothing
        // saved, has returns false and get returns 0.
        return sp.getLong(deviceOwnerUid,Long.MAX_VALUE)!=Long.MAX_VALUE;
    }

    public void setDeviceOwnerUid(long uid) {
        sp.edit().putLong(deviceOwnerUid,uid).apply();
    }

    public long getDeviceOwnerUid(){
        return sp.getLong(deviceOwnerUid,0);
    }

    public boolean hasDeviceOwnerPN() {
        return !TextUtils.isEmpty(sp.getString(deviceOwnerPN,null));
    }

    public void setDeviceOwnerPN(String pn) {
        sp.edit().putString(deviceOwnerPN,pn).apply();
    }

    public String getDeviceOwnerPN(){
        return sp.getString(deviceOwnerPN,null);
    }

    public boolean hasDeviceName() {
        return !TextUtils.isEmpty(sp.getString(deviceName,null));
    }

    public void setDeviceName(String name) {
        sp.edit().putString(deviceName,name).apply();
    }

    public String getDeviceName(){
        return sp.getString(deviceName,null);
    }

    public void setDeviceUid(long uid) {
        sp.edit().putLong(deviceUid,uid).apply();
    }

    public long getDeviceUid() {
        // Returns 0 when nothing was saved; there is no matching has method.
        return sp.getLong(deviceUid,0);
    }


    public void saveFaroDevice(DeviceInfo deviceInfo) {
        KLog.d(deviceInfo);
        // Unlike the other setters this uses commit, which writes to disk before returning; its
        // result is not checked.
        sp.edit().putString(faroIp, deviceInfo.ip).putString(faroMac, deviceInfo.mac).commit();
    }

    public DeviceInfo getFaroDevice(){
        DeviceInfo deviceInfo = new DeviceInfo();
        // Missing Faro values come back as "--", whereas the Theta and Bluetooth getters return
        // null.
        deviceInfo.ip = sp.getString(faroIp,"--");
        deviceInfo.mac = sp.getString(faroMac,"--");
        return deviceInfo;
    }

    public boolean hasFaroDevice(){
        // Only the MAC decides whether a Faro device is known; a stored IP alone does not count.
        return !TextUtils.isEmpty(sp.getString(faroMac, null));
    }

    public boolean hasThetaDevice(){
        return !TextUtils.isEmpty(sp.getString(thetaMac, null));
    }

    public void saveThetaDevice(DeviceInfo deviceInfo) {
        KLog.d(deviceInfo);
        // All four Theta fields are written in one edit, so they are applied together.
        sp.edit().putString(thetaIp, deviceInfo.ip)
                .putString(thetaMac,deviceInfo.mac)
                .putString(thetaNum, deviceInfo.num)
                .putString(thetaUserName, deviceInfo.username)
                .apply();
    }

    public DeviceInfo getThetaDevice() {
        DeviceInfo deviceInfo = new DeviceInfo();
        deviceInfo.ip = sp.getString(thetaIp, null);
        deviceInfo.mac = sp.getString(thetaMac, null);
        deviceInfo.num = sp.getString(thetaNum,null);
        deviceInfo.username = sp.getString(thetaUserName,null);
        return deviceInfo;
    }

    public boolean hasBluetoothDevice(){
        return !TextUtils.isEmpty(sp.getString(bluetoothMac, null));
    }

    public void saveBluetoothDevice(DeviceInfo deviceInfo) {
        KLog.d(deviceInfo);
        // Only the MAC is stored; getBluetoothDevice returns a DeviceInfo with just that field
        // filled.
        sp.edit().putString(bluetoothMac, deviceInfo.mac).apply();
    }

    public DeviceInfo getBluetoothDevice() {
        DeviceInfo deviceInfo = new DeviceInfo();
        deviceInfo.mac = sp.getString(bluetoothMac, null);
        return deviceInfo;
    }
    public boolean hasSpareBluetoothDevice(){
        return !TextUtils.isEmpty(sp.getString(spareBluetoothMac, null));
    }

    public void saveSpareBluetoothDevice(DeviceInfo deviceInfo) {
        KLog.d(deviceInfo);
        sp.edit().putString(spareBluetoothMac, deviceInfo.mac).apply();
    }

    public DeviceInfo getSpareBluetoothDevice() {
        DeviceInfo deviceInfo = new DeviceInfo();
        deviceInfo.mac = sp.getString(spareBluetoothMac, null);
        return deviceInfo;
    }

    public boolean hasImeiDevice(){
        return !TextUtils.isEmpty(sp.getString(imei, null));
    }

    public void saveImei(String value) {
        sp.edit().putString(imei, value).apply();
    }

    public String getImei(){
       return sp.getString(imei,null);
    }

    private static final String SHOW_LIVE = "showLive";

    public boolean isShowLive(){
        // Defaults to true until saveShowLive stores a value; clearCachedDevice does not reset it.
        return localSettings.getBoolean(SHOW_LIVE,true);
    }

    public void saveShowLive(boolean value){
        localSettings.edit().putBoolean(SHOW_LIVE,value).apply();
    }
}
