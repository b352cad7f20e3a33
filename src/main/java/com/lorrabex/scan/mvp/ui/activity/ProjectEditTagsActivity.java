/*
 * Edits the tag list of one model, identified by the modelUid extra. The incoming "tags" extra
 * seeds mSelectedTagList, and the presenter then loads categories, which are filtered by the
 * user's menu permissions. Clicking a category shows its tags: the first time they come from the
 * presenter, and after that from a cache keyed by category id. Selected-tag clicks, tag checkbox
 * clicks and the custom-tag dialog all change mSelectedTagList and then refresh the selected-tags
 * adapter. Finish sends the list to the presenter, and saveTagsRet returns it to the caller as the
 * "tags" extra before closing.
 */
package com.lorrabex.scan.mvp.ui.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.util.LongSparseArray;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.OnClick;

import com.lorrabex.scan.R;
import com.lorrabex.scan.base.AlpcerLoginManager;
import com.lorrabex.scan.di.component.DaggerProjectEditTagsComponent;
import com.lorrabex.scan.di.module.ProjectEditTagsModule;
import com.lorrabex.scan.manager.FlowLayoutManager;
import com.lorrabex.scan.mvp.contract.ProjectEditTagsContract;
import com.lorrabex.scan.mvp.model.entity.AlpcerCategories;
import com.lorrabex.scan.mvp.model.entity.CategoryEntity;
import com.lorrabex.scan.mvp.model.entity.UIPermissions;
import com.lorrabex.scan.mvp.presenter.ProjectEditTagsPresenter;
import com.lorrabex.scan.mvp.ui.adapter.ProjectEditCategoriesAdapter;
import com.lorrabex.scan.mvp.ui.adapter.ProjectEditSelectedTagsAdapter;
import com.lorrabex.scan.mvp.ui.adapter.ProjectEditTagsAdapter;
import com.lorrabex.scan.retrofit.response.ProfileBean;
import com.jess.arms.base.BaseActivity;
import com.jess.arms.di.component.AppComponent;
import com.jess.arms.utils.Preconditions;
import com.jess.arms.utils.UiUtils;

import java.util.ArrayList;
import java.util.List;

