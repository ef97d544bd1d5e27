/*
 * Turns raw touch events into gestures for seven targets, chosen by the kind given when the object
 * is built. The targets are archive preview scrolling, a settings touch flag, media-control
 * animation, pan and tap on a zoomable image, expanding or collapsing an arc menu and a ray menu,
 * and toggling cells of a camera motion grid. Each handler reads and writes the public fields of
 * its target directly, so it depends on how that class lays out its state. The image and grid
 * handlers return true and consume the event. Every other handler returns false, which lets the
 * view's own touch handling still run.
 */
package app.ui;

import android.graphics.PointF;
import android.graphics.Rect;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.BaseInterpolator;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.LinearInterpolator;
import android.view.animation.OvershootInterpolator;
import android.view.animation.RotateAnimation;

import androidx.core.content.ContextCompat;

import app.admin2.CameraFragment;
import app.anim.ChildAnimationListener;
import app.anim.RotateTranslateAnimation;
import app.device.DeviceSettings;

import com.capricorn.ArcLayout;
import com.capricorn.ArcMenu;
import com.capricorn.RayLayout;
import com.capricorn.RayMenu;
import com.fenbevik.fenbevik.R;

import de.solnotia.intercomlib.view.CustomHorizontalScrollView;
import de.solnotia.intercomlib.view.MediaPlayerControls;
import de.solnotia.intercomlib.view.ZoomableImageView;

import java.util.BitSet;

public final class TouchDispatcher implements View.OnTouchListener {
    public final Object target;
    public final int kind;

    public TouchDispatcher(Object target, int kind) {
        this.kind = kind;
        this.target = target;
    }

