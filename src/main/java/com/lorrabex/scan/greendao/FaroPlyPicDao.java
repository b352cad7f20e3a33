/*
 * Stores FaroPlyPicEntity objects in the "stand_faro_ply_pic" SharedPreferences file, one Gson
 * JSON object per station UUID. Lookups by floor plan picture id have no index, so they
 * deserialize every stored value and filter in memory. Lookups by UUID read a single key. Deleting
 * by floor id first finds the matching entities and then removes their UUID keys in one editor.
 */
package com.lorrabex.scan.greendao;

import android.content.Context;
import android.content.SharedPreferences;

import com.google.gson.Gson;
import com.lorrabex.scan.MyAppclication;
import com.lorrabex.scan.greendao.entity.FaroPlyPicEntity;

import java.util.ArrayList;
import java.util.List;

/**
 * 平面图上的faro点云图片(按站点UUID保存)
 */
public class FaroPlyPicDao {
    private final SharedPreferences mSpf = MyAppclication.getInstance().getSharedPreferences("stand_faro_ply_pic", Context.MODE_PRIVATE);
    private final Gson mGson = new Gson();

    private List<FaroPlyPicEntity> findAll() {
        List<FaroPlyPicEntity> list = new ArrayList<>();
        for (Object json : mSpf.getAll().values()) {
            // The cast relies on every value in this file being a JSON string, as saveOneData
            // writes it.
            list.add(mGson.fromJson((String) json, FaroPlyPicEntity.class));
        }
        return list;
    }

    public List<FaroPlyPicEntity> findDataByFloorPicId(Long floorPicId) {
        List<FaroPlyPicEntity> list = new ArrayList<>();
        for (FaroPlyPicEntity one : findAll()) {
            // floorPicId must be non-null because equals is called on it; entities whose floor id
            // is null never match.
            if (floorPicId.equals(one.getFloorPlanPicId())) {
                list.add(one);
            }
        }
        return list;
    }

    public List<FaroPlyPicEntity> findDataByStandUuid(String standUuid) {
        List<FaroPlyPicEntity> list = new ArrayList<>();
        String json = mSpf.getString(standUuid, null);
        if (json != null) {
            list.add(mGson.fromJson(json, FaroPlyPicEntity.class));
        }
        return list;
    }

    public void deleteDataByFloorPicId(Long floorPicId) {
        SharedPreferences.Editor editor = mSpf.edit();
        for (FaroPlyPicEntity one : findDataByFloorPicId(floorPicId)) {
            // All removals share one editor, so the single apply below applies them together.
            editor.remove(one.getStandUuid());
        }
        editor.apply();
    }

    public void deleteDataByUUid(String standUuid) {
        mSpf.edit().remove(standUuid).apply();
    }

    public void saveDatas(List<FaroPlyPicEntity> list) {
        for (FaroPlyPicEntity one : list) {
            // Each entity gets its own edit and apply, and a later entity with the same UUID
            // overwrites an earlier one from the list.
            saveOneData(one);
        }
    }

    public void saveOneData(FaroPlyPicEntity entity) {
        mSpf.edit().putString(entity.getStandUuid(), mGson.toJson(entity)).apply();
    }
}
