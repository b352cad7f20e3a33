/*
 * Setter-only holder for camera storage figures: the image count fits in an int, while byte
 * figures use long because capacities can exceed 2 GB.
 */
package com.jalnevo.model;

/**
 * 相机存储：还能拍的张数、剩余字节数、总容量。
 */
public class StorageInfo {
    private int freeSpaceInImages;
    private long freeSpaceInBytes;
    private long maxCapacity;

    public void setFreeSpaceInImages(int freeSpaceInImages) {
        this.freeSpaceInImages = freeSpaceInImages;
    }

    public void setFreeSpaceInBytes(long freeSpaceInBytes) {
        this.freeSpaceInBytes = freeSpaceInBytes;
    }

    public void setMaxCapacity(long maxCapacity) {
        this.maxCapacity = maxCapacity;
    }
}
