/**
 * Stand-in for PoiSearch of the AMap search SDK (com.amap.api.services.poisearch), which no
 * registry serves. AMap's online POI service is out of reach, so the search is answered by the
 * device's {@link Geocoder}: with a {@link SearchBound} it lists the addresses around the bound's
 * centre within its radius (getFromLocation), otherwise it looks up the keyword, prefixed with the
 * query's city when one is given (getFromLocationName). Each Address becomes a {@link PoiItem}.
 */
package com.amap.api.services.poisearch;

import android.content.Context;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.amap.api.services.core.LatLonPoint;
import com.amap.api.services.core.PoiItem;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public class PoiSearch {
    /** 搜索成功 */
    private static final int CODE_SUCCESS = 1000;
    /** the device has no Geocoder backend */
    private static final int CODE_NO_GEOCODER = 1900;
    /** the Geocoder failed (no network, bad arguments, ...) */
    private static final int CODE_GEOCODER_FAILED = 1901;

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
     * Searches on a worker thread and reports the page asked for by the query to the listener on
     * the main thread.
     */
    public void searchPOIAsyn() {
        Handler main = new Handler(Looper.getMainLooper());
        new Thread(() -> {
            PoiResult result = null;
            int code;
            if (!Geocoder.isPresent()) {
                code = CODE_NO_GEOCODER;
            } else {
                try {
                    result = new PoiResult(search());
                    code = CODE_SUCCESS;
                } catch (IOException | IllegalArgumentException e) {
                    code = CODE_GEOCODER_FAILED;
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

    /**
     * Geocoder has no paging, so it is asked for every result up to the end of the page and the
     * page is cut out of them.
     */
    private ArrayList<PoiItem> search() throws IOException {
        Geocoder geocoder = new Geocoder(mContext);
        int end = mQuery.mPageNum * mQuery.mPageSize;
        ArrayList<PoiItem> all = new ArrayList<>();
        if (mBound != null) {
            LatLonPoint center = mBound.mCenter;
            List<Address> addresses = geocoder.getFromLocation(center.getLatitude(), center.getLongitude(), end);
            if (addresses != null) {
                float[] distance = new float[1];
                for (Address address : addresses) {
                    LatLonPoint point = center;
                    if (address.hasLatitude() && address.hasLongitude()) {
                        point = new LatLonPoint(address.getLatitude(), address.getLongitude());
                        Location.distanceBetween(center.getLatitude(), center.getLongitude(),
                                point.getLatitude(), point.getLongitude(), distance);
                        if (distance[0] > mBound.mRadius) {
                            continue;
                        }
                    }
                    all.add(toPoiItem(address, point));
                }
            }
        } else {
            String name = TextUtils.isEmpty(mQuery.mCity) ? mQuery.mQueryString : mQuery.mCity + " " + mQuery.mQueryString;
            List<Address> addresses = geocoder.getFromLocationName(name, end);
            if (addresses != null) {
                for (Address address : addresses) {
                    // A place without coordinates cannot be picked as a location.
                    if (address.hasLatitude() && address.hasLongitude()) {
                        all.add(toPoiItem(address, new LatLonPoint(address.getLatitude(), address.getLongitude())));
                    }
                }
            }
        }
        int start = (mQuery.mPageNum - 1) * mQuery.mPageSize;
        return start >= all.size() ? new ArrayList<>() : new ArrayList<>(all.subList(start, Math.min(end, all.size())));
    }

    /**
     * Address carries no administrative division code, so the ad code stays null.
     */
    private static PoiItem toPoiItem(Address address, LatLonPoint point) {
        String line = address.getMaxAddressLineIndex() >= 0 ? address.getAddressLine(0) : null;
        String title = TextUtils.isEmpty(address.getFeatureName()) ? line : address.getFeatureName();
        return new PoiItem(point, title, line, address.getLocality(), address.getSubLocality(), null);
    }

    public static class Query {
        private final String mQueryString;
        private final String mCity;
        private int mPageSize = 20;
        private int mPageNum = 1;

        /**
         * @param query 关键字
         * @param ctgr  POI 类型; Geocoder knows no categories, so it is not used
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
