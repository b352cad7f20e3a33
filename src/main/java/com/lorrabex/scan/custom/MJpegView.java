/*
 * Shows a live MJPEG stream. A background thread reads it byte by byte, cuts out each JPEG between
 * its start and end markers, decodes it and hands the newest Bitmap to onDraw through a volatile
 * field. onDraw then paints that frame centered and scaled to fit. setSource interrupts any
 * earlier reader before starting a new one, and detaching from the window stops the reader.
 */
package com.lorrabex.scan.custom;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

import com.socks.library.KLog;

import java.io.BufferedInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * 显示相机的 MJPEG 实时预览：后台线程从流中按 JPEG 起止标记(FFD8...FFD9)切出每一帧，解码后居中等比绘制
 */
public class MJpegView extends View {
    private final Paint mPaint = new Paint(Paint.FILTER_BITMAP_FLAG);
    private final RectF mDstRect = new RectF();
    /**
     * Written by the reader thread and read on the UI thread in onDraw; volatile makes each new
     * frame reference visible there.
     */
    private volatile Bitmap mFrame;
    private Thread mPlayThread;

    public MJpegView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * 开始播放新的流，之前的流会先停止
     */
    public void setSource(InputStream source) {
        stopPlayback();
        mPlayThread = new Thread(() -> readFrames(source), "MJpegView");
        mPlayThread.start();
    }

    /**
     * 预览流不断有数据，读取线程在下一个字节时发现中断，自己关闭流后结束（关闭网络流不能在主线程）
     */
    public void stopPlayback() {
        if (mPlayThread != null) {
            mPlayThread.interrupt();
            mPlayThread = null;
        }
    }

    private void readFrames(InputStream source) {
        ByteArrayOutputStream frame = new ByteArrayOutputStream();
        try (InputStream in = new BufferedInputStream(source)) {
            // prev keeps the byte before cur so a two-byte marker is found across iterations; -1
            // means the first byte can never complete one.
            int prev = -1;
            int cur;
            boolean inFrame = false;
            while (!Thread.currentThread().isInterrupted() && (cur = in.read()) != -1) {
                if (!inFrame) {
                    if (prev == 0xFF && cur == 0xD8) {
                        inFrame = true;
                        frame.reset();
                        // The leading 0xFF was read while outside a frame and never stored, so
                        // both marker bytes are written here by hand.
                        frame.write(0xFF);
                        frame.write(0xD8);
                    }
                } else {
                    frame.write(cur);
                    if (prev == 0xFF && cur == 0xD9) {
                        inFrame = false;
                        // A frame that fails to decode gives null and is dropped, so the last good
                        // frame stays on screen.
                        Bitmap bitmap = BitmapFactory.decodeByteArray(frame.toByteArray(), 0, frame.size());
                        if (bitmap != null) {
                            mFrame = bitmap;
                            postInvalidate();
                        }
                    }
                }
                prev = cur;
            }
        } catch (IOException e) {
            KLog.e("live preview end:" + e.getMessage());
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        Bitmap frame = mFrame;
        if (frame == null) {
            return;
        }
        // Fit inside: with a 1080x1920 view and a 640x480 frame the ratios are 1.6875 and 4.0, so
        // scale is 1.6875, the frame is drawn 1080x810, and its top edge sits at (1920-810)/2 =
        // 555.
        float scale = Math.min((float) getWidth() / frame.getWidth(), (float) getHeight() / frame.getHeight());
        float w = frame.getWidth() * scale;
        float h = frame.getHeight() * scale;
        mDstRect.set((getWidth() - w) / 2, (getHeight() - h) / 2, (getWidth() + w) / 2, (getHeight() + h) / 2);
        canvas.drawBitmap(frame, null, mDstRect, mPaint);
    }

    @Override
    protected void onDetachedFromWindow() {
        stopPlayback();
        super.onDetachedFromWindow();
    }
}
