/*
 * Keeps faro file download records in the "stand_faro_down" SharedPreferences file, with one key
 * per station UUID holding a Gson list of FaroFile. saveFile reads that list, drops an entry with
 * the same filePath, appends the new record and writes the whole list back. Repeated saves for one
 * path therefore replace the record rather than duplicate it. findAllUUid treats every key in the
 * file as a station UUID.
 */
package com.lorrabex.scan.greendao;

import android.content.Context;
import android.content.SharedPreferences;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.lorrabex.scan.MyAppclication;
import com.lorrabex.scan.greendao.entity.FaroFile;

import java.util.ArrayList;
import java.util.List;

/**
 * 站点faro文件的下载记录(按站点UUID保存)
 */
public class FaroFileDownDao {
    private final SharedPreferences mSpf = MyAppclication.getInstance().getSharedPreferences("stand_faro_down", Context.MODE_PRIVATE);
    private final Gson mGson = new Gson();

    public List<FaroFile> findFilesByUUid(String standingPositionUUID) {
        String json = mSpf.getString(standingPositionUUID, null);
        if (json == null) {
            // A missing key yields a fresh mutable list, which saveFile can add to directly.
            return new ArrayList<>();
        }
        return mGson.fromJson(json, new TypeToken<List<FaroFile>>() {
        }.getType());
    }

    /**
     * 保存(或更新同一本地路径的)下载记录
     */
    public void saveFile(String standingPositionUUID, FaroFile faroFile) {
        List<FaroFile> files = findFilesByUUid(standingPositionUUID);
        for (int i = 0; i < files.size(); i++) {
            // Only the first entry with an equal path is removed before the loop stops.
            if (files.get(i).filePath.equals(faroFile.filePath)) {
                files.remove(i);
                break;
            }
        }
        files.add(faroFile);
        // apply updates the in-memory preferences at once and writes to disk in the background.
        mSpf.edit().putString(standingPositionUUID, mGson.toJson(files)).apply();
    }

    /**
     * 所有站点的下载记录
     */
    public List<String> findAllUUid() {
        // The keys come from getAll, so every station stored in this file is listed, in no fixed
        // order.
        return new ArrayList<>(mSpf.getAll().keySet());
    }

    public void deleteFaileByUUid(String standingPositionUUID) {
        mSpf.edit().remove(standingPositionUUID).apply();
    }
}
