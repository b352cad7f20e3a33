/*
 * Shows a list of background songs followed by one footer row whose binding drives paging. When
 * the footer binds in the normal state, it asks the load-more listener for the next page once. The
 * caller then reports the outcome through updateLoadMoreState. Play state is a single playing
 * position that payload binds move between rows, and full binds read it back so recycled rows stay
 * in step. The checked song is kept by uid rather than by position, and changing it redraws every
 * row. A tap on the footer in the error state resets the state to normal and rebinds the footer,
 * which sends the request again.
 */
package com.lorrabex.scan.mvp.ui.adapter;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.lorrabex.scan.R;
import com.lorrabex.scan.mvp.model.entity.BackgroundMusicEntity;

import java.util.List;

/**
 * 背景音乐列表:歌曲行之后跟一个加载更多的脚部,脚部露出时按状态自动加载下一页。
 * 局部刷新的 payload "play"/"pause"/"stop" 只更新行的播放状态。
 */
public class BackgroundMusicListAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    /**
     * Positions below mList.size() are songs. The single position equal to mList.size() is the
     * footer.
     */
    private static final int TYPE_ITEM = 0;
    private static final int TYPE_FOOTER = 1;

    public enum LoadingState {
        LOADING_STATE_NORMAL, LOADING_STATE_NO_MORE, LOADING_STATE_ERROR
    }

    private List<BackgroundMusicEntity> mList;
    private OnLoadMoreListener mOnLoadMoreListener;
    private OnItemClickListener mOnItemClickListener;
    /**
     * Starts as normal, so the first time the footer binds it triggers a load.
     */
    private LoadingState mLoadingState = LoadingState.LOADING_STATE_NORMAL;
    /**
     * Uid of the checked song. While it is null, no row shows the check mark.
     */
    private Long mSelectedSongUid;
    /**
     * Adapter position of the row drawn as playing, or -1 for none. At most one row is marked as
     * playing at a time.
     */
    private int mPlayingPos = -1;
    /**
     * 下一页请求发出后置位,新的加载状态到来时清除,避免脚部反复绑定时重复请求同一页
     */
    private boolean mIsLoading = false;

    public BackgroundMusicListAdapter(List<BackgroundMusicEntity> list, OnLoadMoreListener onLoadMoreListener) {
        this.mList = list;
        this.mOnLoadMoreListener = onLoadMoreListener;
    }

    public void setOnItemClickListener(OnItemClickListener onItemClickListener) {
        this.mOnItemClickListener = onItemClickListener;
    }

    public void setSelectedSongUid(Long selectedSongUid) {
        this.mSelectedSongUid = selectedSongUid;
        notifyDataSetChanged();
    }

    /**
     * Has to be called when each page request ends, whether it succeeded or failed. Until then
     * mIsLoading stays set and the footer asks for nothing more. The footer is not redrawn here,
     * so the new state shows on its next bind.
     */
    public void updateLoadMoreState(LoadingState loadingState) {
        this.mLoadingState = loadingState;
        this.mIsLoading = false;
    }

    @Override
    public int getItemViewType(int position) {
        // With 20 songs, positions 0 to 19 are items and position 20 is the footer.
        return position < mList.size() ? TYPE_ITEM : TYPE_FOOTER;
    }

    @Override
    public int getItemCount() {
        // 列表为空时不显示脚部
        return mList.isEmpty() ? 0 : mList.size() + 1;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        LayoutInflater inflater = LayoutInflater.from(parent.getContext());
        if (viewType == TYPE_FOOTER) {
            return new FooterHolder(inflater.inflate(R.layout.item_load_more, parent, false));
        }
        return new MusicHolder(inflater.inflate(R.layout.item_background_music, parent, false));
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position, List<Object> payloads) {
        if (payloads.isEmpty() || !(holder instanceof MusicHolder)) {
            onBindViewHolder(holder, position);
            return;
        }
        // Only the last of several merged payloads counts. For example, ["play", "pause"] leaves
        // the row not playing.
        Object payload = payloads.get(payloads.size() - 1);
        // "play" moves the playing mark to this row. Any other payload clears the mark only if
        // this row held it, so stopping a row that is not playing leaves the mark where it was.
        if ("play".equals(payload)) {
            mPlayingPos = position;
        } else if (mPlayingPos == position) {
            mPlayingPos = -1;
        }
        ((MusicHolder) holder).ivPlayState.setSelected(mPlayingPos == position);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        if (holder instanceof FooterHolder) {
            FooterHolder footer = (FooterHolder) holder;
            switch (mLoadingState) {
                case LOADING_STATE_NORMAL:
                    footer.pbLoadMore.setVisibility(View.VISIBLE);
                    footer.tvLoadMore.setText("正在加载…");
                    footer.itemView.setOnClickListener(null);
                    // The footer can bind again on scroll or notify while a request is still
                    // running. Without this check, each of those binds would request the same page
                    // again.
                    if (!mIsLoading) {
                        mIsLoading = true;
                        mOnLoadMoreListener.onLoadMore();
                    }
                    break;
                case LOADING_STATE_NO_MORE:
                    footer.pbLoadMore.setVisibility(View.GONE);
                    footer.tvLoadMore.setText("没有更多了");
                    footer.itemView.setOnClickListener(null);
                    break;
                case LOADING_STATE_ERROR:
                    // 点击脚部重试
                    footer.pbLoadMore.setVisibility(View.GONE);
                    footer.tvLoadMore.setText("加载失败，点击重试");
                    // Retry puts the state back to normal and rebinds the footer at index
                    // mList.size(). The normal branch above then sends the request, because
                    // mIsLoading was cleared when the error state arrived.
                    footer.itemView.setOnClickListener(v -> {
                        mLoadingState = LoadingState.LOADING_STATE_NORMAL;
                        notifyItemChanged(mList.size());
                    });
                    break;
            }
            return;
        }
        MusicHolder item = (MusicHolder) holder;
        BackgroundMusicEntity entity = mList.get(position);
        item.tvSongName.setText(entity.bgmSongName);
        // A full bind reads the playing and checked state again, so a recycled holder does not
        // keep the marks of the row it showed before.
        item.ivPlayState.setSelected(mPlayingPos == position);
        item.ivCheck.setSelected(mSelectedSongUid != null && mSelectedSongUid == entity.uid);
        // getAdapterPosition is read at tap time, so the position is still current if rows shifted
        // after binding. The body and the check icon report to the same listener and are told
        // apart by the view passed.
        item.rlBody.setOnClickListener(v -> mOnItemClickListener.onItemClick(v, item.getAdapterPosition()));
        item.ivCheck.setOnClickListener(v -> mOnItemClickListener.onItemClick(v, item.getAdapterPosition()));
    }

    static class MusicHolder extends RecyclerView.ViewHolder {
        View rlBody;
        TextView tvSongName;
        ImageView ivPlayState;
        ImageView ivCheck;

        MusicHolder(View itemView) {
            super(itemView);
            rlBody = itemView.findViewById(R.id.rl_body);
            tvSongName = itemView.findViewById(R.id.tv_song_name);
            ivPlayState = itemView.findViewById(R.id.iv_play_state);
            ivCheck = itemView.findViewById(R.id.iv_check);
        }
    }

    static class FooterHolder extends RecyclerView.ViewHolder {
        TextView tvLoadMore;
        ProgressBar pbLoadMore;

        FooterHolder(View itemView) {
            super(itemView);
            tvLoadMore = itemView.findViewById(R.id.tv_load_more);
            pbLoadMore = itemView.findViewById(R.id.pb_load_more);
        }
    }

    public interface OnLoadMoreListener {
        void onLoadMore();
    }

    public interface OnItemClickListener {
        void onItemClick(View itemView, int pos);
    }
}
