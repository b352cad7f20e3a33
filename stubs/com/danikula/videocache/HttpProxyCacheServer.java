/**
 * Stand-in for HttpProxyCacheServer of AndroidVideoCache (com.danikula.videocache), which no
 * registry serves: a small HTTP server on 127.0.0.1. A player given getProxyUrl(url) reads the
 * remote file through it while it is saved to the cache dir; once a file is fully cached,
 * getProxyUrl returns the local file instead. Requests for a range not starting at 0 (seeks)
 * are passed through uncached.
 */
package com.danikula.videocache;

import android.content.Context;
import android.net.Uri;
import android.util.Log;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.URL;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Locale;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class HttpProxyCacheServer {
    private static final String TAG = "HttpProxyCacheServer";

    private final File mCacheDir;
    private final ServerSocket mServerSocket;
    private final ExecutorService mExecutor = Executors.newCachedThreadPool();

    public HttpProxyCacheServer(Context context) {
        // Always the app's internal cache dir, with no size limit; AndroidVideoCache's default
        // prefers external storage and evicts least recently used files once its total-size cap is
        // passed.
        mCacheDir = new File(context.getCacheDir(), "video-cache");
        mCacheDir.mkdirs();
        try {
            mServerSocket = new ServerSocket(0, 8, InetAddress.getByName("127.0.0.1"));
        } catch (IOException e) {
            throw new IllegalStateException("cannot start the proxy", e);
        }
        mExecutor.execute(this::acceptLoop);
    }

    public String getProxyUrl(String url) {
        File cached = cacheFile(url);
        if (cached.exists()) {
            return Uri.fromFile(cached).toString();
        }
        // Always this proxy address; AndroidVideoCache's getProxyUrl first pings its own server
        // and hands back the original url when the ping fails.
        try {
            return "http://127.0.0.1:" + mServerSocket.getLocalPort() + "/" + URLEncoder.encode(url, "UTF-8");
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }

    private File cacheFile(String url) {
        try {
            StringBuilder name = new StringBuilder();
            // The name is the bare MD5 hex of the url; AndroidVideoCache's default name generator
            // also appends the url's file extension.
            for (byte b : MessageDigest.getInstance("MD5").digest(url.getBytes("UTF-8"))) {
                name.append(String.format(Locale.US, "%02x", b));
            }
            return new File(mCacheDir, name.toString());
        } catch (NoSuchAlgorithmException | IOException e) {
            throw new IllegalStateException(e);
        }
    }

    private void acceptLoop() {
        while (true) {
            try {
                Socket socket = mServerSocket.accept();
                mExecutor.execute(() -> serve(socket));
            } catch (IOException e) {
                Log.e(TAG, "accept failed", e);
                return;
            }
        }
    }

    private void serve(Socket socket) {
        try (Socket s = socket) {
            BufferedReader reader = new BufferedReader(new InputStreamReader(s.getInputStream(), "UTF-8"));
            String requestLine = reader.readLine();
            String range = null;
            for (String line = reader.readLine(); line != null && !line.isEmpty(); line = reader.readLine()) {
                if (line.toLowerCase(Locale.US).startsWith("range:")) {
                    range = line.substring(6).trim();
                }
            }
            if (requestLine == null) {
                return;
            }
            String path = requestLine.split(" ")[1];
            String url = URLDecoder.decode(path.substring(1), "UTF-8");
            boolean fromStart = range == null || range.matches("bytes=0-\\d*");
            OutputStream out = s.getOutputStream();
            File cached = cacheFile(url);
            if (fromStart && cached.exists()) {
                writeHeaders(out, "200 OK", null, cached.length(), null);
                try (InputStream in = new FileInputStream(cached)) {
                    copy(in, out, null);
                }
            } else {
                fetch(url, fromStart ? null : range, out, fromStart ? cached : null);
            }
        } catch (IOException e) {
            Log.e(TAG, "proxy request failed", e);
        }
    }

    /** Relays url to out; when cacheTo is given, also saves the whole body there. */
    private void fetch(String url, String range, OutputStream out, File cacheTo) throws IOException {
        HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
        if (range != null) {
            connection.setRequestProperty("Range", range);
        }
        int code = connection.getResponseCode();
        long length = connection.getContentLength();
        writeHeaders(out, code + " " + connection.getResponseMessage(), connection.getContentType(), length,
                connection.getHeaderField("Content-Range"));
        File temp = cacheTo != null && code == 200 ? File.createTempFile("download", ".tmp", mCacheDir) : null;
        try (InputStream in = code < 400 ? connection.getInputStream() : connection.getErrorStream()) {
            if (temp == null) {
                copy(in, out, null);
            } else {
                long copied;
                try (OutputStream file = new FileOutputStream(temp)) {
                    copied = copy(in, out, file);
                }
                if (length < 0 || copied == length) {
                    temp.renameTo(cacheTo);
                }
            }
        } finally {
            connection.disconnect();
            // A cut-short download is deleted, so the next play fetches from byte 0 again;
            // AndroidVideoCache keeps the partial file and resumes it, and also answers seeks from
            // the cache.
            if (temp != null && temp.exists()) {
                temp.delete();
            }
        }
    }

    private static void writeHeaders(OutputStream out, String status, String type, long length, String contentRange) throws IOException {
        StringBuilder sb = new StringBuilder("HTTP/1.1 ").append(status).append("\r\n");
        if (type != null) {
            sb.append("Content-Type: ").append(type).append("\r\n");
        }
        if (length >= 0) {
            sb.append("Content-Length: ").append(length).append("\r\n");
        }
        if (contentRange != null) {
            sb.append("Content-Range: ").append(contentRange).append("\r\n");
        }
        sb.append("Accept-Ranges: bytes\r\nConnection: close\r\n\r\n");
        out.write(sb.toString().getBytes("UTF-8"));
    }

    private static long copy(InputStream in, OutputStream out, OutputStream copyTo) throws IOException {
        byte[] buffer = new byte[8192];
        long total = 0;
        for (int n = in.read(buffer); n != -1; n = in.read(buffer)) {
            out.write(buffer, 0, n);
            if (copyTo != null) {
                copyTo.write(buffer, 0, n);
            }
            total += n;
        }
        return total;
    }
}
