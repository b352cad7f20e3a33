/**
 * Stand-in for NetworkType of the project's MVPArms copy (com.jess.arms.utils), which no
 * registry serves: the kind of the active network, as {@link WifiUtils#getNetworkType} reports it.
 */
package com.jess.arms.utils;

public enum NetworkType {
    NETWORK_WIFI,
    NETWORK_MOBILE,
    NETWORK_ETHERNET,
    /** connected through some other transport */
    NETWORK_UNKNOWN,
    /** no connected network */
    NETWORK_NO
}
