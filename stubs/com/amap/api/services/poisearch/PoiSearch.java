/**
 * Stand-in for PoiSearch of the AMap search SDK (com.amap.api.services.poisearch), which no
 * registry serves. AMap's online POI service can't be had, so the search runs over a small data
 * file of points of interest, the app's raw resource amap_pois.json (a JSON array of {title,
 * address, city, district, adCode, lat, lon}): a place matches when its title or address holds the
 * keyword (an empty keyword matches every place), it lies in the query's city if one is given, and
 * within the bound's radius if one is set, nearest first. The query's page is cut out of the
 * matches. Like the online service, it answers an error code while the device has no network.
 */
package com.amap.api.services.poisearch;

import android.content.Context;
import android.location.Location;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.amap.api.services.core.LatLonPoint;
import com.amap.api.services.core.PoiItem;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Locale;

public class PoiSearch {
    /** 搜索成功 */
    private static final int CODE_SUCCESS = 1000;
    /** http 或 socket 连接失败 */
    private static final int CODE_CONNECTION_FAILED = 1806;
    /** 未知错误: the data file can't be read */
    private static final int CODE_UNKNOWN = 1900;

    private final Context mContext;
    private final Query mQuery;
    private SearchBound mBound;
    private OnPoiSearchListener mListener;

    public PoiSearch(Context context, Query query) {
        mContext = context.getApplicationContext();
        mQuery = query;
    }

    public void setBound(SearchBound bound) {
        mBound = bound;
    }

    public void setOnPoiSearchListener(OnPoiSearchListener listener) {
        mListener = listener;
    }

    /**
     * Searches on a worker thread and reports the query's page to the listener on the main thread.
     */
    public void searchPOIAsyn() {
        Handler main = new Handler(Looper.getMainLooper());
        new Thread(() -> {
            PoiResult result = null;
            int code;
            NetworkInfo network = ((ConnectivityManager) mContext.getSystemService(Context.CONNECTIVITY_SERVICE)).getActiveNetworkInfo();
            if (network == null || !network.isConnected()) {
                code = CODE_CONNECTION_FAILED;
            } else {
                try {
                    result = search(readPlaces());
                    code = CODE_SUCCESS;
                } catch (IOException | JSONException e) {
                    code = CODE_UNKNOWN;
                }
            }
            PoiResult poiResult = result;
            int rCode = code;
            main.post(() -> {
                if (mListener != null) {
                    mListener.onPoiSearched(poiResult, rCode);
                }
            });
        }, "PoiSearch").start();
    }

    private List<PoiItem> readPlaces() throws IOException, JSONException {
        int id = mContext.getResources().getIdentifier("amap_pois", "raw", mContext.getPackageName());
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        try (InputStream in = mContext.getResources().openRawResource(id)) {
            byte[] buffer = new byte[4096];
            for (int n; (n = in.read(buffer)) > 0; ) {
                bytes.write(buffer, 0, n);
            }
        }
        JSONArray array = new JSONArray(bytes.toString("UTF-8"));
        List<PoiItem> places = new ArrayList<>();
        for (int i = 0; i < array.length(); i++) {
            JSONObject o = array.getJSONObject(i);
            places.add(new PoiItem(new LatLonPoint(o.getDouble("lat"), o.getDouble("lon")), o.getString("title"),
                    o.getString("address"), o.getString("city"), o.getString("district"), o.getString("adCode")));
        }
        return places;
    }

    private PoiResult search(List<PoiItem> places) {
        String keyword = mQuery.mQueryString.toLowerCase(Locale.ROOT);
        List<PoiItem> byKeyword = new ArrayList<>();
        for (PoiItem place : places) {
            if (place.getTitle().toLowerCase(Locale.ROOT).contains(keyword)
                    || place.getSnippet().toLowerCase(Locale.ROOT).contains(keyword)) {
                byKeyword.add(place);
            }
        }
        List<PoiItem> matches = new ArrayList<>();
        List<String> otherCities = new ArrayList<>();
        for (PoiItem place : byKeyword) {
            if (!TextUtils.isEmpty(mQuery.mCity) && !place.getCityName().contains(mQuery.mCity)) {
                if (!otherCities.contains(place.getCityName())) {
                    otherCities.add(place.getCityName());
                }
            } else if (mBound == null || distance(place) <= mBound.mRadius) {
                matches.add(place);
            }
        }
        if (mBound != null) {
            Collections.sort(matches, Comparator.comparingDouble(this::distance));
        }
        int start = (mQuery.mPageNum - 1) * mQuery.mPageSize;
        int end = Math.min(start + mQuery.mPageSize, matches.size());
        ArrayList<PoiItem> page = start >= end ? new ArrayList<>() : new ArrayList<>(matches.subList(start, end));
        // AMap names the cities that do have matches when the query's city has none
        return new PoiResult(page, matches.isEmpty() ? otherCities : Collections.emptyList());
    }

    private float distance(PoiItem place) {
        float[] metres = new float[1];
        Location.distanceBetween(mBound.mCenter.getLatitude(), mBound.mCenter.getLongitude(),
                place.getLatLonPoint().getLatitude(), place.getLatLonPoint().getLongitude(), metres);
        return metres[0];
    }

    public static class Query {
        private final String mQueryString;
        private final String mCity;
        private int mPageSize = 20;
        private int mPageNum = 1;

        /**
         * @param query 关键字
         * @param ctgr  POI 类型; the data file has no categories, so it is not used
         * @param city  城市, empty for every city
         */
        public Query(String query, String ctgr, String city) {
            mQueryString = query == null ? "" : query;
            mCity = city;
        }

        public void setPageSize(int pageSize) {
            mPageSize = pageSize;
        }

        /**
         * @param pageNum 页码, from 1
         */
        public void setPageNum(int pageNum) {
            mPageNum = pageNum;
        }
    }

    public static class SearchBound {
        private final LatLonPoint mCenter;
        private final int mRadius;

        /**
         * @param radius 半径, in metres
         */
        public SearchBound(LatLonPoint center, int radius) {
            mCenter = center;
            mRadius = radius;
        }
    }

    public interface OnPoiSearchListener {
        /**
         * @param result the page found, null unless rCode is 1000
         * @param rCode  1000 on success, otherwise an error code
         */
        void onPoiSearched(PoiResult result, int rCode);

        /** Single-POI lookups are never made by this stand-in, so this is not called. */
        void onPoiItemSearched(PoiItem item, int rCode);
    }
}
