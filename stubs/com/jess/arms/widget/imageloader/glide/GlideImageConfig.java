/** Stand-in for MVPArms (com.jess.arms), which no registry serves: what ImageLoader loads and where. */
package com.jess.arms.widget.imageloader.glide;

import android.widget.ImageView;

import java.io.File;

public class GlideImageConfig {
    private final File file;
    private final byte[] bytes;
    private final int resources;
    private final ImageView imageView;

    private GlideImageConfig(Buidler builder) {
        this.file = builder.file;
        this.bytes = builder.bytes;
        this.resources = builder.resources;
        this.imageView = builder.imageView;
    }

    public static Buidler builder() {
        return new Buidler();
    }

    public File getFile() {
        return file;
    }

    public byte[] getBytes() {
        return bytes;
    }

    public int getResources() {
        return resources;
    }

    public ImageView getImageView() {
        return imageView;
    }

    public static final class Buidler {
        private File file;
        private byte[] bytes;
        private int resources;
        private ImageView imageView;

        private Buidler() {
        }

        public Buidler file(File file) {
            this.file = file;
            this.bytes = null;
            this.resources = 0;
            return this;
        }

        public Buidler bytes(byte[] bytes) {
            this.bytes = bytes;
            this.file = null;
            this.resources = 0;
            return this;
        }

        public Buidler resources(int resources) {
            this.resources = resources;
            this.file = null;
            this.bytes = null;
            return this;
        }

        public Buidler imageView(ImageView imageView) {
            this.imageView = imageView;
            return this;
        }

        public GlideImageConfig build() {
            return new GlideImageConfig(this);
        }
    }
}
