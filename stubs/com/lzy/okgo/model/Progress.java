/**
 * Stand-in for Progress of OkGo (com.lzy.okgo), which no registry serves: the state of a
 * download task, named by its tag.
 */
package com.lzy.okgo.model;


public class Progress {
    public String tag;
    public String url;
    public String filePath;
    public long currentSize;
    public long totalSize;
    public Throwable exception;
}
