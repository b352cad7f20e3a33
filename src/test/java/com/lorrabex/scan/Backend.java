package com.lorrabex.scan;

import android.net.Uri;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.nio.file.Files;
import java.nio.file.Paths;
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
    private static StandIn server;

    private Backend() {
    }

    /** Starts a fresh server with the seed data and the given data files (paths from the project root). */
    public static void start(String... dataFiles) throws Exception {
        int port = Uri.parse(RuntimeEnvironment.getApplication().getString(R.string.base_url)).getPort();
        if (server == null) {
            server = new StandIn("backend", port);
        }
        List<String> command = new ArrayList<>(Arrays.asList("python3", "stubs/backend/server.py", String.valueOf(port)));
        command.addAll(Arrays.asList(dataFiles));
        server.start(command.toArray(new String[0]));
    }

    public static void stop() throws Exception {
        if (server != null) {
            server.stop();
        }
    }

    /** Stops the server but keeps its port for this run: the backend can't be reached. */
    public static void halt() throws Exception {
        server.halt();
    }

    /** Runs the main looper until the condition holds, for at most a minute (a shared CI machine may stall). */
    public static void waitFor(Callable<Boolean> condition) throws Exception {
        long end = System.currentTimeMillis() + 60000;
        while (!condition.call()) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out waiting; the backend's last lines: " + lastLines());
            }
            ShadowLooper.idleMainLooper();
            Thread.sleep(20);
        }
    }

    /** What the backend stand-in last answered, so that a wait that fails tells whether the app's requests came. */
    private static String lastLines() throws Exception {
        List<String> lines = Files.readAllLines(Paths.get("target/backend.log"));
        return String.join(" | ", lines.subList(Math.max(0, lines.size() - 8), lines.size()));
    }
}
