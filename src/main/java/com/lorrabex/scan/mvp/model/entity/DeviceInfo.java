package com.lorrabex.scan.mvp.model.entity;

/**
 * 设备信息：蓝牙只用 mac；theta 相机还有 ip、编号 username 及去掉前两位的 num
 */
public class DeviceInfo {
    public String ip;
    public String mac;
    public String num;
    public String username;

    /**
     * 选择设备的列表中显示
     */
    @Override
    public String toString() {
        return "IP: " + ip + "  MAC: " + mac;
    }
}
