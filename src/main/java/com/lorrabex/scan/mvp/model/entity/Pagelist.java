/*
 * Holds one page of items of type T with its paging counters.
 */
package com.lorrabex.scan.mvp.model.entity;

import java.util.List;

public class Pagelist<T> {
    public long pageNum;
    public long pageSize;
    public long size;
    public long total;
    public boolean isLastPage;
    public List<T> list;
}
