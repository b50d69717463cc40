// Stand-in for PhotoView (com.github.chrisbanes:PhotoView:2.3.0), which no registry serves.
// Keeps a zoom/pan matrix for an ImageView on top of the base matrix of its scale type: pinch scales
// around the fingers, drag moves the image, a tap goes to the photo-tap listener and a double tap
// to the double-tap listener. As the library does, each zoom level setter throws unless
// minimum < medium < maximum holds with the levels it leaves.
package com.github.chrisbanes.photoview;

import android.graphics.Matrix;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.View;
import android.widget.ImageView;

public class PhotoViewAttacher implements View.OnTouchListener {

    private final ImageView imageView;
    private final Matrix baseMatrix = new Matrix();
    private final Matrix suppMatrix = new Matrix();
    private final Matrix drawMatrix = new Matrix();
    private final GestureDetector gestureDetector;
    private final ScaleGestureDetector scaleDetector;
    private ImageView.ScaleType scaleType = ImageView.ScaleType.FIT_CENTER;
    private float minScale = 1f;
    private float midScale = 1.75f;
    private float maxScale = 3f;
    private float lastX;
    private float lastY;
    private OnPhotoTapListener photoTapListener;
    private GestureDetector.OnDoubleTapListener doubleTapListener;

    public PhotoViewAttacher(ImageView imageView) {
        this.imageView = imageView;
        imageView.setOnTouchListener(this);
        imageView.setScaleType(ImageView.ScaleType.MATRIX);
        gestureDetector = new GestureDetector(imageView.getContext(), new GestureDetector.SimpleOnGestureListener());
        gestureDetector.setOnDoubleTapListener(new GestureDetector.OnDoubleTapListener() {
            @Override
            public boolean onSingleTapConfirmed(MotionEvent e) {
                RectF rect = getDisplayRect();
                if (photoTapListener != null && rect != null && rect.contains(e.getX(), e.getY())) {
                    photoTapListener.onPhotoTap(imageView, (e.getX() - rect.left) / rect.width(),
                            (e.getY() - rect.top) / rect.height());
                }
                return doubleTapListener != null && doubleTapListener.onSingleTapConfirmed(e);
            }

            @Override
            public boolean onDoubleTap(MotionEvent e) {
                if (doubleTapListener != null) {
                    return doubleTapListener.onDoubleTap(e);
                }
                // On a double tap with no listener set, this stub toggles between medium and
                // minimum zoom. PhotoView instead steps from medium to maximum before returning to
                // minimum.
                setScale(getScale() < midScale ? midScale : minScale, e.getX(), e.getY(), true);
                return true;
            }

            @Override
            public boolean onDoubleTapEvent(MotionEvent e) {
                return doubleTapListener != null && doubleTapListener.onDoubleTapEvent(e);
            }
        });
        scaleDetector = new ScaleGestureDetector(imageView.getContext(),
                new ScaleGestureDetector.SimpleOnScaleGestureListener() {
                    @Override
                    public boolean onScale(ScaleGestureDetector detector) {
                        float scale = getScale();
                        float target = Math.max(minScale * 0.5f, Math.min(scale * detector.getScaleFactor(), maxScale));
                        suppMatrix.postScale(target / scale, target / scale, detector.getFocusX(), detector.getFocusY());
                        apply();
                        return true;
                    }
                });
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        scaleDetector.onTouchEvent(event);
        gestureDetector.onTouchEvent(event);
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                lastX = event.getX();
                lastY = event.getY();
                break;
            case MotionEvent.ACTION_MOVE:
                if (!scaleDetector.isInProgress() && event.getPointerCount() == 1) {
                    // The drag translates freely here, so the image can be pulled fully off
                    // screen. PhotoView checks the matrix bounds after each move and keeps the
                    // image's edges against the view's.
                    suppMatrix.postTranslate(event.getX() - lastX, event.getY() - lastY);
                    apply();
                }
                lastX = event.getX();
                lastY = event.getY();
                break;
            // On release this stub does nothing. PhotoView animates the zoom back to the minimum
            // when a pinch has left it below that level.
            default:
                break;
        }
        return true;
    }

    /** The zoom on top of the scale type's fit, 1 when not zoomed. */
    public float getScale() {
        float[] values = new float[9];
        suppMatrix.getValues(values);
        return (float) Math.sqrt(values[Matrix.MSCALE_X] * values[Matrix.MSCALE_X]
                + values[Matrix.MSKEW_Y] * values[Matrix.MSKEW_Y]);
    }

    public void setScale(float scale) {
        setScale(scale, imageView.getRight() / 2f, imageView.getBottom() / 2f, false);
    }

    /** Sets the zoom to scale around the focal point; the stand-in applies it at once. */
    public void setScale(float scale, float focalX, float focalY, boolean animate) {
        // Any scale is accepted here, with no check against the zoom levels. PhotoView throws
        // IllegalArgumentException when the scale is outside minimum to maximum.
        float current = getScale();
        suppMatrix.postScale(scale / current, scale / current, focalX, focalY);
        apply();
    }

    public float getMinimumScale() {
        return minScale;
    }

    public void setMinimumScale(float minimumScale) {
        checkZoomLevels(minimumScale, midScale, maxScale);
        this.minScale = minimumScale;
    }

    public float getMediumScale() {
        return midScale;
    }

    public void setMediumScale(float mediumScale) {
        checkZoomLevels(minScale, mediumScale, maxScale);
        this.midScale = mediumScale;
    }

    public float getMaximumScale() {
        return maxScale;
    }

    public void setMaximumScale(float maximumScale) {
        checkZoomLevels(minScale, midScale, maximumScale);
        this.maxScale = maximumScale;
    }

    /** Sets the three levels at once, checked together. */
    public void setScaleLevels(float minimumScale, float mediumScale, float maximumScale) {
        checkZoomLevels(minimumScale, mediumScale, maximumScale);
        this.minScale = minimumScale;
        this.midScale = mediumScale;
        this.maxScale = maximumScale;
    }

    private static void checkZoomLevels(float minimum, float medium, float maximum) {
        if (minimum >= medium) {
            throw new IllegalArgumentException("Minimum zoom has to be less than Medium zoom");
        } else if (medium >= maximum) {
            throw new IllegalArgumentException("Medium zoom has to be less than Maximum zoom");
        }
    }

    public void setScaleType(ImageView.ScaleType scaleType) {
        this.scaleType = scaleType;
        update();
    }

    /** Fits the drawable to the view again by the scale type and drops the zoom. */
    public void update() {
        suppMatrix.reset();
        baseMatrix.reset();
        Drawable drawable = imageView.getDrawable();
        float viewWidth = imageView.getWidth() - imageView.getPaddingLeft() - imageView.getPaddingRight();
        float viewHeight = imageView.getHeight() - imageView.getPaddingTop() - imageView.getPaddingBottom();
        if (drawable != null && drawable.getIntrinsicWidth() > 0 && drawable.getIntrinsicHeight() > 0
                && viewWidth > 0 && viewHeight > 0) {
            float drawableWidth = drawable.getIntrinsicWidth();
            float drawableHeight = drawable.getIntrinsicHeight();
            float widthScale = viewWidth / drawableWidth;
            float heightScale = viewHeight / drawableHeight;
            float scale;
            if (scaleType == ImageView.ScaleType.CENTER) {
                scale = 1f;
            } else if (scaleType == ImageView.ScaleType.CENTER_CROP) {
                scale = Math.max(widthScale, heightScale);
            } else if (scaleType == ImageView.ScaleType.CENTER_INSIDE) {
                scale = Math.min(1f, Math.min(widthScale, heightScale));
            } else {
                scale = Math.min(widthScale, heightScale);
            }
            baseMatrix.postScale(scale, scale);
            baseMatrix.postTranslate((viewWidth - drawableWidth * scale) / 2f, (viewHeight - drawableHeight * scale) / 2f);
        }
        apply();
    }

    public void setOnPhotoTapListener(OnPhotoTapListener listener) {
        this.photoTapListener = listener;
    }

    public void setOnDoubleTapListener(GestureDetector.OnDoubleTapListener listener) {
        this.doubleTapListener = listener;
    }

    private RectF getDisplayRect() {
        Drawable drawable = imageView.getDrawable();
        if (drawable == null) {
            return null;
        }
        RectF rect = new RectF(0, 0, drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight());
        drawMatrix.mapRect(rect);
        return rect;
    }

    private void apply() {
        drawMatrix.set(baseMatrix);
        drawMatrix.postConcat(suppMatrix);
        imageView.setImageMatrix(drawMatrix);
    }
}
