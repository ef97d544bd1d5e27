/*
 * The zoom state lives on the ZoomableImageView. On each scale step this listener updates the
 * view's mode, currentScale, pan limits and matrix, then sets the matrix back and redraws. The
 * matrix is changed in place and shared with the view's touch handling.
 */
package de.solnotia.intercomlib.view;

import android.view.ScaleGestureDetector;

/**
 * Pinch handler of a {@link ZoomableImageView}: scales its matrix by the gesture's factor, keeps
 * the scale between 1 and maxScale, and keeps the image edges inside the view while zooming out.
 */
public final class ZoomScaleListener extends ScaleGestureDetector.SimpleOnScaleGestureListener {
    public final ZoomableImageView view;

    public ZoomScaleListener(ZoomableImageView view) {
        this.view = view;
    }

    @Override
    public boolean onScaleBegin(ScaleGestureDetector detector) {
        // Mode 2 is zooming; the touch listener pans only in modes 1 (scaled drag) and 2.
        view.mode = 2;
        return true;
    }

    @Override
    public boolean onScale(ScaleGestureDetector detector) {
        ZoomableImageView v = view;
        float factor = detector.getScaleFactor();
        float oldScale = v.currentScale;
        // The factor is clamped together with the scale. With maxScale 4 and scale 3.5, a factor
        // of 1.5 would give 5.25, so the scale becomes 4 and the factor 4 / 3.5, about 1.14; at
        // the lower bound a scale of 1.2 with factor 0.5 becomes 1 with factor 1 / 1.2.
        v.currentScale *= factor;
        if (v.currentScale > v.maxScale) {
            v.currentScale = v.maxScale;
            factor = v.maxScale / oldScale;
        } else if (v.currentScale < 1f) {
            v.currentScale = 1f;
            factor = 1f / oldScale;
        }
        // How far the scaled image may move left and up.
        v.minX = v.viewWidth * v.currentScale - v.viewWidth;
        v.minY = v.viewHeight * v.currentScale - v.viewHeight;

        // Once the scaled image is larger than the view in both directions, the pinch focus is the
        // pivot, so the point under the fingers stays in place.
        if (v.maxX * v.currentScale <= v.viewWidth || v.maxY * v.currentScale <= v.viewHeight) {
            // While the image doesn't fill the view it scales around the view's centre.
            v.imageMatrix.postScale(factor, factor, v.viewWidth / 2f, v.viewHeight / 2f);
        } else {
            v.imageMatrix.postScale(factor, factor, detector.getFocusX(), detector.getFocusY());
        }
        // Only shrinking steps are corrected. matrixValues[2] and [5] are the matrix's x and y
        // translation.
        if (factor < 1f) {
            // Zooming out: pull the image back so no gap opens at an edge.
            v.imageMatrix.getValues(v.matrixValues);
            float x = v.matrixValues[2];
            float y = v.matrixValues[5];
            // The translation must stay within [-minX, 0]. At scale 2 in a 500-wide view minX is
            // 500, so x = -600 is moved right by 100 and x = 20 is moved left by 20; y is handled
            // the same way with minY.
            if (x < -v.minX) {
                v.imageMatrix.postTranslate(-(x + v.minX), 0f);
            } else if (x > 0f) {
                v.imageMatrix.postTranslate(-x, 0f);
            }
            if (y < -v.minY) {
                v.imageMatrix.postTranslate(0f, -(y + v.minY));
            } else if (y > 0f) {
                v.imageMatrix.postTranslate(0f, -y);
            }
        }
        v.setImageMatrix(v.imageMatrix);
        v.invalidate();
        return true;
    }
}
