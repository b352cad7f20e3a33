package com.lorrabex.scan;

/**
 * Runs the FARO scanner stand-in (stubs/faro/server.py) at the address of the app's faro_wifi_ip
 * setting, on port 8080, the port the app's getPly call names. Test runs in other checkouts on
 * this machine take turns on that port through a lock file.
 */
public final class FaroPlyServer {
    public static final int PORT = 8080;
    private static final StandIn SERVER = new StandIn("faro", PORT);

    private FaroPlyServer() {
    }

    public static void start() throws Exception {
        SERVER.start("python3", "stubs/faro/server.py", String.valueOf(PORT));
    }

    /** Stops the scanner but keeps its port for this run: the scanner can't be reached. */
    public static void halt() throws Exception {
        SERVER.halt();
    }

    public static void stop() throws Exception {
        SERVER.stop();
    }
}
