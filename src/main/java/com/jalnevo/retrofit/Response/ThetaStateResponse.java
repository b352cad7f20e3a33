/*
 * Holds the camera state reply: a fingerprint plus battery, latest-file and storage fields.
 */
package com.jalnevo.retrofit.Response;

/**
 * 相机 osc/state 的回复：状态指纹与电量、最新文件等状态
 */
public class ThetaStateResponse {
    public String fingerprint;
    public State state;

    public static class State {
        public double batteryLevel;
        public String _batteryState;
        public String _latestFileUri;
        public String storageUri;
    }
}