    @Override
    public final boolean onTouch(View view, MotionEvent motionEvent) {
        Object obj = target;
        switch (kind) {
            case 0: {
                ArchiveFragment archiveFragment = (ArchiveFragment) obj;
                // A new touch stops any running scroll animation, so the finger takes over the
                // position.
                if (archiveFragment.scrollAnimation.isRunning()) {
                    archiveFragment.scrollAnimation.cancel();
                }
                int action = motionEvent.getAction();
                // Any highlighted marker is reset to the border color at half alpha. The loop
                // skips the first and last child of the preview layout.
                if (archiveFragment.markerSelected) {
                    for (int i = 1; i < archiveFragment.previewLayout.getChildCount() - 1; i++) {
                        View marker = archiveFragment.previewLayout.getChildAt(i)
                                .findViewById(R.id.archive_preview_image_marker);
                        marker.setBackgroundColor(ContextCompat.getColor(archiveFragment.context, R.color.border_color));
                        marker.setAlpha(0.5F);
                    }
                    archiveFragment.markerSelected = false;
                }
                // Action 0 is down, 2 is move and 1 is up. While the finger is down, the pending
                // scroll task is flagged and loading is paused. On release, the scroll position is
                // saved, the scroll-stop check runs after scrollDelay, and the preview task restarts.
                if (action == 0 || action == 2) {
                    DelayedTask delayedTask = archiveFragment.scrollTask;
                    if (delayedTask != null) {
                        delayedTask.flag = true;
                    }
                    archiveFragment.loadingFlag = true;
                } else if (action == 1) {
                    CustomHorizontalScrollView customHorizontalScrollView = archiveFragment.previewScroll;
                    customHorizontalScrollView.lastScrollX = customHorizontalScrollView.getScrollX();
                    customHorizontalScrollView.postDelayed(customHorizontalScrollView.scrollRunnable, customHorizontalScrollView.scrollDelay);
                    archiveFragment.restartPreviewTask();
                }
                return false;
            }
            case 1: {
                int action = motionEvent.getAction();
                SettingsFragment settingsFragment = (SettingsFragment) obj;
                // initialized is true while the finger is down or moving, and false after release.
                // Other actions, such as cancel, leave it as it was.
                if (action != 0 && motionEvent.getAction() != 2) {
                    if (motionEvent.getAction() == 1) {
                        settingsFragment.initialized = false;
                    }
                } else {
                    settingsFragment.initialized = true;
                }
                return false;
            }
            case 2: {
                MediaPlayerControls mediaPlayerControls = (MediaPlayerControls) obj;
                // The current visibility flag is passed straight through, so every touch on the
                // controls calls animateControls with that flag, and the event is not consumed.
                if (mediaPlayerControls.controlsVisible) {
                    mediaPlayerControls.animateControls(true);
                } else {
                    mediaPlayerControls.animateControls(false);
                }
                return false;
            }
            case 3: {
                // The scale detector sees only events with two or more pointers. Single-finger
                // events go straight to the pan logic below.
                if (motionEvent.getPointerCount() > 1) {
                    ((ZoomableImageView) obj).scaleDetector.onTouchEvent(motionEvent);
                }
                ZoomableImageView zoomableImageView = (ZoomableImageView) obj;
                zoomableImageView.imageMatrix.getValues(zoomableImageView.matrixValues);
                float[] values = zoomableImageView.matrixValues;
                // In an Android Matrix value array, indices 2 and 5 hold the x and y translation.
                float transX = values[2];
                float transY = values[5];
                PointF pointF = new PointF(motionEvent.getX(), motionEvent.getY());
                int action = motionEvent.getAction();
                if (action == 0) {
                    zoomableImageView.startPoint.set(motionEvent.getX(), motionEvent.getY());
                    zoomableImageView.lastPoint.set(zoomableImageView.startPoint);
                    // As this switch sets it, mode 1 is a one-finger drag, mode 2 is a
                    // multi-finger gesture, and mode 0 is idle.
                    zoomableImageView.mode = 1;
                } else if (action == 1) {
                    zoomableImageView.mode = 0;
                    // lastPoint is set only on press, so this measures the distance from where the
                    // finger went down. A release within 15 pixels on both axes counts as a tap.
                    // For example, down at (100, 200) and up at (110, 190) gives 10 and 10, so
                    // performClick is called.
                    int distanceX = (int) Math.abs(pointF.x - zoomableImageView.lastPoint.x);
                    int distanceY = (int) Math.abs(pointF.y - zoomableImageView.lastPoint.y);
                    if (distanceX < 15 && distanceY < 15) {
                        zoomableImageView.performClick();
                    }
                } else if (action != 2) {
                    // 5 and 6 are the MotionEvent codes ACTION_POINTER_DOWN and ACTION_POINTER_UP.
                    if (action == 5) {
                        zoomableImageView.startPoint.set(motionEvent.getX(), motionEvent.getY());
                        zoomableImageView.lastPoint.set(zoomableImageView.startPoint);
                        zoomableImageView.mode = 2;
                    } else if (action == 6) {
                        zoomableImageView.mode = 0;
                    }
                } else if (zoomableImageView.mode == 2 || (zoomableImageView.mode == 1 && zoomableImageView.currentScale > 1.0f)) {
                    // This branch runs on a move during a multi-finger gesture, or during a
                    // one-finger drag once the zoom is past scale 1. At scale 1, a one-finger move
                    // only redraws.
                    float dx = pointF.x - zoomableImageView.startPoint.x;
                    float dy = pointF.y - zoomableImageView.startPoint.y;
                    // These are the image's width and height at the current zoom, rounded to whole
                    // pixels.
                    float scaledWidth = Math.round(zoomableImageView.maxX * zoomableImageView.currentScale);
                    float scaledHeight = Math.round(zoomableImageView.maxY * zoomableImageView.currentScale);
                    // If the scaled image is narrower than the view, horizontal movement is
                    // dropped and only y is clamped. If it is shorter than the view, vertical
                    // movement is dropped and only x is clamped.
                    if (scaledWidth < zoomableImageView.viewWidth) {
                        // Translation is kept between -minY and 0. For example, with transY -10
                        // and dy 25 the sum is 15, so dy becomes 10 and the image stops at 0. With
                        // minY 300, transY -290 and dy -20, dy becomes -10 and the image stops at
                        // -300.
                        if (transY + dy > 0.0f) {
                            dy = -transY;
                        } else if (transY + dy < (-zoomableImageView.minY)) {
                            dy = -(transY + zoomableImageView.minY);
                        }
                        dx = 0.0f;
                    } else if (scaledHeight < zoomableImageView.viewHeight) {
                        if (transX + dx > 0.0f) {
                            dx = -transX;
                        } else if (transX + dx < (-zoomableImageView.minX)) {
                            dx = -(transX + zoomableImageView.minX);
                        }
                        dy = 0.0f;
                    } else {
                        // initialized records whether this move hit a horizontal edge. It is false
                        // only when the x move fit inside the range.
                        if (transX + dx > 0.0f) {
                            zoomableImageView.initialized = true;
                            dx = -transX;
                        } else if (transX + dx < (-zoomableImageView.minX)) {
                            zoomableImageView.initialized = true;
                            dx = -(transX + zoomableImageView.minX);
                        } else {
                            zoomableImageView.initialized = false;
                        }
                        if (transY + dy > 0.0f) {
                            dy = -transY;
                        } else if (transY + dy < (-zoomableImageView.minY)) {
                            dy = -(transY + zoomableImageView.minY);
                        }
                    }
                    zoomableImageView.imageMatrix.postTranslate(dx, dy);
                    // startPoint moves to the current point, so each move applies only the change
                    // since the previous event.
                    zoomableImageView.startPoint.set(pointF.x, pointF.y);
                }
                // The matrix is reapplied and the view redrawn on every event, including down and
                // up.
                zoomableImageView.setImageMatrix(zoomableImageView.imageMatrix);
                zoomableImageView.invalidate();
                return true;
            }
            case 4:
                // Runs only on press. It animates every child and then toggles the flag i.
                if (motionEvent.getAction() == 0) {
                    ArcLayout arcLayout = ((ArcMenu) obj).c;
                    int childCount = arcLayout.getChildCount();
                    for (int i = 0; i < childCount; i++) {
                        View childAt = arcLayout.getChildAt(i);
                        boolean expanded = arcLayout.i;
                        int width = arcLayout.getWidth() / 2;
                        int height = arcLayout.getHeight() / 2;
                        // While i is set, each child targets radius 0, and otherwise radius h. The
                        // angles are spread evenly from f to g_3. For example, f 270, g_3 360 and
                        // three children give angles 270, 315 and 360.
                        int radius = arcLayout.i ? 0 : arcLayout.h;
                        int childCount2 = arcLayout.getChildCount();
                        float toDegrees = arcLayout.g_3;
                        float fromDegrees = arcLayout.f;
                        int lastIndex = childCount2 - 1;
                        Rect frame = ArcLayout.a(width, height, radius, i * ((toDegrees - fromDegrees) / lastIndex) + fromDegrees, arcLayout.c);
                        // left and top are how far the child must move from its current position
                        // to reach the computed frame.
                        int left = frame.left - childAt.getLeft();
                        int top = frame.top - childAt.getTop();
                        BaseInterpolator interpolator;
                        if (arcLayout.i) {
                            interpolator = new AccelerateInterpolator();
                        } else {
                            interpolator = new OvershootInterpolator(1.5f);
                        }
                        // Each child gets a 30 ms slot. Its order within total = 30 * childCount
                        // goes through the interpolator and is scaled back, and while i is set the
                        // order is reversed. For example, with i set and four children (total
                        // 120), the child at order 2 gives 60/120 = 0.5. AccelerateInterpolator
                        // turns that into 0.25, so the offset is 30 ms.
                        float step = 0.1f * 300L;
                        float total = step * childCount2;
                        long offset = (long) (interpolator.getInterpolation((long) ((expanded ? lastIndex - i : i) * step) / total) * total);
                        Animation animation;
                        if (arcLayout.i) {
                            // While i is set, the child spins one full turn in 150 ms and then
                            // moves for 150 ms. Otherwise it moves for 300 ms with the overshoot
                            // interpolator. fillAfter keeps each end state on screen.
                            AnimationSet animationSet = new AnimationSet(false);
                            animation = animationSet;
                            animationSet.setFillAfter(true);
                            Animation rotateAnimation = new RotateAnimation(0.0f, 360.0f, 1, 0.5f, 1, 0.5f);
                            rotateAnimation.setStartOffset(offset);
                            rotateAnimation.setDuration(150L);
                            rotateAnimation.setInterpolator(new LinearInterpolator());
                            rotateAnimation.setFillAfter(true);
                            animationSet.addAnimation(rotateAnimation);
                            Animation translateAnimation = new RotateTranslateAnimation(left, top, 360.0f);
                            translateAnimation.setStartOffset(offset + 150L);
                            translateAnimation.setDuration(150L);
                            translateAnimation.setInterpolator(interpolator);
                            translateAnimation.setFillAfter(true);
                            animationSet.addAnimation(translateAnimation);
                        } else {
                            animation = new RotateTranslateAnimation(left, top, 0.0f);
                            animation.setStartOffset(offset);
                            animation.setDuration(300L);
                            animation.setInterpolator(interpolator);
                            animation.setFillAfter(true);
                        }
                        // isLast marks the child whose order equals lastIndex, the last one in the
                        // stagger.
                        boolean isLast = (expanded ? lastIndex - i : i) == lastIndex;
                        animation.setAnimationListener(new ChildAnimationListener(arcLayout, isLast, 0));
                        childAt.setAnimation(animation);
                    }
                    // The flag flips only after every animation is set up, so the next press runs
                    // the opposite direction.
                    arcLayout.i = !arcLayout.i;
                    arcLayout.invalidate();
                }
                return false;
            case 5:
                if (motionEvent.getAction() == 0) {
                    RayMenu rayMenu = (RayMenu) obj;
                    View menuView = rayMenu.d;
                    boolean menuExpanded = rayMenu.c.f;
                    // The menu view turns about its center over 100 ms: to 45 degrees when f is
                    // false, and back to 0 when f is true.
                    Animation menuAnimation = new RotateAnimation(menuExpanded ? 45.0f : 0.0f, menuExpanded ? 0.0f : 45.0f, 1, 0.5f, 1, 0.5f);
                    menuAnimation.setStartOffset(0L);
                    menuAnimation.setDuration(100L);
                    menuAnimation.setInterpolator(new DecelerateInterpolator());
                    menuAnimation.setFillAfter(true);
                    menuView.startAnimation(menuAnimation);
                    RayLayout rayLayout = rayMenu.c;
                    int childCount = rayLayout.getChildCount();
                    for (int i = 0; i < childCount; i++) {
                        View childAt = rayLayout.getChildAt(i);
                        boolean expanded = rayLayout.f;
                        int childCount2 = rayLayout.getChildCount();
                        int spacing = rayLayout.d;
                        int childSize = rayLayout.c;
                        int span = rayLayout.e;
                        int childLeft;
                        // With f false, children line up in a row at left = (d + c) * i + e + d.
                        // With f true, every child targets (e - c) / 2. For example, d 10, c 40
                        // and e 60 place child 2 at 50 * 2 + 70 = 170, and place every child at 10
                        // when f is set.
                        if (!expanded) {
                            childLeft = (spacing + childSize) * i + span + spacing;
                        } else {
                            childLeft = (span - childSize) / 2;
                        }
                        Rect rect = new Rect(childLeft, 0, childLeft + childSize, childSize);
                        int left = rect.left - childAt.getLeft();
                        int top = rect.top - childAt.getTop();
                        BaseInterpolator interpolator;
                        if (rayLayout.f) {
                            interpolator = new AccelerateInterpolator();
                        } else {
                            interpolator = new OvershootInterpolator(1.5f);
                        }
                        float step = 300L * 0.1f;
                        int lastIndex = childCount2 - 1;
                        // Unlike the arc menu, the stagger order here is reversed in both
                        // directions, and the child at index 0 is the one marked last.
                        int reverseIndex = lastIndex - i;
                        float total = step * childCount2;
                        long offset = (long) (interpolator.getInterpolation((long) (reverseIndex * step) / total) * total);
                        Animation animation;
                        // The two animation shapes match the arc menu: spin then move while f is
                        // set, and a single 300 ms overshoot move otherwise.
                        if (rayLayout.f) {
                            AnimationSet animationSet = new AnimationSet(false);
                            animation = animationSet;
                            animationSet.setFillAfter(true);
                            Animation rotateAnimation = new RotateAnimation(0.0f, 360.0f, 1, 0.5f, 1, 0.5f);
                            rotateAnimation.setStartOffset(offset);
                            rotateAnimation.setDuration(150L);
                            rotateAnimation.setInterpolator(new LinearInterpolator());
                            rotateAnimation.setFillAfter(true);
                            animationSet.addAnimation(rotateAnimation);
                            Animation translateAnimation = new RotateTranslateAnimation(left, top, 360.0f);
                            translateAnimation.setStartOffset(offset + 150L);
                            translateAnimation.setDuration(150L);
                            translateAnimation.setInterpolator(interpolator);
                            translateAnimation.setFillAfter(true);
                            animationSet.addAnimation(translateAnimation);
                        } else {
                            animation = new RotateTranslateAnimation(left, top, 0.0f);
                            animation.setStartOffset(offset);
                            animation.setDuration(300L);
                            animation.setInterpolator(interpolator);
                            animation.setFillAfter(true);
                        }
                        animation.setAnimationListener(new ChildAnimationListener(rayLayout, reverseIndex == lastIndex, 1));
                        childAt.setAnimation(animation);
                    }
                    rayLayout.f = !rayLayout.f;
                    rayLayout.invalidate();
                }
                return false;
            default:
                motionEvent.getAction();
                // The grid changes only on release, so a drag across it toggles just the cell
                // where the finger lifts.
                if (motionEvent.getAction() == 1) {
                    int x = (int) motionEvent.getX();
                    // y is measured upward from the bottom edge of the view.
                    int y = view.getMeasuredHeight() - ((int) motionEvent.getY());
                    int measuredWidth = view.getMeasuredWidth();
                    CameraFragment cameraFragment = (CameraFragment) obj;
                    // For example, a width of 400 and 4 columns give 100-pixel cells. A release at
                    // x 250, 120 pixels above the bottom, gives index 1 * 4 + 2 = 6.
                    int columns = cameraFragment.settings.motionColumns;
                    // If motionColumns is 0 this division throws ArithmeticException. If the width
                    // is smaller than the column count, cellSize is 0 and the next division
                    // throws.
                    int cellSize = measuredWidth / columns;
                    // Grid cell under the touch, rows counted from the bottom
                    int index = y / cellSize * columns + x / cellSize;
                    // A release far enough below or left of the view gives an index under zero,
                    // which BitSet rejects, so that case skips the toggle.
                    if (index >= 0) {
                        if (cameraFragment.selection.get(index)) {
                            cameraFragment.selection.set(index, false);
                        } else {
                            cameraFragment.selection.set(index, true);
                        }
                        // The stored mask is the inverse of the selection
                        BitSet clone = (BitSet) cameraFragment.selection.clone();
                        DeviceSettings deviceSettings = cameraFragment.settings;
                        // Only the motionColumns*motionRows cells are flipped. For example, a 4x3 grid
                        // flips bits 0 to 11, so selected cells are stored as 0.
                        clone.flip(0, deviceSettings.motionColumns * deviceSettings.motionRows);
                        // Only the clone was flipped, so selection keeps the user's choice for the
                        // next toggle while stateHolder receives the inverted copy.
                        cameraFragment.stateHolder.bits = clone;
                    } else {
                        cameraFragment.getClass();
                    }
                    // The layout is refreshed on every release, even when no cell changed.
                    cameraFragment.refreshLayout();
                }
                return true;
        }
    }
}
