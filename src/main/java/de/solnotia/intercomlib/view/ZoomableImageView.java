/*
 * An image view drawn through its own Matrix so the image can be scaled. A ScaleGestureDetector
 * and a touch dispatcher handle gestures and keep their state in the public mode, point, bound and
 * scale fields. While the view is not zoomed in, each measure pass resets the matrix to fit the
 * image: stretched on each axis, or scaled uniformly when keepAspectRatio is set. setImageBitmap
 * records the image size that these fits divide by, so it must run before a meaningful fit.
 */
package de.solnotia.intercomlib.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.graphics.PointF;
import android.util.AttributeSet;
import android.view.ScaleGestureDetector;
import android.view.View;

import androidx.appcompat.widget.AppCompatImageView;

import app.ui.TouchDispatcher;

public class ZoomableImageView extends AppCompatImageView {
    /**
     * Upper limit for zooming, four times the fitted size.
     */
    public final float maxScale = 4f;
    public final ScaleGestureDetector scaleDetector;
    public final Matrix imageMatrix = new Matrix();
    public int mode = 0;
    // Remember some things for zooming
    public final PointF startPoint = new PointF();
    public final PointF lastPoint = new PointF();
    /**
     * Pan limits, recomputed whenever onMeasure refits the image.
     */
    public float minX;
    public float maxX;
    public float minY;
    public float maxY;
    public float currentScale = 1f;
    /**
     * Nine-element buffer matching the layout of Matrix.getValues.
     */
    public final float[] matrixValues;
    public float imageWidth;
    public float imageHeight;
    public float viewWidth;
    public float viewHeight;
    public final TouchDispatcher touchListener;
    public boolean keepAspectRatio;
    public int position;
    public boolean initialized = true;

    public ZoomableImageView(Context context, AttributeSet attr) {
        super(context, attr);

        super.setClickable(false);

        this.scaleDetector = new ScaleGestureDetector(context, new ZoomScaleListener(this));

        // Starts with a 1 px offset on each axis; ScaleType.MATRIX below makes the view honour
        // this matrix.
        this.imageMatrix.setTranslate(1f, 1f);
        this.matrixValues = new float[9];
        this.setImageMatrix(this.imageMatrix);
        this.setScaleType(ScaleType.MATRIX);
        touchListener = new TouchDispatcher(this, 3);

        this.setOnTouchListener(this.touchListener);
    }

    public int getMode() {
        return mode;
    }

    public int getPosition() {
        return position;
    }

    public View.OnTouchListener getOnTouchListener(){
        return this.touchListener;
    }

    public void setKeepAspectRatio(boolean keepAspectRatio) {
        this.keepAspectRatio = keepAspectRatio;
    }

    public final void resetMatrix() {
        this.currentScale = 1;
        // Always stretches each axis on its own, even when keepAspectRatio is set, unlike
        // onMeasure.
        this.imageMatrix.setScale(viewWidth / imageWidth, viewHeight / imageHeight);
        this.imageMatrix.postTranslate(1,1);
        this.setImageMatrix(this.imageMatrix);
    }

    @Override
    public final void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        // Skipped while zoomed in, so layout passes do not undo a zoom. For example, a 1080x720
        // view and a 540x540 image give scales of 2 and 1.333; with keepAspectRatio both axes use
        // 1.333.
        if (this.currentScale <= 1) {
            this.viewWidth = MeasureSpec.getSize(widthMeasureSpec);
            this.viewHeight = MeasureSpec.getSize(heightMeasureSpec);

            float widthScale = viewWidth / imageWidth;
            float heightScale = viewHeight / imageHeight;
            float minScaleValue = keepAspectRatio ? Math.min(widthScale, heightScale) : 1;

            if (this.keepAspectRatio) {
                this.imageMatrix.setScale(minScaleValue, minScaleValue);
            } else {
                this.imageMatrix.setScale(widthScale, heightScale);
            }

            this.setImageMatrix(this.imageMatrix);
            this.currentScale = 1;

            // also reset max and min values
            this.maxX = this.viewWidth - 0;
            this.maxY = this.viewHeight - 0;
            // currentScale was just set to 1, so minX and minY come out as 0, and the maxima equal
            // the view size.
            this.minX = (this.viewWidth * this.currentScale) - this.viewWidth - 0 * this.currentScale;
            this.minY = (this.viewHeight * this.currentScale) - this.viewHeight - 0 * this.currentScale;
            this.setImageMatrix(this.imageMatrix);
        }
    }

    @Override
    public void setImageBitmap(Bitmap bitmap) {
        super.setImageBitmap(bitmap);

        // The bitmap must be non-null, since its size is read directly.
        this.imageWidth = bitmap.getWidth();
        this.imageHeight = bitmap.getHeight();
    }

    public void setPosition(int position) {
        this.position = position;
    }
}
