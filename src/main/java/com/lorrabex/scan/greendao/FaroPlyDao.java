/*
 * Keeps at most one FaroPlyEntity per station UUID in the "stand_faro_ply" SharedPreferences file,
 * stored as a single Gson JSON object. findDatasByStandUuid wraps that object in a list of zero or
 * one element. saveData overwrites any earlier entity for the same UUID.
 */
package com.lorrabex.scan.greendao;

import android.content.Context;
import android.content.SharedPreferences;

import com.google.gson.Gson;
import com.lorrabex.scan.MyAppclication;
import com.lorrabex.scan.greendao.entity.FaroPlyEntity;

import java.util.ArrayList;
import java.util.List;

/**
 * 站点的ply文件(按站点UUID保存)
 */
public class FaroPlyDao {
    private final SharedPreferences mSpf = MyAppclication.getInstance().getSharedPreferences("stand_faro_ply", Context.MODE_PRIVATE);
    private final Gson mGson = new Gson();

    public List<FaroPlyEntity> findDatasByStandUuid(String standUuid) {
        List<FaroPlyEntity> list = new ArrayList<>();
        String json = mSpf.getString(standUuid, null);
        if (json != null) {
            list.add(mGson.fromJson(json, FaroPlyEntity.class));
        }
        return list;
    }

    public void saveData(FaroPlyEntity entity) {
        mSpf.edit().putString(entity.getStandUuid(), mGson.toJson(entity)).apply();
    }

    public void deleteOneData(FaroPlyEntity entity) {
        // Only the entity's stand UUID is used, so the stored entry is removed even if its other
        // fields differ.
        deleteByStandUuid(entity.getStandUuid());
    }

    public void deleteByStandUuid(String standUuid) {
        mSpf.edit().remove(standUuid).apply();
    }
}
