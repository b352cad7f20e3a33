/*
 * Saves each project's worker list in the "project_workers" SharedPreferences file as Gson JSON,
 * keyed by the project id as a decimal string. saveWorkers replaces the whole list for a project,
 * and getWorkersByProjectId returns an empty list when nothing has been saved.
 */
package com.lorrabex.scan.greendao;

import android.content.Context;
import android.content.SharedPreferences;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.lorrabex.scan.MyAppclication;
import com.lorrabex.scan.greendao.entity.ProjectWorker;

import java.util.ArrayList;
import java.util.List;

/**
 * 每个工程的成员，打开编辑时先显示本地保存的成员，再由服务器的成员颜色更新
 */
public class WorkerDao {
    private final SharedPreferences mSpf = MyAppclication.getInstance().getSharedPreferences("project_workers", Context.MODE_PRIVATE);
    private final Gson mGson = new Gson();

    public List<ProjectWorker> getWorkersByProjectId(long projectId) {
        // The long id becomes its decimal string, so 42 is stored under "42"; saveWorkers must
        // build its key in the same way.
        String json = mSpf.getString(String.valueOf(projectId), null);
        if (json == null) {
            return new ArrayList<>();
        }
        return mGson.fromJson(json, new TypeToken<List<ProjectWorker>>() {
        }.getType());
    }

    public void saveWorkers(long projectId, List<ProjectWorker> workers) {
        mSpf.edit().putString(String.valueOf(projectId), mGson.toJson(workers)).apply();
    }
}