public class ProjectEditTagsActivity extends BaseActivity<ProjectEditTagsPresenter> implements ProjectEditTagsContract.View,
        ProjectEditSelectedTagsAdapter.OnItemClickListener, ProjectEditCategoriesAdapter.OnItemClickListener,
        ProjectEditTagsAdapter.OnItemClickListener {

    /**
     * Passed to setResult together with the "tags" extra, so a caller can match this code when
     * reading the edited list.
     */
    public static final int TAGS_EDIT_RESULT_CODE = 104;

    @BindView(R.id.select_tags_recyclerview)
    RecyclerView mSelectedTagsRecyclerView;
    @BindView(R.id.categories_recyclerview)
    RecyclerView mCategoriesRecyclerView;
    @BindView(R.id.tags_recyclerview)
    RecyclerView mTagsRecyclerView;
    @BindView(R.id.ll_housing_info)
    LinearLayout llHousingInfo;

    private ProjectEditSelectedTagsAdapter mSelectedTagsAdapter;
    private ProjectEditCategoriesAdapter mCategoriesAdapter;
    private ProjectEditTagsAdapter mTagsAdapter;

    private List<CategoryEntity> mCategoryList = new ArrayList<>();
    private List<ProjectEditTagsAdapter.TagEntity> mTagList = new ArrayList<>();
    /**
     * Keyed by category id. getTagsByCategoryRet fills it and onCategoriesItemClick reads it, so
     * each category's tags are requested at most once per activity instance unless a response is
     * discarded.
     */
    private LongSparseArray<List<ProjectEditTagsAdapter.TagEntity>> mTagListMap = new LongSparseArray<>();//标签缓存
    /**
     * Every add path in this class checks contains before adding, except the initial copy from the
     * intent.
     */
    private ArrayList<String> mSelectedTagList = new ArrayList<>();//选中的标签
    /**
     * Stays 0 when the extra is absent; in that case the finish and housing-info clicks do
     * nothing.
     */
    private long modelUid;
    /**
     * Id of the category last clicked; getTagsByCategoryRet compares against it to drop responses
     * for categories no longer shown.
     */
    private long mCurrentCategoryId;

    @Override
    public void setupActivityComponent(AppComponent appComponent) {
        DaggerProjectEditTagsComponent.builder()
                .appComponent(appComponent)
                .projectEditTagsModule(new ProjectEditTagsModule(this))
                .build()
                .inject(this);
    }

    @Override
    public int initView(Bundle savedInstanceState) {
        return R.layout.activity_project_edit_tags;
    }

    @Override
    public void initData(Bundle savedInstanceState) {
        Intent intent = getIntent();
        modelUid = intent.getLongExtra("modelUid", 0);
        ArrayList<String> tags = intent.getStringArrayListExtra("tags");

        if (tags != null) {
            mSelectedTagList.addAll(tags);
        }

        // The adapters must exist before getCategories runs, because getCategoriesRet calls
        // notifyDataSetChanged on mCategoriesAdapter.
        initSelectedTagsRecyclerview();
        initCategoriesRecyclerview();
        initTagsRecyclerview();

        mPresenter.getCategories();
    }

    /**
     * 已选中的标签列表
     */
    private void initSelectedTagsRecyclerview() {
        // The null check keeps the existing adapter and its listener if setup runs again; only the
        // layout manager is recreated.
        if (mSelectedTagsAdapter == null) {
            mSelectedTagsAdapter = new ProjectEditSelectedTagsAdapter(mSelectedTagList);
            mSelectedTagsAdapter.setOnItemClickListener(this);
        }

        FlowLayoutManager layoutManager = new FlowLayoutManager();
        mSelectedTagsRecyclerView.setLayoutManager(layoutManager);
        mSelectedTagsRecyclerView.setAdapter(mSelectedTagsAdapter);
    }

    /**
     * 分类列表
     */
    private void initCategoriesRecyclerview() {
        if (mCategoriesAdapter == null) {
            mCategoriesAdapter = new ProjectEditCategoriesAdapter(this, mCategoryList);
            mCategoriesAdapter.setOnItemClickListener(this);
        }

        LinearLayoutManager layoutManager = new LinearLayoutManager(this);
        // Categories scroll as a single horizontal strip above the tag area.
        layoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
        mCategoriesRecyclerView.setLayoutManager(layoutManager);
        mCategoriesRecyclerView.setAdapter(mCategoriesAdapter);
    }

    /**
     * 标签列表
     */
    private void initTagsRecyclerview() {
        if (mTagsAdapter == null) {
            mTagsAdapter = new ProjectEditTagsAdapter(mTagList);
            mTagsAdapter.setOnItemClickListener(this);
        }

        FlowLayoutManager layoutManager = new FlowLayoutManager();
        mTagsRecyclerView.setLayoutManager(layoutManager);
        mTagsRecyclerView.setAdapter(mTagsAdapter);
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
    public void onCategoriesItemClick(int position) {
        // This is recorded before any request is made, so a tag response arriving later can be
        // checked against the category now selected.
        mCurrentCategoryId = mCategoryList.get(position).getId();

        // The housing-info row is shown only for a category whose name contains this text, and it
        // is hidden again when another category is picked.
        if (mCategoryList.get(position).getName().contains("房屋租赁")) {
            llHousingInfo.setVisibility(View.VISIBLE);
        } else {
            llHousingInfo.setVisibility(View.GONE);
        }

        List<ProjectEditTagsAdapter.TagEntity> tags = mTagListMap.get(mCategoryList.get(position).getId());
        // Cached tags have their checkmarks recomputed because the selection may have changed
        // while another category was shown. Example: tag "A" is checked, the user switches
        // category and removes "A" from the selected list, then returns, and "A" is shown
        // unchecked.
        if (tags != null) {
            mTagList = tags;
            for (ProjectEditTagsAdapter.TagEntity tagsEntity : mTagList) {
                tagsEntity.isChecked = mSelectedTagList.contains(tagsEntity.name);
            }

            mTagsAdapter.setData(mTagList);
            mTagsAdapter.notifyDataSetChanged();
        } else {
            // On a cache miss the previous category's tags stay on screen until
            // getTagsByCategoryRet replaces them.
            mPresenter.getTagsByCategory(String.valueOf(mCategoryList.get(position).getId()));
        }

    }

    @Override
    public void onSelectedTagsItemClick(int position) {
        // The name is read before remove(int) drops the entry by index, because it is needed to
        // find the matching tag below.
        String tag = mSelectedTagList.get(position);
        mSelectedTagList.remove(position);
        mSelectedTagsAdapter.notifyDataSetChanged();

        // Only the tags on screen are unchecked here; cached lists for other categories are
        // corrected when they are shown again in onCategoriesItemClick.
        if (mTagList != null) {
            boolean change = false;
            for (ProjectEditTagsAdapter.TagEntity tagsEntity : mTagList) {
                if (tag.equals(tagsEntity.name)) {
                    tagsEntity.isChecked = false;
                    change = true;
                }
            }
            if (change) {
                mTagsAdapter.notifyDataSetChanged();
            }
        }

    }

    @Override
    public void onSelectedTagsHeaderClick() {
        // A null parent is passed because the AlertDialog supplies the container for the inflated
        // view.
        View dialogView = LayoutInflater.from(ProjectEditTagsActivity.this).inflate(R.layout.dialog_add_tag_custom, null);

        EditText etTag = dialogView.findViewById(R.id.et_tag);
        TextView btnCancel = dialogView.findViewById(R.id.tv_cancel);
        TextView btnConfirm = dialogView.findViewById(R.id.tv_confirm);

        AlertDialog dialog = new AlertDialog.Builder(this).setView(dialogView).setCancelable(true).create();
        btnCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.cancel();
            }
        });

        btnConfirm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String newTag = etTag.getText().toString().trim();
                // Input is trimmed, so "  foo  " is added as "foo". Empty or duplicate input adds
                // nothing, but the dialog still closes.
                if (!TextUtils.isEmpty(newTag) && !mSelectedTagList.contains(newTag)) {
                    mSelectedTagList.add(newTag);
                    mSelectedTagsAdapter.notifyDataSetChanged();
                }
                dialog.dismiss();
            }
        });

        // The transparent background lets only the custom layout's own drawing appear around its
        // content.
        dialog.getWindow().setBackgroundDrawableResource(R.color.transparent);
        dialog.show();
    }

    @Override
    public void onTagsItemClick(int position, boolean isChecked) {
        if (isChecked) {
            // The contains check prevents a second copy of the name. On uncheck, remove(Object)
            // drops the first matching entry.
            if (!mSelectedTagList.contains(mTagList.get(position).name)) {
                mSelectedTagList.add(mTagList.get(position).name);
            }
        } else {
            mSelectedTagList.remove(mTagList.get(position).name);
        }
        mSelectedTagsAdapter.notifyDataSetChanged();
    }

    @Override
    public void getCategoriesRet(List<CategoryEntity> categoryList) {
        // The list is cleared first, so a repeated response replaces the categories instead of
        // appending to them.
        mCategoryList.clear();
        ProfileBean profileBean = AlpcerLoginManager.getInstance().getPersonalInfo();
        // Only category ids named in the switch are kept, and only if the user's menus hold the
        // listed id. Any other id is dropped.
        for (CategoryEntity entity : categoryList) {
            switch (entity.getId()) {
                case AlpcerCategories.DELICACY_TAG:
                    if (!profileBean.getMenus().contains(UIPermissions.SPACE_MGT.WORKS_MGT.EDIT.TAG.DELICACY)) {
                        // continue skips the add at the bottom of the loop, while break leaves the
                        // switch and adds the entity. Example: a DELICACY_TAG category whose user
                        // menus lack the DELICACY permission is not shown.
                        continue;
                    }
                    break;
                case AlpcerCategories.HOME_RENOVATION_TAG:
                    if (!profileBean.getMenus().contains(UIPermissions.SPACE_MGT.WORKS_MGT.EDIT.TAG.HOME_RENOVATION)) {
                        continue;
                    }
                    break;
                case AlpcerCategories.HOUSE_RENT_TAG:
                    if (!profileBean.getMenus().contains(UIPermissions.SPACE_MGT.WORKS_MGT.EDIT.TAG.HOUSE_RENT)) {
                        continue;
                    }
                    break;
                case AlpcerCategories.HOTEL_HOMESTAY_TAG:
                    if (!profileBean.getMenus().contains(UIPermissions.SPACE_MGT.WORKS_MGT.EDIT.TAG.HOTEL_HOMESTAY)) {
                        continue;
                    }
                    break;
                case AlpcerCategories.WHOLESALE_MARKET:
                    if (!profileBean.getMenus().contains(UIPermissions.SPACE_MGT.WORKS_MGT.EDIT.TAG.WHOLESALE_MARKET)) {
                        continue;
                    }
                    break;
                case AlpcerCategories.FLYING_CITY:
                    if (!profileBean.getMenus().contains(UIPermissions.SPACE_MGT.WORKS_MGT.EDIT.TAG.FLYING_CITY)) {
                        continue;
                    }
                    break;
                case AlpcerCategories.VR_ARROUND_STORE:
                    if (!profileBean.getMenus().contains(UIPermissions.SPACE_MGT.WORKS_MGT.EDIT.TAG.VR_ARROUND_STORE)) {
                        continue;
                    }
                    break;
                case AlpcerCategories.TRAVEL_VACATION_TAG:
                    if (!profileBean.getMenus().contains(UIPermissions.SPACE_MGT.WORKS_MGT.EDIT.TAG.TRAVEL_VACATION)) {
                        continue;
                    }
                    break;
                default:
                    continue;
            }
            mCategoryList.add(entity);
        }
        // No category is selected automatically, so the tag list stays empty until the user clicks
        // one.
        mCategoriesAdapter.notifyDataSetChanged();
    }

    @Override
    public void getTagsByCategoryRet(String categoryId, List<String> tagList) {
        // A late response is dropped. Example: the user clicks category 5, then 7, and the reply
        // for 5 arrives while the current id is 7, so it is neither shown nor cached, and 5 is
        // requested again on its next click.
        if (Long.parseLong(categoryId) != mCurrentCategoryId) {
            return;
        }
        // A new list is built instead of clearing mTagList, so the cached list of the previously
        // shown category is left intact.
        mTagList = new ArrayList<>();
        // A null tagList yields an empty list, which is still cached, so that category is not
        // requested again.
        if (tagList != null) {
            for (String tag : tagList) {
                mTagList.add(new ProjectEditTagsAdapter.TagEntity(tag, mSelectedTagList.contains(tag)));
            }
        }
        mTagsAdapter.setData(mTagList);
        mTagsAdapter.notifyDataSetChanged();

        // The same list instance is displayed and cached, so checkmark changes made on screen
        // persist in the cache.
        mTagListMap.put(Long.valueOf(categoryId), mTagList);
    }

    @Override
    public void saveTagsRet() {

        Intent intent = new Intent();
        intent.putStringArrayListExtra("tags", mSelectedTagList);
        setResult(TAGS_EDIT_RESULT_CODE, intent);
        finish();
    }

    @Override
    public void showLoading() {

    }

    @Override
    public void hideLoading() {

    }

    @OnClick({R.id.btn_back, R.id.tv_finish, R.id.ll_housing_info})
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.btn_back:
                onBackPressed();
                break;
            case R.id.tv_finish:
                // With no modelUid nothing is saved, and the screen stays open because only
                // saveTagsRet finishes it.
                if (modelUid != 0) {
                    if (mSelectedTagList != null && mSelectedTagList.size() > 0) {
                        // Tags are joined with a trailing comma: ["a", "b"] becomes "a,b,".
                        StringBuilder mandatoryTags = new StringBuilder();
                        for (String tag : mSelectedTagList) {
                            mandatoryTags.append(tag).append(",");
                        }
                        mPresenter.saveTags(modelUid, mandatoryTags.toString());
                    } else {
                        // An empty string is sent when nothing is selected, so the model's tags
                        // are saved as empty.
                        mPresenter.saveTags(modelUid, "");
                    }
                }
                break;
            case R.id.ll_housing_info:
                if (modelUid != 0) {
                    // Opens housing info for the same model; the row is reachable only while a
                    // matching category is shown.
                    startActivity(new Intent(this, HousingInfoActivity.class).putExtra("modelUid", modelUid));
                }
                break;
            default:
                break;
        }
    }
}
