package com.lorrabex.scan.greendao;

import android.content.Context;
import android.content.SharedPreferences;

import com.lorrabex.scan.MyAppclication;

/**
 * 站点faro文件的下载记录(按站点UUID保存)
 */
public class FaroFileDownDao {
    private final SharedPreferences mSpf = MyAppclication.getInstance().getSharedPreferences("stand_faro_down", Context.MODE_PRIVATE);

    public void deleteFaileByUUid(String standingPositionUUID) {
        mSpf.edit().remove(standingPositionUUID).apply();
    }
}
