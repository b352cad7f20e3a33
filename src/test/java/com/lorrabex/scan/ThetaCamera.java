package com.lorrabex.scan;

import android.net.wifi.WifiManager;

import com.lorrabex.scan.utils.WiFiUtil;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.Scanner;
import java.lang.reflect.Proxy;

/**
 * Runs the camera stand-in (stubs/theta/server.py), which joins the phone's hotspot by writing its
 * line into the app's hotspot client table, and turns the phone's hotspot on or off. Test runs in other checkouts on this
 * machine take turns on the port through a lock file.
 */
public final class ThetaCamera {
    public static final int PORT = 18090;
    /** The MAC of the camera in the seed owner's equipment (stubs/backend/seed.json), which Home stores. */
    public static final String MAC = "AA:BB:CC:DD:EE:03";
    private static final StandIn SERVER = new StandIn("theta", PORT);

    private ThetaCamera() {
    }

    /** Starts the camera with the given MAC; it joins the hotspot at 127.0.0.1:PORT. */
    public static void start(String mac) throws Exception {
        String table = RuntimeEnvironment.getApplication().getString(R.string.hotspot_client_table);
        SERVER.start("python3", "stubs/theta/server.py", String.valueOf(PORT), table, mac);
    }

    public static void stop() throws Exception {
        SERVER.stop();
    }

    /** Asks the camera directly, as another client would: the reply's body, also for an error status. */
    public static String post(String path, String json) throws Exception {
        HttpURLConnection connection = (HttpURLConnection) new URL("http://127.0.0.1:" + PORT + "/" + path).openConnection();
        connection.setDoOutput(true);
        connection.getOutputStream().write(json.getBytes(StandardCharsets.UTF_8));
        InputStream in = connection.getResponseCode() < 400 ? connection.getInputStream() : connection.getErrorStream();
        try (Scanner body = new Scanner(in, "UTF-8").useDelimiter("\\A")) {
            return body.hasNext() ? body.next() : "";
        }
    }

    /** The phone's Wi-Fi hotspot is on (the camera joins it in client mode). */
    public static void hotspotOn() throws Exception {
        hotspot(true);
    }

    public static void hotspotOff() throws Exception {
        hotspot(false);
    }

    private static void hotspot(boolean on) throws Exception {
        // the app asks the Wi-Fi manager it kept from its first start
        WifiManager wifi = ReflectionHelpers.getField(WiFiUtil.getInstance(RuntimeEnvironment.getApplication()), "mWifiManager");
        Class<?> service = Class.forName("android.net.wifi.IWifiManager");
        Object enabled = Proxy.newProxyInstance(service.getClassLoader(), new Class<?>[]{service},
                (proxy, method, args) -> "getWifiApEnabledState".equals(method.getName())
                        ? WifiManager.class.getField(on ? "WIFI_AP_STATE_ENABLED" : "WIFI_AP_STATE_DISABLED").get(null)
                        : ReflectionHelpers.defaultValueForType(method.getReturnType().getName()));
        ReflectionHelpers.setField(wifi, "mService", enabled);
    }
}
