/*
 * Lets the user edit one factory project's settings: phone number, description, background music,
 * the opened and online switches, and tags, with a link to scene correlation settings. initData
 * loads the project named by the "projectId" extra from FactoryProjectDb and gives it to the
 * presenter, and every view afterwards reads current values back through getWorkingProject().
 * Edits go to the presenter, which answers through contract callbacks such as setProjectPhoneNum
 * and getProjectTagsRet. One layout holds two panels, the main settings and a background-music
 * search list using the presenter's adapter. The back key moves between these panels before it
 * leaves the activity.
 */
package com.lorrabex.scan.mvp.ui.activity;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.InputFilter;
import android.text.InputType;
import android.text.Spanned;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Switch;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.OnClick;

import com.afollestad.materialdialogs.MaterialDialog;
import com.lorrabex.scan.R;
import com.lorrabex.scan.custom.MyAlertDialog;
import com.lorrabex.scan.di.component.DaggerFactoryProjectSettingComponent;
import com.lorrabex.scan.di.module.FactoryProjectSettingModule;
import com.lorrabex.scan.greendao.FactoryProjectDb;
import com.lorrabex.scan.mvp.contract.FactoryProjectSettingContract;
import com.lorrabex.scan.mvp.presenter.FactoryProjectSettingPresenter;
import com.jess.arms.base.BaseActivity;
import com.jess.arms.di.component.AppComponent;
import com.jess.arms.utils.Preconditions;
import com.jess.arms.utils.UiUtils;
import com.mancj.materialsearchbar.MaterialSearchBar;
import com.socks.library.KLog;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class FactoryProjectSettingActivity extends BaseActivity<FactoryProjectSettingPresenter> implements FactoryProjectSettingContract.View, MaterialSearchBar.OnSearchActionListener {

    /**
     * Request code for the tag editor. onActivityResult acts only when both this code and
     * ProjectEditTagsActivity.TAGS_EDIT_RESULT_CODE match.
     */
    public static final int PROJECT_SETTING_REQUEST_CODE = 101;

    @BindView(R.id.ll_main)
    LinearLayout llMain;
    @BindView(R.id.rl_background_music_select)
    RelativeLayout rlBackgroundMusicSelect;
    @BindView(R.id.ll_selected_music)
    LinearLayout llSelectedMusic;
    @BindView(R.id.tv_phone_num)
    TextView tvPhoneNum;
    @BindView(R.id.tv_background_music)
    TextView tvBackgroundMusic;
    @BindView(R.id.tv_project_description)
    TextView tvProjectDescription;
    @BindView(R.id.switch_project_opened)
    Switch switchProjectOpened;
    @BindView(R.id.switch_project_online)
    Switch switchProjectOnline;

    @BindView(R.id.recyclerView)
    RecyclerView mRecyclerView;
    @BindView(R.id.search_bar)
    MaterialSearchBar searchBar;
    @BindView(R.id.tv_selected_music)
    TextView tvSelectedMusic;
    @BindView(R.id.tv_tags)
    TextView tvTags;

    private ProgressDialog mProgressDialog;
    /**
     * One-shot flags set just before the presenter callbacks change a switch in code. The switch
     * listener sees the flag, clears it and skips the presenter, so showing a stored state does
     * not send another update.
     */
    private boolean mIsOnlyChangeOpenedDispStatus = false;
    private boolean mIsOnlyChangeOnlineDispStatus = false;
    /**
     * Latest tag list from the presenter or the tag editor. While it is null, the editor is opened
     * without a "tags" extra.
     */
    private List<String> mTagList;

    @Override
    public void setupActivityComponent(@NonNull AppComponent appComponent) {
        // Builds the Dagger component with this activity as the contract view and injects
        // mPresenter, which initData relies on.
        DaggerFactoryProjectSettingComponent
                .builder()
                .appComponent(appComponent)
                .factoryProjectSettingModule(new FactoryProjectSettingModule(this))
                .build()
                .inject(this);
    }

    @Override
    public int initView(@Nullable Bundle savedInstanceState) {
        return R.layout.activity_factory_project_setting;
    }

    @Override
    public void initData(@Nullable Bundle savedInstanceState) {
        //获取工作项目
        Intent intent = getIntent();
        // A missing extra yields 0, which is passed to findProjectById as is.
        long projectId = intent.getLongExtra("projectId", 0);
        // The working project must be set before initView(), since every value shown there is read
        // from getWorkingProject().
        mPresenter.setWorkingProject(new FactoryProjectDb().findProjectById(projectId));

        // The list uses the presenter's adapter. The activity never touches its items; it only
        // asks the presenter to load pages or to clear the list.
        initRecyclerViewAdapter();

        searchBar.setOnSearchActionListener(this);

        initView();
    }

    private void initView() {
        tvPhoneNum.setText(mPresenter.getWorkingProject().getPhoneNum());
        tvBackgroundMusic.setText(mPresenter.getWorkingProject().getBgmSongName());
        tvProjectDescription.setText(mPresenter.getWorkingProject().getProjectDescription());
        // This first setChecked runs before the listener is attached, so it does not reach the
        // presenter.
        switchProjectOpened.setChecked(mPresenter.getWorkingProject().getIsOpened());
        switchProjectOpened.setOnCheckedChangeListener((compoundButton, checked) -> {
            //仅更新显示状态时不通知 presenter
            if (mIsOnlyChangeOpenedDispStatus) {
                // The flag is consumed here, so only the single change that followed it is
                // skipped.
                mIsOnlyChangeOpenedDispStatus = false;
                return;
            }

            mPresenter.setProjectOpened(checked);
        });
        switchProjectOnline.setChecked(mPresenter.getWorkingProject().getIsOnline());
        switchProjectOnline.setOnCheckedChangeListener((compoundButton, checked) -> {
            //仅更新显示状态时不通知 presenter
            if (mIsOnlyChangeOnlineDispStatus) {
                mIsOnlyChangeOnlineDispStatus = false;
                return;
            }

            mPresenter.setProjectOnline(checked);
        });

        // Tags arrive later through getProjectTagsRet.
        mPresenter.initProjectTags();
    }

    private void initRecyclerViewAdapter() {
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(this);
        linearLayoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        mRecyclerView.setLayoutManager(linearLayoutManager);
        mRecyclerView.setAdapter(mPresenter.getAdapter());
    }

    @Override
    public void showLoading() {
        // The dialog is created once and reused. Cancelling it with back asks the presenter to
        // stop the running task, and taps outside are ignored so they cannot abort it.
        if (mProgressDialog == null) {
            mProgressDialog = MyAlertDialog.progressDialog(this, ProgressDialog.STYLE_SPINNER, null);
            mProgressDialog.setOnCancelListener(dialog -> mPresenter.terminateRunningTask());
            mProgressDialog.setCancelable(true);
            mProgressDialog.setCanceledOnTouchOutside(false);
        }

        mProgressDialog.show();
    }

    @Override
    public void hideLoading() {
        if (mProgressDialog != null && mProgressDialog.isShowing()) {
            mProgressDialog.dismiss();
        }
    }

    @Override
    public void showMessage(@NonNull String message) {
        Preconditions.checkNotNull(message);
        UiUtils.snackbarText(message);
    }

    @Override
    public void launchActivity(@NonNull Intent intent) {
        Preconditions.checkNotNull(intent);
        UiUtils.startActivity(intent);
    }

    @Override
    public void killMyself() {
        finish();
    }

    @Override
    public void onSearchStateChanged(boolean enabled) {
    }

    @Override
    public void onSearchConfirmed(CharSequence text) {
        // Each confirmed search starts again from the first page with the typed query. Opening the
        // panel uses a null query instead.
        mPresenter.getBgmListFirstPage(text.toString());
    }

    @Override
    public void onButtonClicked(int buttonCode) {
        // The search bar buttons are only logged; none of them changes state.
        switch (buttonCode) {
            case MaterialSearchBar.BUTTON_NAVIGATION:
                KLog.e("BUTTON_NAVIGATION");
                break;
            case MaterialSearchBar.BUTTON_SPEECH:
                KLog.e("BUTTON_SPEECH");
                break;
            case MaterialSearchBar.BUTTON_BACK:
                KLog.e("BUTTON_BACK");
                break;
            default:
                break;
        }
    }

    @OnClick({R.id.btn_back, R.id.btn_cancel, R.id.ll_phone_num, R.id.ll_background_music, R.id.ll_project_description, R.id.ll_project_label, R.id.tv_scene_correlation_setting})
    public void OnClick(View view) {
        switch (view.getId()) {
            case R.id.btn_back:
            case R.id.btn_cancel:
                onBackPressed();
                break;
            case R.id.ll_phone_num:
                // Phone dialog with a range of 0 to 11 characters and numeric input. Empty input
                // is allowed so the number can be cleared. After show(), setFilters replaces the
                // field's filter array with numFilter alone.
                new MaterialDialog.Builder(this)
                        .input(null, mPresenter.getWorkingProject().getPhoneNum(), true, (dialog, input) -> {
                        })
                        .inputRange(0, 11)
                        .inputType(InputType.TYPE_CLASS_NUMBER)
                        .positiveText(getString(R.string.dialog_positive_button))
                        .onPositive((dialog, which) -> {
                            EditText tv = dialog.getInputEditText();
                            if (tv != null) {
                                String input = tv.getText().toString();
                                // Only an empty value or exactly 11 characters is saved. For
                                // example, "138" shows edit_error and leaves the number unchanged,
                                // while "" is passed to setPhoneNum as an empty string.
                                if (input.length() == 0 || input.length() == 11) {
                                    mPresenter.setPhoneNum(input);
                                } else {
                                    showMessage(getString(R.string.edit_error));
                                }
                            }
                        })
                        .show()
                        .getInputEditText().setFilters(new InputFilter[]{numFilter});
                break;
            case R.id.ll_background_music:
                showBgmSelectPage();
                break;
            case R.id.ll_project_description:
                new MaterialDialog.Builder(this)
                        .input(null, mPresenter.getWorkingProject().getProjectDescription(), true, (dialog, input) -> {
                        })
                        .inputRange(0, 4096)
                        .inputType(InputType.TYPE_CLASS_TEXT)
                        .positiveText(getString(R.string.dialog_positive_button))
                        .onPositive((dialog, which) -> {
                            EditText tv = dialog.getInputEditText();
                            if (tv != null) {
                                String input = tv.getText().toString();
                                // An empty description is stored as null rather than "".
                                mPresenter.setProjectDescription(TextUtils.isEmpty(input) ? null : input);
                            }
                        })
                        .show();
                break;
            case R.id.ll_project_label:
                Intent intent = new Intent(FactoryProjectSettingActivity.this, ProjectEditTagsActivity.class);
                // The editor gets the project uid and a copy of the current tags, so changes there
                // do not alter mTagList directly.
                intent.putExtra("modelUid", mPresenter.getWorkingProject().getUid());
                if (mTagList != null) {
                    intent.putStringArrayListExtra("tags", new ArrayList<>(mTagList));
                }
                startActivityForResult(intent, PROJECT_SETTING_REQUEST_CODE);
                break;
            case R.id.tv_scene_correlation_setting:
                startActivity(new Intent(this, SceneCorrelationActivity.class).putExtra("uid", mPresenter.getWorkingProject().getUid()));
                break;
            default:
                break;
        }
    }

    private void showBgmSelectPage() {
        // Music selection is a second panel inside this activity, not a new screen, and the main
        // panel is hidden while it shows.
        llMain.setVisibility(View.GONE);
        rlBackgroundMusicSelect.setVisibility(View.VISIBLE);

        tvSelectedMusic.setText(mPresenter.getWorkingProject().getBgmSongName());
        // The selected-music row is hidden when the project has no background music name.
        llSelectedMusic.setVisibility(mPresenter.getWorkingProject().getBgmSongName() == null ? View.GONE : View.VISIBLE);

        // A null query asks the presenter for the first page without a search term.
        mPresenter.getBgmListFirstPage(null);
    }

    @Override
    public void onBackPressed() {
        // Back from the music panel returns to the main panel and refreshes the music name, which
        // may have changed during selection.
        if (rlBackgroundMusicSelect.getVisibility() == View.VISIBLE) {
            tvBackgroundMusic.setText(mPresenter.getWorkingProject().getBgmSongName());
            llMain.setVisibility(View.VISIBLE);
            rlBackgroundMusicSelect.setVisibility(View.GONE);

            // Clearing the list makes the next visit to the panel start empty until the first page
            // loads.
            mPresenter.clearBgmList();
        } else {
            // Only from the main panel does back leave the activity.
            super.onBackPressed();
        }
    }

    @Override
    public void getProjectTagsRet(List<String> tags) {
        mTagList = tags;
        // Example: ["a", "b"] becomes "a b " with a trailing space, while null or empty clears the
        // text. mTagList keeps the list as given, including null.
        if (tags != null && tags.size() > 0) {
            StringBuilder sb = new StringBuilder();
            for (String tag : tags) {
                sb.append(tag).append(" ");
            }
            tvTags.setText(sb.toString());
        } else {
            tvTags.setText("");
        }
    }

    @Override
    public void setProjectDescription(String disp) {
        tvProjectDescription.setText(disp);
    }

    @Override
    public void setProjectOpenedViewStatusOnly(boolean opened) {
        // The flag is set before setChecked so the listener skips the presenter for this change.
        mIsOnlyChangeOpenedDispStatus = true;
        switchProjectOpened.setChecked(opened);
    }

    @Override
    public void setProjectOnlineViewStatusOnly(boolean online) {
        mIsOnlyChangeOnlineDispStatus = true;
        switchProjectOnline.setChecked(online);
    }

    /**
     * Runs on each edit with source holding only the inserted text. Returning "" drops that text
     * and null keeps it unchanged.
     */
    private InputFilter numFilter = new InputFilter() {
        @Override
        public CharSequence filter(CharSequence source, int start, int end,
                                   Spanned dest, int dstart, int dend) {
            // 允许的字符
            String speChat = "[0123456789]";
            Pattern pattern = Pattern.compile(speChat);
            Matcher matcher = pattern.matcher(source.toString());

            //不含数字的输入被过滤掉
            if (!matcher.find()) {
                // A chunk is kept whole once it holds a single digit, so pasting "1a" inserts both
                // characters, while typing "a" alone is dropped. A deletion has an empty source,
                // so returning "" there still removes text.
                return "";
            } else {
                return null;
            }
        }
    };

    @Override
    public void setProjectPhoneNum() {
        tvPhoneNum.setText(mPresenter.getWorkingProject().getPhoneNum());
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only the tag editor's result is handled. The returned list replaces mTagList and redraws
        // the tag text, just as a presenter update does.
        if (requestCode == PROJECT_SETTING_REQUEST_CODE && resultCode == ProjectEditTagsActivity.TAGS_EDIT_RESULT_CODE) {
            List<String> tags = data.getStringArrayListExtra("tags");
            getProjectTagsRet(tags);
        }
    }
}
