/*
 * Talks to a networked camera through its HTTP JSON command API. Most public methods build a JSON
 * command, POST it to "osc/commands/execute" on a fresh HttpURLConnection, and parse the JSON
 * reply into a model object, a string or nothing. The version strings "01.00" and "01.20" choose
 * an older flow: connect() first opens a session, and its id goes into the request and is kept in
 * mSessionId. Capture and delete may finish later; for those, a daemon Timer polls the camera
 * every 50 ms and reports through the stored HttpEventListener on the timer thread. Failures are
 * printed or logged and turned into null, empty or default results rather than thrown, except in
 * getLivePreview.
 */
package com.jalnevo.network;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.google.gson.Gson;
import com.socks.library.KLog;
import com.jalnevo.listener.HttpDownloadListener;
import com.jalnevo.listener.HttpEventListener;
import com.jalnevo.model.AccessPoint;
import com.jalnevo.model.DeviceInfo;
import com.jalnevo.model.ImageData;
import com.jalnevo.model.ImageInfo;
import com.jalnevo.model.MediaFormat;
import com.jalnevo.model.MediaSize;
import com.jalnevo.model.MediaType;
import com.jalnevo.model.StorageInfo;
import com.jalnevo.model.XMP;

import java.io.BufferedInputStream;
import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Locale;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * No method here is synchronized. The timer tasks read mHttpEventListener and mFingerPrint from
 * the Timer thread while callers on other threads may reassign them. Calls that share mSessionId
 * or mContinuationToken should therefore not overlap.
 */
public class HttpConnector {
    /**
     * takePicture returns SUCCESS once the camera accepts the shot, with state "inProgress" or
     * "done". It returns FAIL_DEVICE_BUSY on every other path: a failed session, a capture-mode
     * error, an unknown state, or an IO or JSON failure.
     */
    public enum ShootResult {
        SUCCESS,
        FAIL_CAMERA_DISCONNECTED,
        FAIL_STORE_FULL,
        FAIL_DEVICE_BUSY
    }

    private final String THETA_VERSION_1_00_2 = "1.00.2";
    private final String THETA_VERSION_1_20_1 = "1.20.1";
    /**
     * Only these two exact strings, "01.00" and "01.20", take the session-based path throughout
     * the class. Any other version string, including "1.00.2", takes the sessionless path.
     */
    private final String THETA_VERSION_1_00 = "01.00";
    private final String THETA_VERSION_1_20 = "01.20";

    /**
     * Used as both the initial delay and the period of the polling timers, so a pending capture or
     * delete is checked about 20 times per second.
     */
    private static final long CHECK_STATUS_PERIOD_MS = 50;

    /**
     * Base URL that createUrl prefixes to every relative command path.
     */
    private String mIpAddress = null;

    /**
     * Sent verbatim as the Authorization header by createHttpConnection and createHttpConnection2
     * on every request they build.
     */
    private String thetaHeader = null;
    /**
     * Overwritten by every call to connect(), including a failed call that yields null. Methods
     * that do not call connect() send whatever id was stored last.
     */
    private String mSessionId = null;

    /**
     * Holds the capture poller last started by takePicture, so timerCancel can cancel it and set
     * its cancel flag.
     */
    private CapturedTimerTask capturedTimerTask;

    /**
     * Paging cursor for camera._listAll. getListInternal sets it from each reply and clears it
     * when a reply has no token. It is never reset between getList calls, so a new call resumes
     * where the last one stopped.
     */
    private String mContinuationToken = null;

    /**
     * Snapshot of the camera state fingerprint. getState sets it and isUpdate compares against it;
     * the delete flow clears it once deletion is reported.
     */
    private String mFingerPrint = null;

    /**
     * One shared timer field, used by both takePicture and deleteFile. Starting a new poll
     * replaces the reference, and timerCancel stops only the timer it currently holds.
     */
    private Timer mCheckStatusTimer = null;

    /**
     * Set by takePicture and deleteFile. The timer tasks call it later from the Timer thread, so
     * callbacks arrive off the caller's thread.
     */
    private HttpEventListener mHttpEventListener = null;

    /**
     * ipAdress is used as a raw prefix, with no separator added. It must carry the scheme and end
     * with a slash, so that appending a path such as "osc/info" forms a valid URL.
     */
    public HttpConnector(String ipAdress, String header) {
        super();
        mIpAddress = ipAdress;
        thetaHeader = header;
    }

