package com.lorrabex.scan;

import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.net.Socket;
import java.nio.channels.FileChannel;
import java.nio.channels.FileLock;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.nio.file.StandardOpenOption;

/**
 * Runs the FARO scanner stand-in (stubs/faro/smb_share.py: Debian's smbd with the share Scans), which
 * joins the phone's hotspot by adding its line to the app's hotspot client table. Test runs in
 * other checkouts take turns on its port, and on the client table it shares with the Theta
 * stand-in, through lock files.
 */
public final class FaroScanner {
    public static final int PORT = 4450;
    public static final String MAC = "00:21:5A:FA:20:01";
    /** The scanner's folder Scans/Scans, as the stand-in keeps it. */
    public static final File SCANS = new File("target/faro/share/Scans/Scans");
    private static Process process;
    private static FileLock lock;
    private static FileLock tableLock;

    private FaroScanner() {
    }

    public static void start() throws Exception {
        if (lock == null) {
            lock = lock("scan-faro-" + PORT + ".lock");
            tableLock = lock("scan-theta-" + ThetaCamera.PORT + ".lock");
        }
        String table = RuntimeEnvironment.getApplication().getString(R.string.hotspot_client_table);
        process = new ProcessBuilder("python3", "stubs/faro/smb_share.py", String.valueOf(PORT), "target/faro", table, MAC)
                .redirectErrorStream(true).redirectOutput(new File("target/faro.log")).start();
        Backend.waitFor(() -> {
            try (Socket ignored = new Socket("127.0.0.1", PORT)) {
                return true;
            } catch (Exception e) {
                return false;
            }
        });
    }

    /** The scanner goes away (its share and its line in the client table); start() brings it back. */
    public static void pause() throws Exception {
        if (process != null) {
            process.destroy();
            process.waitFor();
            process = null;
        }
    }

    public static void stop() throws Exception {
        pause();
        if (lock != null) {
            lock.channel().close();
            tableLock.channel().close();
            lock = null;
        }
    }

    public static byte[] scan(String name) throws Exception {
        return Files.readAllBytes(new File(SCANS, name).toPath());
    }

    private static FileLock lock(String name) throws Exception {
        return FileChannel.open(Paths.get(System.getProperty("java.io.tmpdir"), name),
                StandardOpenOption.CREATE, StandardOpenOption.WRITE).lock();
    }
}
