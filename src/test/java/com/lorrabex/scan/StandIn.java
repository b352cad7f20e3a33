package com.lorrabex.scan;

import java.io.File;
import java.net.Socket;
import java.nio.channels.FileChannel;
import java.nio.channels.FileLock;
import java.nio.file.Paths;
import java.nio.file.StandardOpenOption;

/**
 * A stand-in server that the tests run: its process, whose output goes to target/NAME.log, and the
 * lock file through which test runs in other checkouts on this machine take turns on its port.
 */
final class StandIn {
    private final String name;
    private final int port;
    private Process process;
    private FileLock lock;

    StandIn(String name, int port) {
        this.name = name;
        this.port = port;
    }

    /** Takes the port for this run (waiting for other runs), starts the command and waits until it answers. */
    void start(String... command) throws Exception {
        halt();
        if (lock == null) {
            lock = lock("scan-" + name + "-" + port + ".lock");
            if (listening()) {
                throw new AssertionError("port " + port + " is taken: another " + name + " stand-in still runs");
            }
        }
        new File("target").mkdirs();
        process = new ProcessBuilder(command).redirectErrorStream(true)
                .redirectOutput(new File("target/" + name + ".log")).start();
        Backend.waitFor(this::listening);
    }

    /** Stops the server but keeps its port for this run: it can't be reached. */
    void halt() throws Exception {
        if (process != null) {
            process.destroy();
            process.waitFor();
            process = null;
        }
    }

    void stop() throws Exception {
        halt();
        if (lock != null) {
            lock.channel().close();
            lock = null;
        }
    }

    static FileLock lock(String fileName) throws Exception {
        return FileChannel.open(Paths.get(System.getProperty("java.io.tmpdir"), fileName),
                StandardOpenOption.CREATE, StandardOpenOption.WRITE).lock();
    }

    private boolean listening() {
        try (Socket ignored = new Socket("127.0.0.1", port)) {
            return true;
        } catch (Exception e) {
            return false;
        }
    }
}