    /**
     * Sends camera.startSession and returns the session id from results.sessionId. The result is
     * null when the state is "error" or any other non-"done" value, and on any IO or JSON failure.
     */
    private String connect() {
        HttpURLConnection httpConnection = null;
        OutputStream os = null;
        InputStream is = null;
        JSONObject jsonRequest = null;
        JSONObject jsonResponse = null;
        String sessionId = null;

        httpConnection = createHttpConnection("POST", "osc/commands/execute");
        jsonRequest = new JSONObject();
        try {
            jsonRequest.put("name", "camera.startSession");
            os = httpConnection.getOutputStream();
            os.write(jsonRequest.toString().getBytes());
            httpConnection.connect();
            os.flush();
            os.close();
            is = httpConnection.getInputStream();
            // getInputStream sends the request and waits for the reply, so the body must already
            // be written. HttpURLConnection throws IOException here for an HTTP error status,
            // which lands in the catch and leaves sessionId null.
            jsonResponse = new JSONObject(InputStreamToString(is));
            String state = jsonResponse.getString("state");

            // Only a "done" reply yields an id. The error code read in the other branch is not
            // kept, so callers see just null.
            if (state.equals("done")) {
                sessionId = jsonResponse.getJSONObject("results").getString("sessionId");
            } else if (state.equals("error")) {
                jsonResponse.getJSONObject("error").getString("code");
            }

        } catch (IOException | JSONException e) {
            e.printStackTrace();

        } finally {

            if (is != null) {
                try {
                    is.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        return sessionId;
    }

    /**
     * Reads remaining picture count, remaining bytes and total bytes through camera.getOptions. It
     * always returns a StorageInfo; when the reply is not "done" or the request fails, the object
     * keeps its default field values.
     */
    public StorageInfo getStorageInfo(String thetaversion) {
        HttpURLConnection httpConnection = null;
        OutputStream os = null;
        InputStream is = null;
        JSONObject jsonRequest = null;
        JSONObject jsonResponse = null;
        StorageInfo storageInfo = new StorageInfo();
        // Only the older versions open a new session here. Others send the last stored mSessionId,
        // and a null id is simply left out of the parameters because org.json removes a key put
        // with null.
        if (thetaversion.equals(THETA_VERSION_1_00) || thetaversion.equals(THETA_VERSION_1_20)) {
            mSessionId = connect();
        }


        httpConnection = createHttpConnection("POST", "osc/commands/execute");
        jsonRequest = new JSONObject();
        JSONArray optionNames;
        try {
            jsonRequest.put("name", "camera.getOptions");
            JSONObject json = new JSONObject();
            // The sessionId key is added even on the newer path; it carries whatever id is stored.
            json.put("sessionId", mSessionId);
            optionNames = new JSONArray();
            optionNames.put("remainingPictures");
            optionNames.put("remainingSpace");
            optionNames.put("totalSpace");
            json.put("optionNames", optionNames);
            jsonRequest.put("parameters", json);
            os = httpConnection.getOutputStream();
            os.write(jsonRequest.toString().getBytes());
            httpConnection.connect();
            os.flush();
            os.close();
            is = httpConnection.getInputStream();
            jsonResponse = new JSONObject(InputStreamToString(is));
            String state = jsonResponse.getString("state");

            // remainingPictures is read as int, while both space values are read as long, since
            // byte counts can exceed the int range.
            if (state.equals("done")) {
                JSONObject object = jsonResponse.getJSONObject("results").getJSONObject("options");
                storageInfo.setFreeSpaceInImages(object.getInt("remainingPictures"));
                storageInfo.setFreeSpaceInBytes(object.getLong("remainingSpace"));
                storageInfo.setMaxCapacity(object.getLong("totalSpace"));
            }

        } catch (IOException | JSONException e) {
            e.printStackTrace();

        } finally {

            if (is != null) {
                try {
                    is.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        return storageInfo;
    }


    /**
     * Issues GET osc/info and copies model, firmwareVersion and serialNumber into a new
     * DeviceInfo. No session is needed.
     */
    public DeviceInfo getDeviceInfo() {
        HttpURLConnection httpConnection = null;
        InputStream is = null;
        JSONObject jsonResponse = null;
        DeviceInfo deviceInfo = new DeviceInfo();
        // createHttpConnection only sets a method for "POST"; here it leaves HttpURLConnection's
        // default GET in place and sets no request body.
        httpConnection = createHttpConnection("GET", "osc/info");
        try {
            httpConnection.connect();
            is = httpConnection.getInputStream();
            String responseString = InputStreamToString(is);
            jsonResponse = new JSONObject(responseString);
            // The three reads run in order, so if a later key is missing, the earlier setters have
            // already run. For example, a reply without serialNumber still returns the model and
            // version.
            deviceInfo.setModel(jsonResponse.getString("model"));
            deviceInfo.setDeviceVersion(jsonResponse.getString("firmwareVersion"));
            deviceInfo.setSerialNumber(jsonResponse.getString("serialNumber"));
        } catch (IOException e) {
            e.printStackTrace();
        } catch (JSONException e) {
            e.printStackTrace();
        } finally {
            if (is != null) {
                try {
                    is.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        return deviceInfo;
    }

    /**
     * Opens a connection to mIpAddress plus path with JSON content headers and the stored
     * Authorization header. If building the URL or opening it throws, the failure is printed and
     * null is returned, and callers then fail on first use.
     */
    private HttpURLConnection createHttpConnection(String method, String path) {
        HttpURLConnection httpConnection = null;
        try {
            URL urlConnection = new URL(createUrl(path));
            httpConnection = (HttpURLConnection) urlConnection.openConnection();
            httpConnection.setRequestProperty("Content-Type", "application/json;charset=utf-8");
            httpConnection.setRequestProperty("Accept", "application/json");
            httpConnection.setRequestProperty("Authorization", thetaHeader);
            httpConnection.setDoInput(true);
            // Any method other than "POST" leaves the connection as a default GET with output
            // disabled.
            if (method.equals("POST")) {
                httpConnection.setRequestMethod(method);
                httpConnection.setDoOutput(true);
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
        // May be null, as described above; none of the callers check before use except where
        // noted.
        return httpConnection;
    }

    /**
     * Same setup as createHttpConnection, but re is taken as a complete URL. This lets getImage
     * fetch a file URL returned by the camera without adding the base prefix.
     */
    private HttpURLConnection createHttpConnection2(String method, String re) {
        HttpURLConnection httpConnection = null;
        try {
            URL urlConnection = new URL(re);
            httpConnection = (HttpURLConnection) urlConnection.openConnection();
            httpConnection.setRequestProperty("Content-Type", "application/json;charset=utf-8");
            httpConnection.setRequestProperty("Accept", "application/json");
            httpConnection.setRequestProperty("Authorization", thetaHeader);
            httpConnection.setDoInput(true);
            if (method.equals("POST")) {
                httpConnection.setRequestMethod(method);
                httpConnection.setDoOutput(true);
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
        return httpConnection;
    }

    /**
     * Decodes the stream as UTF-8 and concatenates its lines. The line breaks are dropped, which
     * is harmless for the JSON bodies parsed here.
     */
    private String InputStreamToString(InputStream is) throws IOException {
        BufferedReader reader = new BufferedReader(new InputStreamReader(is, "UTF-8"));
        StringBuilder builder = new StringBuilder();
        String line;
        // readLine strips terminators, so a body "{\n\"a\":1\n}" becomes "{\"a\":1}".
        while ((line = reader.readLine()) != null) {
            builder.append(line);
        }
        // Closing the reader also closes the wrapped stream, so the callers' later is.close() acts
        // on an already closed stream.
        reader.close();
        return builder.toString();
    }

    /**
     * Plain concatenation: a base of "B/" and path "osc/state" give "B/osc/state". A base without
     * the trailing slash would run the two together.
     */
    private String createUrl(String path) {
        return mIpAddress + path;
    }

    /**
     * Collects up to three pages of 10 entries, so at most 30 ImageInfo objects per call. For
     * example, pages of 10, 10 and then 5 entries with no token return 25.
     */
    public ArrayList<ImageInfo> getList() {
        ArrayList<ImageInfo> list = new ArrayList<ImageInfo>();
        int i = 0;
        // The counter caps the number of requests even if the camera keeps returning continuation
        // tokens.
        while (i < 3) {

            // The first request uses the stored token rather than null. After an earlier call that
            // hit the three-page cap, this call continues from that point instead of from the
            // start.
            ArrayList<ImageInfo> resultList = getListInternal(10, mContinuationToken);
            list.addAll(resultList);

            // A missing token after a page means the listing is complete. An empty page caused by
            // a failed request also clears nothing, so the loop relies on the counter in that
            // case.
            if (mContinuationToken == null) {
                break;
            }
            i++;
        }
        return list;
    }

    /**
     * Sends camera._listAll with entryCount and an optional continuationToken, and maps each entry
     * to an ImageInfo. It returns an empty list when the state is not "done" or the request fails.
     * It updates mContinuationToken as a side effect.
     */
    private ArrayList<ImageInfo> getListInternal(int count, String continuationToken) {
        HttpURLConnection httpConnection = null;
        OutputStream os = null;
        InputStream is = null;
        JSONObject jsonRequest = null;
        JSONObject jsonResponse = null;

        httpConnection = createHttpConnection("POST", "osc/commands/execute");

        jsonRequest = new JSONObject();
        ArrayList<ImageInfo> list = new ArrayList<ImageInfo>();
        try {
            jsonRequest.put("name", "camera._listAll");
            JSONObject json = new JSONObject();
            json.put("entryCount", count);
            // The first page omits the token entirely, as the command expects.
            if (continuationToken != null) {
                json.put("continuationToken", continuationToken);
            }
            jsonRequest.put("parameters", json);
            os = httpConnection.getOutputStream();
            os.write(jsonRequest.toString().getBytes());
            httpConnection.connect();
            os.flush();
            os.close();
            is = httpConnection.getInputStream();
            jsonResponse = new JSONObject(InputStreamToString(is));
            String state = jsonResponse.getString("state");
            if (state.equals("done")) {
                JSONObject resultJson = jsonResponse.getJSONObject("results");
                JSONArray entries = resultJson.getJSONArray("entries");
                int entriesSize = entries.length();
                try {
                    // getString throws when the key is absent; that JSONException is caught here
                    // to mean "no more pages", not treated as a failure.
                    mContinuationToken = resultJson.getString("continuationToken");
                } catch (JSONException e) {
                    mContinuationToken = null;
                }

                for (int i = 0; i < entriesSize; i++) {
                    JSONObject info = entries.getJSONObject(i);
                    ImageInfo imageInfo = new ImageInfo();
                    imageInfo.setFileName(info.getString("name"));
                    imageInfo.setFileId(info.getString("uri"));
                    // size arrives as a JSON string and is parsed to long. A missing key aborts
                    // the whole page through the outer catch, dropping entries already built from
                    // the list returned.
                    imageInfo.setFileSize(Long.parseLong(info.getString("size")));
                    imageInfo.setCaptureDate(info.getString("dateTimeZone"));
                    imageInfo.setWidth(info.getInt("width"));
                    imageInfo.setHeight(info.getInt("height"));
                    // Only the presence of recordTime is tested; its value is ignored. Entries
                    // with it are marked as MPEG video and entries without it as JPEG stills.
                    try {
                        info.getInt("recordTime");
                        imageInfo.setFileFormat(ImageInfo.FILE_FORMAT_CODE_EXIF_MPEG);
                    } catch (JSONException e) {
                        imageInfo.setFileFormat(ImageInfo.FILE_FORMAT_CODE_EXIF_JPEG);
                    }
                    list.add(imageInfo);
                }

            }

        } catch (IOException e) {
            e.printStackTrace();

        } catch (JSONException e) {
            e.printStackTrace();

        } finally {
            if (is != null) {
                try {
                    is.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        return list;
    }

    /**
     * Fetches a thumbnail and decodes it with BitmapFactory. It returns null when the request
     * fails or the bytes cannot be decoded. The older versions ask for it through a command; the
     * others request the file URL directly.
     */
    public Bitmap getThumb(String url, String thetaVersion) {
        Bitmap thumb = null;
        // Older firmware returns the thumbnail bytes as the reply body of camera.getImage, not as
        // JSON.
        if (thetaVersion.equals(THETA_VERSION_1_00) || thetaVersion.equals(THETA_VERSION_1_20)) {
            HttpURLConnection httpConnection = null;
            OutputStream os = null;
            InputStream is = null;
            JSONObject jsonRequest = null;

            httpConnection = createHttpConnection("POST", "osc/commands/execute");
            jsonRequest = new JSONObject();
            try {
                jsonRequest.put("name", "camera.getImage");
                JSONObject json = new JSONObject();
                json.put("fileUri", url);
                // _type "thumb" selects the thumbnail instead of the full image that getImage
                // requests with "full".
                json.put("_type", "thumb");
                jsonRequest.put("parameters", json);
                os = httpConnection.getOutputStream();
                os.write(jsonRequest.toString().getBytes());
                httpConnection.connect();
                os.flush();
                os.close();
                is = httpConnection.getInputStream();
                // BitmapFactory.decodeStream returns null for data it cannot decode, so thumb can
                // be null without any exception.
                thumb = BitmapFactory.decodeStream(new BufferedInputStream(is));

            } catch (IOException e) {
                e.printStackTrace();

            } catch (JSONException e) {
                e.printStackTrace();

            } finally {
                if (is != null) {
                    try {
                        is.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
            }

        } else {
            HttpURLConnection httpConnection = null;
            InputStream is = null;

            try {

                // Appends the query directly, so url is expected to have no query string of its
                // own. This connection is built by hand rather than by createHttpConnection, so it
                // carries neither thetaHeader nor the JSON headers.
                httpConnection = (HttpURLConnection) new URL(url + "?type=thumb")
                        .openConnection();
                // A fixed Digest Authorization header is set for this GET. Its uri field is built
                // from the url argument, and every other field stays constant from call to call.
                httpConnection.setRequestProperty("Authorization", "Digest username=\"YOUR_THETA_USERNAME\", realm=\"RICOH THETA V\", nonce=\"1JdzyjgpTQCXs15/UIWF9Q==\", uri=\""
                        + url + "\", response=\"YOUR_DIGEST_RESPONSE\", qop=auth, nc=00000003, cnonce=\"0045d0473e1a73a3\", algorithm=MD5");

            } catch (IOException e) {
                KLog.e(e);
                e.printStackTrace();
            }

            // A failed openConnection leaves the connection null; returning early avoids calling
            // connect on it.
            if (httpConnection == null) {
                return null;
            }
            try {
                httpConnection.connect();
                is = httpConnection.getInputStream();
                thumb = BitmapFactory.decodeStream(new BufferedInputStream(is));

            } catch (IOException e1) {
                KLog.e(e1);
                e1.printStackTrace();
            } finally {
                if (is != null) {
                    try {
                        is.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
            }
        }

        return thumb;
    }

    /**
     * Puts the camera in image mode, sends camera.takePicture, and then either reports the files
     * at once or starts polling. It returns immediately with a ShootResult, while the listener
     * receives onObjectChanged and onCompleted when the files are known.
     */
    public ShootResult takePicture(HttpEventListener listener, String thetaVersion) {

        // Default for every path that does not reach a recognised state.
        ShootResult result = ShootResult.FAIL_DEVICE_BUSY;

        HttpURLConnection httpConnection = null;
        OutputStream os = null;
        InputStream is = null;
        JSONObject jsonRequest = null;
        JSONObject jsonResponse = null;
        String message = null;
        // Older firmware needs a fresh session before setting capture mode. If no session id comes
        // back, the listener gets onError and the method returns before any picture request is
        // sent.
        if (thetaVersion.equals(THETA_VERSION_1_00) || thetaVersion.equals(THETA_VERSION_1_20)) {
            mSessionId = connect();
            if (mSessionId != null) {
                message = setImageCaptureMode(mSessionId);
            } else {
                listener.onError("cannot get to onStart session");
                return ShootResult.FAIL_DEVICE_BUSY;
            }

        } else {
            message = setImageCaptureMode();
        }

        // setImageCaptureMode returns null on success and an error text otherwise. A non-null text
        // aborts the shot.
        if (message != null) {
            listener.onError(message);
            return ShootResult.FAIL_DEVICE_BUSY;
        }

        httpConnection = createHttpConnection("POST", "osc/commands/execute");
        jsonRequest = new JSONObject();
        // Stored before the request so the polling task created below can reach it from the Timer
        // thread.
        mHttpEventListener = listener;
        try {

            jsonRequest.put("name", "camera.takePicture");
            if (thetaVersion.equals(THETA_VERSION_1_00) || thetaVersion.equals(THETA_VERSION_1_20)) {
                JSONObject json = new JSONObject();
                json.put("sessionId", mSessionId);
                jsonRequest.put("parameters", json);
            }
            os = httpConnection.getOutputStream();
            os.write(jsonRequest.toString().getBytes());
            httpConnection.connect();
            os.flush();
            os.close();
            is = httpConnection.getInputStream();
            jsonResponse = new JSONObject(InputStreamToString(is));
            String state = jsonResponse.getString("state");
            String commandId = jsonResponse.getString("id");
            KLog.e(jsonResponse.toString());
            // The camera has accepted the shot but the file is not ready. A daemon timer, which
            // does not keep the process alive, polls osc/commands/status with this command id
            // every 50 ms.
            if (state.equals("inProgress")) {
                mCheckStatusTimer = new Timer(true);
                capturedTimerTask = new CapturedTimerTask();
                // The version is passed to the task for each status check.
                capturedTimerTask.setCommandIdVersion(commandId, thetaVersion);
                // The task needs the timer so it can stop its own polling once results arrive.
                capturedTimerTask.mTimer = mCheckStatusTimer;
                mCheckStatusTimer.scheduleAtFixedRate(capturedTimerTask, CHECK_STATUS_PERIOD_MS, CHECK_STATUS_PERIOD_MS);
                result = ShootResult.SUCCESS;
            } else if (state.equals("done")) {

                // Immediate completion. Both fileUri and _dngFileUrl are read with getString, so a
                // "done" reply lacking either key goes to the catch and returns FAIL_DEVICE_BUSY
                // without calling the listener.
                JSONObject results = jsonResponse.getJSONObject("results");
                String fileUri = results.getString("fileUri");
                String fileUri2 = results.getString("_dngFileUrl");
                String[] fileUris = {fileUri, fileUri2};
                // The listener receives a two-element array: the main file first, then the DNG
                // file.
                mHttpEventListener.onObjectChanged(fileUris);
                mHttpEventListener.onCompleted();

                result = ShootResult.SUCCESS;
            }

        } catch (IOException | JSONException e) {
            e.printStackTrace();
            // Any IO or JSON failure, including one from an HTTP error status, is reported only as
            // FAIL_DEVICE_BUSY.
            result = ShootResult.FAIL_DEVICE_BUSY;

        } finally {

            if (is != null) {
                try {
                    is.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        return result;
    }

    /**
     * Stops whichever timer mCheckStatusTimer currently references, whether a capture or a delete
     * started it, and the tracked capture task. It is harmless to call when nothing is running.
     */
    public void timerCancel() {
        KLog.e("timerCancel");
        if (mCheckStatusTimer != null) {
            mCheckStatusTimer.cancel();
            mCheckStatusTimer = null;
        }

        if (capturedTimerTask != null) {
            capturedTimerTask.cancel();
            // TimerTask.cancel does not interrupt a run already in progress. The flag makes any
            // run that starts afterwards return at once.
            capturedTimerTask.cancel = true;
            capturedTimerTask = null;
        }
    }

    /**
     * Queries osc/commands/status for commandId. It returns a two-element array when the command
     * is "done" and null while in progress or on any failure, so the poller treats errors as "not
     * yet".
     */
    private String[] checkCaptureStatus(String commandId, String thetaVersion) {
        String[] fileUri = null;
        HttpURLConnection httpConnection = null;
        OutputStream os = null;
        InputStream is = null;
        JSONObject jsonRequest = null;
        JSONObject jsonResponse = null;
        // The status endpoint takes only the command id as its body, not a command name.
        httpConnection = createHttpConnection("POST", "osc/commands/status");
        jsonRequest = new JSONObject();
        try {
            jsonRequest.put("id", commandId);
            os = httpConnection.getOutputStream();
            os.write(jsonRequest.toString().getBytes());
            httpConnection.connect();
            os.flush();
            os.close();
            is = httpConnection.getInputStream();
            jsonResponse = new JSONObject(InputStreamToString(is));
            String state = jsonResponse.getString("state");

            // Only "done" produces results. "inProgress" and "error" both return null, so a
            // command that ends in error keeps being polled.
            if (state.equals("done")) {
                JSONObject results = jsonResponse.getJSONObject("results");
                KLog.e("zachary test results:" + results);
                fileUri = new String[2];
                // The status reply is read under "fileUrl", while the immediate-done path in
                // takePicture reads "fileUri". A missing fileUrl makes the whole result null.
                fileUri[0] = results.getString("fileUrl");
                // optString with a null fallback lets a capture without a DNG file still complete,
                // with null in the second slot.
                fileUri[1] = results.optString("_dngFileUrl", null);
            }

        } catch (IOException | JSONException e) {
            e.printStackTrace();

        } finally {

            if (is != null) {
                try {
                    is.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }

        return fileUri;
    }

    /**
     * Downloads a full file into memory, reporting progress through listener, and extracts pose
     * pitch and roll from its XMP data. It always returns an ImageData; after a failure it may
     * lack raw data and pose values.
     */
    public ImageData getImage(String url, HttpDownloadListener listener, String thetaVersion) {
        ImageData image = new ImageData();
        HttpURLConnection httpConnection = null;
        OutputStream os = null;
        InputStream is = null;
        JSONObject jsonRequest = null;

        try {
            if (thetaVersion.equals(THETA_VERSION_1_00) || thetaVersion.equals(THETA_VERSION_1_20)) {
                // Old firmware posts this command to "osc/commands/execute", as getThumb does.
                httpConnection = createHttpConnection("POST", "osc/commands/execute");
                jsonRequest = new JSONObject();
                jsonRequest.put("name", "camera.getImage");
                JSONObject json = new JSONObject();
                json.put("fileUri", url);
                json.put("_type", "full");

                jsonRequest.put("parameters", json);

                os = httpConnection.getOutputStream();
                os.write(jsonRequest.toString().getBytes());
                httpConnection.connect();
                os.flush();
                os.close();
            } else {
                // Newer firmware serves files by direct GET on the URL the camera listed, so the
                // full URL goes to createHttpConnection2 without the base prefix.
                httpConnection = createHttpConnection2("GET", url);
                httpConnection.connect();
            }

            // getContentLength returns -1 when the server sends no length, so the listener must
            // accept an unknown total.
            listener.onTotalSize(httpConnection.getContentLength());

            is = httpConnection.getInputStream();

            ByteArrayOutputStream baos = new ByteArrayOutputStream();
            // 2048-byte chunks. A 5000-byte body read in full chunks is reported as 2048, 2048 and
            // 904, though the stream may deliver smaller pieces.
            byte[] buf = new byte[2048];
            int len;
            // read returns -1 at end of stream; the test also admits a zero-length read, which
            // writes nothing and reports 0.
            while ((len = is.read(buf)) >= 0) {
                baos.write(buf, 0, len);
                listener.onDataReceived(len);
            }

            byte[] rawData = baos.toByteArray();
            image.setRawData(rawData);
            // Parses the downloaded bytes for XMP metadata; pitch and roll are stored on the
            // image.
            XMP xmp = new XMP(rawData);
            image.setPitch(xmp.getPosePitchDegrees());
            image.setRoll(xmp.getPoseRollDegrees());

        } catch (IOException | JSONException e) {
            e.printStackTrace();
            KLog.e(e);
        } finally {
            if (is != null) {
                try {
                    is.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        return image;
    }

    /**
     * Sets image capture mode and starts the live preview, returning the open response stream. The
     * caller owns the stream and must close it. This is the one method that rethrows IOException
     * and JSONException instead of swallowing them.
     */
    public InputStream getLivePreview(String thetaVersion) throws IOException, JSONException {
        HttpURLConnection httpConnection = null;
        OutputStream os = null;
        InputStream is = null;
        JSONObject jsonRequest = null;
        String message = null;

        // The capture-mode result is not checked here; the preview request is sent either way.
        if (thetaVersion.equals(THETA_VERSION_1_00) || thetaVersion.equals(THETA_VERSION_1_20)) {
            mSessionId = connect();
            message = setImageCaptureMode(mSessionId);
        } else {
            message = setImageCaptureMode();
        }

        httpConnection = createHttpConnection("POST", "osc/commands/execute");
        jsonRequest = new JSONObject();
        try {
            // Older firmware uses the underscored command name and needs the session id; newer
            // firmware uses the standard name with no parameters.
            if (thetaVersion.equals(THETA_VERSION_1_00) || thetaVersion.equals(THETA_VERSION_1_20)) {
                jsonRequest.put("name", "camera._getLivePreview");
                JSONObject json = new JSONObject();
                json.put("sessionId", mSessionId);
                jsonRequest.put("parameters", json);
            } else {
                jsonRequest.put("name", "camera.getLivePreview");

            }
            os = httpConnection.getOutputStream();
            os.write(jsonRequest.toString().getBytes());
            httpConnection.connect();
            os.flush();
            os.close();
            is = httpConnection.getInputStream();
            // The finally-less try returns the live stream unread, so the stream stays open for
            // the caller to consume as it arrives.
            return is;

        } catch (IOException e) {
            e.printStackTrace();
            KLog.e(e);
            is = httpConnection.getErrorStream();
            // On an HTTP error the camera's error body is read and parsed, then discarded. It is
            // closed before the original IOException is rethrown to the caller.
            if (is != null) {
                try {
                    String result = InputStreamToString(is);
                    JSONObject jsonResult = new JSONObject(result);
                    jsonResult.getJSONObject("error");
                } catch (IOException | JSONException e1) {
                    e1.printStackTrace();
                } finally {
                    try {
                        is.close();
                    } catch (IOException e2) {
                        e2.printStackTrace();
                    }
                }
            }
            throw e;
        } catch (JSONException e) {
            e.printStackTrace();
            // Only building the request can throw JSONException here, since the reply is never
            // parsed on success.
            throw e;
        }
    }

    /**
     * Deletes one file and reports the outcome through listener. Completion is either immediate or
     * detected by polling for a camera state change.
     */
    public void deleteFile(String url, HttpEventListener listener, String thetaVersion) {
        HttpURLConnection httpConnection = null;
        OutputStream os = null;
        InputStream is = null;
        JSONObject jsonRequest = null;
        String message = null;

        if (thetaVersion.equals(THETA_VERSION_1_00) || thetaVersion.equals(THETA_VERSION_1_20)) {
            mSessionId = connect();
            message = setImageCaptureMode(mSessionId);
        } else {
            message = setImageCaptureMode();
        }

        // A capture-mode error stops the delete before any delete request is sent.
        if (message != null) {
            listener.onError(message);
            return;
        }

        httpConnection = createHttpConnection("POST", "osc/commands/execute");
        jsonRequest = new JSONObject();
        mHttpEventListener = listener;

        try {
            jsonRequest.put("name", "camera.delete");
            JSONObject json = new JSONObject();
            // Older firmware takes a single fileUri string; newer firmware takes a fileUrls array,
            // here holding just one URL.
            if (thetaVersion.equals(THETA_VERSION_1_00) || thetaVersion.equals(THETA_VERSION_1_20)) {
                json.put("fileUri", url);
            } else {
                JSONArray array = new JSONArray();
                array.put(url);
                json.put("fileUrls", array);
            }

            jsonRequest.put("parameters", json);
            os = httpConnection.getOutputStream();
            os.write(jsonRequest.toString().getBytes());
            httpConnection.connect();
            os.flush();
            os.close();
            is = httpConnection.getInputStream();
            String result = InputStreamToString(is);
            JSONObject jsonResult = new JSONObject(result);
            String state = jsonResult.getString("state");
            // The camera is still deleting. getState is called first to store the current
            // fingerprint as a baseline; DeletedTimerTask then polls until osc/checkForUpdates
            // reports a different fingerprint.
            if (state.equals("inProgress")) {
                getState();
                mCheckStatusTimer = new Timer(true);
                DeletedTimerTask timerTask = new DeletedTimerTask();
                timerTask.setDeletedFileId(url);
                timerTask.mTimer = mCheckStatusTimer;
                mCheckStatusTimer.scheduleAtFixedRate(timerTask, CHECK_STATUS_PERIOD_MS, CHECK_STATUS_PERIOD_MS);

            } else if (state.equals("done")) {
                // The second slot stays null, matching the shape of the capture results the
                // listener also receives.
                String[] uris = new String[2];
                uris[0] = url;
                mHttpEventListener.onObjectChanged(uris);
                mHttpEventListener.onCompleted();
                // Clears the fingerprint so a later delete starts from a fresh baseline.
                mFingerPrint = null;

            }
        } catch (IOException | JSONException e) {
            e.printStackTrace();
            KLog.e(e);
        } finally {
            if (is != null) {
                try {
                    is.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * Reads the current iso option as a decimal string. It returns null on any IO or JSON failure.
     */
    public String getIsoSetting(String thetaversion) {
        HttpURLConnection httpConnection = null;
        OutputStream os = null;
        InputStream is = null;
        JSONObject jsonRequest = null;
        String isoSetting = null;
        if (thetaversion.equals(THETA_VERSION_1_00) || thetaversion.equals(THETA_VERSION_1_20)) {
            mSessionId = connect();
            setImageCaptureMode(mSessionId);
        } else {
            setImageCaptureMode();
        }


        httpConnection = createHttpConnection("POST", "osc/commands/execute");
        jsonRequest = new JSONObject();
        JSONArray optionNames;
        try {
            jsonRequest.put("name", "camera.getOptions");
            JSONObject json = new JSONObject();
            optionNames = new JSONArray();
            optionNames.put("iso");
            optionNames.put("isoSupport");
            json.put("optionNames", optionNames);
            // mSessionId is sent on both paths; on newer firmware it is whatever was stored last,
            // or omitted when null.
            json.put("sessionId", mSessionId);
            jsonRequest.put("parameters", json);

            os = httpConnection.getOutputStream();
            os.write(jsonRequest.toString().getBytes());
            httpConnection.connect();
            os.flush();
            os.close();
            is = httpConnection.getInputStream();
            String result = InputStreamToString(is);
            KLog.e(result);
            JSONObject jsonResult = new JSONObject(result);
            JSONObject resultObj = jsonResult.getJSONObject("results");
            JSONObject optionsObj = (JSONObject) resultObj.get("options");
            // The value must arrive as a JSON integer to pass the int cast; for example, 200
            // becomes "200". isoSupport is requested but not read.
            isoSetting = String.valueOf((int) optionsObj.get("iso"));
        } catch (IOException | JSONException e) {
            KLog.e(e);
            e.printStackTrace();
            // Returning from the catch still runs the finally, so the stream is closed.
            return null;
        } finally {
            if (is != null) {
                try {
                    is.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        return isoSetting;
    }

    /**
     * Reads the shutterSpeed option and returns its JSON value as text, or null on IO or JSON
     * failure.
     */
    public String getShutter(String thetaversion) {
        HttpURLConnection httpConnection = null;
        OutputStream os = null;
        InputStream is = null;
        JSONObject jsonRequest = null;
        String shutter = null;
        if (thetaversion.equals(THETA_VERSION_1_00) || thetaversion.equals(THETA_VERSION_1_20)) {
            mSessionId = connect();
            setImageCaptureMode(mSessionId);
        } else {
            setImageCaptureMode();
        }


        httpConnection = createHttpConnection("POST", "osc/commands/execute");
        jsonRequest = new JSONObject();
        JSONArray optionNames;
        try {
            jsonRequest.put("name", "camera.getOptions");
            JSONObject json = new JSONObject();
            optionNames = new JSONArray();
            optionNames.put("shutterSpeed");
            json.put("optionNames", optionNames);
            json.put("sessionId", mSessionId);
            jsonRequest.put("parameters", json);

            os = httpConnection.getOutputStream();
            os.write(jsonRequest.toString().getBytes());
            // getOutputStream already opens the connection, and getInputStream sends the body and
            // waits for the reply, so this method gets its result without calling connect().
            os.flush();
            os.close();
            is = httpConnection.getInputStream();
            String result = InputStreamToString(is);
            KLog.e(result);
            JSONObject jsonResult = new JSONObject(result);
            JSONObject resultObj = jsonResult.getJSONObject("results");

            JSONObject optionsObj = resultObj.getJSONObject("options");

            // toString keeps whatever JSON type the camera used; a numeric speed is rendered in
            // Java's double format.
            shutter = optionsObj.get("shutterSpeed").toString();
        } catch (IOException | JSONException e) {
            KLog.e(e);
            e.printStackTrace();
            return null;
        } finally {
            if (is != null) {
                try {
                    is.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        return shutter;
    }

    /**
     * Always opens a new session and sets image mode, whatever the firmware, then sends
     * camera.setOptions with the given iso.
     */
    public void setIsoSetting(int sensitivity) {
        mSessionId = connect();
        setImageCaptureMode(mSessionId);
        HttpURLConnection httpConnection = null;
        OutputStream os = null;
        JSONObject jsonRequest = null;
        httpConnection = createHttpConnection("POST", "osc/commands/execute");

        try {
            jsonRequest = new JSONObject();
            JSONObject paramJson = new JSONObject();
            paramJson.put("iso", sensitivity);

            jsonRequest.put("name", "camera.setOptions");
            JSONObject json = new JSONObject();
            json.put("options", paramJson);
            json.put("sessionId", mSessionId);
            jsonRequest.put("parameters", json);

            os = httpConnection.getOutputStream();

            os.write(jsonRequest.toString().getBytes());

            httpConnection.connect();
            os.flush();
            os.close();
            // The reply is read only to complete the exchange; its content and state are
            // discarded.
            InputStreamToString(httpConnection.getInputStream());

        } catch (IOException | JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Reads the _filter and exposureProgram options and returns a two-element array: the program
     * as a clamped decimal string, then the filter. Either slot is null if the read fails.
     */
    public String[] getExposureNum(String thetaversion) {
        HttpURLConnection httpConnection = null;
        OutputStream os = null;
        InputStream is = null;
        JSONObject jsonRequest = null;
        String exposureNum = null;
        String filter = null;
        if (thetaversion.equals(THETA_VERSION_1_00) || thetaversion.equals(THETA_VERSION_1_20)) {
            mSessionId = connect();
            setImageCaptureMode(mSessionId);
        } else {
            setImageCaptureMode();
        }


        httpConnection = createHttpConnection("POST", "osc/commands/execute");
        jsonRequest = new JSONObject();
        String[] arr = new String[2];
        JSONArray optionNames;
        try {
            jsonRequest.put("name", "camera.getOptions");
            JSONObject json = new JSONObject();
            optionNames = new JSONArray();
            optionNames.put("_filter");
            optionNames.put("exposureProgram");
            json.put("optionNames", optionNames);
            json.put("sessionId", mSessionId);
            jsonRequest.put("parameters", json);
            KLog.e("postConnection.getOutputStream");
            os = httpConnection.getOutputStream();
            KLog.e(httpConnection.getOutputStream());
            os.write(jsonRequest.toString().getBytes());
            KLog.e(jsonRequest.toString().getBytes());
            httpConnection.connect();
            KLog.e("postConnection.connect");
            os.flush();
            os.close();
            KLog.e("postConnection.getInputStream");
            is = httpConnection.getInputStream();
            KLog.e(is);
            String result = InputStreamToString(is);
            KLog.e(result);
            JSONObject jsonResult = new JSONObject(result);
            KLog.e(jsonResult.toString());
            JSONObject resultObj = jsonResult.getJSONObject("results");
            JSONObject optionsObj = resultObj.getJSONObject("options");
            // exposureProgram is clamped to the range -2 to 2. For example, 4 becomes "2", -3
            // becomes "-2", and 1 stays "1".
            exposureNum = String.valueOf((int) optionsObj.get("exposureProgram") > 2 ? 2 : (int) optionsObj.get("exposureProgram") < -2 ? -2 : (int) optionsObj.get("exposureProgram"));
            filter = (String) optionsObj.get("_filter");
        } catch (JSONException | IOException e) {
            KLog.e(e);
            e.printStackTrace();
        } finally {
            if (is != null) {
                try {
                    is.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        // The array is filled after the try, so a failure still returns an array, with null in any
        // slot not yet read.
        arr[0] = exposureNum;
        arr[1] = filter;

        return arr;
    }

    /**
     * Always opens a new session and sets image mode, then sets exposureProgram to num.
     */
    public void setExposureNum(int num) {
        mSessionId = connect();
        setImageCaptureMode(mSessionId);
        HttpURLConnection httpConnection = null;
        OutputStream os = null;
        JSONObject jsonRequest = null;
        httpConnection = createHttpConnection("POST", "osc/commands/execute");

        try {
            jsonRequest = new JSONObject();
            JSONObject paramJson = new JSONObject();
            // The filter is forced to "Noise Reduction" with every call, overriding any filter set
            // earlier.
            paramJson.put("_filter", "Noise Reduction");
            paramJson.put("exposureProgram", num);

            jsonRequest.put("name", "camera.setOptions");
            JSONObject json = new JSONObject();
            json.put("options", paramJson);
            json.put("sessionId", mSessionId);
            jsonRequest.put("parameters", json);

            os = httpConnection.getOutputStream();

            os.write(jsonRequest.toString().getBytes());

            httpConnection.connect();
            os.flush();
            os.close();
            InputStreamToString(httpConnection.getInputStream());

        } catch (IOException e) {
            e.printStackTrace();
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Opens a new session, sets image mode, and then reads the captureMode option. It returns null
     * on failure or when the value is not a string.
     */
    public String getCaptureMode() {
        mSessionId = connect();
        setImageCaptureMode(mSessionId);
        HttpURLConnection httpConnection = null;
        OutputStream os = null;
        InputStream is = null;
        JSONObject jsonRequest = null;
        String captureMode = null;
        JSONArray optionNames;
        httpConnection = createHttpConnection("POST", "osc/commands/execute");
        jsonRequest = new JSONObject();
        try {
            jsonRequest.put("name", "camera.getOptions");
            JSONObject json = new JSONObject();
            optionNames = new JSONArray();
            optionNames.put("captureMode");
            json.put("optionNames", optionNames);
            json.put("sessionId", mSessionId);
            jsonRequest.put("parameters", json);

            os = httpConnection.getOutputStream();
            os.write(jsonRequest.toString().getBytes());
            httpConnection.connect();
            os.flush();
            os.close();
            is = httpConnection.getInputStream();
            String result = InputStreamToString(is);
            JSONObject jsonResult = new JSONObject(result);
            JSONObject resultObj = jsonResult.getJSONObject("results");
            JSONObject optionsObj = resultObj.getJSONObject("options");
            // The cast requires a JSON string; "image" is what setImageCaptureMode just requested.
            captureMode = (String) optionsObj.get("captureMode");
        } catch (JSONException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            if (is != null) {
                try {
                    is.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        return captureMode;
    }


    /**
     * Sets exposure compensation without a session id. The reply is only logged; failures are
     * logged and printed.
     */
    public void setExposure(double ev) {
        HttpURLConnection httpConnection = null;
        OutputStream os = null;
        InputStream is = null;
        JSONObject jsonRequest = null;
        httpConnection = createHttpConnection("POST", "osc/commands/execute");

        try {
            jsonRequest = new JSONObject();
            JSONObject paramJson = new JSONObject();
            JSONObject optionJson = new JSONObject();

            jsonRequest.put("name", "camera.setOptions");
            optionJson.put("exposureCompensation", ev);
            // Program 2 is sent with every compensation change, as setParams also does in its
            // automatic branch.
            optionJson.put("exposureProgram", 2);
            paramJson.put("options", optionJson);
            jsonRequest.put("parameters", paramJson);
            KLog.e("发送：" + jsonRequest.toString());

            os = httpConnection.getOutputStream();
            os.write(jsonRequest.toString().getBytes());

            httpConnection.connect();
            os.flush();
            os.close();

            is = httpConnection.getInputStream();

            String result = InputStreamToString(is);
            JSONObject jsonResult = new JSONObject(result);
            KLog.e(jsonResult.toString());
        } catch (IOException | JSONException e) {
            e.printStackTrace();
            KLog.e(e);
        } finally {
            if (is != null) {
                try {
                    is.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * Sets shutter speed together with exposureProgram 1, the same program setIso and setAperture
     * send.
     */
    public void setShutterSpeed(double speed) {
        HttpURLConnection httpConnection = null;
        OutputStream os = null;
        InputStream is = null;
        JSONObject jsonRequest = null;
        httpConnection = createHttpConnection("POST", "osc/commands/execute");

        try {
            jsonRequest = new JSONObject();
            JSONObject paramJson = new JSONObject();
            JSONObject optionJson = new JSONObject();

            jsonRequest.put("name", "camera.setOptions");
            // Program 1 accompanies every manual value sent from this class: shutter, iso and
            // aperture.
            optionJson.put("exposureProgram", 1);
            optionJson.put("shutterSpeed", speed);
            paramJson.put("options", optionJson);
            jsonRequest.put("parameters", paramJson);
            KLog.e(jsonRequest.toString());

            os = httpConnection.getOutputStream();
            os.write(jsonRequest.toString().getBytes());

            httpConnection.connect();
            os.flush();
            os.close();

            is = httpConnection.getInputStream();

            String result = InputStreamToString(is);
            JSONObject jsonResult = new JSONObject(result);
            KLog.e(jsonResult.toString());
        } catch (IOException | JSONException e) {
            KLog.e(e);
            e.printStackTrace();
        } finally {
            if (is != null) {
                try {
                    is.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * Sets iso with exposureProgram 1 and no session id. The reply is only logged.
     */
    public void setIso(int iso) {
        HttpURLConnection httpConnection = null;
        OutputStream os = null;
        InputStream is = null;
        JSONObject jsonRequest = null;

        httpConnection = createHttpConnection("POST", "osc/commands/execute");

        try {
            jsonRequest = new JSONObject();
            JSONObject paramJson = new JSONObject();
            JSONObject optionJson = new JSONObject();

            jsonRequest.put("name", "camera.setOptions");
            optionJson.put("iso", iso);
            optionJson.put("exposureProgram", 1);
            paramJson.put("options", optionJson);
            jsonRequest.put("parameters", paramJson);
            KLog.e(jsonRequest);

            os = httpConnection.getOutputStream();
            os.write(jsonRequest.toString().getBytes());

            httpConnection.connect();
            os.flush();
            os.close();

            is = httpConnection.getInputStream();

            String result = InputStreamToString(is);
            JSONObject jsonResult = new JSONObject(result);
            KLog.e(jsonResult.toString());
        } catch (IOException | JSONException e) {
            KLog.e(e);
            e.printStackTrace();
            return;
        } finally {
            if (is != null) {
                try {
                    is.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * Sets aperture with exposureProgram 1; the reply is logged and failures are swallowed.
     */
    public void setAperture(double aperture) {

        HttpURLConnection httpConnection = null;
        OutputStream os = null;
        InputStream is = null;
        JSONObject jsonRequest = null;

        httpConnection = createHttpConnection("POST", "osc/commands/execute");

        try {
            jsonRequest = new JSONObject();
            JSONObject paramJson = new JSONObject();
            JSONObject optionJson = new JSONObject();

            jsonRequest.put("name", "camera.setOptions");
            optionJson.put("aperture", aperture);
            optionJson.put("exposureProgram", 1);
            paramJson.put("options", optionJson);
            jsonRequest.put("parameters", paramJson);
            KLog.e(jsonRequest);
            os = httpConnection.getOutputStream();
            os.write(jsonRequest.toString().getBytes());

            httpConnection.connect();
            os.flush();
            os.close();

            is = httpConnection.getInputStream();

            String result = InputStreamToString(is);
            JSONObject jsonResult = new JSONObject(result);
            KLog.e(jsonResult.toString());
        } catch (IOException | JSONException e) {
            KLog.e(e);
            e.printStackTrace();
            return;
        } finally {
            if (is != null) {
                try {
                    is.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * Sends the given whiteBalance value as is, with no exposure program change.
     */
    public void setWhiteBlance(String wb) {
        HttpURLConnection httpConnection = null;
        OutputStream os = null;
        InputStream is = null;
        JSONObject jsonRequest = null;

        httpConnection = createHttpConnection("POST", "osc/commands/execute");

        try {
            jsonRequest = new JSONObject();
            JSONObject paramJson = new JSONObject();
            JSONObject optionJson = new JSONObject();

            jsonRequest.put("name", "camera.setOptions");
            optionJson.put("whiteBalance", wb);
            paramJson.put("options", optionJson);
            jsonRequest.put("parameters", paramJson);
            KLog.e(jsonRequest);
            os = httpConnection.getOutputStream();
            os.write(jsonRequest.toString().getBytes());

            httpConnection.connect();
            os.flush();
            os.close();

            is = httpConnection.getInputStream();

            String result = InputStreamToString(is);
            JSONObject jsonResult = new JSONObject(result);
            KLog.e(jsonResult.toString());
        } catch (IOException | JSONException e) {
            KLog.e(e);
            e.printStackTrace();
            return;
        } finally {
            if (is != null) {
                try {
                    is.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * Sets a manual colour temperature. whiteBalance must be "_colorTemperature" in the same
     * request for the numeric value to go with it.
     */
    public void setColorTemp(int tem) {
        HttpURLConnection httpConnection = null;
        OutputStream os = null;
        InputStream is = null;
        JSONObject jsonRequest = null;

        httpConnection = createHttpConnection("POST", "osc/commands/execute");

        try {
            jsonRequest = new JSONObject();
            JSONObject paramJson = new JSONObject();
            JSONObject optionJson = new JSONObject();

            jsonRequest.put("name", "camera.setOptions");
            optionJson.put("whiteBalance", "_colorTemperature");
            optionJson.put("_colorTemperature", tem);
            paramJson.put("options", optionJson);
            jsonRequest.put("parameters", paramJson);
            KLog.e(jsonRequest);
            os = httpConnection.getOutputStream();
            os.write(jsonRequest.toString().getBytes());

            httpConnection.connect();
            os.flush();
            os.close();

            is = httpConnection.getInputStream();

            String result = InputStreamToString(is);
            JSONObject jsonResult = new JSONObject(result);
            KLog.e(jsonResult.toString());
        } catch (IOException | JSONException e) {
            KLog.e(e);
            e.printStackTrace();
            return;
        } finally {
            if (is != null) {
                try {
                    is.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }

    }

    /**
     * Sets exposureDelay in seconds for later shots.
     */
    public void setSelfTimer(int seconds) {
        HttpURLConnection httpConnection = null;
        OutputStream os = null;
        InputStream is = null;
        JSONObject jsonRequest = null;

        httpConnection = createHttpConnection("POST", "osc/commands/execute");

        try {
            jsonRequest = new JSONObject();
            JSONObject paramJson = new JSONObject();
            JSONObject optionJson = new JSONObject();

            jsonRequest.put("name", "camera.setOptions");
            optionJson.put("exposureDelay", seconds);
            paramJson.put("options", optionJson);
            jsonRequest.put("parameters", paramJson);
            KLog.e(jsonRequest);
            os = httpConnection.getOutputStream();
            os.write(jsonRequest.toString().getBytes());

            httpConnection.connect();
            os.flush();
            os.close();

            is = httpConnection.getInputStream();

            String result = InputStreamToString(is);
            JSONObject jsonResult = new JSONObject(result);
            KLog.e(jsonResult.toString());
        } catch (IOException | JSONException e) {
            KLog.e(e);
            e.printStackTrace();
            return;
        } finally {
            if (is != null) {
                try {
                    is.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * Sends camera._stopSelfTimer with no parameters; the reply is only logged.
     */
    public void stopSelfTimer() {
        HttpURLConnection httpConnection = null;
        OutputStream os = null;
        InputStream is = null;
        JSONObject jsonRequest = null;
        httpConnection = createHttpConnection("POST", "osc/commands/execute");

        try {
            jsonRequest = new JSONObject();

            jsonRequest.put("name", "camera._stopSelfTimer");
            KLog.e(jsonRequest);
            os = httpConnection.getOutputStream();
            os.write(jsonRequest.toString().getBytes());

            httpConnection.connect();
            os.flush();
            os.close();

            is = httpConnection.getInputStream();

            String result = InputStreamToString(is);
            JSONObject jsonResult = new JSONObject(result);
            KLog.e(jsonResult.toString());
        } catch (IOException | JSONException e) {
            KLog.e(e);
            e.printStackTrace();
            return;
        } finally {
            if (is != null) {
                try {
                    is.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * Sets the _filter option to the given string.
     */
    public void setFilter(String filter) {
        HttpURLConnection httpConnection = null;
        OutputStream os = null;
        InputStream is = null;
        JSONObject jsonRequest = null;

        httpConnection = createHttpConnection("POST", "osc/commands/execute");

        try {
            jsonRequest = new JSONObject();
            JSONObject paramJson = new JSONObject();
            JSONObject optionJson = new JSONObject();

            jsonRequest.put("name", "camera.setOptions");
            optionJson.put("_filter", filter);
            paramJson.put("options", optionJson);
            jsonRequest.put("parameters", paramJson);
            KLog.e(jsonRequest);
            os = httpConnection.getOutputStream();
            os.write(jsonRequest.toString().getBytes());

            httpConnection.connect();
            os.flush();
            os.close();

            is = httpConnection.getInputStream();

            String result = InputStreamToString(is);
            JSONObject jsonResult = new JSONObject(result);
            KLog.e(jsonResult.toString());
        } catch (IOException | JSONException e) {
            KLog.e(e);
            e.printStackTrace();
            return;
        } finally {
            if (is != null) {
                try {
                    is.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * Builds one camera.setOptions request that covers exposure mode, filter, white balance and
     * self-timer together. It chooses the automatic or manual set of keys. Nothing is returned,
     * and failures are only logged.
     */
    public void setParams(String iso, String shutter, String aperture, String colorTempe, Boolean isAutoVvlue
            , String filter, String exposure, String delayTime, String maybeValueHere) {
        // Sets image mode first with the sessionless variant, whatever the firmware; its result is
        // not checked.
        setImageCaptureMode();
        HttpURLConnection httpConnection = null;
        OutputStream os = null;
        InputStream is = null;
        JSONObject jsonRequest = null;
        httpConnection = createHttpConnection("POST", "osc/commands/execute");
        JSONObject paramJson = null;
        try {
            jsonRequest = new JSONObject();
            paramJson = new JSONObject();
            JSONObject optionJson = new JSONObject();

            jsonRequest.put("name", "camera.setOptions");
            // Default filter. The automatic branch may replace it, while the manual branch always
            // sends "off".
            optionJson.put("_filter", "off");
            // The automatic branch always sends program 2 and white balance "auto". Filter and
            // compensation fall back to "off" and "0.0" when not given.
            if (isAutoVvlue) {
                if (filter != null) {
                    optionJson.put("_filter", filter);
                } else {
                    optionJson.put("_filter", "off");
                }
                if (exposure != null) {
                    // exposure is parsed as a double, so "-0.7" is sent as the number -0.7, while
                    // the fallback "0.0" is sent as a string.
                    optionJson.put("exposureCompensation", Double.valueOf(exposure));
                } else {
                    optionJson.put("exposureCompensation", "0.0");
                }
                optionJson.put("exposureProgram", 2);
                optionJson.put("whiteBalance", "auto");

            } else {

                // Any one manual value switches to program 1; only non-null values are added. For
                // example, iso "200" alone gives {_filter "off", exposureProgram 1, iso "200",
                // whiteBalance "auto", exposureCompensation "0.0"}.
                if (iso != null || aperture != null || shutter != null || colorTempe != null) {
                    optionJson.put("exposureProgram", 1);

                    if (iso != null)
                        optionJson.put("iso", iso);
                    if (aperture != null)
                        optionJson.put("aperture", aperture);
                    if (shutter != null)
                        optionJson.put("shutterSpeed", shutter);
                    if (colorTempe != null) {
                        // The literal "auto" selects automatic white balance; any other value is
                        // sent as a colour temperature string.
                        if (colorTempe.equals("auto")) {
                            optionJson.put("whiteBalance", "auto");
                        } else {
                            optionJson.put("whiteBalance", "_colorTemperature");
                            optionJson.put("_colorTemperature", colorTempe);
                        }
                    } else {
                        optionJson.put("whiteBalance", "auto");
                    }

                } else {
                    // No manual value given: fall back to program 2 with automatic white balance.
                    optionJson.put("exposureProgram", 2);
                    optionJson.put("whiteBalance", "auto");
                }
                optionJson.put("exposureCompensation", "0.0");
            }
            // delayTime is parsed to an int, so "5" sends exposureDelay 5. A null value sends 0,
            // which resets any earlier delay.
            if (delayTime != null) {
                optionJson.put("exposureDelay", Integer.valueOf(delayTime));
            } else {
                optionJson.put("exposureDelay", 0);
            }

            paramJson.put("options", optionJson);
            jsonRequest.put("parameters", paramJson);
            KLog.e(jsonRequest);
            os = httpConnection.getOutputStream();
            os.write(jsonRequest.toString().getBytes());

            httpConnection.connect();
            os.flush();
            os.close();

            is = httpConnection.getInputStream();

            String result = InputStreamToString(is);
            JSONObject jsonResult = new JSONObject(result);
            KLog.e(jsonResult.toString());
        } catch (IOException | JSONException e) {
            KLog.e(e);
            e.printStackTrace();
            return;
        } finally {
            if (is != null) {
                try {
                    is.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * Sets fileFormat from explicit type, width and height values; the reply is only logged.
     */
    public void setFileFormat(String type, int width, int height) {
        HttpURLConnection httpConnection = null;
        OutputStream os = null;
        InputStream is = null;
        JSONObject jsonRequest = null;

        httpConnection = createHttpConnection("POST", "osc/commands/execute");

        try {
            jsonRequest = new JSONObject();
            JSONObject paramJson = new JSONObject();
            JSONObject optionJson = new JSONObject();

            jsonRequest.put("name", "camera.setOptions");
            JSONObject fileFormat = new JSONObject();
            fileFormat.put("height", height);
            fileFormat.put("type", type);
            fileFormat.put("width", width);
            optionJson.put("fileFormat", fileFormat);
            paramJson.put("options", optionJson);
            jsonRequest.put("parameters", paramJson);
            KLog.e(jsonRequest);
            os = httpConnection.getOutputStream();
            os.write(jsonRequest.toString().getBytes());

            httpConnection.connect();
            os.flush();
            os.close();

            is = httpConnection.getInputStream();
            String result = InputStreamToString(is);
            JSONObject jsonResult = new JSONObject(result);
            KLog.e(jsonResult.toString());
        } catch (IOException | JSONException e) {
            KLog.e(e);
            e.printStackTrace();
            return;
        } finally {
            if (is != null) {
                try {
                    is.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * Sets gpsInfo from three decimal strings, or sends fixed values when any of them is null.
     */
    public void setGPS(String alt, String lat, String lng) {
        HttpURLConnection httpConnection = null;
        OutputStream os = null;
        InputStream is = null;
        JSONObject jsonRequest = null;

        httpConnection = createHttpConnection("POST", "osc/commands/execute");

        try {
            jsonRequest = new JSONObject();
            JSONObject paramJson = new JSONObject();
            JSONObject optionJson = new JSONObject();
            JSONObject gpsInfo = new JSONObject();
            jsonRequest.put("name", "camera.setOptions");
            // All three coordinates must be present, or the else branch replaces the whole
            // gpsInfo.
            if (alt != null && lat != null && lng != null) {
                gpsInfo.put("lat", Double.valueOf(lat));
                gpsInfo.put("lng", Double.valueOf(lng));
                gpsInfo.put("_altitude", Double.valueOf(alt));
                // The timestamp uses colons in the date part, as the camera's date format expects,
                // and is taken from the device clock at call time.
                SimpleDateFormat sdf = new SimpleDateFormat("yyyy:MM:dd HH:mm:ssZZZZZ",
                        Locale.CHINA);
                gpsInfo.put("_dateTimeZone", sdf.format(new Date()));
                gpsInfo.put("_datum", "WGS84");

            } else {
                // Fixed values with empty date and datum strings are sent instead of a position.
                gpsInfo.put("lat", Double.valueOf(65535.0));
                gpsInfo.put("lng", Double.valueOf(65535.0));
                gpsInfo.put("_altitude", Double.valueOf(0.0));
                gpsInfo.put("_dateTimeZone", "");
                gpsInfo.put("_datum", "");
            }
            optionJson.put("gpsInfo", gpsInfo);
            paramJson.put("options", optionJson);
            jsonRequest.put("parameters", paramJson);
            KLog.e(jsonRequest);
            os = httpConnection.getOutputStream();
            os.write(jsonRequest.toString().getBytes());

            httpConnection.connect();
            os.flush();
            os.close();

            is = httpConnection.getInputStream();
            String result = InputStreamToString(is);
            JSONObject jsonResult = new JSONObject(result);
            KLog.e(jsonResult.toString());
        } catch (IOException | JSONException e) {
            KLog.e(e);
            e.printStackTrace();
            return;
        } finally {
            if (is != null) {
                try {
                    is.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * Reads remainingPictures and returns it as an int, or 0 on any IO or JSON failure. No session
     * id is sent.
     */
    public int getThetaPicture(String thetaversion) {
        HttpURLConnection httpConnection = null;
        OutputStream os = null;
        InputStream is = null;
        JSONObject jsonRequest = null;
        int num = 0;

        httpConnection = createHttpConnection("POST", "osc/commands/execute");
        jsonRequest = new JSONObject();
        JSONArray optionNames;
        try {
            jsonRequest.put("name", "camera.getOptions");
            JSONObject json = new JSONObject();
            optionNames = new JSONArray();
            optionNames.put("remainingPictures");
            json.put("optionNames", optionNames);
            jsonRequest.put("parameters", json);
            KLog.e(jsonRequest.toString());
            os = httpConnection.getOutputStream();
            os.write(jsonRequest.toString().getBytes());
            httpConnection.connect();
            os.flush();
            os.close();
            is = httpConnection.getInputStream();
            String result = InputStreamToString(is);
            KLog.e(result);
            JSONObject jsonResult = new JSONObject(result);
            JSONObject res = jsonResult.getJSONObject("results");
            JSONObject optionsObj = res.getJSONObject("options");
            // The value must arrive as a JSON integer for the cast to succeed.
            num = (int) optionsObj.get("remainingPictures");
        } catch (JSONException e) {
            KLog.e(e);
            e.printStackTrace();
        } catch (IOException e) {
            KLog.e(e);
            e.printStackTrace();
        } finally {
            if (is != null) {
                try {
                    is.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }

        return num;
    }

    /**
     * Reads osc/state and returns the battery state and level joined by "#"; for example, state
     * "s" and level 0.5 give "s#0.5". It returns null if the request fails.
     */
    public String getThetaEle(String thetaversion) {
        HttpURLConnection httpConnection = null;
        OutputStream os = null;
        InputStream is = null;
        String ele = null;
        double pat = 0f;
        // osc/state is a POST endpoint with no command name.
        httpConnection = createHttpConnection("POST", "osc/state");

        try {

            // The output stream is opened but nothing is written, so the POST goes out with an
            // empty body.
            os = httpConnection.getOutputStream();
            httpConnection.connect();
            os.flush();
            os.close();

            is = httpConnection.getInputStream();
            String result = InputStreamToString(is);
            KLog.e(result);
            JSONObject jsonResult = new JSONObject(result);
            JSONObject res = jsonResult.getJSONObject("state");
            ele = (String) res.get("_batteryState");
            pat = (double) res.get("batteryLevel");
            // If batteryLevel is missing, the JSONException is thrown after ele holds the state,
            // so the bare state string is returned without "#".
            ele = ele + "#" + pat;
        } catch (JSONException | IOException e) {
            KLog.e(e);
            e.printStackTrace();
        } finally {
            if (is != null) {
                try {
                    is.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        return ele;
    }

    /**
     * Maps the enum pair to the camera's fileFormat object and sends it. Any type other than
     * RAW_PLUS falls to "jpeg", and any size other than 6720x3360 falls to 5376x2688.
     */
    public void setFileFormat(MediaType type, MediaSize size) {
        String typeCode = null;
        int width = 0;
        int height = 0;
        // The default branch sits with JPEG so that unlisted enum values still produce a valid
        // type code.
        switch (type) {
            case IMAGE_TYPE_RAW_PLUS:
                typeCode = "raw+";
                break;
            case IMAGE_TYPE_JPEG:
            default:
                typeCode = "jpeg";
                break;
        }
        // Example: IMAGE_SIZE_6720x3360 yields width 6720 and height 3360; everything else yields
        // 5376 by 2688.
        switch (size) {
            case IMAGE_SIZE_6720x3360:
                width = 6720;
                height = 3360;
                break;
            case IMAGE_SIZE_5376x2688:
            default:
                width = 5376;
                height = 2688;
                break;
        }
        HttpURLConnection httpConnection = null;
        OutputStream os = null;
        InputStream is = null;
        JSONObject jsonRequest = null;
        httpConnection = createHttpConnection("POST", "osc/commands/execute");

        try {
            jsonRequest = new JSONObject();
            JSONObject paramJson = new JSONObject();
            JSONObject optionJson = new JSONObject();

            jsonRequest.put("name", "camera.setOptions");
            JSONObject fileFormat = new JSONObject();
            fileFormat.put("type", typeCode);
            fileFormat.put("width", width);
            fileFormat.put("height", height);
            optionJson.put("fileFormat", fileFormat);
            // RAW+ also switches the filter off in the same request.
            if (type == MediaType.IMAGE_TYPE_RAW_PLUS) {
                optionJson.put("_filter", "off");
            }
            paramJson.put("options", optionJson);
            jsonRequest.put("parameters", paramJson);
            KLog.e(jsonRequest);
            os = httpConnection.getOutputStream();
            os.write(jsonRequest.toString().getBytes());

            httpConnection.connect();
            os.flush();
            os.close();

            is = httpConnection.getInputStream();
            String result = InputStreamToString(is);
            KLog.e(result);
        } catch (IOException | JSONException e) {
            e.printStackTrace();
            return;
        } finally {
            if (is != null) {
                try {
                    is.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * Reads fileFormat and maps it back to a MediaFormat. It returns null when the state is not
     * "done" or the request fails.
     */
    public MediaFormat getFileFormat() {
        HttpURLConnection httpConnection = null;
        OutputStream os = null;
        InputStream is = null;
        JSONObject jsonRequest = null;
        JSONObject jsonResponse = null;
        MediaFormat mediaFormat = null;
        httpConnection = createHttpConnection("POST", "osc/commands/execute");
        jsonRequest = new JSONObject();
        JSONArray optionNames;
        try {
            jsonRequest.put("name", "camera.getOptions");
            JSONObject json = new JSONObject();
            optionNames = new JSONArray();
            optionNames.put("fileFormat");
            json.put("optionNames", optionNames);
            jsonRequest.put("parameters", json);
            os = httpConnection.getOutputStream();
            os.write(jsonRequest.toString().getBytes());
            httpConnection.connect();
            os.flush();
            os.close();
            is = httpConnection.getInputStream();
            String result = InputStreamToString(is);
            jsonResponse = new JSONObject(result);
            KLog.e(jsonResponse.toString());
            String state = jsonResponse.getString("state");
            if (state.equals("done")) {
                JSONObject fileFormat = jsonResponse.getJSONObject("results").getJSONObject("options").getJSONObject("fileFormat");
                String typeCode = fileFormat.getString("type");
                MediaType mediaType = MediaType.IMAGE_TYPE_JPEG;
                // An unrecognised type string keeps the JPEG default rather than failing.
                if (typeCode.equals("jpeg")) {
                    mediaType = MediaType.IMAGE_TYPE_JPEG;
                } else if (typeCode.equals("raw+")) {
                    mediaType = MediaType.IMAGE_TYPE_RAW_PLUS;
                }
                MediaSize size = MediaSize.IMAGE_SIZE_5376x2688;
                int width = fileFormat.getInt("width");
                // Only width is checked: 6720 maps to 6720x3360, and every other width maps to
                // 5376x2688.
                if (width == 6720) {
                    size = MediaSize.IMAGE_SIZE_6720x3360;
                }
                mediaFormat = new MediaFormat(mediaType, size);
            }
        } catch (IOException | JSONException e) {
            e.printStackTrace();
        } finally {
            if (is != null) {
                try {
                    is.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        return mediaFormat;
    }

    /**
     * Sets captureMode to "image" within session str. It returns null on success, or an error text
     * for the caller to report or stop on.
     */
    private String setImageCaptureMode(String str) {
        HttpURLConnection httpConnection = null;
        OutputStream os = null;
        InputStream is = null;
        JSONObject jsonRequest = null;
        JSONObject jsonResponse = null;
        String message = null;

        httpConnection = createHttpConnection("POST", "osc/commands/execute");
        jsonRequest = new JSONObject();
        try {
            jsonRequest.put("name", "camera.setOptions");
            JSONObject json = new JSONObject();
            json.put("sessionId", str);
            JSONObject jsonOption = new JSONObject();
            jsonOption.put("captureMode", "image");
            json.put("options", jsonOption);
            jsonRequest.put("parameters", json);
            os = httpConnection.getOutputStream();
            os.write(jsonRequest.toString().getBytes());
            httpConnection.connect();
            os.flush();
            os.close();
            is = httpConnection.getInputStream();
            jsonResponse = new JSONObject(InputStreamToString(is));
            String state = jsonResponse.getString("state");

            // A reply with state "error" yields the camera's own message; "done" and any other
            // state leave null.
            if (state.equals("error")) {
                message = jsonResponse.getJSONObject("error").getString("message");
            }

        } catch (IOException e) {
            e.printStackTrace();
            // Fallback text if the error body cannot be read; it is replaced by the camera's
            // message when that parses.
            message = e.toString();
            // The camera reports the reason of a failed request in the error body
            InputStream errorStream = httpConnection.getErrorStream();
            if (errorStream != null) {
                try {
                    String responseString = InputStreamToString(errorStream);
                    message = new JSONObject(responseString).getJSONObject("error").getString("message");
                } catch (IOException | JSONException e1) {
                    e1.printStackTrace();
                } finally {
                    try {
                        errorStream.close();
                    } catch (IOException e11) {
                        e11.printStackTrace();
                    }
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
            // An unparseable reply is reported as an error text too, so callers treat it like a
            // refusal.
            message = e.toString();

        } finally {

            if (is != null) {
                try {
                    is.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        return message;
    }

    /**
     * Same as the session variant but sends no sessionId, for firmware outside the two older
     * versions. It returns null on success and an error text otherwise.
     */
    private String setImageCaptureMode() {
        HttpURLConnection httpConnection = null;
        OutputStream os = null;
        InputStream is = null;
        JSONObject jsonRequest = null;
        JSONObject jsonResponse = null;
        String message = null;

        httpConnection = createHttpConnection("POST", "osc/commands/execute");
        jsonRequest = new JSONObject();
        try {
            jsonRequest.put("name", "camera.setOptions");
            JSONObject json = new JSONObject();
            JSONObject jsonOption = new JSONObject();
            jsonOption.put("captureMode", "image");
            json.put("options", jsonOption);
            jsonRequest.put("parameters", json);
            os = httpConnection.getOutputStream();
            os.write(jsonRequest.toString().getBytes());
            httpConnection.connect();
            os.flush();
            os.close();
            is = httpConnection.getInputStream();
            jsonResponse = new JSONObject(InputStreamToString(is));
            String state = jsonResponse.getString("state");
            // Only an explicit "error" state produces a message from the reply.
            if (state.equals("error")) {
                message = jsonResponse.getJSONObject("error").getString("message");
            }

        } catch (IOException e) {
            e.printStackTrace();
            // Any exception while reading the error body, not just IO and JSON, is caught below,
            // keeping this fallback text.
            message = e.toString();
            // The camera reports the reason of a failed request in the error body
            InputStream errorStream = httpConnection.getErrorStream();
            if (errorStream != null) {
                try {
                    String responseString = InputStreamToString(errorStream);
                    message = new JSONObject(responseString).getJSONObject("error").getString("message");
                } catch (Exception e1) {
                    e1.printStackTrace();
                } finally {
                    try {
                        errorStream.close();
                    } catch (IOException e11) {
                        e11.printStackTrace();
                    }
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
            // A JSON failure also turns into a non-null message, so the shot or delete is
            // abandoned.
            message = e.toString();

        } finally {

            if (is != null) {
                try {
                    is.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        return message;
    }

    /**
     * POSTs osc/state, stores the reply's fingerprint in mFingerPrint, and returns
     * state._latestFileUri. It returns "" if either step fails.
     */
    private String getState() {
        String fileUri = "";
        HttpURLConnection httpConnection = null;
        InputStream is = null;
        JSONObject jsonResponse = null;
        httpConnection = createHttpConnection("POST", "osc/state");
        try {
            httpConnection.connect();
            is = httpConnection.getInputStream();
            String responseString = InputStreamToString(is);
            jsonResponse = new JSONObject(responseString);
            // The fingerprint is stored before the state is read, so it is updated even when
            // _latestFileUri is missing.
            mFingerPrint = jsonResponse.getString("fingerprint");
            JSONObject stateObj = jsonResponse.getJSONObject("state");
            fileUri = stateObj.getString("_latestFileUri");

        } catch (IOException e) {
            e.printStackTrace();
        } catch (JSONException e) {
            e.printStackTrace();
        } finally {
            if (is != null) {
                try {
                    is.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        // Returns "" on failure. The delete flow ignores this value and calls getState only for
        // the fingerprint it stores.
        return fileUri;
    }

    /**
     * Asks osc/checkForUpdates whether the camera state changed since mFingerPrint. When it has,
     * the new fingerprint is stored and true is returned. Errors count as "not changed".
     */
    private boolean isUpdate() {
        boolean isUpdate = false;
        // Without a baseline there is nothing to compare. If getState could not store one, the
        // delete poller keeps receiving false until timerCancel stops it.
        if (mFingerPrint == null) {
            return false;
        }
        HttpURLConnection httpConnection = null;
        OutputStream os = null;
        InputStream is = null;
        JSONObject jsonRequest = null;
        JSONObject jsonResponse = null;
        httpConnection = createHttpConnection("POST", "osc/checkForUpdates");
        jsonRequest = new JSONObject();
        try {
            // The body carries only the stored fingerprint under "stateFingerprint".
            jsonRequest.put("stateFingerprint", mFingerPrint);
            os = httpConnection.getOutputStream();
            os.write(jsonRequest.toString().getBytes());
            httpConnection.connect();
            os.flush();
            os.close();
            is = httpConnection.getInputStream();
            String responseString = InputStreamToString(is);
            jsonResponse = new JSONObject(responseString);
            String newFingerprint = jsonResponse.getString("stateFingerprint");
            // Any difference counts as a change; storing the new value means the next call
            // compares against it.
            if (!newFingerprint.equals(mFingerPrint)) {
                isUpdate = true;
                mFingerPrint = newFingerprint;
            }

        } catch (IOException e) {
            e.printStackTrace();
        } catch (JSONException e) {
            e.printStackTrace();
        } finally {
            if (is != null) {
                try {
                    is.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        return isUpdate;
    }

    /**
     * Sets image mode, then registers a Wi-Fi access point on the camera with WPA/WPA2 PSK
     * security and dynamic addressing. It returns the reply's state, or "" on any IO or JSON
     * failure.
     */
    public String setAccessPoints(String thetaversion, String ssid, String password) {
        HttpURLConnection httpConnection = null;
        OutputStream os = null;
        InputStream is = null;
        JSONObject jsonRequest = null;
        if (thetaversion.equals(THETA_VERSION_1_00) || thetaversion.equals(THETA_VERSION_1_20)) {
            mSessionId = connect();
            setImageCaptureMode(mSessionId);
        } else {
            setImageCaptureMode();
        }

        httpConnection = createHttpConnection("POST", "osc/commands/execute");

        String state = null;
        try {
            jsonRequest = new JSONObject();
            JSONObject paramJson = new JSONObject();

            jsonRequest.put("name", "camera._setAccessPoint");
            // The network is marked as stealth (hidden SSID), and it is given connection priority
            // 1.
            paramJson.put("ssidStealth", true);
            paramJson.put("ssid", ssid);
            paramJson.put("security", "WPA/WPA2 PSK");
            paramJson.put("password", password);
            paramJson.put("connectionPriority", 1);
            paramJson.put("ipAddressAllocation", "dynamic");
            jsonRequest.put("parameters", paramJson);
            os = httpConnection.getOutputStream();
            os.write(jsonRequest.toString().getBytes());

            httpConnection.connect();
            os.flush();
            os.close();

            is = httpConnection.getInputStream();
            String result = InputStreamToString(is);
            KLog.e(result);
            JSONObject jsonResult = new JSONObject(result);
            state = jsonResult.getString("state");
            // Returning from inside the try still runs the finally, which closes the stream.
            return state;

        } catch (IOException | JSONException e) {
            KLog.e(e);
            e.printStackTrace();
        } finally {
            if (is != null) {
                try {
                    is.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }

        return "";
    }

    /**
     * Sends camera._listAccessPoints and maps the whole JSON reply onto AccessPoint with Gson. It
     * returns null on IO failure; Gson parse failures are not among the caught exceptions.
     */
    public AccessPoint getListAccessPoints(String thetaversion) {
        HttpURLConnection httpConnection = null;
        OutputStream os = null;
        InputStream is = null;
        JSONObject jsonRequest = null;

        httpConnection = createHttpConnection("POST", "osc/commands/execute");
        jsonRequest = new JSONObject();
        try {
            jsonRequest.put("name", "camera._listAccessPoints");
            jsonRequest.put("parameters", new JSONObject());
            os = httpConnection.getOutputStream();
            os.write(jsonRequest.toString().getBytes());
            httpConnection.connect();
            os.flush();
            os.close();
            is = httpConnection.getInputStream();
            String result = InputStreamToString(is);
            KLog.e(result);
            Gson gson = new Gson();
            // Gson fills AccessPoint fields from matching JSON keys of the full reply, including
            // state and results.
            AccessPoint ap = gson.fromJson(result, AccessPoint.class);


            return ap;

        } catch (IOException | JSONException e) {
            e.printStackTrace();
            KLog.e(e);
        } finally {

            if (is != null) {
                try {
                    is.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        return null;
    }

    /**
     * Deletes the access point registered under ssid. It returns the reply's state, or "" on any
     * failure.
     */
    public String deleteAccessPoint(String ssid, String thetaversion) {
        HttpURLConnection httpConnection = null;
        OutputStream os = null;
        InputStream is = null;
        JSONObject jsonRequest = null;
        String state = null;
        httpConnection = createHttpConnection("POST", "osc/commands/execute");
        jsonRequest = new JSONObject();
        try {
            jsonRequest.put("name", "camera._deleteAccessPoint");
            JSONObject json = new JSONObject();
            json.put("ssid", ssid);
            jsonRequest.put("parameters", json);
            os = httpConnection.getOutputStream();
            os.write(jsonRequest.toString().getBytes());
            httpConnection.connect();
            os.flush();
            os.close();
            is = httpConnection.getInputStream();
            String result = InputStreamToString(is);
            KLog.e(result);
            JSONObject jsonResult = new JSONObject(result);
            state = jsonResult.getString("state");
            return state;
        } catch (IOException | JSONException e) {
            e.printStackTrace();
            KLog.e(e);
        } finally {

            if (is != null) {
                try {
                    is.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        return "";
    }

    /**
     * Poller that takePicture schedules at a fixed rate. Each tick asks for the command's status;
     * the first "done" result stops the timer and passes the file URLs to the listener.
     */
    public class CapturedTimerTask extends TimerTask {
        /**
         * Set by timerCancel so that a tick already queued does nothing after cancellation.
         */
        public boolean cancel;
        private String mCommandId;
        private Timer mTimer;
        private String thetaVersion;

        /**
         * Must be called before scheduling; run passes these values to checkCaptureStatus on every
         * tick.
         */
        public void setCommandIdVersion(String string, String version) {
            mCommandId = string;
            thetaVersion = version;
        }

        @Override
        public void run() {
            // Each tick logs the flag before checking it.
            KLog.e(cancel);
            if (cancel) {
                return;
            }
            String[] uris = null;
            // A blocking HTTP call on the Timer thread. With a fixed-rate schedule, a slow reply
            // makes later ticks run in quick succession.
            uris = checkCaptureStatus(mCommandId, thetaVersion);
            if (uris != null) {
                // The order is fixed: the status callback first, then the timer is stopped before
                // the result callbacks, so no further tick follows onCompleted.
                mHttpEventListener.onCheckStatus(true);
                mTimer.cancel();
                mHttpEventListener.onObjectChanged(uris);
                mHttpEventListener.onCompleted();

            } else {
                // Reported on every tick that has no result, about 20 times per second, including
                // ticks whose request failed.
                mHttpEventListener.onCheckStatus(false);
            }
        }
    }

    /**
     * Poller that deleteFile schedules at a fixed rate. It completes the delete once the camera's
     * state fingerprint differs from the baseline getState stored.
     */
    private class DeletedTimerTask extends TimerTask {
        private String[] mDeletedFileId = null;
        private Timer mTimer;

        /**
         * Builds the two-element array the listener receives; the second slot stays null.
         */
        public void setDeletedFileId(String uri) {
            mDeletedFileId = new String[2];
            mDeletedFileId[0] = uri;
        }

        @Override
        public void run() {
            // isUpdate also advances mFingerPrint when it reports a change.
            boolean isUpdate = isUpdate();

            mHttpEventListener.onCheckStatus(isUpdate);
            if (isUpdate) {
                mTimer.cancel();
                // Re-reads the state so mFingerPrint holds the latest fingerprint; the field is
                // cleared a few lines later anyway.
                getState();
                mHttpEventListener.onObjectChanged(mDeletedFileId);
                mHttpEventListener.onCompleted();
                // Clearing the fingerprint makes isUpdate return false until the next delete
                // stores a new baseline.
                mFingerPrint = null;
            }

        }
    }
}
