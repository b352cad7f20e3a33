/*
 * Plain field holder filled by Gson: a state string at the top, then results holding the list of
 * saved network Items with their security and priority.
 */
package com.jalnevo.model;

import java.util.List;

/**
 * camera._listAccessPoints 的整个回复，由 Gson 解析：相机已保存的、客户端模式下要连的 Wi-Fi 列表。
 */
public class AccessPoint {
    public String state;
    public Results results;

    public static class Results {
        public List<Item> accessPoints;
    }

    public static class Item {
        public String ssid;
        public boolean ssidStealth;
        public String security;
        public int connectionPriority;
        public String ipAddressAllocation;
    }
}
