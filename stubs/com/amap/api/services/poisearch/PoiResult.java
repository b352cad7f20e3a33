/**
 * Stand-in for PoiResult of the AMap search SDK (com.amap.api.services.poisearch), which no
 * registry serves: one page of places found by {@link PoiSearch}.
 */
package com.amap.api.services.poisearch;

import com.amap.api.services.core.PoiItem;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class PoiResult {
    private final ArrayList<PoiItem> mPois;

    PoiResult(ArrayList<PoiItem> pois) {
        mPois = pois;
    }

    public ArrayList<PoiItem> getPois() {
        return mPois;
    }

    /**
     * Names of other cities where the keyword has matches. The device Geocoder already searches
     * every city, so a city-scoped retry cannot find more and this list is always empty.
     */
    public List<String> getSearchSuggestionCitys() {
        return Collections.emptyList();
    }
}
