/**
 * Stand-in for PoiItem of the AMap search SDK (com.amap.api.services.core), which no registry
 * serves: one place found by {@link com.amap.api.services.poisearch.PoiSearch}. Parcelable, since
 * the address screens pass it in an Intent as "poiItem".
 */
package com.amap.api.services.core;

import android.os.Parcel;
import android.os.Parcelable;

public class PoiItem implements Parcelable {
    private final LatLonPoint mLatLonPoint;
    private final String mTitle;
    private final String mSnippet;
    private final String mCityName;
    private final String mAdName;
    private final String mAdCode;

    /**
     * @param cityName 城市名
     * @param adName   区县名
     * @param adCode   区域编码
     */
    public PoiItem(LatLonPoint latLonPoint, String title, String snippet, String cityName, String adName, String adCode) {
        mLatLonPoint = latLonPoint;
        mTitle = title;
        mSnippet = snippet;
        mCityName = cityName;
        mAdName = adName;
        mAdCode = adCode;
    }

    protected PoiItem(Parcel in) {
        mLatLonPoint = new LatLonPoint(in.readDouble(), in.readDouble());
        mTitle = in.readString();
        mSnippet = in.readString();
        mCityName = in.readString();
        mAdName = in.readString();
        mAdCode = in.readString();
    }

    public static final Creator<PoiItem> CREATOR = new Creator<PoiItem>() {
        @Override
        public PoiItem createFromParcel(Parcel in) {
            return new PoiItem(in);
        }

        @Override
        public PoiItem[] newArray(int size) {
            return new PoiItem[size];
        }
    };

    public LatLonPoint getLatLonPoint() {
        return mLatLonPoint;
    }

    public String getTitle() {
        return mTitle;
    }

    public String getSnippet() {
        return mSnippet;
    }

    public String getCityName() {
        return mCityName;
    }

    public String getAdName() {
        return mAdName;
    }

    public String getAdCode() {
        return mAdCode;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Only these six values go into and out of the Parcel; the AMap class also carries fields
        // such as the POI id, type and phone number, which this stub lacks.
        dest.writeDouble(mLatLonPoint.getLatitude());
        dest.writeDouble(mLatLonPoint.getLongitude());
        dest.writeString(mTitle);
        dest.writeString(mSnippet);
        dest.writeString(mCityName);
        dest.writeString(mAdName);
        dest.writeString(mAdCode);
    }
}
