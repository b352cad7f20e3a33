package com.lorrabex.scan;

import java.io.File;
import java.net.Socket;
import java.nio.channels.FileChannel;
import java.nio.channels.FileLock;
import java.nio.file.Paths;
import java.nio.file.StandardOpenOption;

/**
 * Runs the FARO scanner stand-in (stubs/faro/server.py) at the address of the app's faro_wifi_ip
 * setting, on port 8080, the port the app's getPly call names. Test runs in other checkouts on
 * this machine take turns on that port through a lock file.
 */
public final class FaroPlyServer {
    public static final int PORT = 8080;
    private static Process process;
    private static FileLock lock;

    private FaroPlyServer() {
    }

    public static void start() throws Exception {
        stop();
        lock = FileChannel.open(Paths.get(System.getProperty("java.io.tmpdir"), "scan-faro-" + PORT + ".lock"),
                StandardOpenOption.CREATE, StandardOpenOption.WRITE).lock();
        if (listening()) {
            throw new AssertionError("port " + PORT + " is taken: another scanner stand-in still runs");
        }
        new File("target").mkdirs();
        process = new ProcessBuilder("python3", "stubs/faro/server.py", String.valueOf(PORT))
                .redirectErrorStream(true).redirectOutput(new File("target/faro.log")).start();
        Backend.waitFor(FaroPlyServer::listening);
    }

    /** Stops the scanner but keeps its port for this run: the scanner can't be reached. */
    public static void halt() throws Exception {
        if (process != null) {
            process.destroy();
            process.waitFor();
            process = null;
        }
    }

    public static void stop() throws Exception {
        halt();
        if (lock != null) {
            lock.channel().close();
            lock = null;
        }
    }

    private static boolean listening() {
        try (Socket ignored = new Socket("127.0.0.1", PORT)) {
            return true;
        } catch (Exception e) {
            return false;
        }
    }
}
