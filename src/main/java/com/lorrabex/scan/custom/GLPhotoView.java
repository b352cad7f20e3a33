/*
 * Shows a panorama by texturing the inside of a unit sphere on a GLSurfaceView that redraws only
 * on request. Touch handling runs on the UI thread: it writes yaw, pitch and fov into the
 * renderer's volatile fields, then calls requestRender, and the GL thread reads them in
 * onDrawFrame. Bitmaps cross to the GL thread through queueEvent. A texture is created only once
 * the shader program exists, so a photo set before the surface is ready is uploaded in
 * onSurfaceCreated. After a fling, mInertiaRunnable reposts itself each animation frame with a
 * decaying velocity until both components fall below half a pixel.
 */
package com.lorrabex.scan.custom;

import android.content.Context;
import android.graphics.Bitmap;
import android.opengl.GLES20;
import android.opengl.GLSurfaceView;
import android.opengl.GLUtils;
import android.opengl.Matrix;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.VelocityTracker;

import com.jalnevo.model.Photo;
import com.jalnevo.model.RotateInertia;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;
import java.nio.ShortBuffer;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

/**
 * 全景照片查看：把等距柱状投影(equirectangular)照片贴在球内侧，视点在球心。
 * 单指拖动转动视角，双指缩放视野；RotateInertia 不为 INERTIA_0 时松手后继续减速转动。
 */
public class GLPhotoView extends GLSurfaceView {
    /**
     * These bounds in degrees clamp the vertical field of view during pinches.
     */
    private static final float MIN_FOV = 30f;
    private static final float MAX_FOV = 100f;

    private final PhotoRenderer mRenderer = new PhotoRenderer();
    private final ScaleGestureDetector mScaleDetector;
    private RotateInertia mRotateInertia = RotateInertia.INERTIA_0;
    private VelocityTracker mVelocityTracker;
    private float mLastX;
    private float mLastY;
    /**
     * Fling velocity in pixels per frame; it is set on release and shrinks inside
     * mInertiaRunnable.
     */
    private float mInertiaX;
    private float mInertiaY;

    private final Runnable mInertiaRunnable = new Runnable() {
        @Override
        public void run() {
            // 每帧保留的速度比例：惯性越大减速越慢
            float decay = mRotateInertia == RotateInertia.INERTIA_100 ? 0.95f : 0.85f;
            // Decay is applied before each step. From 20 px per frame, 0.85 gives 17, then 14.45,
            // and so on, and falls under 0.5 after 23 frames; 0.95 takes 72 frames.
            mInertiaX *= decay;
            mInertiaY *= decay;
            if (Math.abs(mInertiaX) < 0.5f && Math.abs(mInertiaY) < 0.5f) {
                return;
            }
            rotateByPixels(mInertiaX, mInertiaY);
            // Reposting on the next animation frame keeps the fling on the UI thread, like the
            // touch handling.
            postOnAnimation(this);
        }
    };

    public GLPhotoView(Context context) {
        this(context, null);
    }

