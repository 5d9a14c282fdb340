/*
 * Decodes a stream into a bitmap and shows it with the MATRIX scale type, building the matrix
 * itself: scale first, then translate so the image is centred. On each new image and each size
 * change, fit sets minimumScale to the largest scale at which the whole bitmap fits and resets
 * scale to it. Pinches multiply the scale by the detector's factor through setScale, which clamps
 * it, reapplies the matrix and tells the listener.
 */
package com.lorriren.xaid.image;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.widget.ImageView;

import java.io.InputStream;

/**
 * Image view that fits the picture in the view (the minimum scale) and zooms it by pinching or by
 * setScale, centred in the view.
 */
public class IntensifyImageView extends ImageView implements IntensifyImage {

    public Bitmap bitmap;
    public float scale = 1F;
    public float minimumScale = 1F;
    /**
     * Receives the clamped scale after each setScale; fit does not call it.
     */
    public IntensifyImage.u2bd scaleListener;
    public final ScaleGestureDetector scaleDetector;

    public IntensifyImageView(Context context) {
        this(context, null);
    }

    public IntensifyImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setScaleType(ScaleType.MATRIX);
        scaleDetector = new ScaleGestureDetector(context, new ScaleGestureDetector.SimpleOnScaleGestureListener() {
            @Override
            public boolean onScale(ScaleGestureDetector detector) {
                // Each pinch step multiplies the scale, e.g. 0.5 × 1.1 gives 0.55.
                setScale(scale * detector.getScaleFactor());
                return true;
            }
        });
    }

    public void setImage(InputStream stream) {
        // decodeStream returns null for data it cannot decode; fit and applyMatrix then return
        // early.
        bitmap = BitmapFactory.decodeStream(stream);
        setImageBitmap(bitmap);
        // fit does nothing until the view has a size; onSizeChanged fits the image later.
        fit();
    }

    public void setOnScaleChangeListener(IntensifyImage.u2bd listener) {
        scaleListener = listener;
    }

    @Override
    public void setScale(float newScale) {
        // The floor is a quarter of the fit scale, so the image can shrink to a quarter of its
        // fitted size; there is no upper limit.
        scale = Math.max(newScale, minimumScale / 4);
        applyMatrix();
        if (scaleListener != null) {
            scaleListener.ʻ(scale);
        }
    }

    @Override
    public float getScale() {
        return scale;
    }

    @Override
    public float getMinimumScale() {
        return minimumScale;
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        fit();
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Every touch is consumed, including single-finger ones that the scale detector does not
        // act on.
        scaleDetector.onTouchEvent(event);
        return true;
    }

    private void fit() {
        // Waits until there is both a bitmap and a laid-out size; a zero-size view would give a
        // scale of 0.
        if (bitmap == null || getWidth() == 0 || getHeight() == 0) {
            return;
        }
        // Example: a 1080×1920 view and a 2000×1000 bitmap give min(0.54, 1.92) = 0.54, so the
        // width fits.
        minimumScale = Math.min((float) getWidth() / bitmap.getWidth(), (float) getHeight() / bitmap.getHeight());
        // Any zoom is reset to the fit scale when the size changes.
        scale = minimumScale;
        applyMatrix();
    }

    private void applyMatrix() {
        if (bitmap == null) {
            return;
        }
        Matrix matrix = new Matrix();
        matrix.postScale(scale, scale);
        // Centres the scaled bitmap: at scale 0.54 that bitmap is 1080×540, so it shifts 0 across
        // and 690 down.
        matrix.postTranslate((getWidth() - bitmap.getWidth() * scale) / 2, (getHeight() - bitmap.getHeight() * scale) / 2);
        setImageMatrix(matrix);
    }
}
