package com.lorrabex.scan;

import java.io.File;
import java.nio.file.Files;

/**
 * Runs the camera tab's camera stand-in (stubs/flashair/server.py, its Wi-Fi SD card) on the port of
 * the setting camera_url. Test runs in other checkouts take turns on the port through a lock file.
 */
public final class FlashAirCamera {
    public static final int PORT = 18095;
    /** The card's photo folder, as the stand-in keeps it. */
    public static final File PHOTOS = new File("target/flashair/DCIM/100MSDCF");
    private static final StandIn SERVER = new StandIn("flashair", PORT);

    private FlashAirCamera() {
    }

    /** With drop, the camera breaks off the first download of each photo halfway. */
    public static void start(boolean drop) throws Exception {
        SERVER.start("python3", "stubs/flashair/server.py", String.valueOf(PORT), "target/flashair", drop ? "--drop" : "");
    }

    public static void stop() throws Exception {
        SERVER.stop();
    }

    public static byte[] photo(String name) throws Exception {
        return Files.readAllBytes(new File(PHOTOS, name).toPath());
    }
}
