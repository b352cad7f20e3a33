/*
 * Stores FlsEntity records in the "stand_fls" SharedPreferences file as a Gson JSON list per
 * station UUID. saveFls appends to the existing list, and deleteFls drops a station's whole list
 * at once.
 */
package com.lorrabex.scan.greendao;

import android.content.Context;
import android.content.SharedPreferences;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.lorrabex.scan.MyAppclication;
import com.lorrabex.scan.greendao.entity.FlsEntity;

import java.util.ArrayList;
import java.util.List;

/**
 * 站点的fls文件(按站点UUID保存)
 */
public class FaroFlsDao {
    private final SharedPreferences mSpf = MyAppclication.getInstance().getSharedPreferences("stand_fls", Context.MODE_PRIVATE);
    private final Gson mGson = new Gson();

    public List<FlsEntity> findFlsByStandUUID(String standingPositionUUID) {
        String json = mSpf.getString(standingPositionUUID, null);
        if (json == null) {
            // No entry for the UUID gives an empty list instead of null.
            return new ArrayList<>();
        }
        return mGson.fromJson(json, new TypeToken<List<FlsEntity>>() {
        }.getType());
    }

    public void saveFls(FlsEntity flsEntity) {
        List<FlsEntity> list = findFlsByStandUUID(flsEntity.getStandingPositionUUID());
        // No duplicate check is made, so saving the same entity twice stores it twice; the full
        // list is rewritten on every call.
        list.add(flsEntity);
        mSpf.edit().putString(flsEntity.getStandingPositionUUID(), mGson.toJson(list)).apply();
    }

    public void deleteFls(String standingPositionUUID) {
        mSpf.edit().remove(standingPositionUUID).apply();
    }
}
