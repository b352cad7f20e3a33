package com.lorrabex.scan;

import android.net.Uri;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.net.Socket;
import java.nio.channels.FileChannel;
import java.nio.channels.FileLock;
import java.nio.file.Paths;
import java.nio.file.StandardOpenOption;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.Callable;

/**
 * Runs the backend stand-in (stubs/backend/server.py) on the port of the app's base_url setting,
 * and waits for the app's background work the way a user waits for the screen. Test runs in other
 * checkouts on this machine take turns on that port through a lock file.
 */
public final class Backend {
    private static Process process;
    private static FileLock lock;

    private Backend() {
    }

    /** Starts a fresh server with the seed data and the given data files (paths from the project root). */
    public static void start(String... dataFiles) throws Exception {
        stop();
        int port = Uri.parse(RuntimeEnvironment.getApplication().getString(R.string.base_url)).getPort();
        lock = FileChannel.open(Paths.get(System.getProperty("java.io.tmpdir"), "scan-backend-" + port + ".lock"),
                StandardOpenOption.CREATE, StandardOpenOption.WRITE).lock();
        if (listening(port)) {
            throw new AssertionError("port " + port + " is taken: another backend still runs");
        }
        new File("target").mkdirs();
        List<String> command = new ArrayList<>(Arrays.asList("python3", "stubs/backend/server.py", String.valueOf(port)));
        command.addAll(Arrays.asList(dataFiles));
        process = new ProcessBuilder(command).redirectErrorStream(true).redirectOutput(new File("target/backend.log")).start();
        waitFor(() -> listening(port));
    }

    private static boolean listening(int port) {
        try (Socket ignored = new Socket("127.0.0.1", port)) {
            return true;
        } catch (Exception e) {
            return false;
        }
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

    /** Runs the main looper until the condition holds, for at most thirty seconds. */
    public static void waitFor(Callable<Boolean> condition) throws Exception {
        long end = System.currentTimeMillis() + 30000;
        while (!condition.call()) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out waiting");
            }
            ShadowLooper.idleMainLooper();
            Thread.sleep(20);
        }
    }
}