    public GLPhotoView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // The shaders need an OpenGL ES 2.0 context. GLSurfaceView accepts this setting only
        // before setRenderer.
        setEGLContextClientVersion(2);
        setRenderer(mRenderer);
        // setRenderMode needs the renderer set first. WHEN_DIRTY means a frame is drawn only after
        // requestRender.
        setRenderMode(RENDERMODE_WHEN_DIRTY);
        mScaleDetector = new ScaleGestureDetector(context, new ScaleGestureDetector.SimpleOnScaleGestureListener() {
            @Override
            public boolean onScale(ScaleGestureDetector detector) {
                // Dividing by the scale factor makes spreading fingers narrow the view, which
                // zooms in. fov 75 with factor 1.25 becomes 60, and the result is clamped to
                // 30..100.
                mRenderer.fov = Math.max(MIN_FOV, Math.min(MAX_FOV, mRenderer.fov / detector.getScaleFactor()));
                requestRender();
                return true;
            }
        });
    }

    public void setTexture(Photo photo) {
        // The bitmap is read on the UI thread, but the texture upload must run on the GL thread,
        // hence queueEvent.
        final Bitmap bitmap = photo.getPhoto();
        queueEvent(() -> mRenderer.setBitmap(bitmap));
        requestRender();
    }

    public void setmRotateInertia(RotateInertia rotateInertia) {
        mRotateInertia = rotateInertia;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        mScaleDetector.onTouchEvent(event);
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                // A new touch stops any running fling.
                removeCallbacks(mInertiaRunnable);
                // One tracker is obtained per gesture and recycled on up or cancel.
                mVelocityTracker = VelocityTracker.obtain();
                mVelocityTracker.addMovement(event);
                mLastX = event.getX();
                mLastY = event.getY();
                break;
            case MotionEvent.ACTION_MOVE:
                if (mVelocityTracker != null) {
                    mVelocityTracker.addMovement(event);
                }
                // 双指时只缩放
                if (event.getPointerCount() == 1 && !mScaleDetector.isInProgress()) {
                    rotateByPixels(event.getX() - mLastX, event.getY() - mLastY);
                }
                // The last position is updated even while scaling, so returning to one finger does
                // not cause a jump.
                mLastX = event.getX();
                mLastY = event.getY();
                break;
            case MotionEvent.ACTION_POINTER_UP:
                // 剩下那根手指作为新的起点
                int index = event.getActionIndex() == 0 ? 1 : 0;
                mLastX = event.getX(index);
                mLastY = event.getY(index);
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (mVelocityTracker != null) {
                    if (mRotateInertia != RotateInertia.INERTIA_0) {
                        // 像素/帧(约16ms)
                        mVelocityTracker.computeCurrentVelocity(16);
                        // With the 16 ms unit, each velocity component is already a per-frame step
                        // that mInertiaRunnable can apply directly.
                        mInertiaX = mVelocityTracker.getXVelocity();
                        mInertiaY = mVelocityTracker.getYVelocity();
                        // A fling starts only when inertia is not INERTIA_0. INERTIA_100 decays at
                        // 0.95 per frame and any other value at 0.85.
                        postOnAnimation(mInertiaRunnable);
                    }
                    mVelocityTracker.recycle();
                    mVelocityTracker = null;
                }
                break;
        }
        return true;
    }

    /**
     * 手指移动多少像素，画面就跟着移动多少：每像素对应 视野角度/视图高度
     */
    private void rotateByPixels(float dx, float dy) {
        // With fov 75 and a height of 1500 px, each pixel is 0.05 degrees, so a 100 px drag turns
        // 5 degrees. Math.max avoids division by zero before layout.
        float degreesPerPixel = mRenderer.fov / Math.max(getHeight(), 1);
        mRenderer.yaw -= dx * degreesPerPixel;
        // Pitch is clamped to ±90 degrees so the view cannot tip over a pole.
        mRenderer.pitch = Math.max(-90f, Math.min(90f, mRenderer.pitch - dy * degreesPerPixel));
        requestRender();
    }

    /**
     * A static nested class has no reference to the view; its state is reached from the GL thread,
     * apart from the volatile view angles.
     */
    private static class PhotoRenderer implements Renderer {
        /**
         * 65 rows of 129 vertices give 8385 vertices, so the largest index, 8384, fits in a short.
         * The index count is 64 * 128 * 6 = 49152.
         */
        private static final int STACKS = 64;
        private static final int SLICES = 128;
        private static final String VERTEX_SHADER =
                "uniform mat4 uMVPMatrix;\n" +
                "attribute vec4 aPosition;\n" +
                "attribute vec2 aTexCoord;\n" +
                "varying vec2 vTexCoord;\n" +
                "void main() {\n" +
                "  gl_Position = uMVPMatrix * aPosition;\n" +
                "  vTexCoord = aTexCoord;\n" +
                "}\n";
        private static final String FRAGMENT_SHADER =
                "precision mediump float;\n" +
                "uniform sampler2D uTexture;\n" +
                "varying vec2 vTexCoord;\n" +
                "void main() {\n" +
                "  gl_FragColor = texture2D(uTexture, vTexCoord);\n" +
                "}\n";

        /**
         * Volatile because the UI thread writes these and the GL thread reads them.
         */
        volatile float yaw;
        volatile float pitch;
        volatile float fov = 75f;

        private final FloatBuffer mVertexBuffer;
        private final FloatBuffer mTexCoordBuffer;
        private final ShortBuffer mIndexBuffer;
        private final int mIndexCount;
        private final float[] mProjectionMatrix = new float[16];
        private final float[] mViewMatrix = new float[16];
        private final float[] mMVPMatrix = new float[16];
        private Bitmap mBitmap;
        private int mProgram;
        private int mTextureId;
        private float mAspect = 1f;

        PhotoRenderer() {
            // 球面网格：纬度从上(+90°)到下(-90°)对应 v 0→1，经度 -180°→180° 对应 u 0→1
            float[] vertices = new float[(STACKS + 1) * (SLICES + 1) * 3];
            float[] texCoords = new float[(STACKS + 1) * (SLICES + 1) * 2];
            int v = 0, t = 0;
            for (int i = 0; i <= STACKS; i++) {
                // i = 0 gives +90 degrees, i = 32 gives 0, and i = 64 gives -90, matching v = 0,
                // 0.5 and 1.
                double lat = Math.PI / 2 - Math.PI * i / STACKS;
                for (int j = 0; j <= SLICES; j++) {
                    // j = 0 and j = 128 both reach the seam at ±180 degrees. That duplicated
                    // column lets u run from 0 to 1 without wrapping.
                    double lon = -Math.PI + 2 * Math.PI * j / SLICES;
                    // At lat 0 and lon 0 (i = 32, j = 64) the vertex is (0, 0, -1), straight ahead
                    // of the default camera. The image centre u = 0.5, v = 0.5 is therefore in
                    // front at yaw 0 and pitch 0.
                    vertices[v++] = (float) (Math.cos(lat) * Math.sin(lon));
                    vertices[v++] = (float) Math.sin(lat);
                    vertices[v++] = (float) (-Math.cos(lat) * Math.cos(lon));
                    texCoords[t++] = (float) j / SLICES;
                    texCoords[t++] = (float) i / STACKS;
                }
            }
            short[] indices = new short[STACKS * SLICES * 6];
            int k = 0;
            for (int i = 0; i < STACKS; i++) {
                for (int j = 0; j < SLICES; j++) {
                    // Vertices are stored row by row, SLICES + 1 per row. Each grid cell becomes
                    // two triangles sharing its top-left to bottom-left edge.
                    short topLeft = (short) (i * (SLICES + 1) + j);
                    short bottomLeft = (short) (topLeft + SLICES + 1);
                    indices[k++] = topLeft;
                    indices[k++] = bottomLeft;
                    indices[k++] = (short) (topLeft + 1);
                    indices[k++] = (short) (topLeft + 1);
                    indices[k++] = bottomLeft;
                    indices[k++] = (short) (bottomLeft + 1);
                }
            }
            mIndexCount = indices.length;
            // Client-side arrays handed to GL must be direct buffers in native byte order, at 4
            // bytes per float and 2 per short. position(0) rewinds each buffer after put.
            mVertexBuffer = ByteBuffer.allocateDirect(vertices.length * 4).order(ByteOrder.nativeOrder()).asFloatBuffer();
            mVertexBuffer.put(vertices).position(0);
            mTexCoordBuffer = ByteBuffer.allocateDirect(texCoords.length * 4).order(ByteOrder.nativeOrder()).asFloatBuffer();
            mTexCoordBuffer.put(texCoords).position(0);
            mIndexBuffer = ByteBuffer.allocateDirect(indices.length * 2).order(ByteOrder.nativeOrder()).asShortBuffer();
            mIndexBuffer.put(indices).position(0);
        }

        /** GL线程调用 */
        void setBitmap(Bitmap bitmap) {
            mBitmap = bitmap;
            // Before onSurfaceCreated there is no program, so the bitmap is only stored and
            // uploaded there.
            if (mProgram != 0) {
                loadTexture();
            }
        }

        @Override
        public void onSurfaceCreated(GL10 gl, EGLConfig config) {
            GLES20.glClearColor(0f, 0f, 0f, 1f);
            mProgram = GLES20.glCreateProgram();
            GLES20.glAttachShader(mProgram, loadShader(GLES20.GL_VERTEX_SHADER, VERTEX_SHADER));
            GLES20.glAttachShader(mProgram, loadShader(GLES20.GL_FRAGMENT_SHADER, FRAGMENT_SHADER));
            GLES20.glLinkProgram(mProgram);
            // 新的GL上下文里旧纹理已失效
            mTextureId = 0;
            // Re-uploads the stored bitmap into the new context.
            loadTexture();
        }

        @Override
        public void onSurfaceChanged(GL10 gl, int width, int height) {
            GLES20.glViewport(0, 0, width, height);
            // The height is guarded so a zero height cannot produce an infinite aspect ratio.
            mAspect = (float) width / Math.max(height, 1);
        }

        @Override
        public void onDrawFrame(GL10 gl) {
            GLES20.glClear(GLES20.GL_COLOR_BUFFER_BIT);
            // Until a texture exists, frames are cleared to black only.
            if (mTextureId == 0) {
                return;
            }
            // The near plane at 0.1 and the far plane at 10 enclose the radius-1 sphere around the
            // eye.
            Matrix.perspectiveM(mProjectionMatrix, 0, fov, mAspect, 0.1f, 10f);
            Matrix.setIdentityM(mViewMatrix, 0);
            // rotateM post-multiplies, so vertices turn by yaw around the vertical axis first and
            // then by pitch around the camera's x axis, which keeps the horizon level.
            Matrix.rotateM(mViewMatrix, 0, pitch, 1f, 0f, 0f);
            Matrix.rotateM(mViewMatrix, 0, yaw, 0f, 1f, 0f);
            Matrix.multiplyMM(mMVPMatrix, 0, mProjectionMatrix, 0, mViewMatrix, 0);

            GLES20.glUseProgram(mProgram);
            GLES20.glUniformMatrix4fv(GLES20.glGetUniformLocation(mProgram, "uMVPMatrix"), 1, false, mMVPMatrix, 0);
            GLES20.glActiveTexture(GLES20.GL_TEXTURE0);
            GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, mTextureId);
            GLES20.glUniform1i(GLES20.glGetUniformLocation(mProgram, "uTexture"), 0);
            int position = GLES20.glGetAttribLocation(mProgram, "aPosition");
            int texCoord = GLES20.glGetAttribLocation(mProgram, "aTexCoord");
            GLES20.glEnableVertexAttribArray(position);
            GLES20.glVertexAttribPointer(position, 3, GLES20.GL_FLOAT, false, 0, mVertexBuffer);
            GLES20.glEnableVertexAttribArray(texCoord);
            GLES20.glVertexAttribPointer(texCoord, 2, GLES20.GL_FLOAT, false, 0, mTexCoordBuffer);
            // Face culling is not enabled, so the triangles are drawn even though the sphere is
            // seen from inside.
            GLES20.glDrawElements(GLES20.GL_TRIANGLES, mIndexCount, GLES20.GL_UNSIGNED_SHORT, mIndexBuffer);
            GLES20.glDisableVertexAttribArray(position);
            GLES20.glDisableVertexAttribArray(texCoord);
        }

        private void loadTexture() {
            // The previous texture is deleted before a new one is made, so repeated setTexture
            // calls do not pile up textures.
            if (mTextureId != 0) {
                GLES20.glDeleteTextures(1, new int[]{mTextureId}, 0);
                mTextureId = 0;
            }
            // With no usable bitmap, mTextureId stays 0 and onDrawFrame draws only black.
            if (mBitmap == null || mBitmap.isRecycled()) {
                return;
            }
            // 照片可能大于GPU支持的最大纹理尺寸，按比例缩小后再上传
            int[] maxSize = new int[1];
            GLES20.glGetIntegerv(GLES20.GL_MAX_TEXTURE_SIZE, maxSize, 0);
            Bitmap upload = mBitmap;
            // With a maximum of 4096 and an 8192x4096 photo, scale is 0.5 and a 4096x2048 copy is
            // uploaded; smaller photos are uploaded unchanged.
            float scale = Math.min(1f, (float) maxSize[0] / Math.max(mBitmap.getWidth(), mBitmap.getHeight()));
            if (scale < 1f) {
                upload = Bitmap.createScaledBitmap(mBitmap, (int) (mBitmap.getWidth() * scale), (int) (mBitmap.getHeight() * scale), true);
            }
            int[] textures = new int[1];
            GLES20.glGenTextures(1, textures, 0);
            mTextureId = textures[0];
            GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, mTextureId);
            // No mipmaps are generated, so linear filtering and clamp-to-edge are what OpenGL ES
            // 2.0 requires for the texture to be complete, including for non-power-of-two sizes.
            GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_MIN_FILTER, GLES20.GL_LINEAR);
            GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_MAG_FILTER, GLES20.GL_LINEAR);
            GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_WRAP_S, GLES20.GL_CLAMP_TO_EDGE);
            GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_WRAP_T, GLES20.GL_CLAMP_TO_EDGE);
            GLUtils.texImage2D(GLES20.GL_TEXTURE_2D, 0, upload, 0);
            // Only the scaled copy is recycled after upload; the original stays in mBitmap for
            // re-upload when the surface is recreated.
            if (upload != mBitmap) {
                upload.recycle();
            }
        }

        private static int loadShader(int type, String source) {
            int shader = GLES20.glCreateShader(type);
            GLES20.glShaderSource(shader, source);
            GLES20.glCompileShader(shader);
            return shader;
        }
    }
}
