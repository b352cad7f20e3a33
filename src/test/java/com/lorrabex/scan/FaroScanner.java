package com.lorrabex.scan;

import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.nio.channels.FileLock;
import java.nio.file.Files;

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
    private static final StandIn SERVER = new StandIn("faro", PORT);
    private static FileLock tableLock;

    private FaroScanner() {
    }

    public static void start() throws Exception {
        if (tableLock == null) {
            tableLock = StandIn.lock("scan-theta-" + ThetaCamera.PORT + ".lock");
        }
        String table = RuntimeEnvironment.getApplication().getString(R.string.hotspot_client_table);
        SERVER.start("python3", "stubs/faro/smb_share.py", String.valueOf(PORT), "target/faro", table, MAC);
    }

    /** The scanner goes away (its share and its line in the client table); start() brings it back. */
    public static void pause() throws Exception {
        SERVER.halt();
    }

    public static void stop() throws Exception {
        SERVER.stop();
        if (tableLock != null) {
            tableLock.channel().close();
            tableLock = null;
        }
    }

    public static byte[] scan(String name) throws Exception {
        return Files.readAllBytes(new File(SCANS, name).toPath());
    }
}
