package com.lorrabex.scan;

import java.io.File;
import java.net.Socket;
import java.nio.channels.FileChannel;
import java.nio.channels.FileLock;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.nio.file.StandardOpenOption;

/**
 * Runs the camera tab's camera stand-in (stubs/flashair/server.py, its Wi-Fi SD card) on the port of
 * the setting camera_url. Test runs in other checkouts take turns on the port through a lock file.
 */
public final class FlashAirCamera {
    public static final int PORT = 18095;
    /** The card's photo folder, as the stand-in keeps it. */
    public static final File PHOTOS = new File("target/flashair/DCIM/100MSDCF");
    private static Process process;
    private static FileLock lock;

    private FlashAirCamera() {
    }

    /** With drop, the camera breaks off the first download of each photo halfway. */
    public static void start(boolean drop) throws Exception {
        lock = FileChannel.open(Paths.get(System.getProperty("java.io.tmpdir"), "scan-flashair-" + PORT + ".lock"),
                StandardOpenOption.CREATE, StandardOpenOption.WRITE).lock();
        process = new ProcessBuilder("python3", "stubs/flashair/server.py", String.valueOf(PORT), "target/flashair", drop ? "--drop" : "")
                .redirectErrorStream(true).redirectOutput(new File("target/flashair.log")).start();
        Backend.waitFor(() -> {
            try (Socket ignored = new Socket("127.0.0.1", PORT)) {
                return true;
            } catch (Exception e) {
                return false;
            }
        });
    }

    public static void stop() throws Exception {
        if (process != null) {
            process.destroy();
            process.waitFor();
            process = null;
        }
        if (lock != null) {
            lock.channel().close();
            lock = null;
        }
    }

    public static byte[] photo(String name) throws Exception {
        return Files.readAllBytes(new File(PHOTOS, name).toPath());
    }
}
