package com.lorrabex.scan;

import android.net.Uri;

import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.net.Socket;
import java.nio.channels.FileChannel;
import java.nio.channels.FileLock;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.nio.file.StandardOpenOption;

/**
 * Runs the cloud storage stand-in (stubs/oss/server.py) on the port of the app's oss_endpoint
 * setting, with an empty store under target/oss, and reaches its objects as the files it keeps
 * (target/oss/BUCKET/KEY). Its credentials come from the backend stand-in's STS answer, so tests
 * start Backend too. Test runs in other checkouts on this machine take turns through a lock file.
 */
public final class Oss {
    public static final File ROOT = new File("target/oss");
    private static Process process;
    private static FileLock lock;

    private Oss() {
    }

    public static void start() throws Exception {
        stop();
        int port = Uri.parse(RuntimeEnvironment.getApplication().getString(R.string.oss_endpoint)).getPort();
        lock = FileChannel.open(Paths.get(System.getProperty("java.io.tmpdir"), "scan-oss-" + port + ".lock"),
                StandardOpenOption.CREATE, StandardOpenOption.WRITE).lock();
        if (listening(port)) {
            throw new AssertionError("port " + port + " is taken: another storage stand-in still runs");
        }
        deleteTree(ROOT);
        process = new ProcessBuilder("python3", "stubs/oss/server.py", String.valueOf(port), ROOT.getPath())
                .redirectErrorStream(true).redirectOutput(new File("target/oss.log")).start();
        Backend.waitFor(() -> listening(port));
    }

    public static void stop() throws Exception {
        halt();
        if (lock != null) {
            lock.channel().close();
            lock = null;
        }
    }

    /** Stops the server but keeps its port for this run: the storage can't be reached. */
    public static void halt() throws Exception {
        if (process != null) {
            process.destroy();
            process.waitFor();
            process = null;
        }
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

    private static boolean listening(int port) {
        try (Socket ignored = new Socket("127.0.0.1", port)) {
            return true;
        } catch (Exception e) {
            return false;
        }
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
