/*
 * One page of background music entries, with the current page number and the page count for
 * fetching further pages.
 */
package com.lorrabex.scan.retrofit.response;

import com.lorrabex.scan.mvp.model.entity.BackgroundMusicEntity;

import java.util.List;

/**
 * 云端背景音乐的一页
 */
public class GetBgmsInteractor {
    //总页数
    public int pages;
    //当前页
    public int pageNum;
    public List<BackgroundMusicEntity> list;
}
