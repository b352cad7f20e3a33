/*
 * Performs one camera query or setting chosen by type in the background and passes the result,
 * with that type, to the listener on the main thread. The address comes from the first execute
 * argument, which must be present. The version and header come from the constructor. Type 4 writes
 * mediaType and mediaSize and reports null.
 */
package com.jalnevo.task;

import android.content.Context;
import android.os.AsyncTask;

import com.jalnevo.listener.GetStateListener;
import com.jalnevo.model.MediaSize;
import com.jalnevo.model.MediaType;
import com.jalnevo.network.HttpConnector;

/**
 * 在后台向相机查询或设置一项状态，结果在主线程交给 GetStateListener.getState(结果, type)。
 * type 取 TakeSettingActivity 的请求码：1 剩余张数（int），2 电量（"状态#电量" 字符串），
 * 3 文件格式（MediaFormat），4 设置文件格式（结果为 null）。
 */
public class GetThetaResultTask extends AsyncTask<String, Void, Object> {
    /**
     * The type is compared against these codes, so callers must pass the same values and the
     * listener uses them to tell the replies apart.
     */
    private static final int SURPLUS_IMAGE = 1;
    private static final int ELECTRITY = 2;
    private static final int GET_MEDIA_FORMAT = 3;
    private static final int SET_MEDIA_FORMAT = 4;

    private final int type;
    private final MediaType mediaType;
    private final MediaSize mediaSize;
    private final GetStateListener mListener;
    private final String thetaVersion;
    private final String thetaHeader;

    public GetThetaResultTask(Context context, int type, MediaType mediaType, MediaSize mediaSize,
                              GetStateListener listener, String thetaVersion, String thetaHeader) {
        this.type = type;
        this.mediaType = mediaType;
        this.mediaSize = mediaSize;
        this.mListener = listener;
        this.thetaVersion = thetaVersion;
        this.thetaHeader = thetaHeader;
    }

    /**
     * @param params params[0] 为相机地址，形如 "http://host/"
     */
    @Override
    protected Object doInBackground(String... params) {
        HttpConnector camera = new HttpConnector(params[0], thetaHeader);
        switch (type) {
            case SURPLUS_IMAGE:
                return camera.getThetaPicture(thetaVersion);
            case ELECTRITY:
                return camera.getThetaEle(thetaVersion);
            case GET_MEDIA_FORMAT:
                return camera.getFileFormat();
            case SET_MEDIA_FORMAT:
                camera.setFileFormat(mediaType, mediaSize);
                return null;
            // An unknown type sends nothing to the camera but still calls the listener, with null.
            default:
                return null;
        }
    }

    @Override
    protected void onPostExecute(Object result) {
        // Passing type back lets one listener tell which query a given result answers.
        mListener.getState(result, type);
    }
}
