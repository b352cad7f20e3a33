/**
 * Stand-in for ImageDispose of the project's MVPArms copy (com.jess.arms.utils), which no
 * registry serves: bitmap decoding, resizing and tinting.
 */
package com.jess.arms.utils;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.ColorMatrix;
import android.graphics.ColorMatrixColorFilter;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;

import java.io.FileInputStream;
import java.io.IOException;

public class ImageDispose {
    /** getDiskBitmap 的缩小倍数 (绘制时再放大 4 倍) */
    private static final int IN_SAMPLE_SIZE = 4;
    /** 作为 OpenGL 纹理时的最长边 */
    private static final int MAX_TEXTURE_SIDE = 2048;

    /** Scales the bitmap to exactly width x height. */
    public static Bitmap changeBitmapSize(Bitmap bitmap, int width, int height) {
        return Bitmap.createScaledBitmap(bitmap, width, height, true);
    }

    /** Decodes the file at a quarter of its width and height; null if it is not an image. */
    public static Bitmap getDiskBitmap(String path) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inSampleSize = IN_SAMPLE_SIZE;
        return decodeFile(path, options);
    }

    /**
     * Decodes the file; for a texture, halves it until its longest side fits an OpenGL texture.
     */
    public static Bitmap getDiskBitmap(String path, boolean forTexture) {
        if (!forTexture) {
            return getDiskBitmapNoInSample(path);
        }
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        decodeFile(path, options);
        options.inSampleSize = 1;
        while (Math.max(options.outWidth, options.outHeight) / options.inSampleSize > MAX_TEXTURE_SIDE) {
            options.inSampleSize *= 2;
        }
        options.inJustDecodeBounds = false;
        return decodeFile(path, options);
    }

    /** Decodes the file at full size; null if it is not an image. */
    public static Bitmap getDiskBitmapNoInSample(String path) {
        return decodeFile(path, null);
    }

    /** A copy of the bitmap with every visible pixel in the colour, keeping its alpha. */
    public static Bitmap tintBitmap(Bitmap bitmap, int color) {
        Bitmap tinted = Bitmap.createBitmap(bitmap.getWidth(), bitmap.getHeight(), Bitmap.Config.ARGB_8888);
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setColorFilter(new PorterDuffColorFilter(color, PorterDuff.Mode.SRC_IN));
        new Canvas(tinted).drawBitmap(bitmap, 0, 0, paint);
        return tinted;
    }

    /** A copy of the bitmap with its hue rotated (degrees), saturation set and each colour scaled by lum. */
    public static Bitmap handleImage(Bitmap bitmap, float hue, float saturation, float lum) {
        ColorMatrix colorMatrix = new ColorMatrix();
        ColorMatrix step = new ColorMatrix();
        for (int axis = 0; axis < 3; axis++) {
            step.setRotate(axis, hue);
            colorMatrix.postConcat(step);
        }
        step.setSaturation(saturation);
        colorMatrix.postConcat(step);
        step.setScale(lum, lum, lum, 1);
        colorMatrix.postConcat(step);
        Bitmap handled = Bitmap.createBitmap(bitmap.getWidth(), bitmap.getHeight(), Bitmap.Config.ARGB_8888);
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setColorFilter(new ColorMatrixColorFilter(colorMatrix));
        new Canvas(handled).drawBitmap(bitmap, 0, 0, paint);
        return handled;
    }

    /** Decodes through a stream, as BitmapFactory.decodeFile does; null if unreadable. */
    private static Bitmap decodeFile(String path, BitmapFactory.Options options) {
        try (FileInputStream in = new FileInputStream(path)) {
            return BitmapFactory.decodeStream(in, null, options);
        } catch (IOException e) {
            return null;
        }
    }
}
