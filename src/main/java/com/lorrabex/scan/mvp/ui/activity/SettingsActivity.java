/*
 * Scan settings screen: a PreferenceFragment inflates pref_scan_settings, which stores its values
 * in the default SharedPreferences. A listener registered in onCreate reacts to any preference
 * change by setting mChanged and the result SETTING_CHANGE. The flag is saved across recreation,
 * so the result is not lost if the activity is rebuilt.
 */
package com.lorrabex.scan.mvp.ui.activity;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceFragment;
import android.preference.PreferenceManager;
import android.support.v7.app.AppCompatActivity;

import com.jess.arms.utils.AppLanguageUtils;
import com.lorrabex.scan.R;

/**
 * 扫描端的设置(保存在默认的 SharedPreferences)：画图页的手势模式 "gesture_list_preference"；
 * 有修改时返回 SETTING_CHANGE，工程列表据此重建
 */
public class SettingsActivity extends AppCompatActivity {
    /**
     * True once any preference key has changed in this session; written to and restored from the
     * "setting_changed" state key.
     */
    private boolean mChanged;
    // SharedPreferences 只弱引用监听器，所以放在字段里
    private final SharedPreferences.OnSharedPreferenceChangeListener mChangeListener =
            (preferences, key) -> {
                mChanged = true;
                // Any key counts as a change; the result is set at once, so leaving the screen by
                // any route returns SETTING_CHANGE.
                setResult(MainActivity.SETTING_CHANGE);
            };

    // 不是 BaseActivity，首页选的语言在这里套用
    @Override
    protected void attachBaseContext(Context newBase) {
        super.attachBaseContext(AppLanguageUtils.attachBaseContext(newBase));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A recreated activity starts with a fresh result, so the saved flag is used to set
        // SETTING_CHANGE again.
        if (savedInstanceState != null && savedInstanceState.getBoolean("setting_changed")) {
            mChanged = true;
            setResult(MainActivity.SETTING_CHANGE);
        }
        setTitle(R.string.setting);
        // replace rather than add, so the fragment does not stack on top of a copy the fragment
        // manager may have restored.
        getFragmentManager().beginTransaction().replace(android.R.id.content, new SettingsFragment()).commit();
        PreferenceManager.getDefaultSharedPreferences(this)
                .registerOnSharedPreferenceChangeListener(mChangeListener);
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putBoolean("setting_changed", mChanged);
    }

    public static class SettingsFragment extends PreferenceFragment {
        @Override
        public void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            addPreferencesFromResource(R.xml.pref_scan_settings);
        }
    }
}
