package com.lorrabex.scan;

import android.net.Uri;

import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.nio.file.Files;

/**
 * Runs the cloud storage stand-in (stubs/oss/server.py) on the port of the app's oss_endpoint
 * setting, with an empty store under target/oss, and reaches its objects as the files it keeps
 * (target/oss/BUCKET/KEY). Its credentials come from the backend stand-in's STS answer, so tests
 * start Backend too. Test runs in other checkouts on this machine take turns through a lock file.
 */
public final class Oss {
    public static final File ROOT = new File("target/oss");
    private static StandIn server;

    private Oss() {
    }

    public static void start() throws Exception {
        int port = Uri.parse(RuntimeEnvironment.getApplication().getString(R.string.oss_endpoint)).getPort();
        if (server == null) {
            server = new StandIn("oss", port);
        }
        server.halt();
        deleteTree(ROOT);
        server.start("python3", "stubs/oss/server.py", String.valueOf(port), ROOT.getPath());
    }

    public static void stop() throws Exception {
        if (server != null) {
            server.stop();
        }
    }

    /** Stops the server but keeps its port for this run: the storage can't be reached. */
    public static void halt() throws Exception {
        server.halt();
    }

    /** The stored object's file (it exists only while the object does). */
    public static File object(String key) {
        return new File(new File(ROOT, RuntimeEnvironment.getApplication().getString(R.string.oss_bucket_name)), key);
    }

    /** Stores an object, as an earlier upload from another phone would have. */
    public static void put(String key, byte[] data) throws Exception {
        File file = object(key);
        file.getParentFile().mkdirs();
        Files.write(file.toPath(), data);
    }

    private static void deleteTree(File file) {
        File[] children = file.listFiles();
        if (children != null) {
            for (File child : children) {
                deleteTree(child);
            }
        }
        file.delete();
    }
}
