/**
 * Stand-in for PoiResult of the AMap search SDK (com.amap.api.services.poisearch), which no
 * registry serves: one page of places found by {@link PoiSearch}.
 */
package com.amap.api.services.poisearch;

import com.amap.api.services.core.PoiItem;

import java.util.ArrayList;
import java.util.List;

public class PoiResult {
    private final ArrayList<PoiItem> mPois;
    private final List<String> mSuggestionCities;

    PoiResult(ArrayList<PoiItem> pois, List<String> suggestionCities) {
        mPois = pois;
        mSuggestionCities = suggestionCities;
    }

    public ArrayList<PoiItem> getPois() {
        return mPois;
    }

    /**
     * Names of the cities that have matches for the keyword when the query's city has none.
     */
    public List<String> getSearchSuggestionCitys() {
        return mSuggestionCities;
    }
}
